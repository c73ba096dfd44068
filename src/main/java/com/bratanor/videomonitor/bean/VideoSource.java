/*
 * Extends AttentDeviceBeen with a read-only isPublic string.
 */
package com.bratanor.videomonitor.bean;

public class VideoSource extends AttentDeviceBeen{
	/**
	 * 我的视频源
	 */
	private static final long serialVersionUID = 1L;
	/**是否公开*/
	private String isPublic;

	/**
	 * Passes null for all six superclass constructor arguments.
	 */
	public VideoSource() {
		super(null, null, null, null, null, null);
	}

	public String getIsPublic() {
		return isPublic;
	}
}
