/*
 * A serializable record of one followed device: id, name, poster, description, activity flag and
 * follower count, all held as Strings. It is built once through the six-argument constructor and
 * can be changed later through setters, and toString prints every field for logging.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class AttentDeviceBeen implements Serializable{
	/**
	 * 关注设备列表
	 */
	private static final long serialVersionUID = 1L;
	/**设备id*/
	private String deviceId;
	/**设备名*/
	private String deviceName;
	/**海报*/
	private String poster;
	/**描述*/
	private String desc;
	/**是否有活动*/
	private String hasActivity;
	/**关注数*/
	private String followedCount;
	
	/**
	 * This is the only constructor, so every instance needs all six values up front; any of them
	 * may be null, and toString then prints the text "null" for it.
	 */
	public AttentDeviceBeen(String deviceId, String deviceName, String poster,
			String desc, String hasActivity, String followedCount) {
		super();
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.poster = poster;
		this.desc = desc;
		this.hasActivity = hasActivity;
		this.followedCount = followedCount;
	}
	
	@Override
	public String toString() {
		// Fields print in constructor order, e.g. deviceId "7" with the rest null gives
		// "AttentDeviceBeen [deviceId=7, deviceName=null, poster=null, ...]".
		return "AttentDeviceBeen [deviceId=" + deviceId + ", deviceName="
				+ deviceName + ", poster=" + poster + ", desc=" + desc
				+ ", hasActivity=" + hasActivity + ", followedCount="
				+ followedCount + "]";
	}

	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getHasActivity() {
		return hasActivity;
	}
	public void setHasActivity(String hasActivity) {
		this.hasActivity = hasActivity;
	}
	public String getFollowedCount() {
		return followedCount;
	}
	public void setFollowedCount(String followedCount) {
		this.followedCount = followedCount;
	}
}
