/*
 * Holds the address of each uploaded photo under the same names as the photo flags in
 * TrafficFineExtraData; each field stays null until filled. There are no setters, and unlike the
 * other fine beans it is not Serializable.
 */
package com.vallanor.impay.data;

/**
 * 上传照片后返回的照片地址 (TrafficPictureUpload的回复)
 */
public class TrafficFineExtraImage {

    private String tiaoXingMaLen; // 条形码照片
    private String drivingLicense; // 行驶证正本照片
    private String drivingSecondLicense; // 行驶证副本照片
    private String majorViolation; // 驾驶证正本照片
    private String majorSecondViolation; // 驾驶证副本照片

    public String getTiaoXingMaLen() {
        return tiaoXingMaLen;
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
}
