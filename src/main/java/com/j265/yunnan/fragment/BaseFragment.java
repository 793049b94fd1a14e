/*
 * Base fragment that manages a shared empty and connection-failure view for list screens.
 * Subclasses call init_empty_view after inflating, then report results through showConnectionFail
 * or showLoadEnd with the id of their request. That id is stored so the retry buttons can call the
 * subclass's load_data with it again. The offline button hands over to MainActivity's download
 * list when hosted there.
 */
package com.j265.yunnan.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j265.yunnan.MainActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.util.SystemUtil;

/**
 * 基础Fragment
 * 
 */
public abstract class BaseFragment extends Fragment {
	private View connection_failure;
	private Button empty_button;
	private ProgressBar empty_progress;
	private TextView empty_text;
	/**
	 * Id of the last request reported as failed or finished; 0 until one is reported.
	 */
	private int load_id;
	private View.OnClickListener click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Retry from the failure panel: hides the panel, shows the spinner and loading text,
			// then reloads the stored request.
			case R.id.empty_button_refresh:
				connection_failure.setVisibility(View.GONE);
				empty_progress.setVisibility(View.VISIBLE);
				empty_button.setVisibility(View.GONE);
				empty_text.setText(R.string.string_loading_load_msg);
				load_data(load_id);
				break;
			case R.id.empty_button_offline:
				toDownloadList();
				break;
			// Retry from the empty state; the failure panel is not touched here.
			case R.id.empty_button:
				empty_progress.setVisibility(View.VISIBLE);
				empty_button.setVisibility(View.GONE);
				empty_text.setText(R.string.string_loading_load_msg);
				load_data(load_id);
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 进入离线界面
	 * */
	protected void toDownloadList(){
		if(getActivity()==null || !(getActivity() instanceof MainActivity)){
			return;
		}
		((MainActivity)getActivity()).toDownloadList();
	}
	
	/**
	 * 初始化界面布局重载
	 * @param main
	 */
	protected void init_empty_view(View main){
		// These views must exist in the layout; showConnectionFail, showLoadEnd and the click
		// handler all use them without null checks, so this must run before any of them.
		connection_failure = main.findViewById(R.id.connection_failure);
		empty_button = (Button)main.findViewById(R.id.empty_button);
		empty_progress = (ProgressBar) main.findViewById(R.id.empty_progress);
		empty_text = (TextView) main.findViewById(R.id.empty_text);
		connection_failure.setVisibility(View.GONE);
		main.findViewById(R.id.empty_button_refresh).setOnClickListener(click_listener);
		main.findViewById(R.id.empty_button_offline).setOnClickListener(click_listener);
	}
	
	/**
	 * 加载数据
	 * @param load_id
	 */
	protected void load_data(int load_id){};
	
	/**
	 * 显示网络错误
	 * @param load_id 网络请求id
	 */
	protected void showConnectionFail(int load_id){
		// Returns while no Activity is attached, leaving load_id unchanged.
		if (getActivity() == null){
			return;
		}
		this.load_id = load_id;
		connection_failure.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示加载完毕
	 * @param load_id 网络请求id
	 */
	protected void showLoadEnd(int load_id) {
		if (getActivity() == null){
			return;
		}
		this.load_id = load_id;
		// With a connection, the load ended with nothing to show, so the loading text becomes the
		// empty message and the retry button appears; without one, the failure panel is shown
		// instead.
		if (SystemUtil.showConnectionState(getActivity())){
			empty_text.setText(R.string.string_loading_load_null);
			empty_progress.setVisibility(View.GONE);
			empty_button.setVisibility(View.VISIBLE);
			// The empty-state button gets its listener only here.
			empty_button.setOnClickListener(click_listener);
			
		}else{
			connection_failure.setVisibility(View.VISIBLE);
		}
	}

}
