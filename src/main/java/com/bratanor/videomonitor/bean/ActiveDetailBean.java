/*
 * Serializable holder for one activity's details, with getters only. With no setters, its fields
 * can be filled only by code that writes fields directly, such as Gson's reflective parsing or
 * Java deserialization.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class ActiveDetailBean implements Serializable{
	/**
	 * 活动详情
	 */
	private static final long serialVersionUID = 1L;
	private String activityName;
	private String creator;
	private String beginTime;
	private String endTime;
	private String activityType;
	private String desc;
	private String poster;
	/**
	 * These flags are kept as String, not boolean, so readers compare text.
	 */
	private String hasMoreActivity;
	private String hasVote;
	private String hasFollowed;
	/**
	 * The activity's devices; SwitchActiveList shows them by deviceName.
	 */
	private List<ActiveGroupRelevanceDevice> devices;

	public String getActivityName() {
		return activityName;
	}
	public String getCreator() {
		return creator;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public String getActivityType() {
		return activityType;
	}
	public String getDesc() {
		return desc;
	}
	public String getPoster() {
		return poster;
	}
	public String getHasMoreActivity() {
		return hasMoreActivity;
	}
	public String getHasVote() {
		return hasVote;
	}
	public String getHasFollowed() {
		return hasFollowed;
	}
	public List<ActiveGroupRelevanceDevice> getDevices() {
		return devices;
	}
}
