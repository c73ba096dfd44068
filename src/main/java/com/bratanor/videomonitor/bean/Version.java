/*
 * Serializable version record with public fields that callers read and write directly, having no
 * accessors.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class Version implements Serializable{
	/**
	 * 版本信息
	 */
	private static final long serialVersionUID = 1L;
	public int verCode;
	public String verName;
	public String content;
	public String url;
	public int state;
}
