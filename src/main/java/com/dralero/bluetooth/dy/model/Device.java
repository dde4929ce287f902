/*
 * Holds a terminal's reported properties as plain strings: battery level and percentage, terminal
 * and merchant numbers, uid, software and hardware versions, and screen brightness. Each field
 * starts null and changes only through its setter, and no value is parsed or checked.
 */
package com.dralero.bluetooth.dy.model;

/**
 * 记录终端信息
 */
public class Device {
    // 电池电量级别
    private String batteryLevel;
    // 剩余电量
    private String batteryPercentage;
    // 终端号
    private String terminalId;
    // 商户号
    private String psamNo;
    // 终端auid
    private String uid;
    // 软件版本号
    private String softVersion;
    // 硬件版本号
    private String hardVersion;
    //屏幕亮度
    private String screenLight;

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(String batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getPsamNo() {
        return psamNo;
    }

    public void setPsamNo(String psamNo) {
        this.psamNo = psamNo;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(String hardVersion) {
        this.hardVersion = hardVersion;
    }

    public String getScreenLight() {
        return screenLight;
    }

    public void setScreenLight(String screenLight) {
        this.screenLight = screenLight;
    }

    /**
     * Builds a new Device through its setters and copies all eight fields by reference; Strings
     * are immutable, so a later setter call on either object does not show in the other. It
     * neither calls super.clone nor needs Cloneable, so it cannot throw
     * CloneNotSupportedException, and it is public with a Device return type.
     */
    @Override
    public Device clone() {
        Device device = new Device();
        device.setPsamNo(this.psamNo);
        device.setScreenLight(this.screenLight);
        device.setBatteryLevel(this.batteryLevel);
        device.setHardVersion(this.hardVersion);
        device.setSoftVersion(this.softVersion);
        device.setUid(this.uid);
        device.setTerminalId(this.terminalId);
        device.setBatteryPercentage(this.batteryPercentage);
        return device;
    }
}
