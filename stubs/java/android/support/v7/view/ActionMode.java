package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Stand-in for appcompat v7's ActionMode (the library can't be had). ActionBarActivity's
 * startSupportActionMode gives one that runs over the framework action mode.
 */
public abstract class ActionMode {

    /**
     * Appcompat's ActionMode also declares getMenu, setTitle and invalidate; this stub does not.
     */
    public abstract MenuInflater getMenuInflater();

    public abstract void finish();

    public interface Callback {

        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
