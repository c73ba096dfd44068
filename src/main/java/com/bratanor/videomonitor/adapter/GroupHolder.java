/*
 * Caches a group row's text and image views for reuse.
 */
package com.bratanor.videomonitor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class GroupHolder {
	public TextView txt;
	public ImageView img;
}
