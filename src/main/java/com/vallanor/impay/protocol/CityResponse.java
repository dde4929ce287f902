/*
 * Finds the cityList array with json-simple, then hands that array to Gson as JSON text so Gson
 * fills the CityInfo objects by field name; getList returns the list from the last parse.
 */
package com.vallanor.impay.protocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallanor.impay.data.CityInfo;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.util.ArrayList;

/**
 * Reads the city list that ships as res/raw/city_list.json:
 * {"cityList":[{"provinceName","provinceCode","cityName","cityCode"}, ...]}.
 */
public class CityResponse {

    private ArrayList<CityInfo> list = new ArrayList<CityInfo>();

    public void parseResponse(String json) throws ParseException {
        JSONObject root = (JSONObject) new JSONParser().parse(json);
        // A file without cityList makes cities null, so the next line throws NullPointerException,
        // not ParseException.
        JSONArray cities = (JSONArray) root.get("cityList");
        list = new Gson().fromJson(cities.toJSONString(), new TypeToken<ArrayList<CityInfo>>() {
        }.getType());
    }

    public ArrayList<CityInfo> getList() {
        return list;
    }
}
