/*
 * A serializable holder for one vote: subject, options, id, maximum allowed choices, whether the
 * user has voted and the total voter count. It only stores and returns values, and every count and
 * flag stays a String that callers must parse themselves.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;
import java.util.List;

public class ActiveAllVote implements Serializable{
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
	/**总投票人数*/
	private String totalVote;
	
	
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
	/**
	 * Returns the same list passed to setOptions, so a change made through either reference is
	 * seen by both.
	 */
	public List<OptionList> getOptions() {
		return options;
	}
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
	
	public String getTotalVote() {
		return totalVote;
	}
	public void setTotalVote(String totalVote) {
		this.totalVote = totalVote;
	}
	
}
