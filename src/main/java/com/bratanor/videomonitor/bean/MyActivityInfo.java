/*
 * Adds no fields to XiuChangItem beyond its own serialVersionUID.
 */
package com.bratanor.videomonitor.bean;

public class MyActivityInfo extends XiuChangItem{
	/**
	 * 我创建的活动
	 */
	private static final long serialVersionUID = 1L;
}
