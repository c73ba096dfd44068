/*
 * A serializable wrapper around one String watch status, stored and returned unchanged with no
 * checks.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class DeviceWatch implements Serializable{

	/**
	 * 设备围观之后的围观状态
	 */
	private static final long serialVersionUID = 1L;
	/**围观状态*/
	private String watchedStatus;

	public String getWatchedStatus() {
		return watchedStatus;
	}

	public void setWatchedStatus(String watchedStatus) {
		this.watchedStatus = watchedStatus;
	}
	
	
}
