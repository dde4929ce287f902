/*
 * Checks the credit-card bind form: a confirmation number that differs or a name that is not
 * Chinese is refused with a toast and no screen starts. A valid entry starts the repay screen
 * carrying a CreditCardInfo with the number and name. latestToast is also used by the other screen
 * tests in this package.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditCardBindActivityTest {

    /**
     * Reads the text from the custom toast layout's tv_text view; a toast must have been shown, or
     * getLatestToast returns null.
     */
    static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Fills card number, confirmation and name, then taps btn_ok; the field values replace
     * whatever the last call left.
     */
    private static void submit(CreditCardBindActivity bind, String card, String confirm, String name) {
        ((EditText) bind.findViewById(R.id.et_cardid)).setText(card);
        ((EditText) bind.findViewById(R.id.et_cardid_confirm)).setText(confirm);
        ((EditText) bind.findViewById(R.id.et_name)).setText(name);
        bind.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void refusesMismatchAndNonChineseNameThenOpensRepayWithTheCard() {
        CreditCardBindActivity bind = Robolectric.buildActivity(CreditCardBindActivity.class).setup().get();

        // The two numbers differ only in the last digit.
        submit(bind, "6225880112345678", "6225880112345679", "张三");
        assertEquals(bind.getString(R.string.hint_credit_card_id_not_match), latestToast());
        submit(bind, "6225880112345678", "6225880112345678", "Zhang San");
        assertEquals(bind.getString(R.string.check_chinese_not_match), latestToast());
        // Neither refused submit started any screen.
        assertNull(shadowOf(bind).getNextStartedActivity());

        submit(bind, "6225880112345678", "6225880112345678", "张三");
        Intent repay = shadowOf(bind).getNextStartedActivity();
        assertEquals(CreditCardRepayActivity.class.getName(), repay.getComponent().getClassName());
        CreditCardInfo card = (CreditCardInfo) repay.getSerializableExtra("creditcard");
        assertEquals("6225880112345678", card.getCardId());
        assertEquals("张三", card.getRealName());
        // The repay screen built from that intent shows the card number in its content.
        CreditCardRepayActivity shown = Robolectric.buildActivity(CreditCardRepayActivity.class, repay).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.tv_content)).getText().toString().contains("6225880112345678"));

        // A finished repayment (128) closes the chain.
        shadowOf(bind).receiveResult(repay, 128, null);
        assertEquals(128, shadowOf(bind).getResultCode());
        assertTrue(bind.isFinishing());
    }
}
