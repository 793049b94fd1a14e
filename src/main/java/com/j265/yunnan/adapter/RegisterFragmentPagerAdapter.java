/*
 * Supplies a two-page pager of registration forms: mobile at position 0 and email at position 1.
 * Both fragments receive fromCommTicket, and the page count and titles come from the title array.
 */
package com.j265.yunnan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.j265.yunnan.fragment.RegisterByEmailFragment;
import com.j265.yunnan.fragment.RegisterByMobileFragment;

public class RegisterFragmentPagerAdapter extends FragmentPagerAdapter {

	private String[] title = {"手机注册","邮箱注册"};
	private boolean fromCommTicket = false;
	
	public RegisterFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * The flag is forwarded to both fragments; the one-argument constructor leaves it false.
	 */
	public RegisterFragmentPagerAdapter(FragmentManager fm, boolean flag) {
		super(fm);
		fromCommTicket = flag;
	}


	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
			case 0:
				fragment = RegisterByMobileFragment.newInstance(fromCommTicket);
				break;
			case 1:
				fragment = RegisterByEmailFragment.newInstance(fromCommTicket);
				break;
			// getCount is 2, so the pager asks only for positions 0 and 1; any other position
			// returns null.
			default:
				break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}
	
}
