/*
 * Reuses the Tuanti fields unchanged under a separate type, adding nothing beyond its
 * serialVersionUID.
 */
package com.bratanor.videomonitor.bean;

public class MyVideoSourceGroup extends Tuanti{
	/**
	 * 我加入的团体
	 */
	private static final long serialVersionUID = 1L;
}
