package com.j265.yunnan.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.util.Log;

import com.j265.yunnan.R;
import com.j265.yunnan.data.DatabaseHelper;
import com.j265.yunnan.download.task.AsyncFutureTask;
import com.j265.yunnan.model.UserProfile;

import java.sql.SQLException;
import java.util.List;

/**
 * Keeps the signed-in user's profile in the static appUser, loaded from the local database and
 * keyed by the first account of the app's account type.
 */
public class UserService {

	private DatabaseHelper dbHelper;
	private Context mContext;
	private AccountManager mAccountManager;

	public UserService(Context context) {
		mContext = context;
		dbHelper = new DatabaseHelper(context);
		mAccountManager = AccountManager.get(context);
	}
	/**
	 * Shared by every instance; null until isOnLine() loads the stored profile of the signed-in
	 * account, and null again after logout().
	 */
	public static UserProfile appUser = null;

	/**
	 * Runs isOnLine() off the calling thread so that a null appUser is reloaded from the database
	 * without blocking the caller.
	 */
	public void initUserProfile() {
		
		new AsyncFutureTask<Object, Object, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				UserService.this.isOnLine();
				return null;
			}
			
		}.execute();
	}

	/***
	 * get cur user data from db, return an empty profile when the user never logged in before
	 * 
	 * @return
	 */
	private UserProfile getCurrentUser(String username) {

		// A lookup with no match, or a failed query, gives an empty profile rather than null.
		try {
			List<UserProfile> list = dbHelper.getUserProfileData().queryForEq(
					"uname", username);
			if (list.size() > 0) {
				return list.get(0);
			}
		} catch (SQLException e) {
			Log.e("UserService getcurUser", e.getMessage());
		}
		return new UserProfile();
	}

	/**
	 * save user info in db and update
	 * 
	 * @param mUserProfile
	 */
	public void saveUser2DB(UserProfile mUserProfile) {
		// The in-memory profile is replaced even when the database write below fails.
		appUser = mUserProfile;
		try {
			dbHelper.getUserProfileData().createOrUpdate(mUserProfile);
		} catch (SQLException e) {
			Log.e("userservice siveUser2DB", e.getMessage(), e);
		}
	}

	public void updateUserMobile2DB(String mobile) {
		// Changes nothing when no account exists, so an edit made while signed out is dropped.
		if (isOnLine()) {
			appUser.setMobile(mobile);
			try {
				dbHelper.getUserProfileData().createOrUpdate(appUser);
			} catch (SQLException e) {
				Log.e("userservice siveUser2DB", e.getMessage(), e);
			}
		}
	}

	public void updateUserEmail2DB(String email) {
		if (isOnLine()) {
			appUser.setEmail(email);
			try {
				dbHelper.getUserProfileData().createOrUpdate(appUser);
			} catch (SQLException e) {
				Log.e("userservice siveUser2DB", e.getMessage(), e);
			}
		}
	}


	/**
	 * if user has login,return true;else return false
	 * 
	 * @return
	 */
	public boolean isOnLine() {
		// Only the presence of an account is checked; a null appUser is then loaded from the
		// database, or becomes an empty profile when no row matches.
		boolean result = false;
		Account[] accounts = mAccountManager.getAccountsByType(mContext
				.getString(R.string.ACCOUNT_TYPE));
		if (accounts.length > 0) {
			if (appUser == null) {
				String userName = accounts[0].name;
				appUser = getCurrentUser(userName);
			}
			result = true;// return true
		}
		return result;
	}

	public void logout() {
		Account[] accounts = mAccountManager.getAccountsByType(mContext
				.getString(R.string.ACCOUNT_TYPE));
		// Throws when no account of this type exists, because accounts[0] is read without a length
		// check.
		mAccountManager.removeAccount(accounts[0],
				new AccountManagerCallback<Boolean>() {
					@Override
					public void run(AccountManagerFuture<Boolean> future) {
						Log.e("test logout", "user logout");
					}

				}, null);
		// Cleared right away rather than in the callback, so the next isOnLine() can reload the
		// profile while removal is still pending.
		appUser = null;
	}
}
