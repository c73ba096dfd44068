/*
 * One vote option: the option text is read-only, while hasVote and result have setters, so a
 * caller can mark the option as chosen and store its result text after the object is built.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class OptionList implements Serializable{
	/**
	 * 投票选项
	 */
	private static final long serialVersionUID = 1L;
	private String option;
	private boolean hasVote;
	private String result;

	public String getOption() {
		return option;
	}
	public boolean isHasVote() {
		return hasVote;
	}
	public void setHasVote(boolean hasVote) {
		this.hasVote = hasVote;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
