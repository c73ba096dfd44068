/*
 * Shows a device's comments page by page in an XListView and posts new ones from a popup.
 * onCreateView loads page 1, and reaching the list's end calls onLoadMore for the page after the
 * last loaded one. Pull-to-refresh does not reload. The post button checks login state, then empty
 * text, before AddCommentTask sends the comment. listDci is the single list shared with the
 * adapter, so tasks change it in place and then notify.
 */
package com.bratanor.videomonitor.activity.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.bratanor.videomonitor.util.Dialog;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Comments of one device, three a page with load-more, and a popup to post one; after a post the
 * list is reloaded from page 1.
 */
@SuppressLint("ValidFragment")
public class DeviceCommentFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Sent as pageSize and also the threshold for detecting the last page in LoadCommentTask.
	 */
	private static final int PAGE_SIZE = 3;
	private View fragmentView;
	private XListView listView;
	private Context mContext;
	private SuperVodApplication application;
	private String deviceId;
	/**
	 * width and height only size the comment popup.
	 */
	private int width;
	private int height;
	private CommentListAdapter cla;
	/**
	 * Given to CommentListAdapter at creation and then only cleared or appended to; assigning a
	 * new list here would detach it from the adapter.
	 */
	private List<DeviceCommentItem> listDci = new ArrayList<DeviceCommentItem>();
	/**
	 * One builder is reused for every error or empty-input alert.
	 */
	private AlertDialog.Builder mAlertDialog;
	/**
	 * The last page loaded; load more asks for page + 1.
	 */
	private int page = 0;

	public DeviceCommentFragment(Context mContext,
			SuperVodApplication application, String deviceId, int width,
			int height) {
		this.mContext = mContext;
		this.application = application;
		this.deviceId = deviceId;
		this.width = width;
		this.height = height;
		mAlertDialog = new AlertDialog.Builder(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.device_comment_list, null);
		listView = (XListView) fragmentView.findViewById(R.id.list_show);
		cla = new CommentListAdapter(mContext, listDci);
		listView.setAdapter(cla);
		// Enables the load-more footer, which makes the list call onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		fragmentView.findViewById(R.id.comment_start).setOnClickListener(this);
		// page stays 0 until this succeeds, so a load-more before then also asks for page 1.
		new LoadCommentTask(1).execute("");
		return fragmentView;
	}

	@Override
	public void onClick(View v) {
		// Each click inflates and shows a new popup.
		initPopWindow();
	}

	@Override
	public void onRefresh() {
		// Only stops both indicators; no data is fetched.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// Example: after pages 1 and 2 have loaded, page is 2 and this requests 3. A failed
		// request leaves page unchanged, so the next load-more asks for the same page again.
		new LoadCommentTask(page + 1).execute("");
	}

	/*
	 * 初始化添加评论Pop
	 */
	private void initPopWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.comment_pop, null);
		// Popup width is the width argument, and its height is half the height argument plus 300
		// px; for example, height 1280 gives 940. focusable true lets the EditText take input.
		final PopupWindow popupWindow = new PopupWindow(contentView, width, height / 2 + 300, true);
		final EditText editText = (EditText) contentView.findViewById(R.id.editText1);
		((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		contentView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first button only closes the popup.
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before any of the checks below, whatever they decide.
				popupWindow.dismiss();
				// Order of checks: login state first, then empty text, and only then the post.
				if (!UserStateChanged.getState().isUserChanged()) {
					loginDialog("你尚未登录，是否现在登录？");
				} else if (Verify.isEmpty(editText.getText().toString())) {
					Dialog.showAlertDialog(mAlertDialog, "输入的内容为空，请输入评论内容");
				} else {
					new AddCommentTask(editText.getText().toString()).execute("");
				}
			}
		});
		// Anchored at the bottom of the window, using comment_list_show as the token view.
		popupWindow.showAtLocation((View) fragmentView.findViewById(R.id.comment_list_show), Gravity.BOTTOM, 0, 0);
	}

	private void loginDialog(String str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(str);
		builder.setTitle(R.string.dialog_tip);
		// The negative button carries the OK label and opens UserLogin; the positive button
		// carries the cancel label and only closes the dialog.
		builder.setNegativeButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(mContext, UserLogin.class));
					}
				});
		builder.setPositiveButton(R.string.dialog_cancel, null);
		builder.create().show();
	}

	/**
	 * Posts deviceId and the comment text; on failure errorCodeInstance turns the exception into
	 * the message shown by onPostExecute.
	 */
	private class AddCommentTask extends AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private String commentContent;
		private String errorString;

		public AddCommentTask(String content) {
			commentContent = content;
		}

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deviceId", deviceId);
			map.put("comment", commentContent);
			try {
				// A null type means the reply is not parsed; only whether the call throws matters.
				application.downloadInstance.download(application.get_add_device_comment_url,
						map, HttpRequestType.Post, null);
			} catch (Exception e) {
				errorString = application.errorCodeInstance.getErrorString(e);
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == STATE_FINISH) {
				// Success reloads from page 1, which clears listDci and resets page.
				new LoadCommentTask(1).execute("");
			} else {
				Dialog.showAlertDialog(mAlertDialog, errorString);
			}
		}
	}

	/**
	 * Loads one page; page 1 replaces the list, later pages append. A page with fewer than three
	 * comments is the last one.
	 */
	private class LoadCommentTask extends AsyncTask<String, Void, Integer> {

		private final int STATE_FINISH = 0;
		private final int STATE_EXCEPTION = 1;
		private int pageNum;
		private DeviceComment dc;

		public LoadCommentTask(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		protected Integer doInBackground(String... keyword) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deviceId", deviceId);
			map.put("pageSize", PAGE_SIZE);
			map.put("pageNum", pageNum);
			Type type = new TypeToken<DeviceComment>() {
			}.getType();
			try {
				dc = (DeviceComment) application.downloadInstance.download(
						application.get_device_comment_url, map,
						HttpRequestType.Get, type);
			} catch (Exception e) {
				e.printStackTrace();
				return STATE_EXCEPTION;
			}
			return STATE_FINISH;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Called before the result check, so the footer stops on failure too.
			listView.stopLoadMore();
			if (result != STATE_FINISH) {
				return;
			}
			List<DeviceCommentItem> dci = dc.getComments();
			// page advances only on success, with the page number this task asked for.
			page = pageNum;
			// Page 1 replaces the list; any later page is appended.
			if (pageNum == 1) {
				listDci.clear();
			}
			listDci.addAll(dci);
			cla.notifyDataSetChanged();
			// With PAGE_SIZE 3, a reply of 2 comments calls HaveNoDate. A reply of exactly 3 calls
			// LoadAgain even when nothing is left, so the next load-more gets an empty page and
			// ends there.
			if (dci.size() < PAGE_SIZE) {
				listView.HaveNoDate();
			} else {
				listView.LoadAgain();
			}
		}
	}
}
