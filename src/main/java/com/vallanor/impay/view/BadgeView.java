package com.vallanor.impay.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red mark that shows a count, such as the unread messages.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setGravity(Gravity.CENTER);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
	}
}
