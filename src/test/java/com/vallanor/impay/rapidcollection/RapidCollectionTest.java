/*
 * Drives the credit card authorisation screens under Robolectric against the PayServer rule. It
 * covers the auth form's checks and its upload with two camera photos, filling the card number
 * from the simulated swiper or from the OCR scan screens, and the list of submitted cards with its
 * status labels and deletion. Helpers click a view and then run the main looper, read the latest
 * toast or dialog, and pass a finished screen's result back to the auth screen with receiveResult.
 * The server's stored cards are read through cards(), so each test can compare a screen with the
 * stored record.
 */
package com.vallanor.impay.rapidcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.blueswiper.Readers;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.sim.SimulatedC821E;
import com.vallanor.impay.ui.yjqb.R;
import com.etop.BankCard.CameraScanCardActivity;
import com.etop.SIDCard.CameraScanIdActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RapidCollectionTest {
	@Rule
	public PayServer server = new PayServer();

	/**
	 * The second test sets this static flag to true, so it is put back after every test or later
	 * tests would open in OCR mode.
	 */
	@After
	public void swiperMode() {
		Constants.isShowOCR = false;
	}

	private static void click(View view) {
		// Running the looper after the click lets whatever the click posted to the main thread
		// run, so toasts and dialogs exist before the next assertion.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The app's toasts carry a custom view, so the text is taken from its tv_text view rather
		// than from the toast itself.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
	}

	private static AlertDialog dialog(String message) {
		// The message is asserted before the dialog is returned, so each button press below lands
		// on the dialog the test expects.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	private List<JSONObject> cards() {
		// Both the auth upload and the cards seeded by the list test land in this user's
		// payCreditCards list on the server.
		return server.user("13800000000").list("payCreditCards");
	}

	/** The camera writes a picture to the screen's EXTRA_OUTPUT and returns without data. */
	private static void takePhoto(CreditCardAuthActivity auth, int id, String picture) throws Exception {
		click(auth.findViewById(id));
		// The click fires an image-capture intent; the test acts as the camera by serving a
		// drawable file at the intent's EXTRA_OUTPUT URI and returning RESULT_OK with no data, so
		// the screen must read the picture from that URI.
		Intent camera = shadowOf(auth).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(auth.getContentResolver()).registerInputStream(output,
				new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/res/drawable", picture))));
		shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Opens the screen that the auth screen started. */
	private static <T extends Activity> T started(CreditCardAuthActivity auth, Class<T> type) {
		// Takes the next started intent, checks its target class, then builds that screen from the
		// same intent so it sees the extras the auth screen put in.
		Intent started = shadowOf(auth).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Hands the closed screen's result back to the auth screen. */
	private static void back(CreditCardAuthActivity auth, Activity screen) {
		// Only a screen that has called finish may pass its result back; the code and data come
		// from its shadow and are delivered with a new intent naming the screen's class.
		assertTrue(screen.isFinishing());
		shadowOf(auth).receiveResult(new Intent(auth, screen.getClass()), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The views of a stand-in screen that builds its form in code. */
	private static ViewGroup form(Activity screen) {
		// Fields are found by child index under the content frame; in the tests below index 0 is a
		// text field and index 1 or 2 a button.
		return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void authRefusesABadIdOrPhoneAndSendsTheCardWithItsTwoPhotos() throws Exception {
		server.login();
		CreditCardAuthActivity auth = Robolectric.buildActivity(CreditCardAuthActivity.class).setup().get();
		type(auth, R.id.cardNumEt, "6225880012345678");
		type(auth, R.id.nameTv, "张三");
		type(auth, R.id.idCardNumEt, "11010119900101123");
		type(auth, R.id.phoneEt, "13800000000");
		// The ID number has 17 characters, one short, so the first submit stops at the ID check;
		// the next one fixes it with a trailing X but cuts the phone to 10 digits.
		click(auth.findViewById(R.id.submitBtn));
		assertEquals("身份证号格式不对!", toast());
		type(auth, R.id.idCardNumEt, "11010119900101123X");
		type(auth, R.id.phoneEt, "1380000000");
		click(auth.findViewById(R.id.submitBtn));
		assertEquals("手机号格式不对！", toast());
		// The two refused submits leave isRunning false.
		assertFalse(auth.isRunning);

		// With a valid phone the form still needs both photos, so each is taken before the third
		// submit.
		type(auth, R.id.phoneEt, "13900000000");
		takePhoto(auth, R.id.creditCardImg, "logo_super_collection_wx.png");
		takePhoto(auth, R.id.handCreditCardImg, "logo_super_collection_alipay.png");
		click(auth.findViewById(R.id.submitBtn));
		// The success dialog is looked for only after PayServer.finishRequest on the screen, and
		// its positive button closes the auth screen.
		PayServer.finishRequest(auth);
		click(dialog("信息提交成功,请等待审核!").getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(auth.isFinishing());

		// The stored card holds the values of the third submit: the corrected ID with its X and
		// the 139 phone, not the refused ones.
		JSONObject card = cards().get(0);
		assertEquals("6225880012345678", card.get("cardNo"));
		assertEquals("308", card.get("bankId"));
		assertEquals("0", card.get("status"));
		assertEquals("张三", card.get("cardName"));
		assertEquals("11010119900101123X", card.get("idNumber"));
		assertEquals("13900000000", card.get("resMobileNo"));
		assertEquals(32, ((String) card.get("imgSign1")).length()); // the server checked each photo against its sign
		assertEquals(32, ((String) card.get("imgSign2")).length());
	}

	@Test
	public void cardNumberIsReadByTheSwiperOrByTheOcrStandIns() throws Exception {
		server.login();
		// The reader is started directly rather than through the Readers rule, so the finally
		// block has to shut it down even when an assertion fails.
		SimulatedC821E reader = Readers.start();
		try {
			CreditCardAuthActivity auth = Robolectric.buildActivity(CreditCardAuthActivity.class).setup().get();
			// In swiper mode the camera icon for the card number is hidden; the OCR part below
			// checks the reverse.
			assertEquals(View.GONE, auth.findViewById(R.id.ivCameraCardNo).getVisibility());
			click(auth.findViewById(R.id.ivSwipeCardNo));
			// peek leaves the intent queued, so started() below can still take it.
			assertEquals("BankCardNum", ((PayInfo) shadowOf(auth).peekNextStartedActivity().getSerializableExtra("payInfo")).getDoAction());
			BlueSwiperActivity swiper = started(auth, BlueSwiperActivity.class);
			ListView devices = swiper.findViewById(R.id.lv_devices);
			for (int i = 0; i < 3 && devices.getAdapter().getCount() == 0; i++) { // a scan that ran out under load is started again
				if (i > 0) {
					click(swiper.findViewById(R.id.btn_search));
				}
				Readers.pumpUntil(() -> devices.getAdapter().getCount() > 0);
			}
			shadowOf(devices).performItemClick(0);
			// The reader screen finishes by itself once the card is read, and its result fills the
			// card number with the simulated card's pan.
			Readers.pumpUntil(swiper::isFinishing);
			back(auth, swiper);
			assertEquals(reader.pan, text(auth, R.id.cardNumEt));
		} finally {
			reader.shutdown();
		}

		// Setting the static flag switches screens built afterwards to OCR mode; the @After method
		// sets it back.
		Constants.isShowOCR = true;
		CreditCardAuthActivity auth = Robolectric.buildActivity(CreditCardAuthActivity.class).setup().get();
		assertEquals(View.GONE, auth.findViewById(R.id.ivSwipeCardNo).getVisibility());
		click(auth.findViewById(R.id.ivCameraCardNo));
		CameraScanCardActivity scan = started(auth, CameraScanCardActivity.class);
		((EditText) form(scan).getChildAt(0)).setText("6259650087654321");
		click(form(scan).getChildAt(1));
		back(auth, scan);
		assertEquals("6259650087654321", text(auth, R.id.cardNumEt));

		click(auth.findViewById(R.id.ivCameraIdNo));
		CameraScanIdActivity id = started(auth, CameraScanIdActivity.class);
		((EditText) form(id).getChildAt(0)).setText("张三");
		// Child 1 of this form is never filled, so the returned name fills nameTv while the ID
		// number field comes back empty.
		click(form(id).getChildAt(2)); // the ID number left blank
		back(auth, id);
		assertEquals("张三", text(auth, R.id.nameTv));
		assertEquals("", text(auth, R.id.idCardNumEt));
	}

	@Test
	public void cardListShowsEachStatusAndDeletesACardAfterConfirmation() throws Exception {
		server.login();
		// One card per status code from 0 to 3, in that order, so row i of the list shows the
		// label for status i.
		String[][] seeded = {{"6225880012345678", "0"}, {"6259650087654321", "1"}, {"6253300011112222", "2"}, {"4392250033334444", "3"}};
		for (String[] s : seeded) {
			JSONObject card = new JSONObject();
			card.put("bankId", "000");
			card.put("cardNo", s[0]);
			card.put("status", s[1]);
			cards().add(card);
		}
		QueryAuthCreditCardActivity query = Robolectric.buildActivity(QueryAuthCreditCardActivity.class).setup().get();
		// The rows are read only after PayServer.finishRequest on the screen.
		PayServer.finishRequest(query);
		ListView list = query.findViewById(R.id.listView);
		// Statuses 0 and 1 share a label, while 2 and 3 each have their own.
		String[] status = {"审核中", "审核中", "审核通过", "审核驳回"};
		for (int i = 0; i < status.length; i++) {
			assertEquals(status[i], text(list.getChildAt(i), R.id.statusTv));
		}
		// The masked number keeps the first six and last four digits: 6253300011112222 shows as
		// 625330******2222.
		assertEquals("625330******2222", text(list.getChildAt(2), R.id.cardNumTv));

		click(list.getChildAt(2).findViewById(R.id.deleteTv));
		// Cancelling the confirmation leaves isRunning false; only the second, confirmed delete
		// goes on to the server.
		click(dialog("确认删除?").getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(query.isRunning);
		click(list.getChildAt(2).findViewById(R.id.deleteTv));
		click(dialog("确认删除?").getButton(DialogInterface.BUTTON_POSITIVE));
		PayServer.finishRequest(query);
		// A second finishRequest follows the success dialog; afterwards the server holds 3 cards,
		// the list shows 3 rows, and the status-3 card has moved up to row 2.
		click(dialog("删除成功!").getButton(DialogInterface.BUTTON_POSITIVE));
		PayServer.finishRequest(query);
		assertEquals(3, cards().size());
		assertEquals(3, list.getChildCount());
		assertEquals("审核驳回", text(list.getChildAt(2), R.id.statusTv));

		// The add button leads to the auth screen checked in the first test.
		click(query.findViewById(R.id.addCreditCardBtn));
		assertEquals(CreditCardAuthActivity.class.getName(), shadowOf(query).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * This overload reads a view inside a list row, whereas the one above reads from an activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
