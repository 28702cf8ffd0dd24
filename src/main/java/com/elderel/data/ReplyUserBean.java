package com.elderel.data;

/**
 * 评论回复用户数据
 * */
public class ReplyUserBean extends UserBean {
}
