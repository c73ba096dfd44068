/*
 * Has the same shape as TuantiList but holds XiuChangItem activities: a String total, a list kept
 * by reference, and a toString that shows both. No serialVersionUID is declared, so any field
 * change alters the computed one.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class XiuChang implements Serializable{
	/**
	 * 显示秀场列表
	 */
	private String totalNum;
	private List<XiuChangItem> activities;
	
	public String getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public List<XiuChangItem> getActivities() {
		return activities;
	}
	public void setActivities(List<XiuChangItem> activities) {
		this.activities = activities;
	}
	@Override
	public String toString() {
		return "XiuChang [totalNum=" + totalNum + ", activities=" + activities
				+ "]";
	}
}
