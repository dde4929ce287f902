/*
 * Holds the outcome of one Bluetooth exchange: a RespondStatus, a message type that is one of REQ,
 * NOTICE or RESPOND, an optional body, and the raw package with its CMD bytes. Constructors
 * without a type default to RESPOND. The package and CMD setters return the instance so they can
 * be chained after construction.
 */
package com.dralero.bluetooth.model;

/**
 * 蓝牙命令返回报文
 */
public class Respond {

    /**
     * 请求， 主动方向第三方发送请求，需要第三方返回应答报文
     */
    public static final int REQ = 0x01;

    /**
     * 通知，主动方将一些内容通知第三方，但不需要第三方返回应答报文
     */
    public static final int NOTICE = 0x02;

    /**
     * 应答，（主动方向第三方发送请求后，第三方返回的响应报文
     */
    public static final int RESPOND = 0x03;

    /**
     * 响应的状态码
     */
    private RespondStatus respondStatus;

    /**
     * 内容
     */
    private byte[] content;

    /**
     * 响应的类型
     */
    private int type;

    /**
     * 完整的一个蓝牙包
     * 包括包头、CMD、数据值、LRC
     */
    private byte[] allPackageData;

    /**
     * 完整的一个蓝牙包CMD
     */
    private byte[] cmd;


    /**
     * The type defaults to RESPOND, and content, package data and cmd stay null until they are
     * set.
     */
    public Respond(RespondStatus respondStatus) {
        this(respondStatus, RESPOND);
    }

    public Respond(RespondStatus respondStatus, int type) {
        this.respondStatus = respondStatus;
        this.type = type;
    }

    /**
     * Uses the same default type as the status-only constructor and keeps the body array as
     * content by reference.
     */
    public Respond(RespondStatus respondStatus, byte[] body) {
        this(respondStatus, RESPOND, body);
    }

    public Respond(RespondStatus respondStatus, int type, byte[] body) {
        this.respondStatus = respondStatus;
        this.type = type;
        this.content = body;
    }

    public RespondStatus getRespondStatus() {
        return respondStatus;
    }

    public void setRespondStatus(RespondStatus respondStatus) {
        this.respondStatus = respondStatus;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getAllPackageData() {
        return allPackageData;
    }

    /**
     * Unlike the plain setters, this method and setCmd return this, so both can be chained onto a
     * constructor call.
     */
    public Respond setAllPackageData(byte[] allPackageData) {
        this.allPackageData = allPackageData;
        return this;
    }

    public byte[] getCmd() {
        return cmd;
    }

    public Respond setCmd(byte[] cmd) {
        this.cmd = cmd;
        return this;
    }
}
