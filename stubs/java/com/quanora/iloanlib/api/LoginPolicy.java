// Stand-in for the loan SDK's login settings (vendor code, not served): the user's login details.
package com.quanora.iloanlib.api;

public class LoginPolicy {
    LoginInfo loginInfo;

    public static class Builder {
        private final LoginPolicy policy = new LoginPolicy();

        public Builder setLoginInfo(LoginInfo loginInfo) {
            policy.loginInfo = loginInfo;
            return this;
        }

        public LoginPolicy build() {
            return policy;
        }
    }
}
