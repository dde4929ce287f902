/*
 * Mutable string holder for one card read: a name, track-style fields with their random values, a
 * card serial, and PIN-related data (secure PAN, expiry, PIN block and its random). Every field
 * goes through plain accessors with no checks, so null or empty strings pass through unchanged.
 */
package com.dralero.bluetooth.common.model;

public class CardInfo {

    private String name;
    /**
     * The existing labels call both trade and tradeTwo track 2; they are separate fields, set
     * independently and only tied together by clear().
     */
    private String trade;  //2磁道
    private String pan;  //1磁道
    /**
     * Each random value sits beside the field it is labelled for, but nothing links the two, so
     * callers set and read them as pairs themselves.
     */
    private String tradeRandom;  //2磁道随机数
    private String panRandom;   //1磁道随机数
    private String cardSerial;
    private String tradeTwo;  //2磁道
    private String tradeThree; //3磁道

    //pin相关
    private String securePan;
    /**
     * Kept as text; the setter checks no format.
     */
    private String expireDate;
    private String pinBlock;
    private String pinBlockRandom;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinBlockRandom() {
        return pinBlockRandom;
    }

    public void setPinBlockRandom(String pinBlockRandom) {
        this.pinBlockRandom = pinBlockRandom;
    }

    public String getTradeTwo() {
        return tradeTwo;
    }

    public void setTradeTwo(String tradeTwo) {
        this.tradeTwo = tradeTwo;
    }

    public String getTradeThree() {
        return tradeThree;
    }

    public void setTradeThree(String tradeThree) {
        this.tradeThree = tradeThree;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getPanRandom() {
        return panRandom;
    }

    public void setPanRandom(String panRandom) {
        this.panRandom = panRandom;
    }

    public String getTradeRandom() {
        return tradeRandom;
    }

    public void setTradeRandom(String tradeRandom) {
        this.tradeRandom = tradeRandom;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public String getSecurePan() {
        return securePan;
    }

    public void setSecurePan(String securePan) {
        this.securePan = securePan;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    /**
     * Nulls every field except name, so data from the last read is not returned after a reset
     * while the name carries over to the next use of the same object.
     */
    public void clear() {
        trade = null;
        tradeRandom = null;
        pan = null;
        panRandom = null;
        cardSerial = null;
        securePan = null;
        expireDate = null;
        pinBlock = null;
        pinBlockRandom = null;
        tradeTwo=null;
        tradeThree=null;
    }
}
