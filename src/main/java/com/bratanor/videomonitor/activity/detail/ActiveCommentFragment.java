/*
 * Shows the comments of one activity in an XListView and lets a logged-in user post a new one from
 * a popup. onCreateView binds CommentListAdapter over listDci and starts LoadCommentTask, while
 * onLoadMore raises page and loads again. refreshCommenList merges each result into listDci,
 * clearing it first for page 1 or after a post. A successful ActiveAddComment sets page back to 1
 * and raises addCommentSucess, then ActiveCommentFinishTask fetches page 1 again. Every task reads
 * deviceOrActiviyId and application, which come from the constructor or, after recreation, from
 * the arguments in onCreate.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.adapter.CommentListAdapter;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.DeviceComment;
import com.bratanor.videomonitor.bean.DeviceCommentItem;
import com.bratanor.videomonitor.customview.XListView;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comment list for one activity, loaded three items per page with load-more paging and a popup for
 * posting a new comment. The non-default constructor is why "ValidFragment" is suppressed; it
 * also sets the arguments from which onCreate fills the fields of an instance the system recreates.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ActiveCommentFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private View fragmentView;
	private SuperVodApplication application;
	// Declared as AbsListView but cast to XListView wherever paging calls are made, so the view at
	// list_show has to be an XListView.
	public AbsListView listView;
	private Context mContext;
	// Wraps listDci itself, so items added to or cleared from listDci appear once
	// notifyDataSetChanged is called.
	private CommentListAdapter cla;
	private List<DeviceCommentItem> listDci;
	private LayoutInflater mInflater;
	private ImageView commentIv;
	private AlertDialog.Builder mAlertDialog;
	// Written by LoadCommentTask in the background and read in its onPostExecute;
	// ActiveCommentFinishTask keeps a dc of its own.
	private DeviceComment dc;
	private ProgressDialog mProgressDlg;
	private String deviceOrActiviyId = "";
	private View commentListShow;
	// Screen size used only to size the comment popup.
	private int width;
	private int height;
	// Page number sent as "pageNum"; starts at 1, grows by one on each load-more and steps back
	// when that load fails, and page 1 clears the list before items are appended.
	private int page = 1;
	// Set by ActiveAddComment on success and cleared by the next refreshCommenList, which empties
	// the list before adding the fresh page.
	private boolean addCommentSucess = false;

	public ActiveCommentFragment() {
	}

	public ActiveCommentFragment(Context mContext,
			SuperVodApplication application, String deviceOrActivityId,
			int width, int height) {
		this.mContext = mContext;
		this.application = application;
		this.deviceOrActiviyId = deviceOrActivityId;
		// The inflater and the dialog builder are built from the given context here, because
		// onCreate only rebuilds them when mContext is null.
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.width = width;
		this.height = height;
		mAlertDialog = new AlertDialog.Builder(mContext);
		listDci = new ArrayList<DeviceCommentItem>();
		Bundle args = new Bundle();
		args.putString("activityId", deviceOrActivityId);
		args.putInt("width", width);
		args.putInt("height", height);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system through the no-argument constructor.
		if (mContext == null) {
			mContext = getActivity();
			application = (SuperVodApplication) getActivity().getApplication();
			deviceOrActiviyId = getArguments().getString("activityId");
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			width = getArguments().getInt("width");
			height = getArguments().getInt("height");
			mAlertDialog = new AlertDialog.Builder(mContext);
			listDci = new ArrayList<DeviceCommentItem>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent. The view has to exist before initResoure, and listView before
		// setAdapter and setListener; loadData comes last so cla exists when results arrive.
		fragmentView = inflater.inflate(R.layout.device_comment_list, null);
		initResoure();
		setAdapter();
		setListener();
		loadData();
		return fragmentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_start:
			initPopWindow();
			break;

		}
	}

	// Only stops the refresh and load-more indicators; no request is made, so the list keeps its
	// contents.
	@Override
	public void onRefresh() {
		((XListView) listView).stopRefresh();
		((XListView) listView).stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request so LoadCommentTask asks for the next page, e.g. from 1 to 2
		// after the first load.
		page++;
		loadData();

	}

	/*
	 * 初始化控件
	 */
	private void initResoure() {
		listView = (ListView) fragmentView.findViewById(R.id.list_show);
		commentIv = (ImageView) fragmentView.findViewById(R.id.comment_start);
		commentListShow = fragmentView.findViewById(R.id.comment_list_show);
	}

	/*
	 * 设置各种监听事件
	 */
	private void setListener() {
		commentIv.setOnClickListener(this);
		((XListView) listView).setPullLoadEnable(true);
		((XListView) listView).setOnScrollListener(this);
		((XListView) listView).setXListViewListener(this);
		((XListView) listView).setOnItemClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Puts paging back on the first page for this instance.
		page = 1;
	}

	/*
	 * 初始化添加评论Pop
	 */
	private void initPopWindow() {
		View contentView = mInflater.inflate(R.layout.comment_pop, null);
		// The anchor view passed here is replaced by contentView below; the size is the full width
		// by half the height plus 300, e.g. 1280 gives 940 px.
		final PopupWindow popupWindow = new PopupWindow(
				fragmentView.findViewById(R.id.comment_list_show), width,
				height / 2 + 300);
		popupWindow.setContentView(contentView);
		final EditText editText = (EditText) contentView
				.findViewById(R.id.editText1);
		final ImageView cancelButton = (ImageView) contentView
				.findViewById(R.id.button1);
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard as the popup opens; HIDE_NOT_ALWAYS is the hide flag passed
		// with the toggle.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ImageView postButton = (ImageView) contentView
				.findViewById(R.id.button2);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes first, but editText is still read below because the reference
				// stays valid.
				popupWindow.dismiss();
				// A true value from isUserChanged is treated as logged in; otherwise the user is
				// offered the login screen.
				boolean isLogin = UserStateChanged.getState().isUserChanged();
				Log.i("appdev", "isLogin---------" + isLogin);
				if (isLogin) {
					if (Verify.isEmpty(editText.getText().toString())) {
						showCommentEmptyDialog("输入的内容为空，请输入评论内容");
					} else {
						// Trimming or checking beyond Verify.isEmpty is not done here, so the text
						// is sent as typed.
						new ActiveAddComment(editText.getText().toString())
								.execute("");
					}
				} else {
					dialog("你尚未登录，是否现在登录？");
				}
			}
		});
		// A focusable popup lets the EditText take keyboard input and closes on outside touches.
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(commentListShow, Gravity.BOTTOM, 0, 0);// 设置位置
	}

	/*
	 * 加载评论列表数据
	 */
	private void loadData() {
		new LoadCommentTask().execute("");
	}

	// The negative button carries the OK label and opens UserLogin, and the positive button
	// carries the cancel label and only closes the dialog.
	private void dialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(str);
		builder.setTitle(R.string.dialog_tip);
		builder.setNegativeButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent it = new Intent(mContext, UserLogin.class);
						mContext.startActivity(it);
					}
				});
		builder.setPositiveButton(R.string.dialog_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/*
	 * 评论时如果内容为空，显示的对话提示框
	 */
	private void showCommentEmptyDialog(String message) {
		// Reuses the one builder from construction, resetting title, message and button on each
		// call; it also shows network errors, not just the empty-input message.
		mAlertDialog.setTitle(R.string.dialog_tip);
		mAlertDialog.setMessage(message);
		mAlertDialog.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		mAlertDialog.show();
	}

	// Sends the comment with a POST and reports only success or failure. No response type is
	// given, and the result is cast to String.
	private class ActiveAddComment extends AsyncTask<String, Void, Integer> {

		private String commentContent;
		private String str;
		private String errorString = null;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		public ActiveAddComment(String content) {
			commentContent = content;
		}

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("activityId", deviceOrActiviyId);
			map.put("comment", commentContent);
			try {
				str = (String) application.downloadInstance
						.download(application.get_add_active_comment_url, map,
								HttpRequestType.Post, null);
			} catch (Exception e) {
				// The exception is turned into a readable message here because the dialog can only
				// be shown later on the UI thread.
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case STATE_FINISH:
				// The flag and page 1 have to be set before ActiveCommentFinishTask runs so its
				// result replaces the list instead of being appended.
				addCommentSucess = true;
				page = 1;
				new ActiveCommentFinishTask().execute("");
				break;
			case STATE_EXCEPTION:
				// A failed post shows the error and leaves the list and page unchanged.
				showCommentEmptyDialog(errorString);
				break;
			}
		}
	}

	// Reloads page 1 after a post; ActiveAddComment has set page back to 1. Empty or null results
	// leave the list as it was.
	private class ActiveCommentFinishTask extends
			AsyncTask<String, Void, Integer> {

		private String errorString = null;
		/**
		 * Kept separate from the outer dc so this reload does not overwrite what LoadCommentTask
		 * last fetched.
		 */
		private DeviceComment dc;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("activityId", deviceOrActiviyId);
			// Same page size as LoadCommentTask, always page 1, so after a post the list shows the
			// newest first page.
			map.put("pageSize", 3);
			map.put("pageNum", 1);
			Type type = new TypeToken<DeviceComment>() {
			}.getType();
			try {
				dc = (DeviceComment) application.downloadInstance.download(
						application.get_active_comment_url, map,
						HttpRequestType.Get, type);
			} catch (Exception e) {
				errorString = application.errorCodeInstance
						.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case STATE_FINISH:
				if (dc != null) {
					List<DeviceCommentItem> dci = dc.getComments();
					if (dci != null && dci.size() != 0) {
						refreshCommenList(dci);
					}
				}
				break;
			// A failed reload is ignored; the post itself already succeeded.
			case STATE_EXCEPTION:
				break;
			}
		}

	}

	private class LoadCommentTask extends AsyncTask<String, Void, Integer> {

		private String errorString = null;
		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("activityId", deviceOrActiviyId);
			map.put("pageSize", 3);
			// page is read when the task runs, so it reflects the increment made in onLoadMore.
			map.put("pageNum", page);
			Type type = new TypeToken<DeviceComment>() {
			}.getType();
			try {
				dc = (DeviceComment) application.downloadInstance.download(
						application.get_active_comment_url, map,
						HttpRequestType.Get, type);
			} catch (Exception e) {
				errorString = application.errorCodeInstance
						.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			((XListView) listView).stopLoadMore();
			// The load-more indicator is stopped before either outcome is handled.
			switch (result) {
			case STATE_FINISH:
				if (dc != null) {
					// Any page with fewer than 3 items is treated as the last, so HaveNoDate is
					// called for 0, 1 or 2 items. A full page of 3 keeps load-more open even if
					// nothing follows.
					List<DeviceCommentItem> dci = dc.getComments();
					// A response without a comments list has no more data, as an empty one.
					if (dci == null || dci.size() == 0) {
						Log.i("appdev", "dci.size()==0-----");
						((XListView) listView).HaveNoDate();
					} else if (dci.size() > 0 && dci.size() < 3) {
						((XListView) listView).HaveNoDate();

					}
					// Only non-empty results reach the list; an empty later page leaves earlier
					// items in place.
					if (dci != null && dci.size() != 0) {
						refreshCommenList(dci);
					}
				}
				break;
			case STATE_EXCEPTION:
				// The next load-more asks for the failed page again.
				page--;
				showCommentEmptyDialog(errorString);
				break;
			}
		}

	}

	/*
	 * 刷新列表
	 */

	private void refreshCommenList(List<DeviceCommentItem> list) {
		// After a post, page is already 1, so the list would be cleared below anyway; this branch
		// also resets the flag for the next call.
		if (addCommentSucess) {
			if (listDci != null && listDci.size() != 0) {
				listDci.clear();
			}
			addCommentSucess = false;
		}
		if (listDci != null) {
			// Page 1 replaces the list and later pages append, e.g. pages 1 and 2 with 3 items
			// each give 6 rows.
			if (page == 1) {
				listDci.clear();
			}
		}
		if (list != null) {
			if (list.size() > 0) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					listDci.add(list.get(i));
				}
				cla.notifyDataSetChanged();
			}
		}
		// Called even when no items were added, so a cleared list is also redrawn.
		cla.notifyDataSetChanged();

	}

	/*
	 * 设置适配器
	 */
	private void setAdapter() {
		// The adapter holds listDci directly, which is why refreshCommenList edits that list
		// instead of giving the adapter a new one.
		cla = new CommentListAdapter(mContext, listDci);
		((XListView) listView).setAdapter(cla);
	}

}
