package com.elderel.data;

/**
 * 收藏文章专家数据
 * */
public class CollectionExpertData extends UserBean {
}
