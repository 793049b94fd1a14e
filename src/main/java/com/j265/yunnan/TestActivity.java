/*
 * Forwards the vid, video_title, live_cha and request_play_url extras to the media player. It
 * prefixes trackerPath with the live label and then finishes, so it does not stay in the back
 * stack.
 */
package com.j265.yunnan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are the live channel's play extras, so the player is the target.
        Intent intent = new Intent(this, MediaPlayerActivity.class);
		/*转发收到的参数*/
        intent.putExtra("vid", getIntent().getExtras().getString("vid"));
        intent.putExtra("video_title", getIntent().getExtras().getString("video_title"));
        intent.putExtra("live_cha", getIntent().getExtras().getString("live_cha"));
        intent.putExtra("request_play_url", getIntent().getExtras().getString("request_play_url"));
        intent.putExtra("trackerPath", "直播" + "/" + getIntent().getExtras().getString("trackerPath"));
        startActivity(intent);

		this.finish();
    }
}
