package com.elderel.data;

/**
 * 文章用户数据
 * */
public class ArticlesUser extends UserBean {
}
