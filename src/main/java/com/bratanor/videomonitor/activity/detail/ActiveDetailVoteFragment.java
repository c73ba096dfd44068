/*
 * Loads every vote of one activity in a single GET and shows it in an ExpandableListView whose
 * groups all start expanded and cannot be collapsed. The constructor stores context, application
 * and id and copies the id into the arguments; onCreate reads them back when the system recreates
 * the fragment. onCreateView makes the adapter and sets the group listener, then starts
 * ActiveAllVoteTask. That task stores the parsed list in list_aav, and on success attaches the
 * adapter and expands each group.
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
import android.widget.ExpandableListView;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.adapter.ActiveVoteAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.ActiveAllVote;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Dialog;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ActiveDetailVoteFragment extends Fragment {

	// Written in the background by ActiveAllVoteTask and read only in its onPostExecute.
	private List<ActiveAllVote> list_aav;
	private View fragmentView;
	private ExpandableListView expandableListView;
	private Context mContext;
	private String activityId = "";
	private ActiveVoteAdapter ava;
	private SuperVodApplication application;

	public ActiveDetailVoteFragment() {
	}

	public ActiveDetailVoteFragment(Context mContext,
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
		fragmentView = inflater.inflate(R.layout.active_detail_vote, null);
		expandableListView = (ExpandableListView) fragmentView
				.findViewById(R.id.active_vote_list);
		// Created here but attached to the list only after data arrives, so until then the list
		// has no adapter.
		ava = new ActiveVoteAdapter(mContext, application);
		setListener();
		loadData();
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

	/*
	 * 设置各种监听事件
	 */
	private void setListener() {
		expandableListView.setOnGroupClickListener(onGroupClickListener);
	}

	/*
	 * 拦截分组点击，使分组保持展开
	 */
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true consumes the click, so a tap on a group never collapses it.
			return true;
		}
	};

	/*
	 * 加载数据源
	 */
	private void loadData() {
		new ActiveAllVoteTask().execute("");
	}

	private class ActiveAllVoteTask extends AsyncTask<String, Void, Integer> {

		private String errorString = null;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("activityId", activityId);
			// The type token lets the download helper parse the response into a List of
			// ActiveAllVote, which is then cast without a check.
			Type type = new TypeToken<List<ActiveAllVote>>() {
			}.getType();
			try {
				list_aav = (List<ActiveAllVote>) application.downloadInstance
						.download(application.get_active_all_vote_url, map,
								HttpRequestType.Get, type);
			} catch (Exception e) {
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case STATE_FINISH:
				if (list_aav != null) {
					ava.setData(list_aav);
					// A null indicator removes the expand arrow, since groups cannot be toggled
					// anyway.
					expandableListView.setGroupIndicator(null);
					expandableListView.setAdapter(ava);
					// Right after setAdapter no group is expanded, so the visible row count is the
					// group count, e.g. 4 votes give groups 0 to 3.
					int groupCount = expandableListView.getCount();
					for (int i = 0; i < groupCount; i++) {
						expandableListView.expandGroup(i);
					}
					ava.notifyDataSetChanged();
				}
				break;
			// A failure leaves the list without an adapter and shows its error.
			case STATE_EXCEPTION:
				Dialog.showAlertDialog(new AlertDialog.Builder(mContext), errorString);
				break;
			}
		}

	}

}
