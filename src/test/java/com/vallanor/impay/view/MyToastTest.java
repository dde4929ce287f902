/*
 * Builds a toast through MyToast.makeText under Robolectric and checks that its custom view shows
 * the given text in tv_text and the given drawable in iv_face, and that the duration passes
 * through unchanged.
 */
package com.vallanor.impay.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.ui.yjqb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyToastTest {

    @Test
    public void toastShowsTextAndIcon() {
        Toast toast = MyToast.makeText(RuntimeEnvironment.getApplication(), "网络异常", R.drawable.icon_failed, Toast.LENGTH_SHORT);
        assertEquals("网络异常", ((TextView) toast.getView().findViewById(R.id.tv_text)).getText().toString());
        Drawable icon = ((ImageView) toast.getView().findViewById(R.id.iv_face)).getDrawable();
        // The Robolectric shadow records the resource id a drawable was created from, which is how
        // the icon is compared.
        assertEquals(R.drawable.icon_failed, shadowOf(icon).getCreatedFromResId());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }
}
