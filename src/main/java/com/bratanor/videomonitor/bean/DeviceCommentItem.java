/*
 * Adds comment text and its date to the nickname and figure URL of MyMicroblog;
 * DeviceCommentFragment hands lists of these to CommentListAdapter.
 */
package com.bratanor.videomonitor.bean;

public class DeviceCommentItem extends MyMicroblog{
	/**
	 * 一条留言
	 */
	private static final long serialVersionUID = 1L;
	private String comment;
	private String commentDate;

	public String getComment() {
		return comment;
	}
	public String getCommentDate() {
		return commentDate;
	}
}
