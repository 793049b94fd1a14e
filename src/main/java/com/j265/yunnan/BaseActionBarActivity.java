/*
 * Base screen that loads a shared layout, styles the support action bar with an up arrow and no
 * logo, and shows or hides a connection-failure view according to SystemUtil.getConnectionState.
 * Subclasses put their content into child_layout through addChildView, set titles with
 * setCustomTitle and can recheck the network through isConnect.
 */
package com.j265.yunnan;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.j265.yunnan.util.SystemUtil;

public class BaseActionBarActivity extends ActionBarActivity {
    public Button empty_button_refresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_layout);
        // Public, so code outside this class can reach the refresh button in the shared layout.
        empty_button_refresh = (Button)findViewById(R.id.empty_button_refresh);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The network is checked once here; later changes show only when isConnect is called.
        if(SystemUtil.getConnectionState(this)){
            findViewById(R.id.connection_failure).setVisibility(View.GONE);
        }else{
            findViewById(R.id.connection_failure).setVisibility(View.VISIBLE);

        }
    }
    /**
     * Rechecks on each call, updates the failure view and returns true only when connected.
     */
    protected boolean isConnect(){
        boolean f = false;
        if(SystemUtil.getConnectionState(this)){
            findViewById(R.id.connection_failure).setVisibility(View.GONE);
            f= true;
        }else{
            findViewById(R.id.connection_failure).setVisibility(View.VISIBLE);
        }
        return f;
    }
    protected void setCustomTitle(int resId){
        getSupportActionBar().setTitle(getResources().getString(resId));
    }
    protected void setCustomTitle(String title){
        getSupportActionBar().setTitle(title);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean f = false;
        switch (item.getItemId()) {
            // The up arrow acts like the back key, and all other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                f = true;
                break;
            default:
                f = super.onOptionsItemSelected(item);
                break;
        }
        return f;
    }



    /**
     * Each added view fills child_layout in width and height, and repeated calls append further
     * views to the LinearLayout.
     */
    public void addChildView(View view){
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.child_layout);
        linearLayout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
}
