/*
 * Shows the channel list as a grid and opens a channel's movie list when a cell is tapped.
 * onCreateView binds the grid to a retained adapter and calls load_data only while no list has
 * arrived. load_data either requests the channels over HTTP or, when offline with nothing shown,
 * shows the connection-failure view. The response listener keeps the list in chas and gives the
 * same list to the adapter, so grid positions match the indices that onItemClick reads from chas.
 */
package com.j265.yunnan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.ChannelMovieListActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.adapter.ChannelListAdapter;
import com.j265.yunnan.model.ChannelItem;
import com.j265.yunnan.util.HttpRequest;
import com.j265.yunnan.util.RequestListListener;
import com.j265.yunnan.util.SystemUtil;

import java.util.List;

/**
 * 频道列表
 * 
 */
public class ChannelFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * Request id passed to load_data and to the BaseFragment helpers showConnectionFail and
     * showLoadEnd.
     */
    private static final int load_channel = 1;
    private GridView mGridView;
    private ChannelListAdapter mGridViewAdapter;
    // 需要传递给新页面的数据
    private List<ChannelItem> chas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channel, container, false);

        init_empty_view(v);

        mGridView = (GridView) v.findViewById(R.id.cha_grid_view);
        // The adapter outlives the view, so a recreated view shows the grid that was already
        // loaded, and no new request is made while chas is set.
        if (mGridViewAdapter == null)
            mGridViewAdapter = new ChannelListAdapter(getActivity());
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setEmptyView(v.findViewById(android.R.id.empty));

        if (chas == null) {
            load_data(load_channel);
        }
        return v;
    }

    @Override
    protected void load_data(int id) {
        switch (id) {
        case load_channel:
            if (SystemUtil.showConnectionState(getActivity())) {
                HttpRequest.getChannel(getActivity(), getChannelListener);
            } else {
                // The failure view appears only when nothing has loaded yet; a grid that is
                // already filled stays as it is.
                if (chas == null) {
                   showConnectionFail( load_channel);
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (getActivity() != null) {
            // position indexes chas directly, because the adapter was refreshed with this same
            // list.
            ChannelItem item = chas.get(position);

            Intent intent = new Intent(getActivity(),
                    ChannelMovieListActivity.class);
            Log.e("my_log", "==================NodeId :" + item.getNodeId());
            intent.putExtra("nodeId", item.getNodeId());
            intent.putExtra("cname", item.getTitle());
            MobileAppTracker.trackEvent(item.getTitle(), "", "频道", 1,
                    getActivity());
            startActivity(intent);
        }
    }
    
    private RequestListListener<ChannelItem> getChannelListener = new RequestListListener<ChannelItem>() {
        @Override
        public void deliverResponse(List<ChannelItem> response) {
            if (null != response){
                // A null response keeps the previous list. showLoadEnd still runs, so the loading
                // state ends either way.
                mGridViewAdapter.refreshData(chas = response);
            }
            showLoadEnd( load_channel);
        };
    };
}
