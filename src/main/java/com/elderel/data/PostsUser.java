package com.elderel.data;

/**
 * 问题用户数据
 * */
public class PostsUser extends UserBean {
}
