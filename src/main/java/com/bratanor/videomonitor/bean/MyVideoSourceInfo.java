/*
 * Groups three separate VideoSource lists under mine, auth and share. Each is stored and returned
 * by reference with no merging or copying, and any list left unset stays null.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class MyVideoSourceInfo implements Serializable{
	/**
	 * 广场视频源信息
	 */
	private static final long serialVersionUID = 1L;

	/** 我的视频源 */
	private List<VideoSource> mine;
	
	/** 公有视频源 */
	private List<VideoSource> auth;
	
	/** 分享视频源 */
	private List<VideoSource> share;

	public List<VideoSource> getMine() {
		return mine;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show up through getMine.
	 */
	public void setMine(List<VideoSource> mine) {
		this.mine = mine;
	}

	
	public List<VideoSource> getAuth() {
		return auth;
	}

	public void setAuth(List<VideoSource> auth) {
		this.auth = auth;
	}

	

	public List<VideoSource> getShare() {
		return share;
	}

	public void setShare(List<VideoSource> share) {
		this.share = share;
	}

}
