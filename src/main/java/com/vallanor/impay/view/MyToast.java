/*
 * Builds a Toast whose view is inflated from the toast_custom layout, with the given drawable
 * resource in its image view and the given text in its text view. The toast is returned without
 * being shown, so the caller must call show() on it.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.ui.yjqb.R;

public class MyToast {
	  
    public static Toast makeText(final Context context,
            final CharSequence text, final int image, final int duration) {
        final Toast result = new Toast(context);
  
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.toast_custom, null);
        final ImageView img = (ImageView) v.findViewById(R.id.iv_face);
        final TextView tv = (TextView) v.findViewById(R.id.tv_text);
        img.setImageResource(image);
        tv.setText(text);
  
        result.setDuration(duration);
        result.setView(v);
  
        return result;
    }
  
}
