/*
 * One violation from the query reply, plus a client-side tick. All server fields are strings with
 * getters only, and the money fields (fine, points fee, service fee) stay text, so summing them
 * needs parsing. Only checked can be changed; it starts false and is serialized with the record,
 * so a record passed on as an extra keeps its tick.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 违章记录 (服务器返回的recordList的一项；JSON键即字段名)
 */
public class TrafficFineRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String status; // "0"未缴费
    private String count; // 罚款金额(元)
    private String degree; // 扣分
    private String degreePoundage; // 扣分手续费
    private String poundage; // 服务费
    /**
     * A string flag that is null until filled, so test it as "1".equals(canProcess).
     */
    private String canProcess; // "1"可办理，"0"不可办理
    private String canprocessMsg; // 不可办理的原因
    private String location; // 违章地点
    private String locationName; // 违章城市
    private String reason; // 违章原因
    private String time; // 违章时间
    private String secondaryUniqueCode; // 违章编码
    private boolean checked; // 是否勾选(客户端)

    public String getStatus() {
        return status;
    }

    public String getCount() {
        return count;
    }

    public String getDegree() {
        return degree;
    }

    public String getDegreePoundage() {
        return degreePoundage;
    }

    public String getPoundage() {
        return poundage;
    }

    public String getCanProcess() {
        return canProcess;
    }

    public String getCanprocessMsg() {
        return canprocessMsg;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getReason() {
        return reason;
    }

    public String getTime() {
        return time;
    }

    public String getSecondaryUniqueCode() {
        return secondaryUniqueCode;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
