/*
 * Plain holder for the terminal's reply to a hardware-information request. Callers fill it through
 * the setters and read it back through the getters, and nothing is checked or converted on the
 * way. productId, product and hardStatus have setters only, so in this class they are written and
 * never read back.
 */
package com.dralero.bluetooth.common.model;

/**
 * 终端版本信息（获取硬件信息的应答）
 */
public class Version {

    private String sn;  //序列号
    private String hardVer;  //硬件版本号
    private String softVer;  //软件版本号
    private String ksn;
    private String productId;  //收单商
    private String product;  //LCM
    private String hardStatus;  //硬件状态
    private String terminalid;  //终端ID
    /**
     * batteryLevel and batteryPercentage are stored independently; nothing here derives one from
     * the other or keeps them consistent.
     */
    private int batteryLevel;  //电量
    private int batteryPercentage;  //电量百分比
    private int screenLight;  //屏幕亮度

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getHardVer() {
        return hardVer;
    }

    public void setHardVer(String hardVer) {
        this.hardVer = hardVer;
    }

    public String getSoftVer() {
        return softVer;
    }

    public void setSoftVer(String softVer) {
        this.softVer = softVer;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setHardStatus(String hardStatus) {
        this.hardStatus = hardStatus;
    }

    public String getTerminalid() {
        return terminalid;
    }

    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(int batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public int getScreenLight() {
        return screenLight;
    }

    public void setScreenLight(int screenLight) {
        this.screenLight = screenLight;
    }
}
