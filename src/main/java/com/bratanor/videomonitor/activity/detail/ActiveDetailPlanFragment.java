/*
 * Sends one GET for a given activityId and hands the returned sub-activity list to
 * ActiveDetailPlanAdapter. onCreate takes the context, application and id from the arguments when
 * the fragment was recreated. onCreateView then attaches an empty adapter and starts
 * ActivePlanTask. Its background step stores the parsed list in list_sa, and its onPostExecute on
 * the UI thread either gives that list to the adapter or shows the error message in a dialog.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.adapter.ActiveDetailPlanAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.SubActivity;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists an activity's sub-activities from one request; the constructor also sets the arguments
 * from which onCreate fills the fields of an instance the system recreates.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ActiveDetailPlanFragment extends Fragment {

	// Filled by ActivePlanTask in the background and read only in its onPostExecute.
	private List<SubActivity> list_sa;
	private View fragmentView;
	private ListView listView;
	private ActiveDetailPlanAdapter adpa;
	private Context mContext;
	private String activityId;
	private SuperVodApplication application;

	public ActiveDetailPlanFragment() {
	}

	public ActiveDetailPlanFragment(Context mContext,
			SuperVodApplication application, String activityId) {
		this.mContext = mContext;
		this.activityId = activityId;
		this.application = application;
		Bundle args = new Bundle();
		args.putString("activityId", activityId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.active_detail_plan, null);
		listView = (ListView) fragmentView.findViewById(R.id.detail_plan);
		// The adapter is attached before any data exists, so the list stays empty until the task
		// finishes.
		adpa = new ActiveDetailPlanAdapter(mContext);
		listView.setAdapter(adpa);
		initData();
		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system through the no-argument constructor.
		if (mContext == null) {
			mContext = getActivity();
			application = (SuperVodApplication) getActivity().getApplication();
			activityId = getArguments().getString("activityId");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		new ActivePlanTask().execute("");
	}

	private class ActivePlanTask extends AsyncTask<String, Void, Integer> {

		private String errorString = null;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("activityId", activityId);
			// The type token lets the download helper parse the response into a List of
			// SubActivity, which is then cast without a check.
			Type type = new TypeToken<List<SubActivity>>() {
			}.getType();
			try {
				list_sa = (List<SubActivity>) application.downloadInstance
						.download(application.get_active_plan_url, map,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				// The exception is turned into a message here because the dialog can only be shown
				// in onPostExecute.
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case STATE_FINISH:
				// A null body leaves the adapter empty; a failure shows its error below.
				if (list_sa != null) {
					adpa.setData(list_sa);
					adpa.notifyDataSetChanged();
				}
				break;
			case STATE_EXCEPTION:
				Dialog.showAlertDialog(new AlertDialog.Builder(mContext), errorString);
				break;
			}
		}

	}
}
