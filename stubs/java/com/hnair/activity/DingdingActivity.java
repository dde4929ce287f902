package com.hnair.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the partner's discount screen (com.hnair.activity.DingdingActivity), which no
 * registry serves: the service grid only starts it, so it opens and shows its name.
 */
public class DingdingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("丁丁优惠");
        setContentView(title);
    }
}
