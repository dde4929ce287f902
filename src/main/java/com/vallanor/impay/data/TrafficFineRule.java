/*
 * One city's rule for querying fines. The server fields default to "" or "0", so a rule that was
 * never given a length needs no frame or engine number; carEngineLen "0" means no engine number.
 * province and carNumberPrefixShortName have no default and stay null until the client sets them
 * after reading the list.
 */
package com.vallanor.impay.data;

/**
 * 城市违章查询规则 (服务器返回的ruleList的一项)
 */
public class TrafficFineRule {

    private String carNumberPrefix = ""; // 车牌前缀，如"粤B"
    private String cityName = ""; // 省份+城市，如"广东深圳"
    private String name = ""; // 城市，如"深圳"
    /**
     * With "6" only the last six characters are asked for; with "99" the full number.
     */
    private String carCodeLen = "0"; // 车架号长度："0"不需要，"99"全部，N为后N位
    private String carEngineLen = "0"; // 发动机号长度，同上
    private String cityID = ""; // 城市代码
    private String province; // 所属省份(客户端计算)
    private String carNumberPrefixShortName; // 车牌归属地(客户端计算)

    public String getCarNumberPrefix() {
        return carNumberPrefix;
    }

    public String getCityName() {
        return cityName;
    }

    public String getName() {
        return name;
    }

    public String getCarCodeLen() {
        return carCodeLen;
    }

    public String getCarEngineLen() {
        return carEngineLen;
    }

    public String getCityID() {
        return cityID;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCarNumberPrefixShortName() {
        return carNumberPrefixShortName;
    }

    public void setCarNumberPrefixShortName(String carNumberPrefixShortName) {
        this.carNumberPrefixShortName = carNumberPrefixShortName;
    }
}
