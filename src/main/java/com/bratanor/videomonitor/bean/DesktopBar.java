/*
 * Holds what one desktop button shows and opens: a normal icon, a selected icon, a label, the
 * class to start and an activity mark. Values come either from the five-argument constructor or
 * from the empty one followed by setters.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

/**
 * 桌面按钮数据存储类
 * */
public class DesktopBar implements Serializable{
	private static final long serialVersionUID = 1L;
	//按钮图标
	private int barImage;
	private int barSelectImage;//按钮选中图标
	//按钮文字
	private String barText;
	//按钮启动类
	private Class barStartClass;
	//活动标志
	private String activityMark;

	/**
	 * Parameters run normal icon, selected icon, text, start class, mark; swapping the two ints
	 * still compiles but shows the icons the wrong way round.
	 */
	public DesktopBar(int barImage,int barSelectImage,String barText,Class barClass,String activityMark){
		this.barImage=barImage;
		this.barSelectImage=barSelectImage;
		this.barText=barText;
		this.barStartClass=barClass;
		this.activityMark=activityMark;
	}

	public String getActivityMark() {
		return activityMark;
	}

	public void setActivityMark(String activityMark) {
		this.activityMark = activityMark;
	}


	/**
	 * Leaves both icons at 0 and the text, class and mark null until the setters run.
	 */
	public DesktopBar(){}

	public int getBarImage() {
		return barImage;
	}
	public void setBarImage(int barImage) {
		this.barImage = barImage;
	}
	public int getBarSelectImage() {
		return barSelectImage;
	}
	public void setBarSelectImage(int barSelectImage) {
		this.barSelectImage = barSelectImage;
	}
	public String getBarText() {
		return barText;
	}
	public void setBarText(String barText) {
		this.barText = barText;
	}

	public Class getBarStartClass() {
		return barStartClass;
	}

	public void setBarStartClass(Class barStartClass) {
		this.barStartClass = barStartClass;
	}

	
}
