/*
 * Holds one pushdata string; EQFragment stores each reply group's pushDate here.
 */
package com.elderel.data;

/**
 * 发现列表数据解析
 * */
public class FListData {


    private String pushdata;
    public String getPushdata() {
        return pushdata;
    }
    public void setPushdata(String pushdata) {
        this.pushdata = pushdata;
    }

}
