/*
 * Shows a dialog with a content label, an edit box and two buttons. It sits at the bottom of the
 * screen, spans the full screen width, can't be cancelled, and either button only dismisses it.
 */
package com.bratanor.videomonitor.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratanor.videomonitor.activity.R;

public class TuantiXiangQingDialog extends AlertDialog implements android.view.View.OnClickListener {
    private Context context;
    private TextView content;
    private EditText editText;
    private Button sureButton;
    private Button nobButton;
    private int screen_wit;
    /**
     * The context is kept for reading the screen width in onCreate.
     */
    public TuantiXiangQingDialog(Context context) {
        super(context);
        this.context = context;
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuantixiangqingdialog);
        // Must follow setContentView, because findViewById searches the view set there.
        initview();
        screen_wit = context.getResources().getDisplayMetrics().widthPixels;
        Window window = getWindow();
        // AlertDialog marks its window as not taking text when no view is set on it; the edit box
        // here does.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Anchors the window to the bottom edge, centered horizontally, and uses the mystyle
        // window animations.
        window.setGravity(Gravity.CENTER|Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        // The back key and outside taps don't close it, so the two buttons are the only way out.
        setCancelable(false);
        // Width is the full screen width in pixels, e.g. 1080 on a 1080 px wide screen.
        layoutParams.width = screen_wit;
        window.setAttributes(layoutParams);
    }

    private void initview() {
        content = (TextView) findViewById(R.id.tuantixiangqingyanzheng_content);
        editText = (EditText) findViewById(R.id.tuantixiangqingyanzheng_edit);
        sureButton = (Button) findViewById(R.id.tuantixiangqingyanzheng_sure);
        sureButton.setOnClickListener(this);
        nobButton = (Button) findViewById(R.id.tuantixiangqingyanzheng_no);
        nobButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the dialog the same way, and any other view ID is ignored.
        switch (v.getId()) {
            case R.id.tuantixiangqingyanzheng_sure:
                this.dismiss();
                break;
            case R.id.tuantixiangqingyanzheng_no:
                this.dismiss();
                break;
            default:
                break;
        }
    }

}
