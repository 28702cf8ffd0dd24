/*
 * Groups a type string, a fromId string and six lists of other data types, each behind a getter
 * and setter pair with no checks. No field has an initial value, so the strings and lists stay
 * null until their setters run. Each setter stores the list reference it is given, so a caller
 * that later changes that list also changes what the matching getter returns.
 */
package com.elderel.data;

import java.util.List;

/**
 * 收藏全部数据解析
 * */
public class CollectionData {


    private String type;
    private String fromId;


    /**
     * Package-private, so classes in com.elderel.data can read and write these lists without the
     * accessors.
     */
    List<CollectionContentData> entities2;
    List<CollectionComment> clist;
    List<CollectionExpertData> entities3;


    //评论列表
    List<DataBean> datalist;
    //热门Body
    List<HotCommentsBean> hotlist;
    //热门User
    List<HotCommentsUser> huserlist;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public List<CollectionContentData> getEntities2() {
        return entities2;
    }

    public void setEntities2(List<CollectionContentData> entities2) {
        this.entities2 = entities2;
    }

    public List<CollectionComment> getClist() {
        return clist;
    }

    public void setClist(List<CollectionComment> clist) {
        this.clist = clist;
    }

    public List<CollectionExpertData> getEntities3() {
        return entities3;
    }

    public void setEntities3(List<CollectionExpertData> entities3) {
        this.entities3 = entities3;
    }


    public List<DataBean> getDatalist() {
        return datalist;
    }

    public void setDatalist(List<DataBean> datalist) {
        this.datalist = datalist;
    }

    public List<HotCommentsBean> getHotlist() {
        return hotlist;
    }

    public void setHotlist(List<HotCommentsBean> hotlist) {
        this.hotlist = hotlist;
    }

    public List<HotCommentsUser> getHuserlist() {
        return huserlist;
    }

    public void setHuserlist(List<HotCommentsUser> huserlist) {
        this.huserlist = huserlist;
    }

}
