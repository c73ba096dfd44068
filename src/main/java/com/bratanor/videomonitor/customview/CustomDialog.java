/*
 * An AlertDialog that shows a custom layout with an optional message, anchored to the bottom of
 * the screen. The constructors capture the screen's pixel size once. onCreate then inflates the
 * layout, puts in the message when one was given, pins the window to the bottom edge, and sizes it
 * to full width and eight ninths of the height.
 */
package com.bratanor.videomonitor.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.util.Verify;

public class CustomDialog extends AlertDialog {
	private String message;
	private LayoutInflater mInflater;
	private int screen_weith;
	private int screen_higth;
	private float ap = 0F;
	/**
	 * Takes no message, so the dialog keeps the layout's text.
	 */
	public CustomDialog(Context context, int theme) {
		this(context, null, theme);
	}

	public CustomDialog(Context context, String mess, int theme){
		super(context, theme);
		message = mess;
		// Read only at construction, so a later rotation or resize is not reflected in the window
		// size set in onCreate.
		screen_weith = context.getResources().getDisplayMetrics().widthPixels;
		screen_higth = context.getResources().getDisplayMetrics().heightPixels;
	}

	public CustomDialog(Context context, String mess, int theme, float ap) {
		super(context, theme);
		message = mess;
		screen_weith = context.getResources().getDisplayMetrics().widthPixels;
		screen_higth = context.getResources().getDisplayMetrics().heightPixels;
		this.ap = ap;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A given message replaces the layout's text; linearLayout and ap are never applied here.
		setContentView(R.layout.custom_dialog);
		TextView customView = (TextView) findViewById(R.id.custom_dialog_text);
		if (!Verify.isEmpty(message)) {
			customView.setText(message);
		}
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin_dia);
		 getWindow().setGravity(Gravity.BOTTOM);
		 // Multiplying before dividing keeps precision in int math: a 1920-pixel-high screen gives
		 // 1920*8/9 = 1706, while 1920/9*8 would give 1704.
		 getWindow().setLayout(screen_weith, screen_higth*8/9);
	}
}
