/*
 * Static helpers that open the video player, device detail and activity detail screens, each
 * packing its arguments into Intent extras and starting the target from the given Context.
 */
package com.bratanor.videomonitor.activity.play;

import android.content.Context;
import android.content.Intent;

import com.bratanor.videomonitor.activity.detail.ActiveDetail;
import com.bratanor.videomonitor.activity.detail.DeviceDetail;
import com.bratanor.videomonitor.bean.MediaSource;

public class StartPlay {
	public static void start(Context context, MediaSource source) {
		Intent intent = new Intent(context, VlcVideoPlayer.class);
		// The key is spelled "mediaSouce" because VlcVideoPlayer.setData reads it back with
		// getSerializableExtra under that exact key; renaming either side leaves the player with a
		// null source.
		intent.putExtra("mediaSouce", source);
		context.startActivity(intent);
	}

	public static void startDeviceDetailPlay(Context context , String deviceId , String deviceIsPulbic) {
		Intent intent2DeviceDetail = new Intent(context, DeviceDetail.class);
		intent2DeviceDetail.putExtra("deviceId",deviceId);
		intent2DeviceDetail.putExtra("deviceIsPulbic", deviceIsPulbic);
		context.startActivity(intent2DeviceDetail);
	}
	public static void startActiveDetailPlay(Context context , String activityId) {
		Intent intent2ActiveDetail = new Intent(context, ActiveDetail.class);
		intent2ActiveDetail.putExtra("activityId",activityId);
		context.startActivity(intent2ActiveDetail);
	}
	/**
	 * Builds the same Intent as start, with the same target and extra key, so the player treats
	 * both calls the same way.
	 */
	public static void startPpt(Context context,MediaSource source) {				
		Intent intent2Player = new Intent(context, VlcVideoPlayer.class);
		intent2Player.putExtra("mediaSouce",source);
		context.startActivity(intent2Player);
	}
}
