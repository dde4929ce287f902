/*
 * Drives the farmer-transfer screen, which steps through card entry, then the account holder
 * returned by the server, then amount entry, with btnNext moving forward and back or btn_pre
 * moving back. An amount is confirmed in a dialog before CommonPayMethodActivity is started, and
 * result 128 from the pay step closes the screen. The card number can be typed into both fields or
 * read by the swiper screen, and the helpers here type, click with a looper idle, confirm amounts
 * and read toasts.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.yjqb.R;

import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpFarmersTransferActivityTest {
    @Rule
    public PayServer server = new PayServer();
    @Rule
    public Readers readers = new Readers();

    /**
     * Logs in first, since the card lookup and the order need a session.
     */
    private HelpFarmersTransferActivity open() {
        server.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpFarmersTransferActivity.class)
                .putExtra("title", "惠农转账");
        return Robolectric.buildActivity(HelpFarmersTransferActivity.class, intent).setup().get();
    }

    /** A click, then the looper that re-enables ButterKnife's click listeners. */
    private static void click(HelpFarmersTransferActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(HelpFarmersTransferActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Types the amount, taps next and confirms the dialog that appears, returning the dialog's
     * text so a test can check its wording. Any refusal toast is read by the caller after this
     * returns.
     */
    private static String confirmAmount(HelpFarmersTransferActivity activity, String amount) {
        type(activity, R.id.etAmount, amount);
        click(activity, R.id.btnNext);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static boolean shows(HelpFarmersTransferActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typedCardGetsItsHolderAndTheOrderIsPaidBySwipedCardInThePayStepWhichClosesTheScreen() throws Exception {
        HelpFarmersTransferActivity activity = open();
        type(activity, R.id.etRecvCardNo, "6222021234567890123");
        type(activity, R.id.etConfirmCardNo, "6222021234567890123");
        click(activity, R.id.btnNext);
        PayServer.finishRequest(activity);
        // The lookup answer switches the screen to the account layout, which shows the card
        // holder.
        assertTrue(shows(activity, R.id.layoutShowAccount));
        assertEquals("李四", ((TextView) activity.findViewById(R.id.tvAccount)).getText().toString());

        click(activity, R.id.btnNext);
        assertTrue(shows(activity, R.id.layoutInputAmount));
        confirmAmount(activity, "200000.01");
        assertEquals("金额超过上限", toast());
        confirmAmount(activity, "");
        assertEquals("转账金额不能为空", toast());
        // Neither refused amount started the pay step.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The amount appears here as typed, with no formatting. 200000 is accepted where 200000.01
        // was refused.
        assertEquals("您确定向银行卡卡号为 6222021234567890123 李四 转账 200000 吗？", confirmAmount(activity, "200000"));

        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonPayMethodActivity.class.getName(), pay.getComponent().getClassName());
        CommonPayMethodActivity payStep = Robolectric.buildActivity(CommonPayMethodActivity.class, pay).setup().get();
        // The pay step formats the same amount as ￥200,000.00 and uses the card number as the
        // order description.
        assertEquals("交易类型：转账\n交易金额：￥200,000.00\n订单描述：6222021234567890123",
                ((TextView) payStep.findViewById(R.id.tv_order)).getText().toString());
        payStep.findViewById(R.id.btn_ok).performClick();
        PayServer.finishRequest(payStep);
        // The server mutates this same JSONObject when payment completes, so reading it again
        // after the swipe shows the new payTag.
        JSONObject order = server.user("13800000000").list("orders").get(0);
        assertEquals("未支付", order.get("payTag"));
        readers.swipe(payStep);
        assertTrue(payStep.isFinishing());
        assertEquals(128, shadowOf(payStep).getResultCode());
        assertEquals("成功", order.get("payTag"));
        JSONObject record = server.user("13800000000").list("transactions").get(0);
        assertEquals("200000.00", record.get("transAmount"));
        assertEquals("0007000004", record.get("merchantId"));
        assertEquals("刷卡支付 622202****0123", record.get("transType"));

        // Passing the pay step's 128 back finishes the transfer screen with 128.
        shadowOf(activity).receiveResult(pay, 128, null);
        assertTrue(activity.isFinishing());
        assertEquals(128, shadowOf(activity).getResultCode());
    }

    @Test
    public void swipedCardMismatchAndUnknownCardAndBackSteps() throws Exception {
        HelpFarmersTransferActivity activity = open();
        click(activity, R.id.btnSwipe);
        Intent swipe = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlueSwiperActivity.class.getName(), swipe.getComponent().getClassName());
        // The swiper is asked for a card number, using doAction "BankCardNum".
        assertEquals("BankCardNum", ((PayInfo) swipe.getSerializableExtra("payInfo")).getDoAction());
        // The returned number fills the confirmation field. The mismatch and lookup steps that
        // follow behave as though the card field holds the same number.
        shadowOf(activity).receiveResult(swipe, 129, new Intent().putExtra("result", "6228480099999999999"));
        assertEquals("6228480099999999999", ((EditText) activity.findViewById(R.id.etConfirmCardNo)).getText().toString());

        type(activity, R.id.etConfirmCardNo, "6228480099999999990");
        click(activity, R.id.btnNext);
        // A mismatch is refused on the device before any request is made.
        assertEquals("两次输入的卡号不一致", toast());

        // a card the server does not know: its error, and the card step stays
        type(activity, R.id.etConfirmCardNo, "6228480099999999999");
        click(activity, R.id.btnNext);
        PayServer.finishRequest(activity);
        assertEquals("错误：卡号不存在", toast());
        // An unknown card leaves the card layout showing and never shows the account layout.
        assertTrue(shows(activity, R.id.layoutRecvCardNo));
        assertFalse(shows(activity, R.id.layoutShowAccount));
        type(activity, R.id.etRecvCardNo, "6222021234567890123");
        type(activity, R.id.etConfirmCardNo, "6222021234567890123");
        click(activity, R.id.btnNext);
        PayServer.finishRequest(activity);
        click(activity, R.id.btnNext);
        type(activity, R.id.etAmount, "10");
        click(activity, R.id.btnNext);
        // The confirmation dialog is dismissed without confirming, so no pay step starts and the
        // screen stays on the amount layout.
        ShadowDialog.getLatestDialog().dismiss();
        // Each back step goes to the previous layout, back or btn_pre alike, and back from the
        // card layout finishes the screen.
        activity.onBackPressed();
        assertTrue(shows(activity, R.id.layoutShowAccount));
        click(activity, R.id.btn_pre);
        assertTrue(shows(activity, R.id.layoutRecvCardNo));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
