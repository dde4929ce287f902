/*
 * Connects one StockKeyboardView to one EditText. The constructor loads the number layout and
 * installs listener, and after that every key edits the field's text at the cursor.
 * doAfterFinished is the only state the callers change: setDoAfterFinished sets it and
 * finishedDoNothing clears it. The show, hide and preview methods only change the view.
 */
package com.vallanor.impay.widget.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.vallanor.impay.ui.yjqb.R;

/**
 * 自定义数字键盘：把 StockKeyboardView 的按键输入到绑定的输入框。数字键在光标处插入，删除键删掉光标前
 * 一个字符，完成键执行 setDoAfterFinished 设置的动作。
 */
public class DefineKeyboardUtil {
	private EditText ed;
	private StockKeyboardView keyboardView;
	private IFinishPressed doAfterFinished;

	public interface IFinishPressed {
		void doAfterFinished();
	}

	public DefineKeyboardUtil(Context ctx, EditText edit, StockKeyboardView keyboardView) {
		this.ed = edit;
		this.keyboardView = keyboardView;
		keyboardView.setKeyboard(new Keyboard(ctx, R.xml.keyboard_number));
		keyboardView.setEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			// Only the selection start is used, so a key typed over a selected range inserts
			// before it instead of replacing it.
			int start = ed.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				if (doAfterFinished != null) {
					doAfterFinished.doAfterFinished();
				}
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				// With the cursor at position 0 there is nothing before it, and the delete key is
				// ignored.
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				// The key code is cast straight to a character, so a key whose code is 49 inserts
				// "1".
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public void setDoAfterFinished(IFinishPressed doAfterFinished) {
		this.doAfterFinished = doAfterFinished;
	}

	/** 页面关闭时调用：之后完成键什么也不做。 */
	public void finishedDoNothing() {
		// With no callback, the done key takes the null branch in onKey and does nothing.
		doAfterFinished = null;
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}

	public boolean isShowKeyboard() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	/** 关闭按键放大预览。 */
	public void hidePreview() {
		// Only turns the key preview off; nothing here turns it back on.
		keyboardView.setPreviewEnabled(false);
	}
}
