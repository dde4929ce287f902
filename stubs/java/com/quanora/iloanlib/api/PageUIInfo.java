// Stand-in for the loan SDK's page look (vendor code, not served): the product name and colours the app sets.
package com.quanora.iloanlib.api;

public class PageUIInfo {
    private static PageUIInfo instance;
    String proName;
    private String titleBarColor;
    private String buttonColor;

    public static synchronized PageUIInfo getInstance() {
        if (instance == null) {
            instance = new PageUIInfo();
        }
        return instance;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public void setTitleBarColor(String titleBarColor) {
        this.titleBarColor = titleBarColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }
}
