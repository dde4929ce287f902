/*
 * Checks the high-level verification screen. The user's masked identity number is shown, and a
 * card number read by the swiper is submitted. Success sets high_authFlag in settings and vipCert
 * on the server, then a dialog closes the screen with 128. A new instance then shows the pending
 * state and the masked card. A second test refuses a submit without a card, and one where the
 * stored real name differs from the server's.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HighUserInfoActivityTest {
    @Rule
    public PayServer server = new PayServer();

    private static String text(HighUserInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void swipedCardIsSentWithTheIdentityAndAPendingUserSeesTheMaskedAccount() throws Exception {
        server.login();
        HighUserInfoActivity activity = Robolectric.buildActivity(HighUserInfoActivity.class).setup().get();
        // Only the first six and last two digits of the identity number are shown.
        assertEquals("110101**********34", text(activity, R.id.tv_identity));
        activity.findViewById(R.id.ivSwiper).performClick();
        Intent swipe = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlueSwiperActivity.class.getName(), swipe.getComponent().getClassName());
        // The number arrives in the "result" extra and is what btn_ok submits.
        shadowOf(activity).receiveResult(swipe, 129, new Intent().putExtra("result", "6222021234567890123"));
        activity.findViewById(R.id.btn_ok).performClick();
        PayServer.finishRequest(activity);
        assertEquals("1", PayServer.settings().getString("high_authFlag", ""));
        assertEquals("1", server.user("13800000000").get("vipCert"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(128, shadowOf(activity).getResultCode());

        // A new instance after success hides btn_ok and shows the pending hint from settings. Its
        // own request then fills tv_card_num with a masked card.
        HighUserInfoActivity again = Robolectric.buildActivity(HighUserInfoActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.btn_ok).getVisibility());
        assertEquals("提交成功,系统将会自动处理您的认证,请耐心等待", text(again, R.id.tvHint));
        PayServer.finishRequest(again);
        assertEquals("6222***********0123", text(again, R.id.tvCardNum));
    }

    @Test
    public void noCardOrAnotherPersonsNameIsRefused() throws Exception {
        server.login();
        // Stores a real name that the server's check does not match.
        PayServer.settings().edit().putString("realName", "李四").commit();
        HighUserInfoActivity activity = Robolectric.buildActivity(HighUserInfoActivity.class).setup().get();
        activity.findViewById(R.id.btn_ok).performClick();
        // An empty card number is refused before any request is made.
        assertEquals("请先获取卡号", toast());
        ((EditText) activity.findViewById(R.id.et_card_num)).setText("6222021234567890123");
        activity.findViewById(R.id.btn_ok).performClick();
        PayServer.finishRequest(activity);
        assertEquals("VIP验证失败", toast());
        // The refusal leaves the server's vipCert at "0".
        assertEquals("0", server.user("13800000000").get("vipCert"));
    }
}
