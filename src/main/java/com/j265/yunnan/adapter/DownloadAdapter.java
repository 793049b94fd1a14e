/*
 * Drives the download list. Each Download row is bound in one of two modes. In normal mode a
 * status icon starts, pauses or plays the item. In edit mode a checkbox adds the item's id to a
 * shared delete list. Icon clicks become broadcasts to DownloadService, or open
 * MediaPlayerActivity for finished files. editAdapter toggles the mode, and while editing
 * refreshItems ignores new data so the selection is not disturbed; OnDownloadEditListener is told
 * after each checkbox change.
 */
package com.j265.yunnan.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.MediaPlayerActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.services.DownloadService;
import com.j265.yunnan.util.ImageLoadUtil;
import com.j265.yunnan.util.SystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @ClassName: DownloadAdapter
 * @Description: 下载列表的Adapter
 */
public class DownloadAdapter extends SimpleAdapter<Download> implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Static, so the selected ids are shared by every instance and are readable from the static
     * row holder class; getDeleteList hands out this same list object.
     */
    private static List<Integer> list_del_ids = new ArrayList<Integer>();
    /**
     * True while the list is in delete mode; only editAdapter flips it.
     */
    private boolean isEdit = false;
    private OnDownloadEditListener editListener;

    private static final int img_play = R.drawable.btn_play;
    private static final int img_wait = R.drawable.edit_btn_wait;
    private static final int img_download = R.drawable.edit_btn_download;
    private static final int img_pause = R.drawable.edit_btn_pause;
    
    public void setOnDownloadEditListener(OnDownloadEditListener listener) {
        this.editListener = listener;
    }

    /**
     * Linear scan by download id that returns the list position, or -1 when no entry matches.
     */
    public int indexOf(int id) {
        for (Download m : list) {
            if (m.getId() == id) {
                return list.indexOf(m);
            }
        }
        return -1;
    }

    public List<Integer> getDeleteList() {
        return list_del_ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            this.parent = parent;
            convertView = inflater.inflate(R.layout.row_media_download, parent, false);
            // The holder is stored in the row's tag, so recycled rows skip the findViewById calls.
            convertView.setTag(new DownLoadListItemCache(convertView));
        }
        ((DownLoadListItemCache) convertView.getTag()).download_item_del.setOnCheckedChangeListener(this);
        ((DownLoadListItemCache) convertView.getTag()).download_item_click.setOnClickListener(this);
        ((DownLoadListItemCache) convertView.getTag()).download_item_click.setTag(getItem(position));
        ((DownLoadListItemCache) convertView.getTag()).download_item_del.setTag(getItem(position).getId());
        ((DownLoadListItemCache) convertView.getTag()).change_state(isEdit, getItem(position));
        // The listener and tags are set before change_state, because its setChecked calls fire
        // onCheckedChanged, which reads the checkbox tag; a row recycled from another item
        // therefore updates the delete list with the current item's id.
        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the row's download id as an Integer, set in getView.
        Integer item = (Integer) buttonView.getTag();
        // The indexOf checks keep each id at most once and make a repeated checked or unchecked
        // event a no-op.
        if (isChecked && list_del_ids.indexOf(item) == -1) {
            list_del_ids.add(item);
        } else if (!isChecked && list_del_ids.indexOf(item) != -1) {
            // item is an Integer object, so this calls remove(Object) and deletes by value; an int
            // argument would be taken as an index.
            list_del_ids.remove(item);
        }
        if (editListener != null) {
            // Called on every change, including changes fired while change_state rebinds a row.
            editListener.onEditChange(this);
        }
    }

    /**
     * 
     *
     * @Title: editAdapter
     * @Description:修改DownloadAdapter,并清除删除队列中的id
     * @param list
     * @return
     */
    public boolean editAdapter(List<Download> list) {
        // Calls the superclass refresh directly, bypassing the override below, so the new list is
        // applied whichever mode is being entered.
        super.refreshItems(list);
        // Each call flips the mode, so two calls return to normal mode; the method returns the new
        // mode.
        this.isEdit = !this.isEdit;
        list_del_ids.clear();
        notifyDataSetChanged();
        return this.isEdit;
    }

    public void cleanDelList() {
        list_del_ids.clear();
        notifyDataSetChanged();
    }
    
    public void check_all_item(){
        // Clearing first keeps ids unique when every item is added again.
        list_del_ids.clear();
        for(Download down:list){
            list_del_ids.add(down.getId());
        }
        notifyDataSetChanged();
    }
    
    public boolean isEditState(){
        return this.isEdit;
    }

    /**
     * When editing the it can not refresh the adapter.
     * 
     * @Title: refreshItems
     * @Description:调用该方法更新下载列表数据,编辑状态时无法更新数据
     */
    @Override
    public void refreshItems(Collection<Download> items) {
        // While editing, incoming data is dropped rather than queued, so rows and selected ids
        // stay aligned until editAdapter is called again.
        if (!isEdit) {
            super.refreshItems(items);
        }
    }

    public interface OnDownloadEditListener {
        public void onEditChange(DownloadAdapter adapter);
    }

    /**
     * 
     * @ClassName: DownLoadListItemCache
     * @Description:下载列表未编辑时的封装好的item;封装item中的控件;除imageView外，控件设为private单独管理
     * 
     */
    private static final class DownLoadListItemCache {
        private static final int VISIBLE = View.VISIBLE;
        private static final int GONE = View.GONE;
        private ImageLoadUtil image_util = new ImageLoadUtil();
        ImageView imageView;
        private ImageView download_item_click;// item的状态图片
        private CheckBox download_item_del;
        private RelativeLayout download_done;// 下载完毕
        private RelativeLayout download_state;// 未完成
        private TextView download_state_tag;// 下载未完成时要显示的下载状态
        private TextView download_title;// 下载列表的标题
        private ProgressBar download_progressbar;// 下载列表的下载进度条
        private TextView doneTitle;// 下载完毕的标题
        private TextView playDate;// 上映日期
        private TextView playTime;// 播放时长
        private RatingBar rating;// 评分分数
        private TextView rating_text;// 评分分数文字

        private DownLoadListItemCache(View view) {
            imageView = (ImageView) view.findViewById(R.id.image);
            download_item_click = (ImageView) view.findViewById(R.id.play);
            download_item_del = (CheckBox) view.findViewById(R.id.delete);
            download_done = (RelativeLayout) view.findViewById(R.id.download_done);
            download_state = (RelativeLayout) view.findViewById(R.id.download_state);
            download_state_tag = (TextView) view.findViewById(R.id.download_state_tag);
            download_title = (TextView) view.findViewById(R.id.download_title);
            download_progressbar = (ProgressBar) view.findViewById(R.id.download_progressbar);
            // 下载完成控件
            doneTitle = (TextView) view.findViewById(R.id.title);
            playDate = (TextView) view.findViewById(R.id.date);
            playTime = (TextView) view.findViewById(R.id.time);
            rating_text = (TextView) view.findViewById(R.id.rating_text);
            rating = (RatingBar) view.findViewById(R.id.rating);
        }

        /**
         * @param edit
         *        是否编辑状态
         * @param item
         *        该条下载目
         * @param download_state_text
         *        该条下载目正在下载的状态文字
         * @param download_state_img_res
         *        该条下载目正在下载的状态图片
         * @param isdown
         *        该条下载目是否下载完毕
         *        void 返回类型
         */
        private void change(Download item, boolean edit, String download_state_text, int download_state_img_res, boolean isdown) {
            download_item_click.setVisibility(edit ? GONE : VISIBLE);// item的控制栏，编辑状态时隐藏
            download_item_del.setVisibility(edit ? VISIBLE : GONE);// item的删除按钮,默认隐藏
            download_state.setVisibility(isdown ? GONE : VISIBLE);// 未下完完状态，当item下完毕时隐藏
            download_state_tag.setVisibility(isdown ? GONE : VISIBLE);// 未下完当前状态文字，当item下完毕时隐藏
            download_progressbar.setVisibility(isdown ? GONE : VISIBLE);// 未下完进度条，当item下完毕时隐藏
            download_done.setVisibility(isdown ? VISIBLE : GONE);// 下载完毕的布局，下载完毕时显示
            // In edit mode the checkbox mirrors list_del_ids; outside edit mode it is cleared and
            // the status icon is set.
            if (edit) {
                if (list_del_ids.contains(item.getId())) {// 选中的del_item,在编辑时check为选中
                    download_item_del.setChecked(true);
                } else {
                    download_item_del.setChecked(false);
                }
            } else {
                download_item_del.setChecked(false);// 将该item的删除按钮check清空
                download_item_click.setImageResource(download_state_img_res);// item的状态按钮
            }
            if (isdown) {// 下载完毕时的文字
                doneTitle.setText(item.getTitle());
                playDate.setText("上映：" + item.getPubDate());// 上映日期
                // Time length is multiplied by 60 before formatting, so 90 is passed as 5400.
                playTime.setText("时长：" + SystemUtil.updateTextViewWithTimeFormat(item.getTimeLength() * 60));// 显示时长
                // The rate string is parsed as a float and halved, so "8.6" shows 4.3 on the bar;
                // a non-numeric rate throws NumberFormatException.
                rating.setRating(Float.valueOf(item.getRate()) / 2);// 评分分数
                rating_text.setText(item.getRate());
            } else {
                download_state_tag.setText(download_state_text);// 下载未完成状态
                // The total length is the maximum and the downloaded size is the value, so 30 of
                // 120 fills a quarter of the bar.
                download_progressbar.setMax(item.getLength());
                download_progressbar.setProgress(item.getSize());
            }
        }

        private void change_state(boolean isEditState, Download item) {
            download_title.setText(item.getTitle());
            // The line drawable is the placeholder while the poster loads.
            image_util.displayImage(item.getImage(), imageView, ImageLoadUtil.getDisplayImageOptions(R.drawable.line));
            // UNKNOWN, STOPED and FAILED show the download icon, STARTED the pause icon and
            // WAITING the wait icon; DONE shows the play icon and is the only state that passes
            // isdown true, switching to the finished layout.
            switch (item.getState()) {// 当前状态
                case UNKNOWN:
                    change(item, isEditState, "未知状态", img_download, false);
                    break;
                case STARTED:
                    change(item, isEditState, "", img_pause, false);
                    break;
                case WAITING:
                    change(item, isEditState, "正在等待.....", img_wait, false);
                    break;
                case STOPED:
                    change(item, isEditState, "暂停", img_download, false);
                    break;
                case DONE:
                    change(item, isEditState, "", img_play, true);
                    break;
                case FAILED:
                    change(item, isEditState, "下载出错  点击重新下载", img_download, false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The status icon's tag holds the Download set in getView.
        switch (v.getId()) {
            case R.id.play:// 切换正在下载状态
                Download _download_item = (Download) v.getTag();
                Download.FileState state = _download_item.getState();
                // STARTED and WAITING send a pause, STOPED and FAILED send a download, and DONE
                // opens the player; UNKNOWN falls to default and does nothing.
                switch (state) {
                    case STARTED:
                        pause_item(_download_item, v);
                        break;
                    case WAITING:
                        pause_item(_download_item, v);
                        break;
                    case STOPED:
                        download_item(_download_item, v);
                        break;
                    case DONE:
                        ShowDetailPage(_download_item.getFilePath(), _download_item.getId()+"", _download_item.getTitle(),v);
                        break;
                    case FAILED:
                        download_item(_download_item, v);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void ShowDetailPage(String filepath,String vid, String title,View v) {
        // Records a tracking event with the title and the download label before starting the
        // player.
        MobileAppTracker.trackEvent(title, "", "下载", 1,v.getContext());
		Intent mIntent =new Intent(v.getContext(), MediaPlayerActivity.class);
		// The id is passed as a string, and the local file path goes in as video_url.
		mIntent.putExtra("vid",vid);
		mIntent.putExtra("trackerPath", "下载");
		mIntent.putExtra("video_title",title);
		mIntent.putExtra("video_url", filepath);
		v.getContext().startActivity(mIntent);
    }
    
    /**
     * 发送下载广播
     */
    private void download_item(Download download_item, View v) {
        send_broadcast(DownloadService.ReceiverStatus.DOWNLOAD, download_item, v);
    }

    /**
     * 发送暂停下载广播
     */
    private void pause_item(Download download_item, View v) {
        send_broadcast(DownloadService.ReceiverStatus.DOWNLOAD_PAUSE, download_item, v);
    }

    /**
     * 
     *
     * @Title: send_broadcast
     * @Description:启动DownloadService并向其发送广播
     * @param status DownloadService中定义的类型 
     * @param item download对象
     * @param v adapter的view
     */
    protected void send_broadcast(DownloadService.ReceiverStatus status, Serializable item, View v) {
        // The service is started on every send, before the broadcast goes out; startService on a
        // running service does not create a second instance.
        v.getContext().startService(new Intent(v.getContext(), DownloadService.class));
        Intent _intent = new Intent();
        _intent.setAction(DownloadService.receiver_download);
        // A null status or item is left out of the intent.
        if (status != null) {
            _intent.putExtra("status", status);
        }
        if (item != null) {
            _intent.putExtra("item", item);
        }
        v.getContext().sendBroadcast(_intent);
    }

}
