/*
 * Supplies the image tiles of a desktop GridView, one per DesktopBar. A single focus index,
 * changed through setCurrFocusId, decides which tile shows its selected image. Every other tile
 * shows its normal image.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.DesktopBar;

import java.util.List;

public class DesktopGridAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first bar shows as focused until setCurrFocusId is called.
	 */
	private int mCurrFocusId = 0;
	private Context mContext;
	// 预定义栏目集合
	private List<DesktopBar> barList;
	LayoutInflater mInflater = null;
	private int screen_width;

	public DesktopGridAdapter(Context con, List<DesktopBar> list) {
		this.mContext = con;
		this.barList = list;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.screen_width = con.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 设置焦点位置
	 * 
	 * @param focusId
	 */
	public void setCurrFocusId(int focusId) {
		mCurrFocusId = focusId;
		notifyDataSetChanged();   //通知gridview数据变动
	}

	public int getCount() {
		// A null bar list throws here.
		return barList.size();
	}

	public Object getItem(int arg0) {
		return barList.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int pos, View v, ViewGroup arg2) {
		ViewCache viewCache = null;
		if (v == null) {
			v = mInflater
					.inflate(R.layout.desktop_gridview_item, arg2, false);
			viewCache = new ViewCache();
			viewCache.imageView = (ImageView) v
					.findViewById(R.id.imgv_tab_item);
			RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) viewCache.imageView
					.getLayoutParams();
			// Each tile image takes a quarter of the screen width, which is 270 pixels on a
			// 1080-pixel screen.
			lp.width = screen_width / 4;
			viewCache.imageView.setLayoutParams(lp);
			v.setTag(viewCache);
		} else {
			viewCache = (ViewCache) v.getTag();
		}

		DesktopBar bar = barList.get(pos);
		// Both branches set a background, so a recycled tile never keeps the image from its
		// previous position.
		if (pos == mCurrFocusId) {
			viewCache.imageView.setBackgroundResource(bar.getBarSelectImage());
			v.setBackgroundDrawable(null);
		} else {
			viewCache.imageView.setBackgroundResource(bar.getBarImage());
			v.setBackgroundDrawable(null);
		}
		return v;
	}

	private class ViewCache {
		ImageView imageView;
		TextView textView;
	}
}
