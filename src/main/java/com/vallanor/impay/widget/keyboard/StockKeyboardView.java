/*
 * A KeyboardView with only the (Context, AttributeSet) constructor, so it can be inflated from a
 * layout.
 */
package com.vallanor.impay.widget.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * 自定义数字键盘的视图，按键由 DefineKeyboardUtil 设置。
 */
public class StockKeyboardView extends KeyboardView {

	public StockKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
