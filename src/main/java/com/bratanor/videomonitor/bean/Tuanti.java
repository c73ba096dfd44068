/*
 * Serializable group record with an id, name, poster, description and member count, all strings
 * with getters and setters. The setters are the only way subclasses such as TuantixiangqingTitle
 * can fill these private fields from their own constructors.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class Tuanti implements Serializable{
	/**
	 * 团体
	 */
	private static final long serialVersionUID = 1L;
	private String orgId;
	private String orgName;
	private String poster;
	private String desc;
	/**
	 * Kept as text, so a caller that needs a number must parse it and handle non-numeric values.
	 */
	private String memberCount;

	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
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
	public String getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}
}
