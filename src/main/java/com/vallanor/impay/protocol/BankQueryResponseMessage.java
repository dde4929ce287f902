package com.vallanor.impay.protocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallanor.impay.data.BankInfo;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;

/**
 * Reads a list of banks from a reply's JSON data: {"bankList":[{BankInfo's fields by name}, ...]}.
 * The head offices, the branches and the user's bound cards come in this one form.
 */
public class BankQueryResponseMessage {

    private ArrayList<BankInfo> bankInfoList = null;

    /**
     * Leaves getBankInfoList null when the reply holds no bankList.
     */
    public void parseResponse(String json) throws ParseException {
        JSONObject root = (JSONObject) new JSONParser().parse(json);
        JSONArray banks = (JSONArray) root.get("bankList");
        bankInfoList = banks == null ? null : new Gson().<ArrayList<BankInfo>>fromJson(banks.toJSONString(),
                new TypeToken<ArrayList<BankInfo>>() {
                }.getType());
    }

    public ArrayList<BankInfo> getBankInfoList() {
        return bankInfoList;
    }
}
