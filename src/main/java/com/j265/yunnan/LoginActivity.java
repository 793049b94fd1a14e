/*
 * Hosts the login and registration screens as fragments in the R.id.login container. onCreate adds
 * a LoginFragment built from the key extra, except when the activity is being restored. Later
 * screens are pushed with addFragment, which hides the current fragment and records the step on
 * the back stack. The home button pops one step and hides the keyboard, or finishes the activity
 * when the stack is empty.
 */
package com.j265.yunnan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.j265.yunnan.fragment.LoginFragment;
import com.j265.yunnan.fragment.RegistFragment;

public class LoginActivity extends FragmentActivity
		implements
			FragmentManager.OnBackStackChangedListener {
	protected FragmentManager fragment_manager;
	private View view;
	// 切换fragment时的动画
	private int fragment_transit = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
	private String key="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.activity_login, null);
		// getStringExtra returns null when the extra is absent, and that null then replaces the
		// empty default.
		key=getIntent().getStringExtra("key");
		setContentView(view);
		fragment_manager = getSupportFragmentManager();

		fragment_manager.addOnBackStackChangedListener(this);
		// 重建时fragment由系统恢复，不再重复添加
		if (savedInstanceState == null)
			initFragment(R.id.login, LoginFragment.newInstance(key));
	}

	
	/**
	 * The fragment goes in as the root: every earlier back-stack entry is popped first, and this
	 * transaction is not added to the back stack, unlike in addFragment. Any exception is only
	 * logged.
	 */
	protected void initFragment(int res_id, Fragment fragment) {
		try {
			// 清除fragment栈(后退全部fragment)
			while (fragment_manager.getBackStackEntryCount() > 0)
				fragment_manager.popBackStackImmediate();
			FragmentTransaction fragment_transaction = fragment_manager
						.beginTransaction();
			fragment_transaction.add(res_id, fragment);
			// 设置切换动画
			fragment_transaction.setTransition(fragment_transit);
			fragment_transaction.commit();
		} catch (Exception e) {
			Log.e("BaseFragment Error", "" + e.getMessage());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case android.R.id.home :
				// Back-stack entries exist only for screens pushed through addFragment; with none
				// left, home closes the activity.
				if (fragment_manager.getBackStackEntryCount() > 0) {
					fragment_manager.popBackStackImmediate();
					hideKeyboard(); // 隐藏键盘
				} else {
					this.finish(); // 销毁activity
				}
				break;
			default :
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;

	}

	@Override
	public void onBackStackChanged() {
		Fragment fragment = getFragmentById(R.id.login);
		if (fragment instanceof RegistFragment) {
			// 注册
		} else if (fragment instanceof LoginFragment) {
			//登陆
		}
	}

	/**
	 * 普通切换fragment
	 * 
	 * @param res_id
	 * @param fragment
	 */
	public void addFragment(int res_id, Fragment fragment) {
		addFragment(res_id, fragment, R.anim.slide_right_in,
					R.anim.slide_left_out, R.anim.slide_left_in,
					R.anim.slide_right_out);
	}

	/**
	 * 动画切换fragment
	 * 
	 * @param res_id
	 * @param fragment
	 * @param anim
	 */
	public void addFragment(int res_id, Fragment fragment, int... anim) {
		// At least four animation ids are needed, in the order enter, exit, pop enter, pop exit;
		// fewer throws ArrayIndexOutOfBoundsException.
		Fragment on_res_fragment = fragment_manager.findFragmentById(res_id);
		FragmentTransaction fragment_transaction = fragment_manager
					.beginTransaction();
		fragment_transaction.setCustomAnimations(anim[0], anim[1], anim[2],anim[3]);
		// The old fragment is hidden rather than replaced, so popping the stack shows it again
		// with its state.
		if (on_res_fragment != null)
			fragment_transaction.hide(on_res_fragment);
		fragment_transaction.add(res_id, fragment);
		// 增加 参数为空，当前的fragment会保存到 栈中，在进行 回退时，重新回到当前fragment
		fragment_transaction.addToBackStack(null);
		fragment_transaction.setTransition(fragment_transit);
		fragment_transaction.commit();
		// Running the transaction at once lets callers find the new fragment with getFragmentById
		// right after this returns.
		fragment_manager.executePendingTransactions();
	}

	/**
	 * 获取当前fragment
	 * 
	 * @param fragment_id
	 */
	public Fragment getFragmentById(int fragment_id) {
		return fragment_manager.findFragmentById(fragment_id);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the slide animation to the screen change that is pausing this activity.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// The window token comes from the root view inflated in onCreate; a NullPointerException
		// is swallowed, so hiding the keyboard may silently not happen.
		try {
			InputMethodManager imm = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (NullPointerException e) {

		}
	}
}
