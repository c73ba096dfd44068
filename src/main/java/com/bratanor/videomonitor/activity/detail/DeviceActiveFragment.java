/*
 * Downloads the activities linked to one device on a background task and shows them in a ListView
 * through DeviceActiveAdapter. onCreateView builds the list and starts DeviceActiveTask. The task
 * writes list_da off the UI thread, and onPostExecute hands that same list to the adapter. A
 * tapped row's position is looked up in list_da to get the activity id passed to
 * StartPlay.startActiveDetailPlay.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.play.StartPlay;
import com.bratanor.videomonitor.adapter.DeviceActiveAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.DeviceActivity;
import com.bratanor.videomonitor.httprequest.HttpRequestType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists a device's activities; a row opens the activity's detail.
 */
@SuppressLint("ValidFragment")
public class DeviceActiveFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Null until a download succeeds; the adapter receives this same list, so a row position
	 * indexes it directly.
	 */
	private List<DeviceActivity> list_da;
	private DeviceActiveAdapter daa;
	private Context mContext;
	private String deviceId;
	private SuperVodApplication application;

	/**
	 * deviceId is the only query parameter the task sends; the context and application are kept
	 * for the adapter, the downloader and StartPlay.
	 */
	public DeviceActiveFragment(Context mContext,
			SuperVodApplication application, String deviceId) {
		this.mContext = mContext;
		this.application = application;
		this.deviceId = deviceId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.active_detail_plan, null);
		ListView listView = (ListView) fragmentView.findViewById(R.id.detail_plan);
		daa = new DeviceActiveAdapter(mContext);
		listView.setAdapter(daa);
		listView.setOnItemClickListener(this);
		// A new download starts every time the view is created; the string argument is not read by
		// doInBackground.
		new DeviceActiveTask().execute("");
		return fragmentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Relies on list_da being the list the adapter was given, so positions match.
		StartPlay.startActiveDetailPlay(mContext, list_da.get(position).getActivityId());
	}

	private class DeviceActiveTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Result codes returned by doInBackground and tested in onPostExecute.
		 */
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deviceId", deviceId);
			// The anonymous TypeToken subclass keeps the generic type List<DeviceActivity> at
			// runtime, so the downloader can parse into that list type.
			Type type = new TypeToken<List<DeviceActivity>>() {
			}.getType();
			try {
				// Runs off the UI thread and assigns the outer field directly; any exception is
				// printed and turned into STATE_EXCEPTION.
				list_da = (List<DeviceActivity>) application.downloadInstance
						.download(application.get_device_activity_url, map,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// As on the activity's plan page, a failure or a null body leaves the list empty.
			if (result == STATE_FINISH && list_da != null) {
				daa.setData(list_da);
				daa.notifyDataSetChanged();
			}
		}
	}
}
