/*
 * Exercises the traffic-fine screens against the PayServer rule, whose per-user lists such as
 * trafficCars, trafficOrders and trafficSms the tests both seed and inspect. Each test logs in
 * first. open builds a screen, records its controller so closeScreens destroys it afterwards, and
 * calls PayServer.finishRequest once so a request made on start completes before the test reads
 * the screen. query fills in a plate on the start screen and runs it. order walks from that query
 * through the violation list and the extra-information form to the order screen's intent,
 * collecting each started intent in started. The payment test finally returns code 128 to those
 * screens in reverse order to close the chain.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.data.TrafficFineOrderRecord;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.sim.SimulatedC821E;
import com.vallanor.impay.ui.yjqb.R;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrafficFinePayActivityTest {
    /**
     * The simulated server; the tests read the stored lists of user 13800000000 from it.
     */
    @Rule
    public PayServer server = new PayServer();

    @Rule
    public Readers readers = new Readers();

    @Before
    public void login() {
        server.login();
    }

    /**
     * Reads the custom tv_text view inside the latest toast rather than a plain toast message.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screens a test opened; they are destroyed after it, as Android would, so no countdown outlives it. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
        opened.clear();
    }

    /**
     * The cast to BaseActivity requires every screen opened through here to extend it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        T activity = controller.get();
        PayServer.finishRequest((BaseActivity) activity);
        return activity;
    }

    /** Picks row first, then row second of the two-level picker that the tap opened, and confirms. */
    private static void pick(int first, int second) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker np_first = (NumberPicker) dialog.findViewById(R.id.np_first);
        np_first.setValue(first);
        // NumberPicker.setValue does not notify the listener, so it is called by hand to let the
        // listener react to the new first row before the second column is set.
        shadowOf(np_first).getOnValueChangeListener().onValueChange(np_first, 0, first);
        ((NumberPicker) dialog.findViewById(R.id.np_second)).setValue(second);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the confirm click, so the form is updated before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> displayed(int id) {
        // Returns one column of the latest picker dialog, e.g. np_first holds the plate regions or
        // the provinces.
        String[] values = ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(id)).getDisplayedValues();
        return Arrays.asList(values);
    }

    private TrafficFinePayActivity start() throws Exception {
        return open(TrafficFinePayActivity.class, new Intent().putExtra("title", "交通罚款"));
    }

    /** Queries 粤B12345 on the start screen; the intent of the violation list that it opens. */
    private Intent query(TrafficFinePayActivity main) throws Exception {
        ((TextView) main.findViewById(R.id.tv_licence_belong)).setText("粤");
        ((EditText) main.findViewById(R.id.et_licenceNum)).setText("b12345");
        ((EditText) main.findViewById(R.id.et_frameNum)).setText("123456");
        ((EditText) main.findViewById(R.id.et_engineNum)).setText("654321");
        ((CheckBox) main.findViewById(R.id.cbox_protocol)).setChecked(true);
        main.findViewById(R.id.btn_query).performClick();
        // Completes the query request; only after that has the screen started the violation list,
        // whose intent is returned.
        PayServer.finishRequest(main);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void launcherOpensItAndTheRulesFillTheRegionAndAreaPickersAndShowTheFieldsByRule() throws Exception {
        MainMenuIPosActivity menu = Robolectric.buildActivity(MainMenuIPosActivity.class).setup().get();
        ListView entries = (ListView) menu.findViewById(R.id.lv_menu);
        int entry = 0;
        while (!"交通罚款".equals(entries.getAdapter().getItem(entry))) {
            entry++;
        }
        entries.performItemClick(null, entry, 0);
        TrafficFinePayActivity main = open(TrafficFinePayActivity.class, shadowOf(menu).getNextStartedActivity());
        assertEquals("交通罚款", text(main, R.id.tv_title));
        main.findViewById(R.id.tv_licence_belong).performClick();
        // The four regions come from the rules the server served; index 2 is the third entry, 粤.
        assertEquals(Arrays.asList("京", "沪", "粤", "浙"), displayed(R.id.np_first));
        // Row 2 of the first column and row 0 of the second; the plate field is then prefilled
        // with the second-level letter, B.
        pick(2, 0);
        assertEquals("粤", text(main, R.id.tv_licence_belong));
        assertEquals("B", text(main, R.id.et_licenceNum));
        // These hints show that this plate's rule asks for the last six characters of both the
        // frame and the engine number.
        assertEquals("请输入车身架号(后6位)", ((EditText) main.findViewById(R.id.et_frameNum)).getHint().toString());
        assertEquals("请输入发动机号(后6位)", ((EditText) main.findViewById(R.id.et_engineNum)).getHint().toString());

        main.findViewById(R.id.et_location).performClick();
        assertEquals(Arrays.asList("北京", "上海", "广东", "浙江"), displayed(R.id.np_first));
        // Choosing an area replaces the plate's rule: the frame row now asks for the whole number
        // and the engine row is hidden.
        pick(2, 1);
        assertEquals("广东广州", text(main, R.id.et_location));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_frameNum).getVisibility());
        assertEquals("请输入完整车身架号", ((EditText) main.findViewById(R.id.et_frameNum)).getHint().toString());
        assertEquals(View.GONE, main.findViewById(R.id.rl_engineNum).getVisibility());
    }

    @Test
    public void regionPickerBeforeTheRulesLoadSaysThereIsNone() throws Exception {
        // Changes server_url before the screen starts so the rules do not load, which leaves the
        // region picker with nothing to offer.
        PayServer.settings().edit().putString("server_url", "http://127.0.0.1:1/").commit();
        TrafficFinePayActivity main = start();
        main.findViewById(R.id.tv_licence_belong).performClick();
        assertEquals("无可选车牌归属地", toast());
        // Only the toast appears; no picker dialog is shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void queryRefusesAShortPlateAndAnUntickedProtocol() throws Exception {
        TrafficFinePayActivity main = start();
        main.findViewById(R.id.tv_protocol).performClick();
        RegisterProtocolActivity protocol = open(RegisterProtocolActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("授权协议", text(protocol, R.id.tv_title));
        assertEquals(main.getString(R.string.text_protocol_traffic_fine), text(protocol, R.id.tv_notice));
        // Keeps the current action thread so the final assertion shows that neither refusal
        // started a new one.
        Thread rules = main.actionThread;
        ((EditText) main.findViewById(R.id.et_licenceNum)).setText("B1234");
        main.findViewById(R.id.btn_query).performClick();
        assertEquals("请输入正确车牌号码!", toast());
        ((EditText) main.findViewById(R.id.et_licenceNum)).setText("B12345");
        main.findViewById(R.id.btn_query).performClick();
        assertEquals("请同意并阅读《授权协议》!", toast());
        assertSame(rules, main.actionThread);
    }

    @Test
    public void queryListsTheProcessableViolationsWithTheirTotalsAndStoresTheCar() throws Exception {
        Intent intent = query(start());
        assertEquals(TrafficFinePayViolationListActivity.class.getName(), intent.getComponent().getClassName());
        // The region and the typed number are joined and uppercased: 粤 plus b12345 gives 粤B12345.
        TrafficFineCarInfo car = (TrafficFineCarInfo) intent.getSerializableExtra("trafficFineCarInfo");
        assertEquals("粤B12345", car.getCarNumber());
        // The query also stored the car on the server, with the typed engine number saved as
        // carDriverNumber.
        JSONObject stored = server.user("13800000000").list("trafficCars").get(0);
        assertEquals("粤B12345", stored.get("carNumber"));
        assertEquals("654321", stored.get("carDriverNumber"));

        TrafficFinePayViolationListActivity list = open(TrafficFinePayViolationListActivity.class, intent);
        // Totals of the server's violations for this car: three pending, 450.5 in fines, nine
        // points.
        assertEquals("待处理违章3条", text(list, R.id.tv_pending));
        assertEquals("罚款450.5元", text(list, R.id.tv_fineMoney));
        assertEquals("扣9分", text(list, R.id.tv_deductScore));
    }

    @Test
    public void tickingViolationsUpdatesTheFineAndPoints() throws Exception {
        TrafficFinePayViolationListActivity list = open(TrafficFinePayViolationListActivity.class, query(start()));
        ListView listView = (ListView) list.findViewById(R.id.listView_violationList);
        // Builds the view of row 0 and taps its checkbox, so the row's own listener updates the
        // sum.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.cbox).performClick();
        // One ticked violation gives 200.00 and 3 points.
        assertEquals("罚款:200.00元，扣3分", text(list, R.id.tv_checkMoney));
        ((CheckBox) list.findViewById(R.id.cb_checkAll)).setChecked(true);
        // Ticking all gives 300.50 and still 3 points, below the pending totals of 450.5 and 9, so
        // not every pending row is counted.
        assertEquals("罚款:300.50元，扣3分", text(list, R.id.tv_checkMoney));
    }

    /** The screens that order() went through, and the intent that each of them started. */
    private final List<Intent> started = new ArrayList<Intent>();

    /** Runs the chain from the query to the order: the first violation ticked, the SMS code typed, a photo taken. */
    private BaseActivity[] order() throws Exception {
        TrafficFinePayActivity main = start();
        // Each index of started matches the screen at that index in the returned array, which the
        // loop that closes the chain relies on.
        started.add(query(main));
        TrafficFinePayViolationListActivity list = open(TrafficFinePayViolationListActivity.class, started.get(0));
        ListView listView = (ListView) list.findViewById(R.id.listView_violationList);
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.cbox).performClick();
        // Disposing of the ticked row makes one request, after which the list starts the
        // extra-information screen.
        list.findViewById(R.id.btn_dispose).performClick();
        PayServer.finishRequest(list);
        started.add(shadowOf(list).getNextStartedActivity());
        TrafficFinePayOrderExtraInfoActivity extra = open(TrafficFinePayOrderExtraInfoActivity.class, started.get(1));
        // Requests the SMS code; the server records it in trafficSms, and it is read back from
        // there to fill et_verifyCode.
        extra.findViewById(R.id.tv_verifyCode).performClick();
        PayServer.finishRequest(extra);

        extra.findViewById(R.id.iv_drivingLicense).performClick();
        Intent camera = shadowOf(extra).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 800 by 600 PNG registered for Constants.imageUri; when the camera result arrives, the
        // screen reads the image from that URI.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(extra.getContentResolver()).registerInputStream(Uri.parse(Constants.imageUri),
                new ByteArrayInputStream(png.toByteArray()));
        // The camera result carries no data, so the photo is found only through the registered
        // URI.
        shadowOf(extra).receiveResult(camera, Activity.RESULT_OK, null);

        ((EditText) extra.findViewById(R.id.et_carOwnerName)).setText("张三");
        ((EditText) extra.findViewById(R.id.et_carOwnerPhone)).setText("13800000000");
        ((EditText) extra.findViewById(R.id.et_verifyCode)).setText(
                (String) server.user("13800000000").list("trafficSms").get(0).get("verifyCode"));
        extra.findViewById(R.id.btn_submit).performClick();
        PayServer.finishRequest(extra); // TrafficPictureUpload, then ViolationOrder
        PayServer.finishRequest(extra);
        // The order screen's intent, carrying orderAmt and orderId.
        started.add(shadowOf(extra).getNextStartedActivity());
        return new BaseActivity[] { main, list, extra };
    }

    @Test
    public void extraInformationShowsTheAskedRowsSendsTheSmsCodeAndPhotoAndMakesTheOrder() throws Exception {
        BaseActivity extra = order()[2];
        // The rows shown depend on what this violation requires: owner name and licence photo are
        // visible, the other two rows are hidden.
        assertEquals(View.VISIBLE, extra.findViewById(R.id.rl_carOwnerName).getVisibility());
        assertEquals(View.VISIBLE, extra.findViewById(R.id.rl_drivingLicense).getVisibility());
        assertEquals(View.GONE, extra.findViewById(R.id.rl_jashiZhengHao).getVisibility());
        assertEquals(View.GONE, extra.findViewById(R.id.rl_tiaoXingMa).getVisibility());
        assertEquals("请输入车架号(后6位)", ((EditText) extra.findViewById(R.id.et_carCode)).getHint().toString());
        // The frame and engine numbers are carried over from the query.
        assertEquals("123456", text(extra, R.id.et_carCode));
        assertEquals("654321", text(extra, R.id.et_carDrive));
        assertEquals("验证码已发送", toast());
        // After sending, the button shows a countdown and stays disabled.
        assertTrue(text(extra, R.id.tv_verifyCode).startsWith("请等待"));
        assertFalse(extra.findViewById(R.id.tv_verifyCode).isEnabled());

        Intent order = started.get(2);
        assertEquals(TrafficFinePayOrderActivity.class.getName(), order.getComponent().getClassName());
        // 210.00 is the server's order amount, not the 200.00 fine the list showed for the same
        // row.
        assertEquals("210.00", order.getStringExtra("orderAmt"));
        JSONObject stored = server.user("13800000000").list("trafficOrders").get(0);
        assertEquals(order.getStringExtra("orderId"), stored.get("orderId"));
        assertEquals("张三", stored.get("name"));
        // The upload is stored under a .jpg name even though a PNG was supplied.
        assertTrue(((String) stored.get("drivingUrl")).endsWith(".jpg"));
    }

    @Test
    public void anUnknownCardLeavesTheOrderUnpaidAKnownCardPaysItAndClosesTheWholeChain() throws Exception {
        // An amount of "-" is not a number, so paying stops at the amount check.
        TrafficFinePayOrderActivity wrong = open(TrafficFinePayOrderActivity.class, new Intent().putExtra("orderAmt", "-"));
        wrong.findViewById(R.id.btn_pay).performClick();
        assertEquals("金额错误！", toast());

        BaseActivity[] chain = order();
        TrafficFinePayOrderActivity order = open(TrafficFinePayOrderActivity.class, started.get(2));
        assertEquals("支付总额:210.00元", text(order, R.id.tv_allMoney));
        order.findViewById(R.id.btn_pay).performClick();
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(CommonPayMethodActivity.class.getName(), pay.getComponent().getClassName());
        PayInfo payInfo = (PayInfo) pay.getSerializableExtra("payInfo");
        // The payment screen gets a PayInfo that submits the order, with the amount shown with ￥
        // and the order id as its description.
        assertEquals("SubmitOrder", payInfo.getDoAction());
        assertEquals("￥210.00", payInfo.getTransactAmount());
        assertEquals(server.user("13800000000").list("trafficOrders").get(0).get("orderId"), payInfo.getOrderDesc());

        CommonPayMethodActivity payStep = open(CommonPayMethodActivity.class, pay);
        payStep.findViewById(R.id.btn_ok).performClick();
        // Completes the request made by the OK tap before a card is swiped.
        PayServer.finishRequest(payStep);
        SimulatedC821E reader = readers.reader();
        reader.pan = "6228480099999999999"; // a card the server does not know
        readers.swipe(payStep);
        // An unknown card leaves payStep open and the order at status 0.
        assertEquals("订单未支付：无效卡号", toast());
        assertFalse(payStep.isFinishing());
        // orderStatus opens a separate start screen, so the status is checked without leaving
        // payStep.
        assertEquals("0", orderStatus());
        reader.pan = "6222021234567890123"; // the order is read again with a known card
        // A second OK tap reads the order again before the known card is swiped.
        payStep.findViewById(R.id.btn_ok).performClick();
        readers.swipe(payStep);
        // Code 128 is the result each earlier screen passes on and finishes with.
        assertEquals(128, shadowOf(payStep).getResultCode());
        // The paid violation can't be ordered again.
        chain[2].findViewById(R.id.btn_submit).performClick();
        PayServer.finishRequest(chain[2]); // TrafficPictureUpload, then ViolationOrder
        PayServer.finishRequest(chain[2]);
        assertEquals("违章记录不可办理", toast());
        // Feeds code 128 into the order screen as if the payment screen had closed.
        shadowOf(order).receiveResult(pay, 128, null);
        assertTrue(order.isFinishing());
        // Goes from the extra-information screen back to the start screen, giving each the intent
        // it started together with code 128; each must finish.
        for (int i = chain.length - 1; i >= 0; i--) {
            shadowOf(chain[i]).receiveResult(started.get(i), 128, null);
            assertTrue(chain[i].isFinishing());
        }
        assertEquals(128, shadowOf(chain[2]).getResultCode());
        assertEquals(128, shadowOf(chain[1]).getResultCode());

        // Status 1 after the known card paid.
        assertEquals("1", orderStatus());
        // A new query lists it as handled: V0002 and V0003 are left.
        TrafficFinePayViolationListActivity again = open(TrafficFinePayViolationListActivity.class, query(start()));
        // Two of the three violations remain once the paid one is handled.
        assertEquals("待处理违章2条", text(again, R.id.tv_pending));
    }

    /** The status of the first order that the start screen's order records list. */
    private String orderStatus() throws Exception {
        // A fresh start screen on each call; the record tap makes one request, after which the
        // started intent carries the record list.
        TrafficFinePayActivity main = start();
        main.findViewById(R.id.tv_orderRecord).performClick();
        PayServer.finishRequest(main);
        // Reads only the first record, which in these tests is the single order that order() made.
        return ((ArrayList<TrafficFineOrderRecord>) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("trafficFineOrderRecordList")).get(0).getStatus();
    }

    @Test
    public void myCarsListsTheStoredCarPickingOneFillsTheFormAndDeleteRemovesIt() throws Exception {
        // Running a query first stores 粤B12345 as the only saved car.
        query(start());
        TrafficFinePayActivity main = start();
        main.findViewById(R.id.iv_my_car).performClick();
        Intent mine = shadowOf(main).getNextStartedActivity();
        TrafficFinePayMyCarsActivity cars = open(TrafficFinePayMyCarsActivity.class, mine);
        ListView listView = (ListView) cars.findViewById(R.id.listView_myCars);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("粤B12345", ((TextView) row.findViewById(R.id.tv_carNumber)).getText().toString());
        // Tapping a row sets RESULT_OK with the chosen car; that result intent is fed back into
        // main by hand below.
        listView.performItemClick(row, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cars).getResultCode());
        shadowOf(main).receiveResult(mine, Activity.RESULT_OK, shadowOf(cars).getResultIntent());
        assertEquals("粤", text(main, R.id.tv_licence_belong));
        // The saved plate is split into its region and the rest: 粤 and B12345.
        assertEquals("B12345", text(main, R.id.et_licenceNum));
        assertEquals("123456", text(main, R.id.et_frameNum));
        assertEquals("654321", text(main, R.id.et_engineNum));

        cars = open(TrafficFinePayMyCarsActivity.class, mine);
        listView = (ListView) cars.findViewById(R.id.listView_myCars);
        // The info button switches the list into edit mode: its text changes and each row shows a
        // delete button.
        cars.findViewById(R.id.btn_info).performClick();
        assertEquals("完成", text(cars, R.id.btn_info));
        View delete = listView.getAdapter().getView(0, null, listView).findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        PayServer.finishRequest(cars); // TrafficDeleteCar, then TrafficCarList
        assertEquals("删除成功", toast());
        PayServer.finishRequest(cars);
        // The list reloaded from the now empty server list has no rows and shows the empty text.
        assertEquals(0, listView.getAdapter().getCount());
        assertEquals("没有车辆信息", text(cars, R.id.tv_extra));
        assertTrue(server.user("13800000000").list("trafficCars").isEmpty());
    }

    @Test
    public void aSavedCarThatNoRuleFitsDropsTheRuleChosenBeforeAndOneChosenBeforeTheRulesLoadFillsTheForm() throws Exception {
        // A car whose region 苏 is not among the four regions the picker offered.
        TrafficFineCarInfo car = new TrafficFineCarInfo();
        car.setCarNumber("苏E12345");
        car.setCarCode("1234567");
        car.setCarDriverNumber("7654321");
        Intent chosen = new Intent().putExtra("trafficFineCarInfo", car);
        TrafficFinePayActivity main = start();
        main.findViewById(R.id.tv_licence_belong).performClick();
        pick(2, 0); // 粤B asks for the last 6
        main.findViewById(R.id.iv_my_car).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        // The 粤B rule is dropped, so the hint no longer asks for the last six characters and the
        // seven-character frame number is kept whole.
        assertEquals("请输入车身架号", ((EditText) main.findViewById(R.id.et_frameNum)).getHint().toString());
        assertEquals("1234567", text(main, R.id.et_frameNum));

        // Second case: with the rules not loaded, a car chosen right after start still fills the
        // form.
        PayServer.settings().edit().putString("server_url", "http://127.0.0.1:1/").commit();
        main = start();
        main.findViewById(R.id.iv_my_car).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, chosen);
        assertEquals("苏", text(main, R.id.tv_licence_belong));
        assertEquals("7654321", text(main, R.id.et_engineNum));
    }

    @Test
    public void orderRecordsListTheOrdersWithTheirStatus() throws Exception {
        List<JSONObject> orders = server.user("13800000000").list("trafficOrders");
        // Two orders that differ only in status, added as 0 and then 1; each id ends with its
        // status digit.
        for (String status : new String[] { "0", "1" }) {
            JSONObject order = new JSONObject();
            order.put("orderId", "20261217103000" + status);
            order.put("orderDate", "20261217");
            order.put("orderTime", "103000");
            order.put("carNumber", "粤B12345");
            order.put("orderAmt", "210.00");
            order.put("status", status);
            orders.add(order);
        }
        TrafficFinePayActivity main = start();
        main.findViewById(R.id.tv_orderRecord).performClick();
        PayServer.finishRequest(main);
        TrafficFinePayOrderRecordActivity records = open(TrafficFinePayOrderRecordActivity.class,
                shadowOf(main).getNextStartedActivity());
        ListView listView = (ListView) records.findViewById(R.id.listView_orderRecord);
        View first = listView.getAdapter().getView(0, null, listView);
        // orderDate 20261217 and orderTime 103000 are shown as 2026-12-17 10:30, without the
        // seconds.
        assertEquals("2026-12-17 10:30", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("￥210.00", ((TextView) first.findViewById(R.id.tv_orderMoney)).getText().toString());
        // Status 0 is shown as 待支付 and status 1 as 已支付, in the order the orders were added.
        assertEquals("待支付", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        View second = listView.getAdapter().getView(1, null, listView);
        assertEquals("已支付", ((TextView) second.findViewById(R.id.tv_status)).getText().toString());
    }
}
