/*
 * Lists the locally stored Recommend records of one kind, history or favourites, chosen by the
 * type extra, and opens DetailActivity for a tapped entry. Records are read through an ORMLite DAO
 * from a DatabaseHelper that getListAdapter creates once and onDestroy closes; getListAdapter runs
 * again after each change to rebuild the list. An action mode switches the adapter into checkbox
 * mode, and the delete dialog removes the checked ids one by one through the same DAO before
 * closing the mode. type, set in onStart, decides which rows load and how taps are tracked.
 */
package com.j265.yunnan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.j256.ormlite.dao.Dao;
import com.j265.yunnan.adapter.MovieListAdapter;
import com.j265.yunnan.data.DatabaseHelper;
import com.j265.yunnan.model.Recommend;
import com.j265.yunnan.util.SystemUtil;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史与收藏
 * 
 */
public class LocalListActivity extends ActionBarActivity implements
			AdapterView.OnItemClickListener {

	/**
	 * Taken from the list view in onCreate and used for the database helper and the delete dialog.
	 */
	private Context mContext;
	private ListView mListView;
	private MovieListAdapter mListAdapter;
	private ActionMode mActionMode;
	/** 显示type 为HISTORY 历史 or FAVORITES 收藏 */
	private String type;
	private TextView empty;
	private String title;
	/**
	 * Set on each getListAdapter call; deleteItem depends on it, and entering edit mode calls
	 * getListAdapter first through edit_change.
	 */
	private Dao<Recommend, Integer> mRecommendDao;
	private DatabaseHelper helper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_list);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		mListView = (ListView) findViewById(R.id.main_list);
		mListView.setCacheColorHint(0);
		mListView.setDivider(getResources().getDrawable(R.drawable.black_line_bg));
		mListView.setDividerHeight(SystemUtil.dip2px(this, .5f));
		empty = (TextView) findViewById(R.id.empty);
		empty.setText("正在努力的加载节目，请稍等...");
		mListView.setEmptyView(empty);
		mListAdapter = new MovieListAdapter(mContext=mListView.getContext());
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The guard keeps the current rows when the screen is shown again with a filled list, for
		// example after returning from DetailActivity; without the type extra, type stays null.
		if (getIntent().hasExtra("type") && mListAdapter.getCount() <= 0) {
			type = getIntent().getStringExtra("type");
			title = getIntent().getStringExtra("title");
			getSupportActionBar().setTitle(title);
			getListAdapter(type);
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
	 * 收藏进入编辑模式或显示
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
				if (mActionMode != null) {
					return false;
				}
				mActionMode = startSupportActionMode(mActionModeCallback);
				// The list is reloaded right after the mode starts, so edit mode begins from the
				// current database rows.
				edit_change();
				break;
			default :
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * 更新  删除的picture
	 */
	private void updateDeleteSurface(boolean b) {
		// The flag tells MovieListAdapter whether to draw the delete checkboxes, and
		// notifyDataSetChanged redraws the visible rows with it.
		mListAdapter.isLocalListActivityDelete(b);
		mListAdapter.notifyDataSetChanged();
	}

	public void edit_change() {
		getListAdapter(type);
	}

	/**
	 * 执行删除操作
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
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
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode arg0) {
			mActionMode = null;
			updateDeleteSurface(false);   //退出编辑模，不显示 图片上的checkbox
			mListAdapter.clearDelList();  //清除mDelID列表，以便下次进入不会出现显示该checkbox
		}

		@Override
		public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
			updateDeleteSurface(true);	//进入编辑模式 ，点亮stationitme中smallImage图片上的checkbox
			// Returning false reports that the menu was not changed; only the adapter is switched.
			return false;
		}
	};

	/** 历史 or 收藏 **/
	private void getListAdapter(String tag) {
		try {
			// 创建好我们的DatabaseHelper，即可得到mRecommendDao
			// One helper serves the screen and is closed in onDestroy; deleteItem uses its DAO.
			if (helper == null) helper = new DatabaseHelper(mContext);
			mRecommendDao = helper.getMovieData();
			// Field map for queryForFieldValues: its single entry selects rows whose type column
			// equals tag, so tag "FAVORITES" returns only favourites.
			Map<String, Object> map = new HashMap<String, Object>();
			// 查找type为指定值的记录
			map.put("type", tag);
			// The adapter is emptied before the query runs, so if the query throws, the list stays
			// empty and still shows the loading text.
			mListAdapter.clear();
			mListAdapter.addMovies(mRecommendDao.queryForFieldValues(map));
			// Shown only when the list ends up empty, because this view is the list's empty view.
			empty.setText("没有任何记录");
		} catch (SQLException e) {
			Log.e("localList", "get local info error, " + e.getMessage());
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String nodeid = mListAdapter.getItem(position).getNodeId();
		String contid = mListAdapter.getItem(position).getContentId();
		// A type other than HISTORY or FAVORITES makes a tap do nothing.
		if (type.equals("HISTORY")) {
			ShowDetailPage(nodeid, contid, "历史");
			MobileAppTracker.trackEvent(
					mListAdapter.getItem(position).getName(), "", "历史", 1,
					LocalListActivity.this);
		} else if (type.equals("FAVORITES")) {
			ShowDetailPage(nodeid, contid, "收藏");
			MobileAppTracker.trackEvent(
					mListAdapter.getItem(position).getName(), "", "收藏", 1,
					LocalListActivity.this);
		}
	}

	/**
	 * The extras nodeId, contId and trackerPath are what DetailActivity receives; trackerPath
	 * carries the label 历史 or 收藏 passed in by onItemClick.
	 */
	private void ShowDetailPage(String nodeid, String contId, String trackerPath) {
		Intent intent = new Intent(this, DetailActivity.class);
		intent.putExtra("nodeId", nodeid);
		intent.putExtra("contId",contId);
		intent.putExtra("trackerPath", trackerPath);
		startActivity(intent);
	}

	/**
	 * 删除 图片收藏  历史
	 */
	private void deleteItem() {
		// Nothing happens when no item is checked.
		if (mListAdapter.getDeleteCheckedList().size() > 0) {
			// 获取消息提醒对话框 建造器
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
						.setTitle("确认删除吗?").setPositiveButton(
							getResources().getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {									
									List<Integer> del_ids = mListAdapter.getDeleteCheckedList();
										// Each id is deleted separately. A failing id is only
										// printed and the loop goes on with the rest, so only part
										// of the selection may be deleted.
										for(int i=0;i<del_ids.size();i++){
											try {
												Log.e("my_log","收藏中移除，的内容ID:"+String.valueOf(del_ids.get(i)));
												mRecommendDao.deleteById(del_ids.get(i));
											} catch (SQLException e) {
												e.printStackTrace();
											}
										}
										// Finishing the mode afterwards also hides the checkboxes
										// and clears the selection again in onDestroyActionMode.
										getListAdapter(type);//重新加载列表数据
										mListAdapter.clearDelList();
										mActionMode.finish();
									}
								})
						.setNegativeButton(
							getResources().getString(android.R.string.cancel),
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog; edit mode and the checked items
								// stay.
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

			// 获取消息提醒对话框 并显示
			builder.create().show();
		}
	}



	/**
	 * 全选或取消全选
	 */
	private void select_all_item() {
		mListAdapter.check_all_item();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper that getListAdapter creates on first use; it stays null if the list
		// never loaded.
		if (helper != null) helper.close();
	}
	
}
