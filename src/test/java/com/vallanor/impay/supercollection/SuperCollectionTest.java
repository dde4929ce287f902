/*
 * Drives the super collection flow under Robolectric against the PayServer rule. It covers the
 * amount keypad and its refusals, the channel choice that leads to a QR screen or to a no-card
 * order, the redirect of a merchant whose details are incomplete, the QR screen that polls until
 * its order is paid, and the scan screen that reads a payer code from a camera picture. The app
 * does its network work on worker threads, so a local pumpUntil alternates main-looper time with
 * real sleeps until a condition holds, then fails the test if it never did. Orders the server
 * records are read back through orders() and compared with what the screens show and send.
 */
package com.vallanor.impay.supercollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.vallanor.impay.ebusiness.BusinessWebViewActivity;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.rongfutong.MainMenuIPosActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.Utils;
import com.vallanor.impay.yibao.NoCardPayOrderConfirmActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuperCollectionTest {
	@Rule
	public PayServer server = new PayServer();

	/** Runs the main looper while the app's worker threads and the server work, until done or 30 s. */
	private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
		// Unlike Readers.pumpUntil, this one allows 30 s, advances the looper clock 50 ms per
		// round, and asserts the condition at the end instead of idling once more.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// Handles both kinds of toast: a custom view with tv_text, or a plain text toast read
		// through ShadowToast; null means none has been shown since the last reset.
		View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_text);
		return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
	}

	private static String money(Activity activity) {
		return ((TextView) activity.findViewById(R.id.tv_money)).getText().toString();
	}

	private static void keys(SuperCollectionActivity activity, String keys) {
		GridView keyboard = activity.findViewById(R.id.gd_keyboard);
		for (char c : keys.toCharArray()) {
			// Maps each character to its cell in the keypad grid, laid out as 1 to 9, point, 0 and
			// backspace; for example '.' is position 9 and '<' is 11.
			int position = "123456789.0<".indexOf(c);
			keyboard.performItemClick(keyboard.getChildAt(position), position, position);
		}
	}

	private static SuperCollectionActivity open() {
		// The title extra travels on to the QR screen, where the channel test expects it back.
		Intent intent = new Intent().putExtra("title", "超级收款");
		return Robolectric.buildActivity(SuperCollectionActivity.class, intent).setup().get();
	}

	private static Intent collect(SuperCollectionActivity activity, int channel, String amount) throws InterruptedException {
		((TextView) activity.findViewById(R.id.tv_money)).setText(amount);
		activity.findViewById(channel).performClick();
		activity.findViewById(R.id.btn_confirm).performClick();
		// The wait ends on either outcome, a started screen or an alert dialog such as the
		// incomplete-merchant one; in the dialog case the returned intent is null.
		pumpUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void keypadBuildsAnAmountOfTwoDecimalsAtMostAndRefusesAnEmptyOrZeroAmount() throws Exception {
		server.login();
		SuperCollectionActivity activity = open();
		// A point typed on an empty amount is dropped, and so are digits past the second decimal,
		// so .12.3456 builds 12.34.
		keys(activity, ".12.3456");
		assertEquals("12.34", money(activity));
		// Six backspaces clear the five characters of 12.34 with one to spare on the empty amount;
		// then 0.0 is typed, and a point after 0 is kept.
		keys(activity, "<<<<<<0.0");
		assertEquals("0.0", money(activity));
		// A zero amount is refused with one toast; three more backspaces empty it, which brings
		// the other toast, and neither refusal starts a screen.
		activity.findViewById(R.id.btn_confirm).performClick();
		pumpUntil(() -> toast() != null);
		assertEquals("请输入正确金额!", toast());
		keys(activity, "<<<");
		// The reset makes toast() null again, so the wait below sees only the new toast.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_confirm).performClick();
		pumpUntil(() -> toast() != null);
		assertEquals("请输入金额!", toast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void checkedMerchantOpensTheQrScreenPerChannelOrTheNoCardOrder() throws Exception {
		server.login();
		SuperCollectionActivity activity = open();
		int[] channels = {R.id.rb_wx, R.id.rb_alipay, R.id.rb_unionpay};
		String[] types = {"WX", "ALIPAY", "UNIONPAY"};
		// Each channel sends 12.5 yuan as 1250 fen in the money extra along with its type code;
		// the same activity is reused, and each collect takes its own started intent.
		for (int i = 0; i < channels.length; i++) {
			Intent qr = collect(activity, channels[i], "12.5");
			assertEquals(SuperCollectionQRCodeActivity.class.getName(), qr.getComponent().getClassName());
			assertEquals(types[i], qr.getStringExtra("type"));
			assertEquals("1250", qr.getStringExtra("money"));
			assertEquals("超级收款", qr.getStringExtra("title"));
		}
		// The no-card order keeps the amount as typed, with no fen conversion.
		Intent order = collect(activity, R.id.rb_nocard, "150");
		assertEquals(NoCardPayOrderConfirmActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("150", order.getStringExtra("amount"));
		assertEquals("通讯费", order.getStringExtra("goodsType"));
	}

	@Test
	public void noCardAmountBandsPickTheGoodsTypeOrRefuse() {
		// This test has no server login; it calls confirm() directly and reads the started intent
		// at once, without pumping.
		SuperCollectionActivity activity = open();
		activity.findViewById(R.id.rb_nocard).performClick();
		// Each pair is an amount and the goods type expected for it; 5000 is still accepted, while
		// 5000.01 is over the limit and 9.99 is below the lowest band.
		String[][] bands = {{"10", "快递"}, {"101", "快递"}, {"301", "通讯费"}, {"501", "维修费"}, {"1000", "交通费"},
				{"1501", "物业费"}, {"5000", "贷款"}};
		for (String[] band : bands) {
			((TextView) activity.findViewById(R.id.tv_money)).setText(band[0]);
			activity.confirm();
			assertEquals(band[1], shadowOf(activity).getNextStartedActivity().getStringExtra("goodsType"));
		}
		((TextView) activity.findViewById(R.id.tv_money)).setText("5000.01");
		activity.confirm();
		assertEquals("单笔金额超限!", toast());
		((TextView) activity.findViewById(R.id.tv_money)).setText("9.99");
		activity.confirm();
		assertEquals("不支持该交易类型", toast());
		// Neither refusal starts a screen, because each band's intent has already been taken.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void merchantWithoutCompleteInformationIsSentToTheMerchantPage() throws Exception {
		server.login();
		// The stored bound phone is changed to 13700000000, and the test expects the
		// incomplete-merchant dialog for it; the same number then appears in the merchant page
		// URL.
		PayServer.settings().edit().putString("BINDPHONENUM", "13700000000").commit();
		SuperCollectionActivity activity = open();
		// collect returns null because its wait ended on the dialog, not on a started screen.
		assertNull(collect(activity, R.id.rb_wx, "12.5"));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("商户信息不完善， 请完善商户信息", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler start the merchant page before its intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(BusinessWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("superMerchantInfo.action?appuser=yjqb&mobileno=13700000000"));
		assertTrue(page.getBooleanExtra("receiveTitle", false));
	}

	private ActivityController<SuperCollectionQRCodeActivity> qrScreen(String type) throws InterruptedException {
		// Builds the QR screen as the collection screen starts it, for 1250 fen, and finishes its
		// first server request; in the QR test the first screen's order is index 0 and the second
		// screen's is index 1.
		Intent intent = new Intent().putExtra("title", "超级收款").putExtra("type", type).putExtra("money", "1250");
		ActivityController<SuperCollectionQRCodeActivity> controller = Robolectric.buildActivity(SuperCollectionQRCodeActivity.class, intent).setup();
		PayServer.finishRequest(controller.get());
		return controller;
	}

	private List<JSONObject> orders() {
		return server.user("13800000000").list("qrOrders");
	}

	/** What the payer's wallet reads from the screen's QR code. */
	private static String scan(SuperCollectionQRCodeActivity qr) throws Exception {
		// Reads the screen's QR bitmap with ZXing by turning its ARGB pixels into a luminance
		// source, binarising it and decoding the text.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void qrScreenShowsTheOrdersCodeAndOpensTheTradeFinishWhenPaidAndAClosedScreenStopsPolling() throws Exception {
		server.login();
		ActivityController<SuperCollectionQRCodeActivity> closed = qrScreen("ALIPAY");
		// Tapping scan starts the scan screen with the same type and amount and finishes the QR
		// screen.
		closed.get().findViewById(R.id.tv_scan).performClick();
		Intent scan = shadowOf(closed.get()).getNextStartedActivity();
		assertEquals(SuperCollectionScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("ALIPAY", scan.getStringExtra("type"));
		assertEquals("1250", scan.getStringExtra("money"));
		assertTrue(closed.get().isFinishing());
		// The polling thread is private, so it is fetched by reflection before the screen is
		// destroyed; the test then checks that destroying the screen ends the thread within 2 s.
		Field pollThread = SuperCollectionQRCodeActivity.class.getDeclaredField("pollThread");
		pollThread.setAccessible(true);
		Thread closedPoll = (Thread) pollThread.get(closed.get());
		closed.pause().stop().destroy();
		closedPoll.join(2000);
		assertFalse(closedPoll.isAlive()); // the destroyed screen is let go at once

		SuperCollectionQRCodeActivity qr = qrScreen("WX").get();
		assertEquals("￥12.50", money(qr));
		// Index 1 is the WX screen's order, because index 0 belongs to the closed ALIPAY screen.
		JSONObject order = orders().get(1);
		assertEquals("PA009", order.get("payType"));
		assertEquals("1250", order.get("amount"));
		String code = scan(qr);
		// The code is a URL on the test server that ends in the order number; opening it below
		// acts as the payment.
		assertTrue(code, code.startsWith(server.url()) && code.endsWith("orderNo=" + order.get("orderNo")));

		HttpURLConnection payer = (HttpURLConnection) new URL(code).openConnection();
		assertEquals(200, payer.getResponseCode());
		// Once paid, the QR screen finishes and starts the trade finish screen, which shows the
		// order number and 12.50.
		pumpUntil(qr::isFinishing);
		Intent finish = shadowOf(qr).getNextStartedActivity();
		assertEquals(SuperCollectionTradeFinishActivity.class.getName(), finish.getComponent().getClassName());
		Activity paid = Robolectric.buildActivity(SuperCollectionTradeFinishActivity.class, finish).setup().get();
		assertEquals("12.50", money(paid));
		assertEquals(order.get("orderNo"), ((TextView) paid.findViewById(R.id.tv_order_id)).getText().toString());
		assertEquals("张三便利店", ((TextView) paid.findViewById(R.id.tv_merchant_name)).getText().toString());
		// The first order's polls counter is still 0 after the closed screen's thread was stopped.
		assertEquals(0, orders().get(0).get("polls")); // the closed screen's thread sent nothing
	}

	/** Answers the scan screen's camera with a picture of the code, or with one that holds none. */
	private static void photo(SuperCollectionScanActivity scan, String code) {
		ShadowActivity.IntentForResult camera = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// With no code the picture is a blank 240 by 240 bitmap, otherwise Utils.createImage draws
		// the code at that size; either one is returned as the data extra of an image-capture
		// result.
		Bitmap picture = code == null ? Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888) : Utils.createImage(code, 240, 240);
		shadowOf(scan).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	@Test
	public void scanOfAKnownPayerCodeFromTheLauncherCollectsTheAmountAndOpensTheTradeFinish() throws Exception {
		server.login();
		MainMenuIPosActivity menu = Robolectric.buildActivity(MainMenuIPosActivity.class).setup().get();
		ListView entries = menu.findViewById(R.id.lv_menu);
		int entry = 0;
		// The menu entry is found by its label, so the test does not depend on the entry's
		// position.
		while (!"超级收款".equals(entries.getAdapter().getItem(entry))) {
			entry++;
		}
		entries.performItemClick(null, entry, 0);
		SuperCollectionActivity collection = Robolectric.buildActivity(SuperCollectionActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The intent from collect, for the Alipay channel at 12.5, builds the QR screen exactly as
		// the app would start it.
		ActivityController<SuperCollectionQRCodeActivity> qr = Robolectric.buildActivity(SuperCollectionQRCodeActivity.class,
				collect(collection, R.id.rb_alipay, "12.5")).setup();
		PayServer.finishRequest(qr.get());
		qr.get().findViewById(R.id.tv_scan).performClick();
		SuperCollectionScanActivity scan = Robolectric.buildActivity(SuperCollectionScanActivity.class, shadowOf(qr.get()).getNextStartedActivity()).setup().get();
		// The QR screen is destroyed once the scan screen is up, which also stops its polling
		// thread.
		qr.pause().stop().destroy();
		assertEquals("￥12.50", money(scan));

		// The server knows this payer code, so the order ends with status 2 and the trade finish
		// screen receives the order number, merchant name and 12.50.
		photo(scan, "286543210987654321");
		PayServer.finishRequest(scan);
		assertTrue(scan.isFinishing());
		JSONObject order = orders().get(1);
		assertEquals("PA003", order.get("payType"));
		assertEquals("1250", order.get("amount"));
		assertEquals("2", order.get("status"));
		Intent finish = shadowOf(scan).getNextStartedActivity();
		assertEquals(SuperCollectionTradeFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals(order.get("orderNo"), finish.getStringExtra("orderId"));
		assertEquals("张三便利店", finish.getStringExtra("merchartName"));
		assertEquals("12.50", finish.getStringExtra("money"));
	}

	@Test
	public void pictureWithoutACodeAsksToScanAgainAndAnUnknownPayerCodeIsRefused() throws Exception {
		server.login();
		ActivityController<SuperCollectionQRCodeActivity> qr = qrScreen("WX");
		qr.get().findViewById(R.id.tv_scan).performClick();
		SuperCollectionScanActivity scan = Robolectric.buildActivity(SuperCollectionScanActivity.class, shadowOf(qr.get()).getNextStartedActivity()).setup().get();
		qr.pause().stop().destroy();
		// A picture without a code is refused on the device: only the QR screen's order exists
		// afterwards.
		photo(scan, null);
		assertEquals("未识别到付款码，请重新扫描", toast());
		assertEquals(1, orders().size());

		// btn_scan starts the camera again, and the next photo() call answers it.
		scan.findViewById(R.id.btn_scan).performClick();
		// An unknown payer code does reach the server, which stores its order with status 3, while
		// the scan screen stays open for another try.
		photo(scan, "134567890123456780");
		PayServer.finishRequest(scan);
		assertEquals("交易失败", toast());
		assertFalse(scan.isFinishing());
		assertEquals("3", orders().get(1).get("status"));
	}
}
