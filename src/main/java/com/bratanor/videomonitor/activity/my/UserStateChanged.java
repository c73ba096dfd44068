/*
 * A lazily created single instance holding one boolean. The register and login code sets it after
 * each attempt; isUserChanged reads it back.
 */
package com.bratanor.videomonitor.activity.my;

public class UserStateChanged {
	private boolean UserChanged;
	private static UserStateChanged changed = null;

	/**
	 * 判断用户登陆是否有变化
	 */
	public boolean isUserChanged() {
		return UserChanged;
	}

	/**
	 * 设置用户登陆状态发生变化
	 */
	public void setUserChanged(boolean userChanged) {
		UserChanged = userChanged;
	}
	
	private UserStateChanged(){
		
	}
	
	public static UserStateChanged getState(){
		
		if(changed == null)
		{
			changed = new UserStateChanged();
		}
		
		return changed;
	}
}
