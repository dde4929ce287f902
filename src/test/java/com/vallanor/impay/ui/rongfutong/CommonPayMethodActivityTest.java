/*
 * Checks that when the server refuses a submitted order, here one whose amount is only "￥" with no
 * digits, the pay step shows the server's error as a toast, stays open with RESULT_CANCELED, and
 * the user 13800000000 has no transaction recorded.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonPayMethodActivityTest {
    @Rule
    public PayServer server = new PayServer();

    @Test
    public void aRefusedOrderKeepsThePayStepOpenWithTheServersMessage() throws Exception {
        server.login();
        PayInfo payInfo = new PayInfo();
        payInfo.setDoAction("SubmitOrder");
        payInfo.setTransactAmount("￥");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPayMethodActivity.class).putExtra("payInfo", payInfo);
        CommonPayMethodActivity activity = Robolectric.buildActivity(CommonPayMethodActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_ok).performClick();
        // Completes the submit request so the error response reaches the screen.
        PayServer.finishRequest(activity);
        assertEquals("错误：金额错误",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, server.user("13800000000").list("transactions").size());
    }
}
