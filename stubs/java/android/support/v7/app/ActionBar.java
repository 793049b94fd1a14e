/*
 * Wraps a framework action bar; unlike appcompat, where ActionBar is abstract, this class is
 * concrete and adds no behaviour of its own.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for appcompat v7's ActionBar (the library can't be had). It passes each call on to the
 * window's framework action bar.
 */
public class ActionBar {

    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setBackgroundDrawable(Drawable d) {
        mActionBar.setBackgroundDrawable(d);
    }

    public void setDisplayUseLogoEnabled(boolean useLogo) {
        mActionBar.setDisplayUseLogoEnabled(useLogo);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        mActionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        mActionBar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void setCustomView(View view) {
        mActionBar.setCustomView(view);
    }

    public View getCustomView() {
        return mActionBar.getCustomView();
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
