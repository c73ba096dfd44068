/*
 * Pairs a String total with a list of Tuanti orgs, kept by reference; toString prints both using
 * each element's own toString. No serialVersionUID is declared, so Java computes one from the
 * class shape.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class TuantiList implements Serializable{
	/**
	 * 团体列表
	 */
	private String totalNum;
	private List<Tuanti> orgs;
	
	public String getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}
	public List<Tuanti> getOrgs() {
		return orgs;
	}
	public void setOrgs(List<Tuanti> orgs) {
		this.orgs = orgs;
	}
	@Override
	public String toString() {
		return "TuantiList [totalNum=" + totalNum + ", orgs=" + orgs + "]";
	}
}
