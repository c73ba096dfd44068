/*
 * Serializable device entry of an activity holding id, name, web URL and local URL, readable
 * through getters only; SwitchActiveList shows its deviceName.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class ActiveGroupRelevanceDevice implements Serializable{
	/**
	 * 活动关联的设备
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String deviceName;
	private String webUrl;
	private String localUrl;

	public String getId() {
		return id;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public String getLocalUrl() {
		return localUrl;
	}
}
