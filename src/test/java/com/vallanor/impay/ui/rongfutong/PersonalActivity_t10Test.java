/*
 * Exercises the account screen PersonalActivity_t10 against the fake PayServer. It covers balances
 * and profile after login and how the eye masks them, and the logged-out state that sends menu
 * taps to login. It also covers the withdrawal checks (real name, then pay password, then
 * receiving cards), each menu row's target screen, logout through More and through the t12 layout,
 * setting a pay password and withdrawing, and uploading a cropped head picture. Helpers find menu
 * rows by their row view's tag across the three t10 lists, confirm the newest dialog and assert
 * the class of the next started activity.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.ebusiness.BusinessWebViewActivity;
import com.vallanor.impay.laterpay.GuideCommonFunctionsActivity;
import com.vallanor.impay.payview.PayPasswordSettingActivity;
import com.vallanor.impay.rapidcollection.BindDebitCardActivity;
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
public class PersonalActivity_t10Test {
	@Rule
	public PayServer server = new PayServer();

	/** Opens the account screen and lets its balance and profile requests come back. */
	private PersonalActivity_t10 open() throws InterruptedException {
		PersonalActivity_t10 personal = Robolectric.buildActivity(PersonalActivity_t10.class).setup().get();
		PayServer.finishRequest(personal);
		PayServer.finishRequest(personal);
		return personal;
	}

	/**
	 * Searches from the decor view so the whole window is covered, then defers to the View
	 * overload.
	 */
	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Fails with ClassCastException if the id is not a TextView, and with NullPointerException if
	 * no view has that id.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the menu row with that label; false if no list shows it. */
	private static boolean tapRow(Activity activity, String label, int... lists) {
		for (int id : lists) {
			ListView list = (ListView) activity.findViewById(id);
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView makes the adapter build a fresh row, so the tag and icon
				// checked are the ones it sets for position i.
				View row = adapter.getView(i, null, list);
				// Each row shows the icon that its item names.
				assertNotNull(((ImageView) row.findViewById(R.id.iv_icon)).getDrawable());
				// Rows are matched on their tag, not on visible text; calling equals on the label
				// also copes with a row that has no tag.
				if (label.equals(row.getTag())) {
					// The row view is passed along with i as both position and id, as the list
					// itself would do.
					list.performItemClick(row, i, i);
					// Runs whatever the item click posted, such as a dialog or startActivity,
					// before the caller inspects it.
					shadowOf(Looper.getMainLooper()).idle();
					return true;
				}
			}
		}
		// Returning false rather than failing lets callers assert with the label as the message.
		return false;
	}

	private static boolean tapT10(Activity activity, String label) {
		// The three t10 lists are searched in this order, and the first row whose tag matches is
		// tapped.
		return tapRow(activity, label, R.id.listView_one, R.id.listView_two, R.id.listView_three);
	}

	/**
	 * Clicks the positive button of the newest dialog, then idles the looper so its handler has
	 * run.
	 */
	private static void confirmDialog() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(Activity activity, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so each call checks a
		// different start; it returns null when nothing was started, and the next line then
		// throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void showsBalancesNameAndAuthStateAndMasksThemAfterTheEye() throws Exception {
		server.login();
		PersonalActivity_t10 personal = open();

		// The balance and available amount carry ￥ and grouping, while the integral has grouping
		// but no currency sign.
		assertEquals("￥12,345.00", text(personal, R.id.moneyTv));
		assertEquals("￥10,000.00", text(personal, R.id.canTakeMoneyTv));
		assertEquals("2,000.00", text(personal, R.id.integralTv));
		assertEquals("13800000000", text(personal, R.id.usernameTv));
		// The auth hint is hidden for the default logged-in user; the withdrawal test shows it at
		// authFlag 0.
		assertEquals(View.GONE, personal.findViewById(R.id.tv_auth).getVisibility());

		personal.findViewById(R.id.cb_eye).performClick();
		// Masked, the phone keeps its first three and last four digits: 13800000000 becomes
		// 138****0000.
		assertEquals("￥**.**", text(personal, R.id.moneyTv));
		assertEquals("***", text(personal, R.id.integralTv));
		assertEquals("138****0000", text(personal, R.id.usernameTv));
	}

	@Test
	public void loggedOutUserSeesNoAmountsAndIsSentToLogin() {
		// Without a login there are no requests to finish, so the screen is built directly.
		PersonalActivity_t10 personal = Robolectric.buildActivity(PersonalActivity_t10.class).setup().get();
		assertEquals("登录/注册", text(personal, R.id.usernameTv));
		assertEquals("￥--.--", text(personal, R.id.moneyTv));

		assertTrue(tapT10(personal, "分享有礼"));
		started(personal, LoginActivity.class);
		// The tap started exactly one screen: login, and not the row's own target.
		assertNull(shadowOf(personal).getNextStartedActivity());
	}

	@Test
	public void withdrawAsksForRealNameThenPayPasswordThenListsTheReceivingCards() throws Exception {
		User user = server.login();
		// authFlag is changed on the server before open(), so the loaded profile marks the user as
		// not verified.
		user.profile.put("authFlag", "0");
		PersonalActivity_t10 personal = open();
		SharedPreferences settings = PayServer.settings();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.tv_auth).getVisibility());

		// The first stage stops at a dialog whose confirmation opens real-name verification with
		// actionType 2.
		tapT10(personal, "提款");
		confirmDialog();
		assertEquals(2, started(personal, RealNameIdentificationActivity.class).getIntExtra("actionType", 0));

		// The later checks read authFlag and pay_password from settings when the row is tapped, so
		// editing them here moves on to the next stage without reopening the screen.
		settings.edit().putString("authFlag", "3").putString("pay_password", "0").commit();
		tapT10(personal, "提款");
		confirmDialog();
		assertEquals("set", started(personal, PayPasswordSettingActivity.class).getStringExtra("Mode"));

		settings.edit().putString("pay_password", "1").commit();
		tapT10(personal, "提款");
		// With both checks passed, two requests run before the receiving-card list starts.
		PayServer.finishRequest(personal);
		PayServer.finishRequest(personal);
		Intent list = started(personal, RecvBankListActivity.class);
		assertEquals("张三", list.getStringExtra("realName"));
		// cashAmt and fastAmt are raw strings in hundredths: 1000000 is shown as ￥10,000.00 and
		// 500000 as ￥5,000.00 in the withdrawal test.
		assertEquals("1000000", list.getStringExtra("cashAmt"));
		assertEquals("500000", list.getStringExtra("fastAmt"));
		assertEquals("01", list.getStringExtra("bindType"));
		assertTrue(list.getStringExtra("bankInfo").contains("bankList"));
	}

	@Test
	public void eachMenuItemOpensItsScreen() throws Exception {
		server.login();
		PersonalActivity_t10 personal = open();
		// Each label maps to the screen its row must start; every screen is also built and must
		// not close itself during setup.
		Object[][] rows = {
				{ "分享有礼", ShareAndEarnActivity.class }, { "我的金库", LicaitongActivity.class },
				{ "关注微信", AttentionActivity.class }, { "我的客服", MyCustomerActivity.class },
				{ "合作伙伴", BusinessWebViewActivity.class }, { "安全中心", GuideCommonFunctionsActivity.class } };
		for (Object[] row : rows) {
			assertTrue((String) row[0], tapT10(personal, (String) row[0]));
			Intent intent = started(personal, (Class<?>) row[1]);
			// asSubclass gives buildActivity the Activity type it needs.
			Activity screen = Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), intent).setup().get();
			assertFalse(screen.isFinishing());
		}
		Intent coffers = null;
		// The loop already took that row's intent, so the row is tapped again to inspect its url,
		// which ends with the user's phone.
		tapT10(personal, "我的金库");
		coffers = shadowOf(personal).getNextStartedActivity();
		assertTrue(coffers.getStringExtra("url").endsWith("myCoffers.action?cellphone=13800000000"));
		// 合作伙伴's page loads its url under its title, or under the page's own title when asked to.
		tapT10(personal, "合作伙伴");
		Intent partners = shadowOf(personal).getNextStartedActivity();
		BusinessWebViewActivity web = Robolectric.buildActivity(BusinessWebViewActivity.class, partners).setup().get();
		WebView page = (WebView) web.findViewById(R.id.webView);
		assertEquals(partners.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
		assertEquals("合作伙伴", text(web, R.id.tv_title));
		// With receiveTitle set, the title follows what the page reports through onReceivedTitle
		// instead of the intent's title.
		web = Robolectric.buildActivity(BusinessWebViewActivity.class, partners.putExtra("receiveTitle", true)).setup().get();
		page = (WebView) web.findViewById(R.id.webView);
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "商户信息");
		assertEquals("商户信息", text(web, R.id.tv_title));
		tapT10(personal, "安全中心");
		Intent guide = shadowOf(personal).getNextStartedActivity();
		GuideCommonFunctionsActivity shown = Robolectric.buildActivity(GuideCommonFunctionsActivity.class, guide).setup().get();
		assertEquals("安全中心", text(shown, R.id.tv_title));

		// Both call rows ask first, and confirming starts ACTION_CALL.
		for (String call : new String[] { "招商热线", "联系我们" }) {
			tapT10(personal, call);
			confirmDialog();
			assertEquals(Intent.ACTION_CALL, shadowOf(personal).getNextStartedActivity().getAction());
		}
	}

	@Test
	public void logoutFromMoreLeavesTheAccountLoggedOut() throws Exception {
		server.login();
		PersonalActivity_t10 personal = open();
		// 更多 logs out and returns 128 when the user quits there, and the account screen closes with it.
		tapT10(personal, "更多");
		Intent more = started(personal, MoreActivity.class);
		MoreActivity moreScreen = Robolectric.buildActivity(MoreActivity.class, more).setup().get();
		moreScreen.findViewById(R.id.btn_quit).performClick();
		assertEquals(128, shadowOf(moreScreen).getResultCode());
		shadowOf(personal).receiveResult(more, 128, null);
		assertTrue(personal.isFinishing());
		// Defaulting to true makes the false result prove that logout wrote isLogin as false.
		assertFalse(PayServer.settings().getBoolean("isLogin", true));
		// A fresh instance reads the cleared settings and shows the logged-out label.
		personal = Robolectric.buildActivity(PersonalActivity_t10.class).setup().get();
		assertEquals("登录/注册", text(personal, R.id.usernameTv));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aUserWithoutPayPasswordSetsOneThenWithdrawsToAReceivingCard() throws Exception {
		User user = server.login();
		// A receiving card is added before open(), so the withdrawal flow lists it as the only
		// card, at position 0.
		JSONObject card = new JSONObject();
		card.put("bindType", "01");
		card.put("bankName", "中国工商银行");
		card.put("accountNo", "6222020200112349999");
		user.list("bankCards").add(card);
		PersonalActivity_t10 personal = open();
		tapT10(personal, "提款");
		// The default user has no pay password, so confirming the dialog opens the pay-password
		// setting screen.
		confirmDialog();
		PayPasswordSettingActivity setting = Robolectric.buildActivity(PayPasswordSettingActivity.class,
				started(personal, PayPasswordSettingActivity.class)).setup().get();
		assertEquals("设置支付密码", text(setting, R.id.tv_title));
		// Each row is password, confirmation and expected toast: five digits are refused, a
		// mismatch is refused, and the matching pair is saved.
		String[][] passwords = { { "12345", "12345", "支付密码须为6位数字" }, { "123456", "123465", "两次输入的支付密码不一致" },
				{ "123456", "123456", "支付密码设置成功" } };
		for (String[] attempt : passwords) {
			type(setting, R.id.et_pay_password, attempt[0]);
			type(setting, R.id.et_pay_password_confirm, attempt[1]);
			setting.findViewById(R.id.btn_ok).performClick();
			PayServer.finishRequest(setting);
			assertEquals(attempt[2], CreditCardBindActivityTest.latestToast());
		}
		// Only a successful setting closes the screen.
		assertTrue(setting.isFinishing());

		tapT10(personal, "提款");
		PayServer.finishRequest(personal);
		PayServer.finishRequest(personal);
		RecvBankListActivity list = Robolectric.buildActivity(RecvBankListActivity.class,
				started(personal, RecvBankListActivity.class)).setup().get();
		// The header combines the real name with the two limits: cashAmt 1000000 is shown as
		// ￥10,000.00 and fastAmt 500000 as ￥5,000.00.
		assertEquals("户名：张三\n可提款金额：￥10,000.00\n快速提款额度：￥5,000.00", text(list, R.id.tv_content));
		// 10000.01 is refused because it exceeds the 10,000.00 available, 654321 is refused as the
		// wrong pay password, and 100 with 123456 goes through.
		String[][] withdrawals = { { "10000.01", "123456", "错误：提款金额超过可提款金额" },
				{ "100", "654321", "错误：支付密码错误" }, { "100", "123456", "提款成功" } };
		for (String[] attempt : withdrawals) {
			((ListView) list.findViewById(R.id.lv_bank)).performItemClick(null, 0, 0);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.et_amount)).setText(attempt[0]);
			((EditText) dialog.findViewById(R.id.et_pay_password)).setText(attempt[1]);
			confirmDialog();
			PayServer.finishRequest(list);
			assertEquals(attempt[2], CreditCardBindActivityTest.latestToast());
			// Only the successful third attempt closes the card list.
			assertEquals(attempt == withdrawals[2], list.isFinishing());
		}

		// A reopened account screen shows 10,000.00 − 100.00 = ￥9,900.00 available.
		assertEquals("￥9,900.00", text(open(), R.id.canTakeMoneyTv));
		TransactionRecordActivity records = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
		PayServer.finishRequest(records);
		((ListView) records.findViewById(R.id.lv_passenger)).performItemClick(null, 0, 0);
		// The first record in the history is the withdrawal just made, with its amount and the
		// card's full account number.
		Activity detail = Robolectric.buildActivity(TransactionRecordDetail.class, shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals("100.00", text(detail, R.id.tv_amount));
		assertEquals("6222020200112349999", text(detail, R.id.tv_account));
	}

	@Test
	public void uploadsTheCroppedHeadPictureAndShowsIt() throws Exception {
		User user = server.login();
		PersonalActivity_t10 personal = open();

		// A cancelled camera crops nothing; a taken photo is cropped.
		personal.onActivityResult(2, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(personal).getNextStartedActivity());
		personal.onActivityResult(2, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(personal).getNextStartedActivity().getAction());

		// The head picture's dialog uses its negative button for picking from the gallery.
		personal.findViewById(R.id.headIv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(personal).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returning an image uri from the gallery leads straight to the crop action.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(personal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The cropped 150×150 bitmap comes back in the "data" extra, and the upload request is
		// then finished.
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		PayServer.finishRequest(personal);

		// The server keeps the uploaded picture's url in memo, and the screen stores the same url
		// under head_url_ plus the phone.
		String url = user.get("memo");
		assertTrue(url.length() > 0);
		assertEquals(url, PayServer.settings().getString("head_url_13800000000", ""));
		// USER_HEAD_IMAGE is not yet set when the request finishes, so the test polls up to 100 ×
		// 50 ms = 5 s, idling the looper each time.
		for (int i = 0; i < 100 && !url.equals(PayServer.settings().getString("USER_HEAD_IMAGE", "")); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(url, PayServer.settings().getString("USER_HEAD_IMAGE", ""));
		// Once loaded, the head view shows a bitmap.
		assertTrue(((ImageView) personal.findViewById(R.id.headIv)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void logoutClearsTheLoginAndOpensTheLauncher() throws Exception {
		User user = server.login();
		PersonalActivity_t10 personal = open();
		// The logout button and these rows belong to the t12 form of the screen.
		personal.setContentView(R.layout.activity_personal_t12);
		// initView_t12 must follow setContentView so that it binds the views of the t12 layout.
		personal.initView_t12();
		Object[][] rows = { { "实名认证", RealNameIdentificationActivity.class }, { "修改密码", PasswordSettingActivity.class },
				{ "交易查询", LicaitongActivity.class }, { "绑定收款卡", BindDebitCardActivity.class } };
		// Only lv_t12 is searched; intent keeps the last row's start, the one for 绑定收款卡.
		Intent intent = null;
		for (Object[] row : rows) {
			assertTrue((String) row[0], tapRow(personal, (String) row[0], R.id.lv_t12));
			intent = started(personal, (Class<?>) row[1]);
		}
		// 绑定收款卡 lists the user's receiving cards.
		JSONObject card = new JSONObject();
		card.put("bindType", "01");
		card.put("bankId", "102");
		card.put("accountNo", "6222020200112349999");
		card.put("realName", "张三");
		user.list("bankCards").add(card);
		// The card is added before this screen is built, so its request returns it.
		BindDebitCardActivity cards = Robolectric.buildActivity(BindDebitCardActivity.class, intent).setup().get();
		PayServer.finishRequest(cards);
		ListView list = (ListView) cards.findViewById(R.id.lv_debit_card);
		assertEquals(1, list.getAdapter().getCount());
		// The row shows the name, then the account with its first six and last four digits kept:
		// 19 digits become 622202, nine stars and 9999.
		assertEquals("张三\n622202*********9999", text(list.getAdapter().getView(0, null, list), R.id.nameTv));

		// Logout resets the token to "0000" and empties BINDPHONENUM, where the "x" default proves
		// the value was written. It also sets isLogin false, opens the launcher screen and closes
		// this one.
		personal.findViewById(R.id.btn_quit).performClick();
		SharedPreferences settings = PayServer.settings();
		assertEquals("0000", settings.getString("token", ""));
		assertEquals("", settings.getString("BINDPHONENUM", "x"));
		assertFalse(settings.getBoolean("isLogin", true));
		started(personal, MainMenuIPosActivity.class);
		assertTrue(personal.isFinishing());
	}
}
