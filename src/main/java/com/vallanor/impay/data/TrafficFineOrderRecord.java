/*
 * One past fine-payment order, read-only once filled. Date and time come as separate digit
 * strings, so showing a timestamp means joining and reformatting both. The amount stays a yuan
 * string and the status a code string, compared with equals.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 交罚订单记录 (JSON键即字段名)
 */
public class TrafficFineOrderRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId; // 订单编号
    private String orderDate; // yyyyMMdd
    private String orderTime; // HHmmss
    private String carNumber; // 车牌号
    private String orderAmt; // 订单金额(元)
    private String status; // 0待支付 1已支付 2支付失败 3已完成 4已退款

    public String getOrderId() {
        return orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public String getStatus() {
        return status;
    }
}
