/*
 * Adds mutable email and password strings, each with a getter and setter, to whatever MyMicroblog
 * already carries.
 */
package com.bratanor.videomonitor.bean;

public class MyUser extends MyMicroblog{
	/**
	 * 站内登录用户信息
	 */
	private static final long serialVersionUID = 1L;
	private String email;
	private String password;

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
