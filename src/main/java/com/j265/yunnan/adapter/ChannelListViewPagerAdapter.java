/*
 * Supplies a single-page pager whose only page is one ChannelSecondaryPageFragment, created up
 * front for a node id. notifyDataChange forwards a new node id and tracker path to that same
 * fragment, so the content reloads in place instead of a new page being created.
 */
package com.j265.yunnan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.j265.yunnan.fragment.ChannelSecondaryPageFragment;

/**
* @ClassName: ChannelListViewPagerAdapter
* @Description: 列表频道下的内容页
 */

public class ChannelListViewPagerAdapter extends FragmentPagerAdapter{

	/**
	 * Created only by the three-argument constructor; with the one-argument constructor it stays
	 * null.
	 */
	private ChannelSecondaryPageFragment mChannelPageFragment_commend;
	private String[] title = {"精彩内容"};

	public ChannelListViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public ChannelListViewPagerAdapter(FragmentManager fm,String nodeId,String trackerPath){
		super(fm);
		Log.e("my_log", "ListView s nodeId is "+nodeId);
		mChannelPageFragment_commend = ChannelSecondaryPageFragment.newInstance(nodeId, "3",trackerPath);
	}
	
	@Override
	public Fragment getItem(int position) {
		return mChannelPageFragment_commend;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}
	
	@Override
	public int getCount() {
		// The page count follows the title array.
		return title.length;
	}
	

	public void notifyDataChange(String nodeId,String trackerPath){
		mChannelPageFragment_commend.notifyFragmentDataChange(nodeId, trackerPath);
	}

}
