/*
 * Drives the no-card pay flow screen by screen under Robolectric against the PayServer rule: the
 * order confirm creates an order and opens the card choice, which leads to the pay confirm either
 * directly for a bound card or through the new-card check that binds a card first. Helpers chain
 * these steps, build each next activity from the intent its predecessor started, and call
 * PayServer.finishRequest after each action that reaches the server before asserting. The order
 * and check fields keep earlier screens so results can be fed back down the chain. The pay
 * screen's static countdown is set by reflection and reset after every test.
 */
package com.vallanor.impay.yibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    /**
     * JUnit runs this rule around every test; the tests log in through it and read the orders and
     * cards it stores to get SMS codes and check bindings.
     */
    @Rule
    public PayServer server = new PayServer();

    /**
     * A confirm screen's SMS countdown goes on after its test; with no seconds left it ends at its
     * next tick, which is handled here rather than in the next test.
     */
    @After
    public void endCountdowns() throws Exception {
        countdown(0);
        // Each pass sleeps 800 ms so the countdown's real-time tick can post; the loop ends once
        // three passes in a row find the looper idle, at least 2.4 s, and any queued work found is
        // run and restarts the count.
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(800);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
            } else {
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
            }
        }
        // Puts back 60 seconds, the value the other tests start from.
        countdown(60);
    }

    /**
     * MSG_WAIT_TIMEOUT is static, so setInt with a null target changes it for every confirm screen
     * created afterwards, not for one instance.
     */
    private static void countdown(int seconds) throws Exception {
        Field f = NoCardPayYBConfirmActivity.class.getDeclaredField("MSG_WAIT_TIMEOUT");
        f.setAccessible(true);
        f.setInt(null, seconds);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the latest toast through the tv_text view of the custom toast layout, so it works for
     * toasts built with that layout.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Takes the intent the screen started, checks its target class, and runs the new activity
     * through full setup with that intent, so extras such as payInfo reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Idling the main looper runs whatever the click posted before the caller asserts.
     */
    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order confirm creates the order; the card choice it opens has queried the bound cards. */
    private NoCardPayOrderConfirmActivity order;

    /**
     * Logs in, opens the order screen for 123.45, confirms it and lets the order request finish,
     * then builds the card choice and lets its bound-card query finish; the order screen is kept
     * in the order field.
     */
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

    /**
     * Set by confirmWithFirstCard so the success test can hand the confirm screen's result back to
     * the card choice.
     */
    private NoCardYBCheckActivity check;

    /** Orders, then confirms the first bound card: the pay screen for it. */
    private NoCardPayYBConfirmActivity confirmWithFirstCard() throws Exception {
        check = orderAndChooseCard();
        // The confirm click sends a request of its own, which is finished before the pay screen it
        // started is built.
        click(check, R.id.btn_confirm);
        PayServer.finishRequest(check);
        return next(check, NoCardPayYBConfirmActivity.class);
    }

    /** The server's SMS code of the pay that the confirm screen's payInfo names. */
    private String smsCode(NoCardPayYBConfirmActivity confirm) {
        // Matches the confirm screen's order id against huieOrderId in the orders stored for user
        // 13800000000 and returns that order's smsCode; null when none matches.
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
        // An ACTION_DOWN at (1, 1) on the field makes the screen show its custom keyboard, as the
        // next assertion checks.
        confirm.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        KeyboardView keyboard = (KeyboardView) confirm.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // getOnKeyboardActionListener is protected in KeyboardView, so reflection is used to feed
        // key presses straight to the screen's listener.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        // Each character goes in with its char value as key code, then -4, Keyboard.KEYCODE_DONE,
        // after which the screen hides the keyboard, as the GONE check after idling confirms.
        for (char c : keys.toCharArray()) {
            ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(c, null);
        }
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(-4, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, keyboard.getVisibility());
    }

    /** Types the password and the code on the custom keyboard and pays. */
    private static void pay(NoCardPayYBConfirmActivity confirm, String password, String code) throws Exception {
        type(confirm, R.id.et_user_password, password);
        type(confirm, R.id.et_auth_code, code);
        click(confirm, R.id.btn_go_pay);
        PayServer.finishRequest(confirm);
    }

    @Test
    public void boundCardPaysTheOrderAndSuccessClosesTheChain() throws Exception {
        NoCardPayYBConfirmActivity confirm = confirmWithFirstCard();
        assertEquals("招商银行信用卡( 5678 )", text(check, R.id.tv_card_name));
        // The card number keeps only its first six and last four digits; fee and received amount
        // agree, 123.45 − 0.74 = 122.71.
        assertEquals("622588******5678", text(confirm, R.id.tv_bank_card_num));
        assertEquals("￥123.45", text(confirm, R.id.tv_pay_amount));
        assertEquals("手续费 ￥0.74", text(confirm, R.id.tv_fee));
        assertEquals("实际到账 ￥122.71", text(confirm, R.id.tv_actual_amount));

        pay(confirm, "123456", smsCode(confirm));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("支付成功!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button of the success dialog is what closes the confirm screen with
        // RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // Robolectric does not pass results back to earlier activities, so onActivityResult is
        // driven by hand: an OK from the confirm screen finishes the card choice with OK, and that
        // OK in turn finishes the order screen.
        shadowOf(check).receiveResult(new Intent(check, NoCardPayYBConfirmActivity.class), Activity.RESULT_OK, null);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        shadowOf(order).receiveResult(new Intent(order, NoCardYBCheckActivity.class), Activity.RESULT_OK, null);
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }

    @Test
    public void anotherBoundCardChosenFromTheListStaysChosenAfterCancel() throws Exception {
        NoCardYBCheckActivity check = orderAndChooseCard();
        ListView list = (ListView) check.findViewById(R.id.card_list);
        // ib_inner toggles the card list; its two entries are the user's bound cards, and item 1
        // is the second.
        click(check, R.id.ib_inner);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("建设银行( 4321 )", text(check, R.id.tv_card_name));
        assertEquals(View.GONE, list.getVisibility());
        // Reopening the list and pressing cancel just closes it: the choice stays and the screen
        // does not finish.
        click(check, R.id.ib_inner);
        click(check, R.id.btn_cancel);
        assertFalse(check.isFinishing());
        assertEquals(View.GONE, list.getVisibility());

        click(check, R.id.btn_confirm);
        PayServer.finishRequest(check);
        NoCardPayYBConfirmActivity confirm = next(check, NoCardPayYBConfirmActivity.class);
        assertEquals("625965******4321", text(confirm, R.id.tv_bank_card_num));
        // The pay info now carries 13900000000 as orderDesc, taken with the second card.
        assertEquals("13900000000", confirm.payInfo.getOrderDesc());
    }

    @Test
    public void newCardIsLookedUpCheckedAndBoundThenPaid() throws Exception {
        NoCardYBCheckActivity check = orderAndChooseCard();
        click(check, R.id.tv_add_new_card);
        NoCardPayYBCardCheckActivity card = next(check, NoCardPayYBCardCheckActivity.class);
        // The add-card screen opens with the holder name already filled in.
        assertEquals("张三", text(card, R.id.et_card_user_name));
        ((EditText) card.findViewById(R.id.et_bank_card_num)).setText("6253300011112222");
        // No click follows the 16-digit number: entering it sends the card lookup, which this call
        // completes; the reply fills the bank name and masked number and reveals the extra fields.
        PayServer.finishRequest(card);
        assertEquals("工商银行", text(card, R.id.et_bank_name));
        assertEquals("625330******2222", text(card, R.id.et_bank_card_num2));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_gone_info).getVisibility());

        click(card, R.id.tv_pay_protocol);
        Intent protocol = shadowOf(card).getNextStartedActivity();
        assertEquals(RegisterProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("无卡支付服务协议。", protocol.getStringExtra("notice"));

        Button next = (Button) card.findViewById(R.id.btn_next);
        // The next button stays disabled until the agreement box is ticked.
        assertFalse(next.isEnabled());
        ((CheckBox) card.findViewById(R.id.cb_deal)).setChecked(true);
        assertTrue(next.isEnabled());
        // Each row holds ID number, cvn2, validity, phone and the expected toast, with one field
        // invalid per row: a 14-digit ID, a 2-digit cvn2, a 2-digit validity, a 3-digit phone.
        String[][] form = {
                {"11010119900101", "123", "0830", "13700000000", "身份证号长度不能小于18位"},
                {"110101199001011234", "12", "0830", "13700000000", "cvn2长度不能小于3"},
                {"110101199001011234", "123", "08", "13700000000", "请输入正确格式的有效期"},
                {"110101199001011234", "123", "0830", "137", "请输入正确格式的手机号"}};
        for (String[] f : form) {
            ((EditText) card.findViewById(R.id.et_id_num)).setText(f[0]);
            ((EditText) card.findViewById(R.id.et_cvn2)).setText(f[1]);
            ((EditText) card.findViewById(R.id.et_valid_time)).setText(f[2]);
            ((EditText) card.findViewById(R.id.et_prepare_tel_num)).setText(f[3]);
            click(card, R.id.btn_next);
            assertEquals(f[4], toast());
            // doAction still names the card query, so no bind request went out for a rejected
            // form.
            assertEquals("HuiYiQueryCardInfo", card.payInfo.getDoAction());
        }
        ((EditText) card.findViewById(R.id.et_prepare_tel_num)).setText("13700000000");
        click(card, R.id.btn_next);
        PayServer.finishRequest(card);
        NoCardPayYBConfirmActivity confirm = next(card, NoCardPayYBConfirmActivity.class);
        assertEquals("625330******2222", text(confirm, R.id.tv_bank_card_num));
        assertEquals("工商银行", text(confirm, R.id.tv_bank_name));
        assertEquals("￥123.45", text(confirm, R.id.tv_pay_amount));
        // The new binding is the third stored card, after the two bound before, with the typed
        // number and phone.
        JSONObject bound = server.user("13800000000").list("yibaoCards").get(2);
        assertEquals("6253300011112222", bound.get("card"));
        assertEquals("13700000000", bound.get("mobilephone"));

        pay(confirm, "123456", smsCode(confirm));
        assertEquals("支付成功!", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void longNumberIsQueriedWithTheAddButtonAndAnUnknownCardIsRefused() throws Exception {
        server.login();
        PayInfo payInfo = new PayInfo();
        Intent intent = new Intent().putExtra("title", "无卡支付").putExtra("payInfo", payInfo);
        NoCardPayYBCardCheckActivity card = Robolectric.buildActivity(NoCardPayYBCardCheckActivity.class, intent).setup().get();
        EditText number = (EditText) card.findViewById(R.id.et_bank_card_num);
        // A 15-digit number with the add button gets the length toast and no request.
        number.setText("622588001234567");
        click(card, R.id.btn_add);
        assertEquals("卡号长度不能小于16位", toast());
        // Sixteen digits are queried without a click; the server refuses this card and the extra
        // fields stay hidden.
        number.setText("9999990012345678");
        PayServer.finishRequest(card);
        assertEquals("错误：暂不支持该卡", toast());
        assertEquals(View.GONE, card.findViewById(R.id.ll_gone_info).getVisibility());
        // A 19-digit number is queried through the add button.
        number.setText("6225880012345678901");
        click(card, R.id.btn_add);
        PayServer.finishRequest(card);
        assertEquals("招商银行", text(card, R.id.et_bank_name));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_gone_info).getVisibility());
    }

    @Test
    public void titleBackHidesTheKeyboardFirstThenLeaves() throws Exception {
        NoCardPayYBConfirmActivity confirm = confirmWithFirstCard();
        long t = SystemClock.uptimeMillis();
        confirm.findViewById(R.id.et_user_password).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The first back press hides the keyboard opened by the touch and keeps the screen; the
        // second finishes it with RESULT_CANCELED.
        click(confirm, R.id.btn_pre);
        assertEquals(View.GONE, confirm.findViewById(R.id.keyboard_view).getVisibility());
        assertFalse(confirm.isFinishing());
        click(confirm, R.id.btn_pre);
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
    }

    @Test
    public void resendWorksAfterTheCountdownAndTheOldCodeNoLongerPays() throws Exception {
        // Set before the confirm screen is built, so its countdown lasts one second.
        countdown(1);
        NoCardPayYBConfirmActivity confirm = confirmWithFirstCard();
        Button resend = (Button) confirm.findViewById(R.id.btn_get_auth_code);
        String oldCode = smsCode(confirm);
        // Polls up to 150 times at 100 ms, 15 s in all, running queued work each time, until the
        // countdown re-enables the resend button.
        for (int i = 0; i < 150 && !resend.isEnabled(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(resend.isEnabled());
        assertEquals("获取验证码", resend.getText().toString());

        // Resending asks for a new code; the server stores a different smsCode for the order, so
        // the code read before no longer pays.
        click(confirm, R.id.btn_get_auth_code);
        PayServer.finishRequest(confirm);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证码已发送", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        String newCode = smsCode(confirm);
        assertFalse(newCode.equals(oldCode));

        pay(confirm, "123456", oldCode); // a failed pay closes the screen with the server's message
        assertEquals("短信验证码错误", toast());
        assertTrue(confirm.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
    }
}
