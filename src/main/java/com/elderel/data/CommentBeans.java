/*
 * Holds one comment's fields: string ids for itself, its post and its author, an int author role,
 * the text, two boolean flags, two int counters and two int timestamps. Accessors store and return
 * values unchanged.
 */
package com.elderel.data;

/**
 * 点评内层评论数据
 * */
public class CommentBeans {

	private String id;
	private String postId;
	/**
	 * Primitive booleans default to false, so an unset anonymous or deleted flag reads the same as
	 * an explicit false.
	 */
	private boolean anonymous;
	private String authorId;
	/**
	 * authorRole is an int here, while the user beans in this package keep role as a String.
	 */
	private int authorRole;
	private String commentContent;
	private boolean deleted;
	private int likeCount;
	private int favoriteCount;
	/**
	 * created and updated are plain ints, stored as given and never converted to dates here; both
	 * read 0 if unset.
	 */
	private int created;
	private int updated;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public boolean getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public int getAuthorRole() {
		return authorRole;
	}

	public void setAuthorRole(int authorRole) {
		this.authorRole = authorRole;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public int getCreated() {
		return created;
	}

	public void setCreated(int created) {
		this.created = created;
	}

	public int getUpdated() {
		return updated;
	}

	public void setUpdated(int updated) {
		this.updated = updated;
	}
}
