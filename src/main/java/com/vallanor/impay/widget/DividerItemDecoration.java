package com.vallanor.impay.widget;

import android.content.Context;

/**
 * The list divider that the screens add to their RecyclerViews; orientation 1 is vertical.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
