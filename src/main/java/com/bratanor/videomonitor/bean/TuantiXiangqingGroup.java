/*
 * Read-only serializable group inside a Tuanti, holding an id, a name and a list of
 * AttentDeviceBeen devices; getDevices returns the stored list itself rather than a copy.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class TuantiXiangqingGroup implements Serializable{
	/**
	 * 团体下的分组
	 */
	private static final long serialVersionUID = 1L;
	private String groupId;
	private String groupName;
	private List<AttentDeviceBeen> devices;

	public String getGroupId() {
		return groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public List<AttentDeviceBeen> getDevices() {
		return devices;
	}
}
