// Stand-in for the loan SDK's login details (vendor code, not served): what the app sets about the user.
package com.quanora.iloanlib.api;

public class LoginInfo {
    private static LoginInfo instance;
    String loginChannelId;
    String loginLat;
    String loginLng;
    String loginCity;
    String loginAddress;
    String loginMobile;
    String loginCustName;
    String loginId;

    public static synchronized LoginInfo getInstance() {
        if (instance == null) {
            instance = new LoginInfo();
        }
        return instance;
    }

    public void setLoginChannelId(String loginChannelId) {
        this.loginChannelId = loginChannelId;
    }

    public void setLoginLat(String loginLat) {
        this.loginLat = loginLat;
    }

    public void setLoginLng(String loginLng) {
        this.loginLng = loginLng;
    }

    public void setLoginCity(String loginCity) {
        this.loginCity = loginCity;
    }

    public void setLoginAddress(String loginAddress) {
        this.loginAddress = loginAddress;
    }

    public void setLoginMobile(String loginMobile) {
        this.loginMobile = loginMobile;
    }

    public void setLoginCustName(String loginCustName) {
        this.loginCustName = loginCustName;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
