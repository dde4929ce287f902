package com.vallanor.impay.tourism;

import com.vallanor.impay.base.PlainActivity;
import com.vallanor.impay.base.Constants;

/**
 * Golf, yacht, business-flight and helicopter services: the service grid passes which one under
 * Constants.KEY_BUSINESS_TYPE, and the screen shows it as its title.
 */
public class CommonSrvQueryActivity extends PlainActivity {

    @Override
    protected String screenTitle() {
        String type = getIntent().getStringExtra(Constants.KEY_BUSINESS_TYPE);
        String[] types = {Constants.TYPE_GOLF, Constants.TYPE_YACHT, Constants.TYPE_BUSINESS_FLIGHT,
                Constants.TYPE_HELICOPTER};
        String[] titles = {"高尔夫", "游艇", "公务机", "直升机"};
        for (int i = 0; i < types.length; i++) {
            if (types[i].equals(type)) {
                return titles[i];
            }
        }
        return null;
    }
}
