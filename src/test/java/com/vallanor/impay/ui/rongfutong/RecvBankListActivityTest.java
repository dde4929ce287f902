/*
 * Drives the received-card list screen with one card given as JSON in the launch intent. It checks
 * where a tapped card leads for each bind type, that bind type 01 starts nothing, and how the add
 * button and a returned result behave. open builds a fresh screen for every case, and the next
 * screen is followed through HomeActivityTest.follow.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.ui.yjqb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecvBankListActivityTest {
    /**
     * One card in the bankList array; its account number is the text each following screen must
     * show in tv_content.
     */
    private static final String CARDS = "{\"bankList\":[{\"bankName\":\"招商银行\",\"accountNo\":\"6225880112340001\",\"realName\":\"张三\"}]}";

    /**
     * Each call builds and sets up a new screen, so the loop below never reads a started intent
     * left over from an earlier tap.
     */
    private static RecvBankListActivity open(String bindType) {
        Intent intent = new Intent().putExtra("bindType", bindType).putExtra("bankInfo", CARDS);
        return Robolectric.buildActivity(RecvBankListActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedCardGoesOnByBindType() {
        // Pairs each bind type with the screen a tapped card must open; 01 is kept out because its
        // tap opens nothing.
        Object[][] steps = {{"02", TransferAmountActivity.class},
                {"03", LoanRepaymentActivity.class}, {"04", CreditCardRepayActivity.class}};
        for (Object[] step : steps) {
            RecvBankListActivity list = open((String) step[0]);
            ((ListView) list.findViewById(R.id.lv_bank)).performItemClick(null, 0, 0);
            @SuppressWarnings("unchecked")
            Activity next = HomeActivityTest.follow(list, (Class<? extends Activity>) step[1]);
            assertTrue(((TextView) next.findViewById(R.id.tv_content)).getText().toString().contains("6225880112340001"));
        }
        RecvBankListActivity cash = open("01");
        ((ListView) cash.findViewById(R.id.lv_bank)).performItemClick(null, 0, 0);
        // For bind type 01 the tap starts no activity, so the next started intent is null.
        assertNull(shadowOf(cash).getNextStartedActivity());
    }

    @Test
    public void addingACreditCardOpensItsFormAndAFinishedPaymentClosesTheList() {
        RecvBankListActivity list = open("04");
        list.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(CreditCardBindActivity.class.getName(), add.getComponent().getClassName());
        // Simulates the bind form coming back with code 128; the list must take that code as its
        // own result and finish.
        shadowOf(list).receiveResult(add, 128, null);
        assertEquals(128, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }
}
