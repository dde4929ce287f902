/*
 * Drives the account-collection screen from input checks through to payment. 4999.99 and 100000.01
 * are refused, as is a three-character reason, and none of them starts a screen. A reason picked
 * from the dialog plus 5000 opens CommonPayMethodActivity with a SubmitOrder PayInfo. A simulated
 * chip-card swipe there records a transaction on the fake server, and handing the pay step's
 * result 128 back to the collection screen closes it.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.sim.SimulatedC821E;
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
public class ImReceivePayActivityTest {
    @Rule
    public PayServer server = new PayServer();
    @Rule
    public Readers readers = new Readers();

    /**
     * Fills both fields, taps next and returns the latest toast's text, which for refused input is
     * the validation message.
     */
    private static String next(ImReceivePayActivity activity, String amount, String reason) {
        ((EditText) activity.findViewById(R.id.et_pay_amount)).setText(amount);
        ((EditText) activity.findViewById(R.id.et_pay_reason)).setText(reason);
        activity.findViewById(R.id.btn_next).performClick();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void amountOutsideTheLimitsAndShortReasonAreRefusedAValidOrderIsPaidByChipCardInThePayStepWhichCloses() throws Exception {
        server.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImReceivePayActivity.class).putExtra("title", "账户收款");
        ImReceivePayActivity activity = Robolectric.buildActivity(ImReceivePayActivity.class, intent).setup().get();
        assertEquals("收款金额不能低于最小值", next(activity, "4999.99", "支付货款"));
        assertEquals("金额超过上限", next(activity, "100000.01", "支付货款"));
        assertEquals("收款原因必须多于三个字", next(activity, "5000", "支付房"));
        // None of the three refused attempts started another screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // The amount field still holds 5000 from the last refused attempt; picking list item 2
        // fills the reason with 支付房租, as the PayInfo comment below shows.
        activity.findViewById(R.id.btn_reason).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(reasons.getListView()).performItemClick(2);
        // Idling the main looper runs the work the dialog click posted, so the reason is set
        // before next is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_next).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonPayMethodActivity.class.getName(), pay.getComponent().getClassName());
        PayInfo payInfo = (PayInfo) pay.getSerializableExtra("payInfo");
        assertEquals("SubmitOrder", payInfo.getDoAction());
        // 5000 is formatted with the currency sign, thousands grouping and two decimals:
        // ￥5,000.00.
        assertEquals("￥5,000.00", payInfo.getTransactAmount());
        assertEquals("支付房租", payInfo.getComment());

        CommonPayMethodActivity payStep = Robolectric.buildActivity(CommonPayMethodActivity.class, pay).setup().get();
        payStep.findViewById(R.id.btn_ok).performClick();
        // Lets the pay step's pending request finish before the reader is swiped.
        PayServer.finishRequest(payStep);
        readers.reader().card = SimulatedC821E.CHIP; // the server takes the amount of its IC data too
        readers.swipe(payStep);
        // 128 is the pay step's success code, and the same code is fed to the collection screen
        // below.
        assertEquals(128, shadowOf(payStep).getResultCode());
        // The first transaction of the logged-in user holds the merchant id and a card type
        // showing only the first six and last four digits of the card.
        JSONObject record = server.user("13800000000").list("transactions").get(0);
        assertEquals("0002000002", record.get("merchantId"));
        assertEquals("刷卡支付 622202****0123", record.get("transType"));
        // Simulates the pay step returning 128 to the collection screen, which then finishes.
        shadowOf(activity).receiveResult(pay, 128, null);
        assertTrue(activity.isFinishing());
    }
}
