/*
 * Drives an expandable vote list: each group is an ActiveAllVote whose subject heads the group and
 * whose options become child rows, each with a check box and a result, plus a vote button and
 * total on the last row. Ticking a box writes straight back to the option's hasVote flag through a
 * "group,child" tag, so the data list holds the current selection. Pressing the button checks the
 * network, the login, that something is chosen and the allowed maximum, then runs AddVoteTask.
 * That task posts the selection, copies the server's flags, total and per-option results into the
 * matching group, and refreshes the list on the UI thread.
 */
package com.bratanor.videomonitor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.activity.my.UserLogin;
import com.bratanor.videomonitor.activity.my.UserStateChanged;
import com.bratanor.videomonitor.application.SuperVodApplication;
import com.bratanor.videomonitor.bean.ActiveAllVote;
import com.bratanor.videomonitor.bean.OptionList;
import com.bratanor.videomonitor.httprequest.HttpRequestType;
import com.bratanor.videomonitor.util.Verify;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActiveVoteAdapter extends BaseExpandableListAdapter {
    private Context mContext;// 上下文对象
    private LayoutInflater mInflater;// 动态布局映射
    /**
     * Set by setData and read without a null check by getGroupCount, getChildView and both
     * listeners, so it has to be set before the adapter is attached.
     */
    private List<ActiveAllVote> list_aav;
    /**
     * Shared scratch field: getChildView points it at the group being bound, and the click
     * listener points it at the clicked group; AddVoteTask keeps its own separate field.
     */
    private ActiveAllVote aav;
    private List<OptionList> optionList;
    private SuperVodApplication application;
    public AlertDialog.Builder mAlertDialog;// 提示窗口
    private String voteId = "";
    /**
     * Holds the holder of whichever child row was bound last, not that of any particular row.
     */
    ItemViewHolder itemHolder = null;

    public ActiveVoteAdapter(Context context,
                             SuperVodApplication application) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.application = application;
        // One builder reused by every showDialog call; each call overwrites its title, message and
        // button before showing.
        mAlertDialog = new AlertDialog.Builder(mContext);
    }

    public void setData(List<ActiveAllVote> list_aav) {
        this.list_aav = list_aav;
    }

    @Override
    public int getGroupCount() {
        return list_aav.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list_aav.get(groupPosition).getOptions() != null ?
                list_aav.get(groupPosition).getOptions().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's subject string rather than the ActiveAllVote itself.
        return list_aav != null ? list_aav.get(groupPosition).getSubject() : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (list_aav != null && list_aav.get(groupPosition) != null) ?
                list_aav.get(groupPosition).getOptions().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vote_group, null);
            groupHolder = new GroupViewHolder();
            groupHolder.subject = (TextView) convertView.findViewById(R.id.vote_subject);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        groupHolder.subject.setText(list_aav.get(groupPosition).getSubject());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.vote_item, null);
            itemHolder = new ItemViewHolder();
            itemHolder.voteOption = (TextView) convertView.findViewById(R.id.vote_option);
            itemHolder.voteButton = (Button) convertView.findViewById(R.id.vote_button);
            itemHolder.voteButton.setOnClickListener(onClickListener);
            itemHolder.view = convertView.findViewById(R.id.option_view);
            itemHolder.voteCheckBox = (CheckBox) convertView.findViewById(R.id.vote_checkbox);
            itemHolder.voteCheckBox.setOnCheckedChangeListener(checkListener);
            itemHolder.voteResult = (TextView) convertView.findViewById(R.id.vote_result);
            itemHolder.voteTotal = (TextView) convertView.findViewById(R.id.vote_total);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemViewHolder) convertView.getTag();
        }
        // Both are hidden first so that a recycled row that was last in its group loses the button
        // and total; the block below shows them again only on the last option.
        itemHolder.voteButton.setVisibility(View.GONE);
        itemHolder.voteTotal.setVisibility(View.GONE);
        OptionList ol = list_aav.get(groupPosition).getOptions().get(childPosition);
        // 显示投票选项
        itemHolder.voteOption.setText(ol.getOption());
        aav = list_aav.get(groupPosition);
        // 判断是否已经投票
        itemHolder.voteCheckBox.setTag(groupPosition + "," + childPosition);
        itemHolder.voteCheckBox.setChecked(ol.isHasVote());
        // getHasVote is a string. Once the group has been voted on, the boxes are hidden and each
        // option's result is shown; otherwise a recycled row's result is hidden and its button
        // made clickable again.
        if (aav.getHasVote().equalsIgnoreCase("true")) {
            itemHolder.voteCheckBox.setVisibility(View.GONE);
            itemHolder.voteResult.setVisibility(View.VISIBLE);
            itemHolder.voteResult.setText(ol.getResult());
            itemHolder.voteButton.setText("已投票");
            itemHolder.voteButton.setClickable(false);
        } else {
            itemHolder.voteCheckBox.setVisibility(View.VISIBLE);
            itemHolder.voteResult.setVisibility(View.GONE);
            itemHolder.voteButton.setText("投票");
            itemHolder.voteButton.setClickable(true);
        }
        int childCount = list_aav.get(groupPosition).getOptions().size();
        // Example: with 3 options only childPosition 2 shows the button and the total.
        if ((childCount - 1) == childPosition) {
            itemHolder.voteButton.setVisibility(View.VISIBLE);
            itemHolder.voteTotal.setVisibility(View.VISIBLE);
            itemHolder.voteTotal.setText("已投总票数:" + aav.getTotalVote());
        }
        // Read back as an Integer by onClickListener to find the group whose selection to submit.
        itemHolder.voteButton.setTag(groupPosition);
        return convertView;
    }

    // 投票check监听
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag has the form "group,child", for example "1,0" for the first option of the
            // second group.
            String[] postionArray = ((String) buttonView.getTag()).split(",");
            int groupPostion = Integer.parseInt(postionArray[0]);
            int childPostion = Integer.parseInt(postionArray[1]);
            // Storing the checked state in the data keeps the selection across row recycling, and
            // onClickListener reads it back from there.
            list_aav.get(groupPostion).getOptions().get(childPostion).setHasVote(isChecked);
        }
    };

    // 投票按钮监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int groupPosition = (Integer) v.getTag();
            // 使用被点击分组的投票数据
            aav = list_aav.get(groupPosition);
            optionList = list_aav.get(groupPosition).getOptions();
            StringBuffer options = new StringBuffer();
            StringBuffer buffer = new StringBuffer();
            // 获取投票选择
            for (int i = 0; i < optionList.size(); i++) {
                if (optionList.get(i).isHasVote()) {
                    options.append((i + 1) + ",");
                }
            }
            int lastIndex = options.lastIndexOf(",");
            if (lastIndex != -1) {
                options = new StringBuffer(options.subSequence(0, lastIndex));
            }
            voteId = aav.getVoteId();
            // Joins the numbers without commas, so "1,3" becomes "13". The number of choices,
            // 2, is then compared with allowedMaxOption.
            String[] arrayString = options.toString().split(",");
            for (String str : arrayString) {
                buffer.append(str);
            }
            // Parsed before any of the checks, so a non-numeric allowedMaxOption throws
            // NumberFormatException from the click handler.
            int allowedMaxOption = Integer.valueOf(aav.getAllowedMaxOption());
            // 判断网络状态
            boolean isNetwork = Verify.isNetworkAvailable(mContext);
            if (isNetwork) {
                // 是否已登录
                boolean isLogin = UserStateChanged.getState().isUserChanged();

                if (isLogin) {
                    // 判断是否选择
                    if (Verify.isEmpty(options.toString())) {
                        showDialog("请选择你为谁投票");
                        return;
                    }
                    // 是否大于最大允许投票数
                    else if ((allowedMaxOption) < arrayString.length) {
                        showDialog("最多只允许投" + allowedMaxOption + "票");
                        return;
                    } else {
                        AddVoteTask task = new AddVoteTask(voteId, options.toString());
                        task.execute("");
                    }
                    // 未登陆去登陆
                } else {
                    // Offers to open UserLogin instead of sending the vote.
                    dialog("你尚未登录，是否现在登录？");
                }
            } else {
                Toast.makeText(mContext, "当前网络断开，请检查网络后再试！",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
    // 投票子线程
    private class AddVoteTask extends
            AsyncTask<String, Void, Integer> {
        /**
         * Filled with a message from errorCodeInstance when the request throws.
         */
        private String errorString = null;
        private final int STATE_FINISH = 0;
        private final int STATE_EXCEPTION = 1;
        private String voteId = "";
        private String selected = "";
        /**
         * Holds the server's reply; it is separate from the adapter's field of the same name.
         */
        private ActiveAllVote aav;

        public AddVoteTask(String voteId, String selected) {
            this.voteId = voteId;
            this.selected = selected;
        }

        @Override
        protected Integer doInBackground(String... keyword) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("voteId", voteId);
            map.put("selected", selected);
            // voteId: 投票ID, selected: 选项序号，如 1,3
            Type type = new TypeToken<ActiveAllVote>() {
            }.getType();
            try {
                // Posts the map to get_active_vote_url and parses the reply as one ActiveAllVote;
                // a null reply leaves the list unchanged but still returns STATE_FINISH.
                aav = (ActiveAllVote) application.downloadInstance.download(application.get_active_vote_url, map,
                        HttpRequestType.Post, type);
                if (aav != null) {
                    // 根据voteId更新数据源
                    for (int i = 0; i < list_aav.size(); i++) {
                        // Only the first group with the same voteId is updated; the break ends the
                        // search.
                        if (voteId.equals(list_aav.get(i).getVoteId())) {
                            list_aav.get(i).setHasVote(aav.getHasVote());
                            List<OptionList> ols = list_aav.get(i).getOptions();
                            list_aav.get(i).setTotalVote(aav.getTotalVote());
                            // 更新
                            for (int j = 0; j < ols.size(); j++) {
                                // Results are copied by index, so the reply's options are taken to
                                // be in the same order as the local ones, and at least as many.
                                list_aav.get(i).getOptions().get(j).setResult(aav.getOptions().get(j).getResult());
                            }
                            break;
                        }
                    }
                }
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
                    // Runs on the UI thread, so the rows are redrawn with the copied results and,
                    // if the group is now marked as voted, without check boxes.
                    notifyDataSetChanged();
                    break;
                case STATE_EXCEPTION:
                    // A failed request leaves the screen as it was.
                    break;
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // 弹出单个按钮的提示窗口
    private void showDialog(String message) {
        mAlertDialog.setTitle(R.string.dialog_tip);
        mAlertDialog.setMessage(message);
        mAlertDialog.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 这里无须操作
                        dialog.dismiss();
                    }
                });
        mAlertDialog.show();
    }

    // 弹出两个按钮的窗口
    private void dialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle(R.string.dialog_tip);
        // The negative slot carries the OK label and opens UserLogin; the positive slot carries
        // the cancel label and only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_ok,
                new android.content.DialogInterface.OnClickListener() {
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

    /**
     * Widgets of one option row, stored in the row's tag by getChildView.
     */
    public class ItemViewHolder {
        public TextView voteOption;
        public TextView voteResult;
        public CheckBox voteCheckBox;
        public Button voteButton;
        public TextView voteTotal;
        public View view;
    }

    class GroupViewHolder {
        public TextView subject;
    }
}
