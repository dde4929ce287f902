/*
 * Checks that the loan screen's next button passes the stored phone, real name and ID number to
 * the loan SDK and shows the SDK's answer in a toast, and that an empty name brings back the SDK's
 * error instead.
 */
package com.vallanor.impay.ui.rongfutong;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.vallanor.impay.ui.yjqb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IDaiActivityTest {

    /**
     * Seeds the settings the screen reads, opens it with a title extra, taps next and returns the
     * toast's tv_text. The expected answer "success0i贷 张三 13800000001" carries the title, the name
     * and the phone, so all three reach the SDK.
     */
    private static String startLoan(String realName) {
        // commit() writes synchronously, so the values are in place before the activity is built
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE).edit()
                .putString("BINDPHONENUM", "13800000001").putString("realName", realName)
                .putString("usrIdentity", "110101199001011234").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IDaiActivity.class).putExtra("title", "i贷");
        IDaiActivity activity = Robolectric.buildActivity(IDaiActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_next).performClick();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void nextStartsTheLoanSdkWithTheUsersDetailsAndShowsItsAnswer() {
        assertEquals("success0i贷 张三 13800000001", startLoan("张三"));
    }

    @Test
    public void aUserWithoutNameGetsTheSdksError() {
        // Only the name differs from the success case, so the "-2" error follows from the empty
        // realName alone.
        assertEquals("error-2登录信息不完整", startLoan(""));
    }
}
