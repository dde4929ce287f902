/*
 * One row of the city list, pairing a province name and code with a city name and code; all four
 * are strings and stay null until set. Unlike the other beans here it is not Serializable, so it
 * cannot be put into an intent as a Serializable extra.
 */
package com.vallanor.impay.data;

/**
 * One city of the shipped city list, with its province.
 */
public class CityInfo {

    private String provinceName;
    private String provinceCode;
    private String cityName;
    private String cityCode;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
