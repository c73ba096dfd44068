/*
 * Extends Tuanti with a userStatus string, join-check settings (needCheck, checkType, checkMsg) as
 * mutable strings, and a list of TuantiXiangqingGroup groups.
 */
package com.bratanor.videomonitor.bean;

import java.util.List;

public class TuantiXingqing extends Tuanti{
	/**
	 * 团体详情
	 */
	private static final long serialVersionUID = 1L;
	private String userStatus;
	private String needCheck;
	private String checkType;
	private String checkMsg;
	/**
	 * Has no setter, so it is filled only by direct field writes; TuantixiangqingTitle's
	 * constructor leaves it null.
	 */
	private List<TuantiXiangqingGroup> groups;

	public String getUserStatus() {
		return userStatus;
	}
	public void setUserStatus(String userStatus) {
		this.userStatus = userStatus;
	}
	public String getNeedCheck() {
		return needCheck;
	}
	public void setNeedCheck(String needCheck) {
		this.needCheck = needCheck;
	}
	public String getCheckType() {
		return checkType;
	}
	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}
	public String getCheckMsg() {
		return checkMsg;
	}
	public void setCheckMsg(String checkMsg) {
		this.checkMsg = checkMsg;
	}
	public List<TuantiXiangqingGroup> getGroups() {
		return groups;
	}
}
