/*
 * Shows the groups returned by HttpApi.fetchSysGroups for a typeId, and lets the user pick one or
 * create a new one by name. The listener constructor stores typeId and runs initWidgets, which
 * attaches the adapter and the handlers and then loads the list through initList. initList also
 * runs again on a pull-down and after a successful addGroup; each run clears groups and tags its
 * request with listRequestId. Picking a row passes the GroupSendMessage to OnSysGroupListener and
 * dismisses the dialog.
 */
package com.dratarex.app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.base.BaseDialog;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Title: SysGroupDialog.java
 * @Description: 选择分组, 可新建分组
 */
public class SysGroupDialog extends BaseDialog {

    private RefreshListView refreshList;
    private ListView listView;
    private EditText groupNameEdit;
    private SysGroupAdapter adapter;
    private Button addButton;

    private List<GroupSendMessage> groups = new ArrayList<GroupSendMessage>();
    private OnSysGroupListener listener;
    private int typeId;
    /**
     * Incremented by every initList call; replies that carry an older id are ignored.
     */
    private int listRequestId;

    public SysGroupDialog(Context context) {
        super(context);
    }

    public SysGroupDialog(Context context, int typeId, OnSysGroupListener listener) {

        this(context);
        this.listener = listener;
        // typeId must be set before initWidgets, because the load it starts sends typeId.
        this.typeId = typeId;
        initWidgets();
    }

    private void addGroup(String groupName) {

        // The button stays disabled with a progress label until onFinished restores it, so a
        // second tap cannot send another add while one is open.
        addButton.setEnabled(false);
        addButton.setText("正在添加分组");

        HttpApi.addLinkGroup(typeId, groupName, new UploadCallback<String>() {

            @Override
            public void onFinished() {
                addButton.setEnabled(true);
                addButton.setText("新建分组");
            }

            @Override
            public void onSuccess(String result) {

                // Only a reply the parser reports as succeeded clears the name field and reloads
                // the list. Any other reply, or an error, shows the same failure toast and keeps
                // the typed name.
                if (ResponseParser.isSucceed(result)) {

                    hideKeyboard(groupNameEdit);
                    groupNameEdit.setText("");

                    // 刷新
                    initList();

                } else {
                    showToast(context.getResources().getString(R.string.t_group_add_failed));
                }
            }

            @Override
            public void onError(String errorMsg) {
                showToast(context.getResources().getString(R.string.t_group_add_failed));
            }
        });

    }

    private void initWidgets() {

        // initWidgets dereferences refreshList, addButton and groupNameEdit, which only initViews
        // assigns, so initViews must already have run.
        listView = refreshList.getRefreshableView();
        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDividerHeight(0);

        adapter = new SysGroupAdapter(context, groups);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GroupSendMessage groupMessage = (GroupSendMessage) listView.getItemAtPosition(position);

                if (groupMessage != null) {

                    if (listener != null) {
                        listener.onResult(groupMessage);
                    }

                    dismiss();
                }
            }
        });

        refreshList.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {

                initList();
            }

            // Pull-up does nothing, and pull loading is disabled below; the list is only ever
            // filled by the single request in initList.
            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String groupName = groupNameEdit.getText().toString().trim();

                // A name that is empty after trimming is rejected with a toast, and no request is
                // sent.
                if (TextUtils.isEmpty(groupName)) {

                    showToast("请输入分组名称");

                } else {

                    addGroup(groupName);
                }
            }

        });

        refreshList.setPullLoadEnabled(false);
        refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        initList();
    }

    private void initList() {

        // The list is cleared and the adapter notified before the request, so the list stays empty
        // while it loads, and also after a failure, because onError does nothing.
        groups.clear();
        // The pre-increment gives each call a new id. A pull-down sends id 1, a quick second
        // pull-down sends id 2, and the reply for id 1 then fails the requestId check.
        final int requestId = ++listRequestId;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        HttpApi.fetchSysGroups(typeId, 0, new UploadCallback<String>() {

            @Override
            public void onFinished() {
                // Ends both pull animations without checking requestId, so any finished request
                // stops the indicator and updates the time label.
                refreshList.onPullDownRefreshComplete();
                refreshList.onPullUpRefreshComplete();

                refreshList.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onSuccess(String result) {

                List<GroupSendMessage> groupList = ResponseParser.parseGroupSendMessages(result);
                if (groupList != null && requestId == listRequestId) {
                    // Appends to the list, and relies on the clear at the start of initList to
                    // avoid duplicating earlier rows. Only the latest request's response is used.
                    groups.addAll(groupList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMsg) {

            }
        });
    }

    @Override
    public View createContentView() {

        getLayoutInflater();

        return LayoutInflater.from(context).inflate(R.layout.dialog_selectsysgroup, null);
    }

    @Override
    public void initData() {

        setWidthRatio(0.9);
        setHeightRatio(0.8);
    }

    @Override
    public void initViews() {
        refreshList = (RefreshListView) contentView.findViewById(R.id.listview_sysgroup);
        groupNameEdit = (EditText) contentView.findViewById(R.id.et_dialog_groupname);
        addButton = (Button) contentView.findViewById(R.id.btn_dialog_addgroup);
    }

    public interface OnSysGroupListener {

        public void onResult(GroupSendMessage groupMessage);

    }

    private class SysGroupAdapter extends BaseListAdapter<GroupSendMessage> {

        public SysGroupAdapter(Context context, List<GroupSendMessage> list) {
            super(context, list);
        }

        @Override
        public View getConvertView(int position, View convertView, ViewGroup parent) {

            SysGroupViewHolder holder = null;
            View itemView = null;

            if (convertView == null) {

                holder = new SysGroupViewHolder();
                itemView = adapterInflater.inflate(R.layout.listview_dialog_selectsysgroup, null);
                x.view().inject(holder, itemView);
                itemView.setTag(holder);

            } else {

                holder = (SysGroupViewHolder) convertView.getTag();
                itemView = convertView;
            }

            // The count label is the group's count followed by the t_person string; a count of 3
            // shows "3" with that text appended.
            holder.nameText.setText(adapterList.get(position).getGroupName());
            holder.countText.setText(String.valueOf(adapterList.get(position).getCount())
                    + adapterContext.getResources().getString(R.string.t_person));

            return itemView;
        }

        class SysGroupViewHolder {

            @ViewInject(R.id.tv_name)
            TextView nameText;

            @ViewInject(R.id.tv_count)
            TextView countText;

        }

    }
}
