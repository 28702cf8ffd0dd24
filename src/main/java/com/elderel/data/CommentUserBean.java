package com.elderel.data;

/**
 * 文章评论用户数据
 * */
public class CommentUserBean extends UserBean {
}
