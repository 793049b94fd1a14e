/*
 * Shows the about screen inside the base action-bar frame. The title comes from the caller's
 * "title" extra and the content from the activity_about layout.
 */
package com.j265.yunnan;

import android.os.Bundle;
import android.view.LayoutInflater;

/**
 * 关于我们：标题由启动方给出
 */
public class AboutActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitle(getIntent().getStringExtra("title"));
		addChildView(LayoutInflater.from(this).inflate(R.layout.activity_about, null));
	}
}
