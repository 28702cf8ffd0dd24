/*
 * Holds one boolean flag behind a getter and setter.
 */
package com.elderel.data;

/**
 * 添加宝宝初始数据
 * */
public class BabyData {


    boolean data;

    public boolean getData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }

}
