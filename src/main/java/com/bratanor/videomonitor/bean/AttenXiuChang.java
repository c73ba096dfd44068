/*
 * Adds no fields to XiuChangItem beyond its own serialVersionUID.
 */
package com.bratanor.videomonitor.bean;

public class AttenXiuChang extends XiuChangItem{
	/**
	 * 关注的秀场活动
	 */
	private static final long serialVersionUID = 1L;
}
