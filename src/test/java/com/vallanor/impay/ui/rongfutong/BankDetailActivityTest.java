/*
 * Drives the add-bank-card screen with Robolectric against the PayServer rule. The card list
 * starts the detail screen. The detail screen picks a bank head, a province, a city and a branch
 * through child screens and list dialogs, then saves the card, and the list reloads to show it.
 * Child screens are built from the intents their parent recorded, and their results are passed
 * back by hand through returnTo. The static pick helper is also used by
 * CommonPayAmountActivityTest, and a second test checks the title-bar back button on three card
 * screens.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BankDetailActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own PayServer and must
     * call login() itself when a screen needs a session.
     */
    @Rule
    public PayServer server = new PayServer();

    /** Bank logos come from a host that tests don't reach: the placeholder shows. */
    private static void noLogoDownloads() {
        // Picasso accepts a singleton only once per process, and a second call throws
        // IllegalStateException. Catching it lets every test call this helper, while the first
        // caller's downloader stays installed for the rest of the run.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    // Failing at once means no load ever waits on a network.
                    throw new IOException("no image host in tests");
                }

                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this run
        }
    }

    /**
     * Clicks each entry in the latest AlertDialog's list whose adapter item equals the given text,
     * then idles the main looper so the posted click handling runs before the caller reads the
     * screen. If no entry matches, nothing is clicked. For example, pick("广东") on the province
     * dialog clicks the row whose item is "广东". The latest dialog must be an AlertDialog with a
     * list.
     */
    static void pick(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(items.getAdapter().getItem(i))) {
                // There is no real row view, so null is passed, and the position doubles as the
                // id.
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished child's result to the screen that started it. */
    private static void returnTo(Activity parent, Intent started, Activity child) {
        // receiveResult finds the request code from the intent, so started must be the exact
        // intent the parent recorded, not a copy built later.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void bindsACardThatThenShowsInTheList() throws Exception {
        server.login();
        noLogoDownloads();
        // The bank list is empty at the start, which is why the final check counts exactly one
        // card.
        Intent listIntent = new Intent().putExtra("bindType", "01").putExtra("bankInfo", "{\"bankList\":[]}");
        RecvBankListActivity list = Robolectric.buildActivity(RecvBankListActivity.class, listIntent).setup().get();
        list.findViewById(R.id.btn_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        BankDetailActivity detail = Robolectric.buildActivity(BankDetailActivity.class, add).setup().get();
        assertEquals("增加银行卡", HomeActivityTest.title(detail));

        detail.findViewById(R.id.btn_bank_name).performClick();
        // Peeking leaves the intent queued for follow to consume, and keeps a reference for
        // returnTo so the head screen's result matches its request.
        Intent headIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
        BankHeadListActivity heads = HomeActivityTest.follow(detail, BankHeadListActivity.class);
        // Completes the server call that the head screen made during setup; without it the list
        // has no rows.
        PayServer.finishRequest(heads);
        RecyclerView banks = (RecyclerView) heads.findViewById(R.id.recylerView);
        // RecyclerView creates view holders only after measure and layout. Without these two lines
        // findViewHolderForAdapterPosition(0) returns null, and the 480x2000 bounds leave room for
        // the first row.
        banks.measure(0, 0);
        banks.layout(0, 0, 480, 2000);
        banks.findViewHolderForAdapterPosition(0).itemView.performClick();
        returnTo(detail, headIntent, heads);
        assertEquals("中国工商银行", ((TextView) detail.findViewById(R.id.tv_bank_name)).getText().toString());

        detail.findViewById(R.id.btn_bank_province).performClick();
        pick("广东");
        detail.findViewById(R.id.btn_bank_city).performClick();
        pick("深圳");
        detail.findViewById(R.id.btn_bank).performClick();
        // Kept so the branch screen's result can be returned against the intent the detail screen
        // started.
        Intent branchIntent = shadowOf(detail).peekNextStartedActivity();
        BankBranchListActivity branches = HomeActivityTest.follow(detail, BankBranchListActivity.class);
        PayServer.finishRequest(branches);
        ListView branchList = (ListView) branches.findViewById(R.id.lv_bank);
        // The server answers with two branches, and position 1 is the one whose name is asserted
        // after the return.
        assertEquals(2, branchList.getAdapter().getCount());
        branchList.performItemClick(null, 1, 1);
        returnTo(detail, branchIntent, branches);
        assertEquals("中国工商银行深圳南山支行", ((TextView) detail.findViewById(R.id.tv_bank)).getText().toString());

        ((EditText) detail.findViewById(R.id.et_passenger_name)).setText("6222020200119998888");
        // Only the card number is filled, so save is refused with a toast before any confirmation
        // dialog appears.
        detail.findViewById(R.id.btn_save).performClick();
        assertEquals("真实姓名不能为空", CreditCardBindActivityTest.latestToast());
        ((EditText) detail.findViewById(R.id.et_real_name)).setText("张三");
        // With both fields filled, save asks for confirmation. The positive button and the looper
        // idle send the bind request, and finishRequest completes it.
        detail.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PayServer.finishRequest(detail);
        // A successful bind finishes the detail screen.
        assertTrue(detail.isFinishing());
        // The same card again is refused.
        detail.findViewById(R.id.btn_save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is already finishing but still answers clicks. Binding the same number again
        // gets the server's duplicate error as a toast.
        PayServer.finishRequest(detail);
        assertEquals("错误：该银行卡已绑定", CreditCardBindActivityTest.latestToast());

        // Returning the detail screen's result makes the list ask the server again. Finishing that
        // request fills it with one row of the form bank name, newline, card number.
        returnTo(list, add, detail);
        PayServer.finishRequest(list);
        ListView cards = (ListView) list.findViewById(R.id.lv_bank);
        assertEquals(1, cards.getAdapter().getCount());
        assertEquals("中国工商银行\n6222020200119998888", cards.getAdapter().getItem(0));
    }

    /**
     * Builds each screen from the same intent and expects btn_pre to finish it. The class name is
     * the assertion message, so a failure names the screen.
     */
    @Test
    public void titleBarBackClosesTheCardScreens() {
        Intent intent = new Intent().putExtra("bindType", "01");
        for (Class<? extends Activity> screen : Arrays.asList(BankDetailActivity.class, CreditCardBindActivity.class, BankHeadListActivity.class)) {
            Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
            shown.findViewById(R.id.btn_pre).performClick();
            assertTrue(screen.getName(), shown.isFinishing());
        }
    }
}
