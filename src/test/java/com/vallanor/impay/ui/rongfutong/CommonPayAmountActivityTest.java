/*
 * Follows two paths from the home grid into amount screens that are CommonPayAmountActivity
 * subtypes: credit-card repayment from an existing card, and transfer to a payee added through
 * BankDetailActivity. cards opens the card list for a grid position, and order types an amount and
 * returns the pay intent, or null when refused. pay runs CommonPayMethodActivity with a card
 * swiped by the Readers rule. orderedAndPaid checks the handed-on order and then the transaction
 * the server records. After payment, result code 128 is passed back up the chain, and each screen
 * that receives it finishes.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.server.User;
import com.vallanor.impay.ui.yjqb.R;

import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonPayAmountActivityTest {
    @Rule
    public PayServer server = new PayServer();
    /**
     * Supplies the card reader that readers.swipe drives inside the pay step.
     */
    @Rule
    public Readers readers = new Readers();

    /** 首页, the tapped card item and the list of the user's cards that it opens. */
    private static RecvBankListActivity cards(int position) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        // The grid is never laid out, so the adapter builds the clicked row view directly.
        // Position 0 leads to repayment cards and 1 to transfer cards.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        // The tap sends a request to the server, and the list screen is started only once it is
        // finished.
        PayServer.finishRequest(home);
        return HomeActivityTest.follow(home, RecvBankListActivity.class);
    }

    /** Types the amount and taps 确定: the pay step that the screen starts, or null. */
    private static Intent order(CommonPayAmountActivity amountStep, String amount) {
        ((EditText) amountStep.findViewById(R.id.etAmount)).setText(amount);
        amountStep.findViewById(R.id.btn_ok).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call sees only what
        // this click started. A refused amount leaves the queue empty and null comes back.
        return shadowOf(amountStep).getNextStartedActivity();
    }

    /** The pay step: pays the order that the amount screen handed on by a swiped card and hands the result back to it. */
    private void pay(CommonPayAmountActivity amountStep, Intent pay) throws Exception {
        CommonPayMethodActivity payStep = Robolectric.buildActivity(CommonPayMethodActivity.class, pay).setup().get();
        payStep.findViewById(R.id.btn_ok).performClick();
        // btn_ok submits the order, and finishing that request must come before the swipe that
        // pays it.
        PayServer.finishRequest(payStep);
        readers.swipe(payStep);
        // Only the result code is passed back; the amount screen receives no data.
        shadowOf(amountStep).receiveResult(pay, shadowOf(payStep).getResultCode(), null);
    }

    /** Checks the order handed to the pay step, pays it and checks that the server shows it paid to that card. */
    private void orderedAndPaid(User user, CommonPayAmountActivity amountStep, Intent pay, String service, String cardNo) throws Exception {
        assertEquals(CommonPayMethodActivity.class.getName(), pay.getComponent().getClassName());
        PayInfo order = (PayInfo) pay.getSerializableExtra("payInfo");
        assertEquals("SubmitOrder", order.getDoAction());
        assertEquals(service, order.getProductType());
        // The typed "1234.5" is shown in the order as a yuan amount with grouping and two
        // decimals, and is recorded by the server as "1234.50".
        assertEquals("￥1,234.50", order.getTransactAmount());
        assertEquals(cardNo, order.getOrderDesc());

        pay(amountStep, pay);
        // Reads the user's first recorded transaction as the one just paid.
        JSONObject paid = user.list("transactions").get(0);
        assertEquals(cardNo, paid.get("transAccount"));
        assertEquals("1234.50", paid.get("transAmount"));
        assertEquals("成功", paid.get("payTag"));
        assertEquals("刷卡支付 622202****0123", paid.get("transType"));
        assertTrue(amountStep.isFinishing());
        // The amount screen finishes with the 128 it received from the pay step.
        assertEquals(128, shadowOf(amountStep).getResultCode());
    }

    @Test
    public void creditCardRepaymentRefusesWrongAmountsThenIsPaidAndClosesTheCardScreens() throws Exception {
        User user = server.login();
        RecvBankListActivity list = cards(0);
        ((ListView) list.findViewById(R.id.lv_bank)).performItemClick(null, 0, 0);
        // Peeked and kept so that result 128 can later be returned to the list against this same
        // intent.
        Intent repayIntent = shadowOf(list).peekNextStartedActivity();
        CreditCardRepayActivity repay = HomeActivityTest.follow(list, CreditCardRepayActivity.class);
        assertEquals("信用卡还款", HomeActivityTest.title(repay));

        // Three refused cases, each with its own toast and no pay step: an empty field, ".5" with
        // no leading digit, and "200000.01", which is just over the limit.
        assertNull(order(repay, ""));
        assertEquals("转账金额不能为空", CreditCardBindActivityTest.latestToast());
        assertNull(order(repay, ".5"));
        assertEquals("请输入正确的金额", CreditCardBindActivityTest.latestToast());
        assertNull(order(repay, "200000.01"));
        assertEquals("金额超过上限", CreditCardBindActivityTest.latestToast());
        // The card is the first one in the user's repayment list, and it travels as the order
        // description.
        orderedAndPaid(user, repay, order(repay, "1234.5"), "信用卡还款", "6225880112340001");

        // Passing 128 up from the repay screen closes the card list as well.
        shadowOf(list).receiveResult(repayIntent, 128, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void transferToANewlyAddedPayeeIsPaid() throws Exception {
        User user = server.login();
        RecvBankListActivity list = cards(1);
        list.findViewById(R.id.btn_add).performClick();
        BankDetailActivity detail = HomeActivityTest.follow(list, BankDetailActivity.class);
        // Skips the bank head and branch screens: a BankInfo under "result" is returned with
        // RESULT_OK to the request each button starts.
        BankInfo head = new BankInfo();
        head.setBankName("中国工商银行");
        detail.findViewById(R.id.btn_bank_name).performClick();
        // getNextStartedActivity both consumes the queued intent and supplies the one
        // receiveResult matches.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", head));
        detail.findViewById(R.id.btn_bank_province).performClick();
        BankDetailActivityTest.pick("广东");
        detail.findViewById(R.id.btn_bank_city).performClick();
        BankDetailActivityTest.pick("深圳");
        BankInfo branch = new BankInfo();
        branch.setBankName("中国工商银行深圳南山支行");
        detail.findViewById(R.id.btn_bank).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("result", branch));
        ((EditText) detail.findViewById(R.id.et_passenger_name)).setText("6222020200119998888");
        ((EditText) detail.findViewById(R.id.et_real_name)).setText("李四");
        // Here saving and confirming starts the transfer screen straight away; no server request
        // is finished before it is read.
        detail.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Kept so result 128 can be returned to the detail screen at the end.
        Intent transferIntent = shadowOf(detail).peekNextStartedActivity();
        TransferAmountActivity transfer = HomeActivityTest.follow(detail, TransferAmountActivity.class);
        // The transfer screen shows the payee name, bank, branch and card number on four lines.
        assertEquals("李四\n中国工商银行\n中国工商银行深圳南山支行\n6222020200119998888",
                ((TextView) transfer.findViewById(R.id.tv_content)).getText().toString());
        orderedAndPaid(user, transfer, order(transfer, "1234.5"), "转账", "6222020200119998888");

        // 128 from the transfer screen finishes the detail screen that started it.
        shadowOf(detail).receiveResult(transferIntent, 128, null);
        assertTrue(detail.isFinishing());
    }
}
