/*
 * Serializable, read-only record of a show activity: id, name, poster, begin time, duration,
 * creator, follower count and an ongoing flag, each kept as a string. With no setters or
 * constructor arguments, the fields are filled only by direct writes, and SubActivity inherits
 * them the same way.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class XiuChangItem implements Serializable{
	/**
	 * 秀场活动
	 */
	private static final long serialVersionUID = 1L;
	private String activityId;
	private String activityName;
	private String poster;
	private String beginTime;
	private String duration;
	private String creator;
	private String followedCount;
	private String onGoing;

	public String getActivityId() {
		return activityId;
	}
	public String getActivityName() {
		return activityName;
	}
	public String getPoster() {
		return poster;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public String getDuration() {
		return duration;
	}
	public String getCreator() {
		return creator;
	}
	public String getFollowedCount() {
		return followedCount;
	}
	public String getOnGoing() {
		return onGoing;
	}
}
