/*
 * Extends XiuChangItem with a description and an isCurrent flag, the flag kept as a string rather
 * than a boolean.
 */
package com.bratanor.videomonitor.bean;

public class SubActivity extends XiuChangItem{
	/**
	 * 活动议程
	 */
	private static final long serialVersionUID = 1L;
	private String desc;
	private String isCurrent;

	public String getDesc() {
		return desc;
	}
	public String getIsCurrent() {
		return isCurrent;
	}
}
