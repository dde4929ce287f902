/*
 * Plain data holder with no logic: every field is a String that stays null until its setter runs,
 * and each getter returns what was stored. It declares no serialVersionUID, so Java serialization
 * derives one from the class shape. Adding or removing members changes that id and makes older
 * serialized copies unreadable. Nothing here ties fields together, so code reading an entry must
 * expect any of them to be null.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * A bank card, a head-office bank or a branch, as the card lists and bank pickers hand it on
 * under the extras "bank", "result" and "bankInfo". The JSON keys of a list entry are the field names.
 */
public class BankInfo implements Serializable {

    private String bankId;
    private String bankName;
    private String accountNo;
    private String bankBranchId;
    /**
     * Province and city are held twice, as names and as ids, and each is set on its own; nothing
     * here keeps a name and its id in step.
     */
    private String bankCity;
    private String bankProvince;
    private String bankDistributionName;
    private String realName;
    private String cardIdx;
    private String bankProvinceId;
    private String bankCityId;
    /**
     * isDefault and isUse are flags kept as strings, so compare them with equals.
     */
    private String isDefault;
    private String isUse;

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getBankBranchId() {
        return bankBranchId;
    }

    public void setBankBranchId(String bankBranchId) {
        this.bankBranchId = bankBranchId;
    }

    public String getBankCity() {
        return bankCity;
    }

    public void setBankCity(String bankCity) {
        this.bankCity = bankCity;
    }

    public String getBankProvince() {
        return bankProvince;
    }

    public void setBankProvince(String bankProvince) {
        this.bankProvince = bankProvince;
    }

    public String getBankDistributionName() {
        return bankDistributionName;
    }

    public void setBankDistributionName(String bankDistributionName) {
        this.bankDistributionName = bankDistributionName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getCardIdx() {
        return cardIdx;
    }

    public void setCardIdx(String cardIdx) {
        this.cardIdx = cardIdx;
    }

    public String getBankProvinceId() {
        return bankProvinceId;
    }

    public void setBankProvinceId(String bankProvinceId) {
        this.bankProvinceId = bankProvinceId;
    }

    public String getBankCityId() {
        return bankCityId;
    }

    public void setBankCityId(String bankCityId) {
        this.bankCityId = bankCityId;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }
}
