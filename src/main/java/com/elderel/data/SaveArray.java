/*
 * Wraps one JSONArray, reachable through its public field and its accessors.
 */
package com.elderel.data;

import org.json.JSONArray;

/**
 * 二次分页广场数据保存
 * */
public class SaveArray {
    public JSONArray getJa() {
        return ja;
    }

    public void setJa(JSONArray ja) {
        this.ja = ja;
    }

    public JSONArray ja;
}
