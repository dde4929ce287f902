// Stand-in for the loan SDK's entry (vendor code, not served). The loan pages themselves are the vendor's service and
// are not rebuilt: start() checks what the app handed in and answers through its Actions, error when the SDK was not
// set up or the login lacks the user's mobile, name or identity number, success with the user's name otherwise.
package com.quanora.iloanlib.api;

import android.app.Activity;
import android.text.TextUtils;

import com.quanora.framework.pahybrid.manager.update.callback.Action;
import com.quanora.iloanlib.platform.utils.IloanLibFactory;

public class SDKExternalAPI {
    private static SDKExternalAPI instance;
    private Activity activity;
    private KeplerPolicy keplerPolicy;
    private LoginPolicy loginPolicy;
    private Action success;
    private Action error;

    public static synchronized SDKExternalAPI getInstance() {
        if (instance == null) {
            instance = new SDKExternalAPI();
        }
        return instance;
    }

    public SDKExternalAPI fromActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SDKExternalAPI prepare(KeplerPolicy keplerPolicy) {
        this.keplerPolicy = keplerPolicy;
        return this;
    }

    public SDKExternalAPI login(LoginPolicy loginPolicy) {
        this.loginPolicy = loginPolicy;
        return this;
    }

    public SDKExternalAPI success(Action success) {
        this.success = success;
        return this;
    }

    public SDKExternalAPI error(Action error) {
        this.error = error;
        return this;
    }

    public void start() {
        if (!IloanLibFactory.isInited() || activity == null || keplerPolicy == null) {
            error.doAction(-1, "ILoanLib not initialized", null);
            return;
        }
        LoginInfo info = loginPolicy == null ? null : loginPolicy.loginInfo;
        if (info == null || TextUtils.isEmpty(info.loginMobile) || TextUtils.isEmpty(info.loginCustName)
                || TextUtils.isEmpty(info.loginId)) {
            error.doAction(-2, "登录信息不完整", null);
            return;
        }
        String proName = keplerPolicy.pageInfo == null ? "" : keplerPolicy.pageInfo.proName;
        success.doAction(0, proName + " " + info.loginCustName + " " + info.loginMobile, info);
    }

    public void destroy() {
        activity = null;
        keplerPolicy = null;
        loginPolicy = null;
        success = null;
        error = null;
    }
}
