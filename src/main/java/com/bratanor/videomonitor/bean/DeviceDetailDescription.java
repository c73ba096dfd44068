/*
 * Device details beyond AttentDeviceBeen: a followed flag plus web and local URLs, all kept as
 * strings with getters only.
 */
package com.bratanor.videomonitor.bean;

public class DeviceDetailDescription extends AttentDeviceBeen{
	/**
	 * 设备详情
	 */
	private static final long serialVersionUID = 1L;
	private String hasFollowed;
	private String webUrl;
	private String localUrl;

	public DeviceDetailDescription() {
		// Passes null for all six parent constructor arguments, giving the class a no-argument
		// constructor.
		super(null, null, null, null, null, null);
	}

	public String getHasFollowed() {
		return hasFollowed;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public String getLocalUrl() {
		return localUrl;
	}
}
