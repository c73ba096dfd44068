/*
 * Pairs a String total with a list of AttentDeviceBeen, kept by reference; toString uses each
 * element's own toString. No serialVersionUID is declared, so Java derives one from the class
 * shape and any field change alters it.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class GeRen implements Serializable{
	/**
	 * 个人关注设备
	 */
	private String totalNum;
	private List<AttentDeviceBeen> devices;
	
	public String getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public List<AttentDeviceBeen> getDevices() {
		return devices;
	}
	public void setDevices(List<AttentDeviceBeen> devices) {
		this.devices = devices;
	}
	@Override
	public String toString() {
		return "GeRen [totalNum=" + totalNum + ", devices=" + devices + "]";
	}
}
