/*
 * Keeps one wifi-changed flag for the whole process in a single instance that getState creates on
 * first call, so every caller reads and sets the same flag.
 */
package com.bratanor.videomonitor.activity.my;

public class WifiStateChanged {
	
	
	private static WifiStateChanged changed = null;
	
	private boolean wifiChanged;
	

	public boolean isWifiChanged() {
		return wifiChanged;
	}

	public void setWifiChanged(boolean wifiChanged) {
		this.wifiChanged = wifiChanged;
	}

	private WifiStateChanged(){};
	public static WifiStateChanged getState() {
		if(changed == null){
			changed = new WifiStateChanged();
		}
		return changed;
	}
	
	
	
	

}
