/*
 * Shows the download records kept in the local database as a list, keeps rows current from
 * DownloadService broadcasts, and offers an action-mode edit screen for selecting and deleting
 * records. onStart starts loading through LoadDownloadTask, which hands the rows to
 * DownloadAdapter and changes the empty-view text. updata either patches a single row or starts
 * the same full reload. The broadcast receiver is registered in onResume and removed in onPause,
 * so updates arrive only while the screen is in the foreground. mActionMode and isFinish are
 * shared by the options menu, the action-mode callback and the delete dialog.
 */
package com.j265.yunnan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j265.yunnan.adapter.DownloadAdapter;
import com.j265.yunnan.download.task.MirageTask;
import com.j265.yunnan.download.task.TaskListener;
import com.j265.yunnan.download.util.DBToolsDownload;
import com.j265.yunnan.model.Download;
import com.j265.yunnan.services.DownloadService;
import com.j265.yunnan.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.List;

public class DownloadListActivity extends ActionBarActivity
		implements
			TaskListener,
			DownloadAdapter.OnDownloadEditListener {
	/**
	 * Non-null only while edit mode is showing; onOptionsItemSelected uses it to refuse a second
	 * start, and the delete dialog uses it to close the mode.
	 */
	private ActionMode mActionMode;
	private DownloadAdapter mListAdapter;
	private ListView mListView;
	private TextView empty;
	private String title;
	private boolean isFinish=false;   //判断是退出编辑模式（true），还是返回键 退出编辑模式
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_list);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mListView = (ListView) findViewById(R.id.main_list);
		mListView.setCacheColorHint(0);
		empty = (TextView) findViewById(R.id.empty);
		empty.setText("正在努力的加载节目，请稍等...");
		mListView.setEmptyView(empty);
		mListView.setDivider(getResources().getDrawable(R.drawable.black_line_bg));
		mListView.setDividerHeight(SystemUtil.dip2px(this, .5f));
		mListAdapter = new DownloadAdapter();
		mListAdapter.setOnDownloadEditListener(this);
		mListView.setAdapter(mListAdapter);
	}

	
	
	/**
	 * 执行删除操作
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Both buttons keep the mode open by returning true; any other item returns false and
			// is left unhandled.
			switch (item.getItemId()) {
				case R.id.menu_select_all :
					select_all_item();
					return true;
				case R.id.menu_delete :
					deleteItem();
					return true;
			}
			return false;
		}
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.manage_menu, menu);
			MenuItem deleteItem = menu.findItem(R.id.menu_delete);
			MenuItemCompat.setShowAsAction(deleteItem,
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			MenuItem selectItem = menu.findItem(R.id.menu_select_all);
			MenuItemCompat.setShowAsAction(selectItem,
					MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}
		// Runs whichever way the mode ends, including the back key and a confirmed delete. Unless
		// a delete has just refreshed the adapter, the full list from DBToolsDownload.getAll goes
		// back to the adapter to leave edit mode. Clearing the flag makes the next exit reload
		// again.
		public void onDestroyActionMode(ActionMode arg0) {
			mActionMode = null;
			if(!isFinish){
				// 退出编辑模式 与 返回键 退出编辑模式
				mListAdapter.editAdapter(new DBToolsDownload(DownloadListActivity.this).getAll());
			}else{
				isFinish=false;
			}
		}
		@Override
		public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
			// Switches the adapter to the edit list from DBToolsDownload.getEditItems when the
			// mode is prepared; returning false tells the action mode that the menu itself was not
			// changed.
			mListAdapter.editAdapter(new DBToolsDownload(DownloadListActivity.this).getEditItems());
			return false;
		}
	};
	
	/**删除
	 * 
	 */
	private void deleteItem() {
		// With nothing selected the button does nothing and no dialog opens.
		if (mListAdapter.getDeleteList().size() > 0) {
			// 获取消息提醒对话框 建造器
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
						.setTitle("确认删除吗?").setPositiveButton(
							getResources().getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The result of DBToolsDownload.delete becomes the adapter's
									// new content. isFinish is set before the mode is finished so
									// onDestroyActionMode does not overwrite that result with a
									// fresh getAll.
									mListAdapter.editAdapter(new DBToolsDownload(DownloadListActivity.this).delete(mListAdapter.getDeleteList()));
									isFinish=true;
									mActionMode.finish();
								}
							})
						.setNegativeButton(getResources().getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling drops the selection but stays in edit mode.
									mListAdapter.cleanDelList();
								}
							});
			// 获取消息提醒对话框 并显示
			builder.create().show();
		}
	}
	
	//编辑适配器 数据
	@Override
	public void onEditChange(DownloadAdapter downloadAdapter) {
		
	}
	
	
	/**
	 * 更新
	 * 
	 * @param d
	 */
	public void updata(Download d) {
		// A broadcast that arrives before the views exist is dropped.
		if (mListView == null || mListAdapter == null)
			return;
		if (d != null) {
			// Only a record already in the list is patched in place: an item whose id sits at
			// position 3 gets updateView(3, d). A null item or an unknown id falls through to a
			// full reload from the database.
			int index = mListAdapter.indexOf(d.getId());
			if (index != -1) {
				mListAdapter.updateView(index, d);
				return;
			}
		}
		new LoadDownloadTask().execute();
	}
	private BroadcastReceiver activity_broadcastreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra is ignored; any status other than DOWNLOAD_UPDATA only shows
			// a toast.
			DownloadService.ReceiverStatus status = (DownloadService.ReceiverStatus) intent
						.getSerializableExtra("status");
			if (status != null) {
				switch (status) {
					case DOWNLOAD_UPDATA :
						// 收到 实例变化 消息
						updata((Download) intent.getSerializableExtra("item"));
						break;
					default :
						Toast.makeText(context, "收到 未知  消息", Toast.LENGTH_SHORT)
									.show();
						break;
				}
			}
		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		// The adapter count guard stops a return to this screen from reloading a list that is
		// already filled; without the type extra nothing is loaded here.
		if (getIntent().hasExtra("type") && mListAdapter.getCount() <= 0) {
			title = getIntent().getStringExtra("title");
			getSupportActionBar().setTitle(title);
			new LoadDownloadTask().execute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.local_media, menu);
		MenuItem searchItem = menu.findItem(R.id.action_manage);
		MenuItemCompat.setShowAsAction(searchItem,
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/**
	 * 下载进入编辑模式或显示
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home :
				// app icon in action bar clicked; go home
				finish();
				break;
			// 进入删除模式
			case R.id.action_manage :
				// Returning false while a mode is active keeps a second action mode from being
				// stacked on the first.
				if (mActionMode != null) {
					return false;
				}
				mActionMode = startSupportActionMode(mActionModeCallback);
				break;
			default :
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onResume() {
		// Pairs with unregisterReceiver in onPause; both calls must stay in matching lifecycle
		// callbacks, because unregistering a receiver that is not registered throws.
		registerReceiver(activity_broadcastreceiver, new IntentFilter(
				DownloadService.receiver_update));
		super.onResume();
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	public void onPause() {
		unregisterReceiver(activity_broadcastreceiver);
		super.onPause();
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

	/**
	 * 数据库查询
	 */
	public class LoadDownloadTask extends MirageTask {
		public LoadDownloadTask() {
			super(DownloadListActivity.this);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				// Any exception is swallowed and null is returned, so onPostExecute then leaves
				// the adapter unchanged and says that loading failed.
				Context c = mListView.getContext();
				if (c != null) {
					return new DBToolsDownload(c).getAll();
				}
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The instanceof test already excludes null, so the adapter is refreshed only when the
			// query returned a collection.
			if (result instanceof Collection<?> && result != null
					&& mListView != null && mListAdapter != null) {
				mListAdapter.refreshItems((List<Download>) result);
			}
			// Replaces the "loading" text that was set in onCreate.
			empty.setText(result == null ? "加载失败，请稍后重试" : "没有任何记录");
			super.onPostExecute(result);
		}
	}

	/**
	 * 全选或取消全选
	 */
	private void select_all_item() {
		mListAdapter.check_all_item();
	}

	@Override
	public void onPreExecute(MirageTask task) {
		
	}

	@Override
	public void onPostExecute(MirageTask task, Object data) {
		
	}

	@Override
	public void onProgressUpdate(MirageTask task, Object... values) {
		
	}

	@Override
	public void onErrorExecute(MirageTask task, Exception e) {
		
	}

	@Override
	public void onCancel(MirageTask task) {
		
	}

	@Override
	public Context getContext() {
		return null;
	}
}
