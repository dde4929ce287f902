/*
 * One car of the user's list for fine payment; the car list adapter shows its plate number and
 * hands the whole object back for deletion. Fields start as "", so getCarNumber gives setText a
 * string even if the plate was never set.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 车辆信息 (我的车辆列表的一项；JSON键即字段名)
 */
public class TrafficFineCarInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String carId = ""; // 车辆编号
    private String carNumber = ""; // 车牌号
    private String carCode = ""; // 车架号
    private String carDriverNumber = ""; // 发动机号
    private String carNumberPrefix = ""; // 车牌前缀
    private String cityId = ""; // 城市代码
    private String cityName = ""; // 城市名称
    private String mobileNo = ""; // 手机号

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarCode() {
        return carCode;
    }

    public void setCarCode(String carCode) {
        this.carCode = carCode;
    }

    public String getCarDriverNumber() {
        return carDriverNumber;
    }

    public void setCarDriverNumber(String carDriverNumber) {
        this.carDriverNumber = carDriverNumber;
    }

    /**
     * The prefix, city id, city name and mobile number have setters only; nothing here reads them
     * back, so they are only carried along, for example when the object is serialized as an extra.
     */
    public void setCarNumberPrefix(String carNumberPrefix) {
        this.carNumberPrefix = carNumberPrefix;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }
}
