/*
 * Serializable notice entry holding content text and a send time, both kept as strings and exposed
 * read-only.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class MyNoticeList implements Serializable{
	/**
	 * 一条消息
	 */
	private static final long serialVersionUID = 1L;
	private String content;
	private String sendTime;

	public String getContent() {
		return content;
	}
	public String getSendTime() {
		return sendTime;
	}
}
