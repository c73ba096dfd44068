/*
 * Flattens a group detail into a title row: the constructor copies every Tuanti and TuantiXingqing
 * field through its setter and adds its own groupId and groupName.
 */
package com.bratanor.videomonitor.bean;

public class TuantixiangqingTitle extends TuantiXingqing{
	/**
	 * 团体详情列表的分组标题
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stored but never exposed: only groupName has a getter.
	 */
	private String groupId;
	private String groupName;

	public TuantixiangqingTitle(String orgId, String orgName, String poster,
			String desc, String memberCount, String userStatus,
			String needCheck, String checkType, String checkMsg,
			String groupId, String groupName) {
		setOrgId(orgId);
		setOrgName(orgName);
		setPoster(poster);
		setDesc(desc);
		setMemberCount(memberCount);
		setUserStatus(userStatus);
		setNeedCheck(needCheck);
		setCheckType(checkType);
		setCheckMsg(checkMsg);
		this.groupId = groupId;
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
}
