/*
 * Covers how a user reaches and completes login. The launcher intent resolves to
 * MainMenuIPosActivity, and its first menu row opens LoginActivity. A wrong password shows the
 * server's message and leaves isLogin false. The right password stores the session fields in
 * settings and finishes with RESULT_OK plus an isLogin extra. A reLogin extra prefills the phone
 * field from the stored BINDPHONENUM.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.yjqb.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public PayServer server = new PayServer();

    @Test
    public void appStartsAtTheLauncherWhoseLoginEntryOpensLogin() {
        // The test application instance must be the app's own Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof JfpalApplication);
        // Limiting the MAIN/LAUNCHER intent to the app's package makes resolution depend only on
        // the app's manifest.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertEquals(MainMenuIPosActivity.class.getName(), launcher.activityInfo.name);

        MainMenuIPosActivity menu = Robolectric.buildActivity(MainMenuIPosActivity.class).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.lv_menu);
        assertEquals("登录", list.getAdapter().getItem(0));
        // A null view is enough because the menu reacts to position 0 alone.
        list.performItemClick(null, 0, 0);
        // getNextStartedActivity pops the intent the tap started, whose component must be the
        // login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        // The toast is only shown once the login request has come back, so it must finish before
        // the toast is read.
        PayServer.finishRequest(login);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text);
        assertEquals("错误：手机号或密码错误", toast.getText().toString());
        // A failed login writes no isLogin flag.
        assertFalse(PayServer.settings().getBoolean("isLogin", false));

        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        PayServer.finishRequest(login);
        SharedPreferences settings = PayServer.settings();
        assertTrue(settings.getBoolean("isLogin", false));
        assertEquals("13800000000", settings.getString("BINDPHONENUM", ""));
        assertEquals("张三", settings.getString("realName", ""));
        assertEquals("3", settings.getString("authFlag", ""));
        // The token differs on each login, so only its 32-character length is checked.
        assertEquals(32, settings.getString("token", "").length());
        // The stored intro text must mention atmTransfer.
        assertTrue(settings.getString("intro", "").contains("atmTransfer"));
        assertTrue(login.isFinishing());
        // The caller learns of the login both through RESULT_OK and through the isLogin extra on
        // the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("isLogin", false));
    }

    @Test
    public void reLoginFillsInTheBoundPhone() {
        // The phone is stored before the screen is built so that its setup can read it when
        // reLogin is set.
        PayServer.settings().edit().putString("BINDPHONENUM", "13800000000").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("reLogin", true)).setup().get();
        assertEquals("13800000000", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
    }
}
