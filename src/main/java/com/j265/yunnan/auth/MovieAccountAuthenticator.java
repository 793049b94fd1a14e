/*
 * Authenticator for the app's account type in the system AccountManager. Adding an account returns
 * an intent for the login screen that carries the authenticator response. hasFeatures always
 * answers false, and the other operations throw UnsupportedOperationException.
 */
package com.j265.yunnan.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.j265.yunnan.UserLoginActivity;

/**
 * 系统账户里的本应用账户：添加账户时打开登录界面；账户由登录和注册界面直接添加，
 * 没有令牌，其他操作都不支持
 */
public class MovieAccountAuthenticator extends AbstractAccountAuthenticator {

	private Context mContext;

	public MovieAccountAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent(mContext, UserLoginActivity.class);
		// The response travels with the intent so the login screen can report its outcome back to
		// AccountManager.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		// Returning KEY_INTENT instead of an account result tells AccountManager to launch that
		// screen.
		return bundle;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) {
		Bundle result = new Bundle();
		// No feature is supported, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Editing properties, credential checks and token calls are not offered, and callers get
		// this exception.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
			Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}
}
