/*
 * Checks the home grid. A logged-out tap goes to login and resumes the tapped item after login.
 * Card tiles open the user's card list with the matching bindType, and the balance tile reads a
 * swiped card. The lottery tile depends on the stored authFlag, each other tile opens its screen
 * with its title, and back asks before quitting. title and follow are also used by the other
 * screen tests in this package: follow builds whatever screen the previous one started, after
 * checking its class.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.cardassistant.CardAssistantMainActivity;
import com.vallanor.impay.flight.FlightQueryActivity;
import com.vallanor.impay.highend.HighendTouristListActivity;
import com.vallanor.impay.hotel.HotelSearchActivity;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.shop.ProductMainTabActivity;
import com.vallanor.impay.tourism.CarRentalQueryActivity;
import com.vallanor.impay.tourism.CommonSrvQueryActivity;
import com.vallanor.impay.train.TrainQueryActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.hnair.activity.DingdingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public PayServer server = new PayServer();
    @Rule
    public Readers readers = new Readers();

    private static HomeActivity open() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void tap(HomeActivity home, int position) {
        GridView grid = (GridView) home.findViewById(R.id.gridView1);
        // The grid is not laid out, so the adapter builds the row view for the given position,
        // which also serves as its id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens the screen that the activity started last, as Android would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void loggedOutTapGoesToLoginThenOpensTheTappedItem() throws Exception {
        HomeActivity home = open();
        tap(home, 1);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // The session exists on the server before login returns RESULT_OK with isLogin. Home then
        // repeats the tapped item, and finishing its request opens the list with one card.
        server.login();
        shadowOf(home).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("isLogin", true));
        PayServer.finishRequest(home);
        RecvBankListActivity list = follow(home, RecvBankListActivity.class);
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_bank)).getAdapter().getCount());
    }

    @Test
    public void cardItemsListTheUsersCardsOfTheirBindType() throws Exception {
        server.login();
        HomeActivity home = open();
        // Each row holds the grid position, the bindType the list must receive, and the number the
        // single card entry ends with.
        String[][] expected = {{"0", "04", "6225880112340001"}, {"1", "02", "6222020200112340002"}, {"5", "03", "6227000012340003"}};
        for (String[] item : expected) {
            tap(home, Integer.parseInt(item[0]));
            PayServer.finishRequest(home);
            // Peeked, so follow can still consume the same intent right after.
            Intent next = shadowOf(home).peekNextStartedActivity();
            assertEquals(item[0], next.getStringExtra("activity"));
            assertEquals(item[1], next.getStringExtra("bindType"));
            ListView cards = (ListView) follow(home, RecvBankListActivity.class).findViewById(R.id.lv_bank);
            assertEquals(1, cards.getAdapter().getCount());
            assertTrue(cards.getAdapter().getItem(0).toString().endsWith(item[2]));
        }
    }

    @Test
    public void balanceItemShowsTheBalanceOfTheCardReadOnTheReader() throws Exception {
        server.login();
        HomeActivity home = open();
        tap(home, 9);
        CommonPayConfirmActivity confirm = follow(home, CommonPayConfirmActivity.class);
        assertEquals("余额查询", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        // The reader's card number is set before the swipe, and the balance shown comes from the
        // server for that card.
        readers.reader().pan = "6228480012345678901";
        readers.swipe(confirm);
        assertEquals("余额：￥500.00", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void lotteryRefusesAUserWithoutRealName() {
        server.login();
        // With authFlag "0" the tile shows a toast and starts nothing; with "3" it opens the
        // lottery screen.
        PayServer.settings().edit().putString("authFlag", "0").commit();
        HomeActivity home = open();
        tap(home, 10);
        assertEquals(home.getString(R.string.msg_error_fill_userinfo), CreditCardBindActivityTest.latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        PayServer.settings().edit().putString("authFlag", "3").commit();
        tap(home, 10);
        assertEquals("彩票", title(follow(home, LotteryTicketActivity.class)));
    }

    @Test
    public void otherTilesOpenTheirScreens() {
        server.login();
        HomeActivity home = open();
        // Each row gives a grid position, the screen class it must start and that screen's title.
        // Positions 18 to 21 share one class and differ only by title.
        Object[][] tiles = {{2, MobileRechargeActivity.class, "手机充值"}, {3, ImToPayActivity.class, "个人付款"},
                {4, QueryOrderActivity.class, "订单支付"}, {6, AlipayQueryOrderActivity.class, "支付宝订单"},
                {7, AlipayRechargeActivity.class, "支付宝充值"}, {8, TrainQueryActivity.class, "火车票"},
                {12, PublicUtilityPayActivity.class, "公共缴费"}, {13, CardAssistantMainActivity.class, "信用卡助手"},
                {14, FlightQueryActivity.class, "机票预订"}, {15, HotelSearchActivity.class, "酒店预订"},
                {16, CarRentalQueryActivity.class, "租车"}, {17, ProductMainTabActivity.class, "商品购物"},
                {18, CommonSrvQueryActivity.class, "高尔夫"}, {19, CommonSrvQueryActivity.class, "游艇"},
                {20, CommonSrvQueryActivity.class, "公务机"}, {21, CommonSrvQueryActivity.class, "直升机"},
                {22, HighendTouristListActivity.class, "高端旅游"}};
        for (Object[] tile : tiles) {
            tap(home, (Integer) tile[0]);
            // The table holds plain Objects, so the class needs an unchecked cast.
            @SuppressWarnings("unchecked")
            Class<? extends BaseActivity> screen = (Class<? extends BaseActivity>) tile[1];
            assertEquals(tile[2], title(follow(home, screen)));
        }
        // Tile 11 is checked only for the class it starts.
        tap(home, 11);
        follow(home, DingdingActivity.class);
    }

    @Test
    public void backAsksBeforeQuitting() {
        HomeActivity home = open();
        // onKeyDown returns true for back, meaning the key is handled. The screen shows a dialog
        // and finishes only after the positive button and a looper idle.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!home.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
