/*
 * Wraps the global ImageLoader with three sets of display options built from one builder: posters,
 * round user heads and comment heads. Each set uses a single placeholder drawable while loading,
 * for an empty URI and on failure, and caches in memory and on disk. getInstance lazily creates
 * one shared instance, and its Context argument is not used.
 */
package com.bratanor.videomonitor.httprequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.customview.ImageTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 通过 ImageLoader 加载海报、头像和横幅
 */
public class ImgDown {
	private static ImgDown instance;
	private DisplayImageOptions posterOptions = options(R.drawable.moren).build();
	private DisplayImageOptions headOptions = options(R.drawable.my_usernotlogin)
			.displayer(new BitmapDisplayer() {
				@Override
				public Bitmap display(Bitmap bitmap, ImageView imageView, LoadedFrom loadedFrom) {
					Bitmap round = ImageTools.toRoundBitmap(bitmap);
					imageView.setImageBitmap(round);
					return round;
				}
			}).build();
	private DisplayImageOptions commentHeadOptions = options(R.drawable.default_comment_head).build();

	public static ImgDown getInstance(Context context) {
		if (instance == null)
			instance = new ImgDown();
		return instance;
	}

	/**
	 * One drawable covers the stub, empty-URI and failure cases, so every view shows the same
	 * placeholder whenever no real image is available.
	 */
	private static DisplayImageOptions.Builder options(int imageId) {
		return new DisplayImageOptions.Builder().showStubImage(imageId)
				.showImageForEmptyUri(imageId).showImageOnFail(imageId)
				.cacheInMemory().cacheOnDisc();
	}

	public void setImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, posterOptions);
	}

	public void setHeadImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, headOptions);
	}

	public void setCommentHeadImg(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, commentHeadOptions);
	}

	/**
	 * Uses the same poster options as setImg.
	 */
	public void setImgw(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, posterOptions);
	}
}
