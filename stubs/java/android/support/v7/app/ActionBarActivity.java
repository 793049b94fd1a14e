package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Stand-in for appcompat v7's ActionBarActivity (the library can't be had). The host's windows have
 * a framework action bar, so the support action bar and action mode work through it.
 */
public class ActionBarActivity extends FragmentActivity {

    private ActionBar mActionBar;

    public ActionBar getSupportActionBar() {
        // Wraps getActionBar() even when it is null, so this never returns null, unlike appcompat,
        // which returns null when there is no action bar.
        if (mActionBar == null) {
            mActionBar = new ActionBar(getActionBar());
        }
        return mActionBar;
    }

    /** Runs the framework action mode, handing the callback a support ActionMode over it. */
    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        final FrameworkActionMode supportMode = new FrameworkActionMode();
        android.view.ActionMode mode = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                supportMode.mMode = mode;
                return callback.onCreateActionMode(supportMode, menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(supportMode, menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(supportMode, item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                callback.onDestroyActionMode(supportMode);
            }
        });
        return mode != null ? supportMode : null;
    }

    private static class FrameworkActionMode extends ActionMode {

        private android.view.ActionMode mMode;

        @Override
        public MenuInflater getMenuInflater() {
            return mMode.getMenuInflater();
        }

        @Override
        public void finish() {
            mMode.finish();
        }
    }
}
