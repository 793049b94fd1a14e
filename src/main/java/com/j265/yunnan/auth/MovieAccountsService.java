/*
 * Bound service that hands out the account authenticator's binder, but only when bound with
 * AccountManager's authenticator intent action; any other action gets null. The authenticator is
 * created on first bind and reused for the life of the service.
 */
package com.j265.yunnan.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MovieAccountsService extends Service {

    // 创建一个Authenticator作为成员变量
    private MovieAccountAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))

            ret = getMovieAuthenticator().getIBinder();
        return ret;
    }

    /**
     * Creates the authenticator lazily on first use, then returns the same instance on later
     * binds.
     */
    private MovieAccountAuthenticator getMovieAuthenticator() {
        if (authenticator == null)
            authenticator = new MovieAccountAuthenticator(this);
        return authenticator;
    }
}
