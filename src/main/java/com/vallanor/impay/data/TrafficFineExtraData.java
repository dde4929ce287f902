/*
 * Read-only answer telling which extra items a fine needs, each field under the scheme above. A
 * value of "0" skips the item, "99" asks for all of it, and "6", say, asks for its last six
 * characters. Every field defaults to "0", so an object with nothing filled in asks for nothing.
 * There are no setters; values other than the defaults come only from whatever fills the fields
 * directly, such as deserialization.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 办理违章需补充的资料 (ViolationData返回的data；每项"0"不需要，"99"需要，N为后N位)
 */
public class TrafficFineExtraData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String carOwnerLen = "0"; // 车主姓名
    private String carOwnerPhoneLen = "0"; // 车主电话
    private String jashiZhengHaoLen = "0"; // 驾驶证号
    private String ownerCardLen = "0"; // 车主身份证号
    private String carCodeLen = "0"; // 车架号
    private String carDriveLen = "0"; // 发动机号
    private String filePhoneLen = "0"; // 档案电话
    private String danganBianHaoLen = "0"; // 档案编号
    private String cheliangZhengShuLen = "0"; // 车辆证书
    /**
     * The five photo items share their names with TrafficFineExtraImage, whose fields hold the
     * uploaded address for the same item, so a flag and its address pair up by name.
     */
    private String tiaoXingMaLen = "0"; // 条形码照片
    private String xingShiZhengHaoLen = "0"; // 行驶证号
    private String drivingLicense = "0"; // 行驶证正本照片
    private String drivingSecondLicense = "0"; // 行驶证副本照片
    private String majorViolation = "0"; // 驾驶证正本照片
    private String majorSecondViolation = "0"; // 驾驶证副本照片
    /**
     * The verification code follows the same scheme, so it also defaults to not needed.
     */
    private String verifyCodeLen = "0"; // 验证码

    public String getCarOwnerLen() {
        return carOwnerLen;
    }

    public String getCarOwnerPhoneLen() {
        return carOwnerPhoneLen;
    }

    public String getJashiZhengHaoLen() {
        return jashiZhengHaoLen;
    }

    public String getOwnerCardLen() {
        return ownerCardLen;
    }

    public String getCarCodeLen() {
        return carCodeLen;
    }

    public String getCarDriveLen() {
        return carDriveLen;
    }

    public String getFilePhoneLen() {
        return filePhoneLen;
    }

    public String getDanganBianHaoLen() {
        return danganBianHaoLen;
    }

    public String getCheliangZhengShuLen() {
        return cheliangZhengShuLen;
    }

    public String getTiaoXingMaLen() {
        return tiaoXingMaLen;
    }

    public String getXingShiZhengHaoLen() {
        return xingShiZhengHaoLen;
    }

    public String getDrivingLicense() {
        return drivingLicense;
    }

    public String getDrivingSecondLicense() {
        return drivingSecondLicense;
    }

    public String getMajorViolation() {
        return majorViolation;
    }

    public String getMajorSecondViolation() {
        return majorSecondViolation;
    }

    public String getVerifyCodeLen() {
        return verifyCodeLen;
    }
}
