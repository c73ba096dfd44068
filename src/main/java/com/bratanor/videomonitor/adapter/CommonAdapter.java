/*
 * Base adapter that gives its subclasses a shared image-loading setup. It holds the server prefix
 * from SuperVodApplication.pub_ip in imgUrl, a Universal Image Loader instance, and two display
 * option sets that differ only in placeholder drawable: a comment head for options and a poster
 * background for detailOptions. Subclasses override getView, and usually getCount and getItem,
 * with their own lists.
 */
package com.bratanor.videomonitor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.application.SuperVodApplication;

import java.util.List;

public class CommonAdapter extends BaseAdapter {

	protected List<?> data;
	
	protected String imgUrl = "";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Both option sets cache in memory and on disc and decode as RGB_565, which uses two bytes per
	 * pixel and has no alpha.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_comment_head)
	.showImageForEmptyUri(R.drawable.default_comment_head)
	.cacheInMemory()
	.cacheOnDisc()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	protected DisplayImageOptions detailOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.bg_poster_default)
		.showImageForEmptyUri(R.drawable.bg_poster_default)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	
	public CommonAdapter(Context context, List<?> data) {
		// A null list leaves data unset, which getCount and getItem treat as empty.
		if (data != null) {
			this.data = data;
		}
		this.imgUrl = SuperVodApplication.pub_ip;
	}
	
	public CommonAdapter(Context context){
		this(context, null);
	}
	
	/**
	 * The options parameter shadows the field, so each caller chooses which set to use.
	 */
	public void displayImage(String poster, ImageView imageView, DisplayImageOptions options){
		
		imageLoader.displayImage(poster, imageView,
				options);
	}
	
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	public Object getItem(int position) {
		return (data != null && data.size() > 0? data.get(position) : null);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
