/*
 * Tests the real-name form opened with actionType 2. Input is checked in this order: empty name,
 * non-Chinese name, empty ID, malformed ID, then protocol agreement. Valid input saves the name
 * and ID number on the server and in settings, then a dialog leads to UploadprofileActivity. An ID
 * scan fills both fields, and a user whose authFlag is 3 is sent straight to
 * ShowUserInfoActivity2.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.etop.SIDCard.CameraScanIdActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.server.User;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RealNameIdentificationActivityTest {
	@Rule
	public PayServer server = new PayServer();

	/**
	 * authFlag goes to both the server profile and settings before the form is built, since the
	 * authFlag 3 case redirects during setup.
	 */
	private RealNameIdentificationActivity open(String authFlag) {
		User user = server.login();
		user.profile.put("authFlag", authFlag);
		PayServer.settings().edit().putString("authFlag", authFlag).commit();
		Intent intent = new Intent().putExtra("actionType", 2);
		return Robolectric.buildActivity(RealNameIdentificationActivity.class, intent).setup().get();
	}

	/**
	 * Types both fields, taps ok and returns the newest toast through CreditCardBindActivityTest's
	 * helper.
	 */
	private static String submit(RealNameIdentificationActivity form, String name, String id) {
		((EditText) form.findViewById(R.id.et_realName)).setText(name);
		((EditText) form.findViewById(R.id.et_identity)).setText(id);
		form.findViewById(R.id.btn_ok).performClick();
		return CreditCardBindActivityTest.latestToast();
	}

	@Test
	public void refusesBadInputThenStoresTheIdentityAndGoesOn() throws Exception {
		RealNameIdentificationActivity form = open("0");
		String id = "110101199001015678";
		assertEquals("真实姓名不能为空", submit(form, "", id));
		assertEquals(form.getString(R.string.check_chinese_not_match), submit(form, "Li Si", id));
		assertEquals("身份证号不能为空", submit(form, "李四", ""));
		// A ten-digit number fails the ID format check.
		assertEquals("请合法身份证号码", submit(form, "李四", "1101011990"));
		// After btn_agree is tapped, otherwise valid input is refused for want of agreement.
		form.findViewById(R.id.btn_agree).performClick();
		assertEquals(form.getString(R.string.msg_error_agree_protocol_first), submit(form, "李四", id));
		// None of the refused submissions started a screen.
		assertNull(shadowOf(form).getNextStartedActivity());

		// Tapping tv_agree lets the same input through.
		form.findViewById(R.id.tv_agree).performClick();
		submit(form, "李四", id);
		// Once the request finishes, the server has the name and certPid, and settings hold
		// authFlag 1 and the new name.
		PayServer.finishRequest(form);
		User user = server.user("13800000000");
		assertEquals("李四", user.get("realName"));
		assertEquals(id, user.get("certPid"));
		assertEquals("1", PayServer.settings().getString("authFlag", ""));
		assertEquals("李四", PayServer.settings().getString("realName", ""));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UploadprofileActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
	}

	@Test
	public void idScanFillsNameAndNumber() {
		// The camera shows only where the build turns OCR on.
		Constants.isShowOCR = true;
		RealNameIdentificationActivity form = open("0");
		Constants.isShowOCR = false;
		assertEquals(View.VISIBLE, form.findViewById(R.id.ivCamera).getVisibility());
		form.findViewById(R.id.ivCamera).performClick();
		Intent scan = shadowOf(form).getNextStartedActivity();
		assertEquals(CameraScanIdActivity.class.getName(), scan.getComponent().getClassName());
		// Result code 200 carries "name#number", which is split on # into the two fields.
		shadowOf(form).receiveResult(scan, 200, new Intent().putExtra("get_back_camera_id", "王五#110101199001019999"));
		assertEquals("王五", ((EditText) form.findViewById(R.id.et_realName)).getText().toString());
		assertEquals("110101199001019999", ((EditText) form.findViewById(R.id.et_identity)).getText().toString());
		// a scan that read the name alone
		shadowOf(form).receiveResult(scan, 200, new Intent().putExtra("get_back_camera_id", "赵六#"));
		// An empty part after # clears the ID field instead of keeping the previous number.
		assertEquals("赵六", ((EditText) form.findViewById(R.id.et_realName)).getText().toString());
		assertEquals("", ((EditText) form.findViewById(R.id.et_identity)).getText().toString());
	}

	@Test
	public void verifiedUserGoesStraightToHisIdentity() {
		// With authFlag 3 the form starts ShowUserInfoActivity2 and finishes itself during setup,
		// without showing the inputs.
		RealNameIdentificationActivity form = open("3");
		assertEquals(ShowUserInfoActivity2.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
	}
}
