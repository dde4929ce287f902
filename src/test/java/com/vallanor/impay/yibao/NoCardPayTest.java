package com.vallanor.impay.yibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.rongfutong.RegisterProtocolActivity;
import com.vallanor.impay.ui.yjqb.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoCardPayTest {
    @Rule
    public PayServer server = new PayServer();

    @After
    public void resetCountdown() throws Exception {
        countdown(60);
    }

    private static void countdown(int seconds) throws Exception {
        Field f = NoCardPayYBConfirmActivity.class.getDeclaredField("MSG_WAIT_TIMEOUT");
        f.setAccessible(true);
        f.setInt(null, seconds);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order confirm creates the order; the card choice it opens has queried the bound cards. */
    private NoCardPayOrderConfirmActivity order;

    private NoCardYBCheckActivity orderAndChooseCard() throws Exception {
        server.login();
        Intent intent = new Intent().putExtra("amount", "123.45").putExtra("goodsType", "通讯费");
        order = Robolectric.buildActivity(NoCardPayOrderConfirmActivity.class, intent).setup().get();
        assertEquals("￥123.45", text(order, R.id.tv_order_amount));
        click(order, R.id.btn_confirm);
        PayServer.finishRequest(order);
        NoCardYBCheckActivity check = next(order, NoCardYBCheckActivity.class);
        PayServer.finishRequest(check);
        return check;
    }

    /** The server's SMS code of the pay that the confirm screen's payInfo names. */
    private String smsCode(NoCardPayYBConfirmActivity confirm) {
        for (JSONObject o : server.user("13800000000").list("yibaoOrders")) {
            if (confirm.payInfo.getOrderId().equals(o.get("huieOrderId"))) {
                return (String) o.get("smsCode");
            }
        }
        return null;
    }

    /** Touches the field, then types on the custom keyboard. */
    private static void type(NoCardPayYBConfirmActivity confirm, int field, String keys) throws Exception {
        long t = SystemClock.uptimeMillis();
        confirm.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        KeyboardView keyboard = (KeyboardView) confirm.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        for (char c : keys.toCharArray()) {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(c, null);
        }
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(-4, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    @Test
    public void boundCardPaysTheOrderAndSuccessClosesTheChain() throws Exception {
        NoCardYBCheckActivity check = orderAndChooseCard();
        assertEquals("招商银行信用卡( 5678 )", text(check, R.id.tv_card_name));
        click(check, R.id.btn_confirm);
        PayServer.finishRequest(check);
        NoCardPayYBConfirmActivity confirm = next(check, NoCardPayYBConfirmActivity.class);
        assertEquals("622588******5678", text(confirm, R.id.tv_bank_card_num));
        assertEquals("￥123.45", text(confirm, R.id.tv_pay_amount));
        assertEquals("手续费 ￥0.74", text(confirm, R.id.tv_fee));
        assertEquals("实际到账 ￥122.71", text(confirm, R.id.tv_actual_amount));

        type(confirm, R.id.et_user_password, "123456");
        type(confirm, R.id.et_auth_code, smsCode(confirm));
        click(confirm, R.id.btn_go_pay);
        PayServer.finishRequest(confirm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付成功!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        shadowOf(check).receiveResult(new Intent(check, NoCardPayYBConfirmActivity.class), Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(order).receiveResult(new Intent(order, NoCardYBCheckActivity.class), Activity.RESULT_OK, null);
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }
}
