package com.elderel.data;

/**
 * 热门评论用户数据
 * */
public class HotCommentsUser extends DataUser {
}
