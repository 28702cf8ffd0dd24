package com.elderel.data;

/**
 * 点评评论用户数据
 * */
public class UserBeans extends UserBean {
}
