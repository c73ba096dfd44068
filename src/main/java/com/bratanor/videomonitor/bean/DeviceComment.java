/*
 * One page of comments as parsed by LoadCommentTask; only the comments list has a getter.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceComment implements Serializable{
	/**
	 * 留言列表
	 */
	private static final long serialVersionUID = 1L;
	private String totalNum;
	private List<DeviceCommentItem> comments;

	public List<DeviceCommentItem> getComments() {
		return comments;
	}
}
