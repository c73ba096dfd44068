/*
 * Serializable wrapper around a list of MyNoticeList entries; only a getter exists, so the list
 * stays null until something fills the field.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class MyNoticeInfo implements Serializable{
	/**
	 * 我的消息
	 */
	private static final long serialVersionUID = 1L;
	private List<MyNoticeList> msgs;

	public List<MyNoticeList> getMsgs() {
		return msgs;
	}
}
