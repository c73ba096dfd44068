/*
 * Element type of the list DeviceActiveFragment downloads; adds no fields to XiuChangItem.
 */
package com.bratanor.videomonitor.bean;

public class DeviceActivity extends XiuChangItem{
	/**
	 * 设备相关活动
	 */
	private static final long serialVersionUID = 1L;
}
