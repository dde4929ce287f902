/*
 * Robolectric tests of BaseActivity's request flow against a local PayServer rule. ProbeActivity
 * sends one request and keeps the result value, the JSON and any error code. The tests cover a
 * success that clears the params, an expired login that leads to the login screen, an unsupported
 * action and an unreachable server, a cancelled slow request that must not disturb the next one,
 * and the notice button.
 */
package com.vallanor.impay.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.sdk.CommonPayResultCodeSDK;
import com.vallanor.impay.server.PayServer;
import com.vallanor.impay.ui.rongfutong.LoginActivity;
import com.vallanor.impay.ui.rongfutong.NoticeActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /** A screen that sends one request and keeps what comes back. */
    public static class ProbeActivity extends BaseActivity {
        /**
         * Filled by handleResult on success and by onError on failure. A test that sees null
         * learns that that callback never ran.
         */
        String resultValue;
        String errorCode;
        String json;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.plain_screen);
            initNetwork();
        }

        /**
         * Sets the action, adds one param and starts the request, then calls finishRequest before
         * returning so the caller can check the result fields.
         */
        void send(String doAction, String key, String value) throws InterruptedException {
            payInfo.setDoAction(doAction);
            AddHashMap(key, value);
            startAction(getString(R.string.msg_wait_to_query), true);
            PayServer.finishRequest(this);
        }

        @Override
        protected void handleResult(EpaymentXMLData result) {
            resultValue = result.getResultValue();
            json = result.getJSONData();
        }

        @Override
        public void onError(String code, String msg) {
            errorCode = code;
        }
    }

    @Rule
    public PayServer server = new PayServer();

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void successReachesHandleResultAndEachRequestSendsOnlyItsParams() throws Exception {
        // Logging in first gives a valid session. The expired-login test skips this step.
        server.login();
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        activity.send("UserInfoQuery", "mobileNo", "13800000000");
        JSONObject info = new JSONObject(activity.json).getJSONObject("resultBean").getJSONObject("userInfo");
        assertEquals("张三", info.getString("realName"));
        assertNull(activity.errorCode);
        // The params are emptied after a request, so the second send carries only its own key.
        assertTrue(activity.params.isEmpty());
        // Cleared so the next assertion proves that the second request set a new value.
        activity.resultValue = null;
        activity.send("UserInfoQuery", "mobileNo", "13800000000");
        assertEquals("0000", activity.resultValue);
    }

    @Test
    public void expiredLoginAsksToLogInAgain() throws Exception {
        // Without login the server treats the session as expired, so handleResult is never
        // reached.
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        activity.send("UserInfoQuery", "mobileNo", "13800000000");
        assertNull(activity.resultValue);
        assertEquals("0000", PayServer.settings().getString("token", ""));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.hint_auth_is_expire),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Idling after the click lets the activity start LoginActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("reLogin", false));
    }

    @Test
    public void otherCodeGoesToOnErrorAndUnreachableServerToNetworkError() throws Exception {
        server.login();
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        // An action the server does not support comes back as an error code, and its message is
        // shown as a toast.
        activity.send("NoSuchAction", "mobileNo", "13800000000");
        assertEquals("0099", activity.errorCode);
        assertEquals("错误：暂不支持该交易：NoSuchAction", toastText());
        assertNull(activity.resultValue);

        // With the server stopped, the connection fails and the request is reported as a network
        // error.
        server.stop();
        activity.send("UserInfoQuery", "mobileNo", "13800000000");
        assertEquals(CommonPayResultCodeSDK.RESULTCODE_NET_ERROR, activity.errorCode);
        assertEquals("网络连接失败，请检查网络后重试", toastText());
        assertNull(activity.resultValue);
        // Cleared so the next assertion proves that the third request reported its own failure.
        activity.errorCode = null;
        activity.send("QueryCreditInfo", "mobileNo", "13800000000");
        assertEquals(CommonPayResultCodeSDK.RESULTCODE_NET_ERROR, activity.errorCode);
    }

    @Test
    public void cancelledRequestThatEndsLateLeavesTheNextRequestItsOwnReply() throws Exception {
        server.login();
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        Thread first;
        // Port 0 picks a free port. This socket accepts the connection but never answers, so the
        // first request hangs until the connection is closed.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PayServer.settings().edit().putString("server_url", "http://127.0.0.1:" + slow.getLocalPort() + "/").commit();
            activity.payInfo.setDoAction("UserInfoQuery");
            // The dialog is cancelled while the lock is held, so the first request thread only
            // gets going after its request was cancelled.
            synchronized (CryptoUtils.getInstance()) { // the first request waits before it connects
                activity.startAction(activity.getString(R.string.msg_wait_to_query), true);
                ShadowDialog.getLatestDialog().cancel();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Kept because the next startAction replaces actionThread.
            first = activity.actionThread;
            // accept returns once the cancelled first request has connected to the silent socket.
            Socket firstConnection = slow.accept();
            // Points the second request back at the real server.
            PayServer.settings().edit().putString("server_url", server.url()).commit();
            activity.AddHashMap("mobileNo", "13800000000");
            activity.startAction(activity.getString(R.string.msg_wait_to_query), true);
            activity.actionThread.join(10000);
            // Closing the connection makes the first request end late, after the second one has
            // finished.
            firstConnection.close();
        }
        first.join(10000);
        // Idling delivers whatever the late first request posted. The assertions then show it set
        // no error and left the second reply in place.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.errorCode);
        assertEquals("0000", activity.resultValue);
    }

    @Test
    public void noticeButtonShowsTheNoticeOfItsCode() throws Exception {
        server.login();
        ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();
        View btnInfo = activity.findViewById(R.id.btn_info);
        // A known notice code shows the button, and a click opens NoticeActivity with that
        // notice's text.
        activity.initNotice(Constants.INTRO_CODE_ATM_TRANSFER);
        assertEquals(View.VISIBLE, btnInfo.getVisibility());
        btnInfo.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("notice").startsWith("惠农转账"));

        // An unknown code hides the button.
        activity.initNotice("noSuchNotice");
        assertEquals(View.GONE, btnInfo.getVisibility());
    }
}
