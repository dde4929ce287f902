// Stand-in for the loan SDK's start settings (vendor code, not served): environments, page look, e-auth mode.
package com.quanora.iloanlib.api;

public class KeplerPolicy {
    String ssEnv;
    String pafEnv;
    PageUIInfo pageInfo;
    int eauthMode;

    public static class Builder {
        private final KeplerPolicy policy = new KeplerPolicy();

        public Builder setEnv(String ssEnv, String pafEnv) {
            policy.ssEnv = ssEnv;
            policy.pafEnv = pafEnv;
            return this;
        }

        public Builder setPageInfo(PageUIInfo pageInfo) {
            policy.pageInfo = pageInfo;
            return this;
        }

        public Builder setEauthMode(int eauthMode) {
            policy.eauthMode = eauthMode;
            return this;
        }

        public KeplerPolicy build() {
            return policy;
        }
    }
}
