/*
 * Caches the container, two image views and three text views of one video item row.
 */
package com.bratanor.videomonitor.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ItemHolder {
	public RelativeLayout itme;
	public ImageView img;
	public ImageView oractivity;
	public TextView video_name;
	public TextView video_intro;
	public TextView video_attent;

}
