/*
 * Stores the same vote data as ActiveAllVote minus the total voter count. Values are kept exactly
 * as given, with no parsing or checks, and the count and flag fields stay Strings.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class ActiveVote implements Serializable{
	/**
	 * 活动投票信息
	 */
	private static final long serialVersionUID = 1L;
	/**投票主题*/
	private String subject;
	/**投票选项*/
	private List<OptionList> options;
	/**投票id*/
	private String voteId;
	/**允许最多选择数*/
	private String allowedMaxOption;
	/**是否已投票*/
	private String hasVote;
	
	
	public String getVoteId() {
		return voteId;
	}
	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public List<OptionList> getOptions() {
		return options;
	}
	/**
	 * Keeps the caller's list by reference, and each OptionList element must itself be
	 * serializable for this object to serialize.
	 */
	public void setOptions(List<OptionList> options) {
		this.options = options;
	}
	public String getAllowedMaxOption() {
		return allowedMaxOption;
	}
	public void setAllowedMaxOption(String allowedMaxOption) {
		this.allowedMaxOption = allowedMaxOption;
	}
	public String getHasVote() {
		return hasVote;
	}
	public void setHasVote(String hasVote) {
		this.hasVote = hasVote;
	}
	
}
