/*
 * Adds a 3 dp horizontal ProgressBar as a child at the top-left of the WebView and drives it from
 * a WebChromeClient. The bar is shown and updated while progress is below 100 and hidden at 100.
 * The same client forwards each page title to the ViewListener when one is set.
 */
package com.j265.yunnan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge while a page loads; it tells its
 * ViewListener the page title.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;
	private ViewListener mViewListener;

	public interface ViewListener {
		void onReceivedTitle(String title);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView's absolute LayoutParams at x 0, y 0 pin the bar to the top edge, and the height
		// is 3 dp scaled by display density.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density), 0, 0));
		addView(progressbar);
		// A later setWebChromeClient call on this view would replace this client and stop both the
		// progress updates and the title callbacks.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mViewListener != null) {
					mViewListener.onReceivedTitle(title);
				}
			}
		});
	}

	public void setViewListener(ViewListener listener) {
		mViewListener = listener;
	}
}
