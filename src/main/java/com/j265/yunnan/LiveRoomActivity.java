/*
 * Shows the live room layout and does nothing else.
 */
package com.j265.yunnan;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class LiveRoomActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_room);
	}

}
