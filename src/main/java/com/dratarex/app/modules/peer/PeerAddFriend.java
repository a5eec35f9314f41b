/*
 * Lists doctors page by page, with pull-down to reload and pull-up to load more, and lets the user
 * send any listed doctor a friend request. initViews prepares the list view and calls
 * initListView. initListView wires the adapter and gestures, then runs refreshList. refreshList
 * resets the paging state and the doctors list, then calls fetchPage, which appends each page and
 * decides whether more pages exist. Tapping a row opens DoctorDetailActivity. The adapter's add
 * action goes through onAdd, showGroupSelect and requestFriend. Two buttons open the
 * hospital-based and contact-book add screens.
 */
package com.dratarex.app.modules.peer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.DoctorAddAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;
import com.dratarex.listener.IMErrorListener;
import com.dratarex.listener.MessageStatusListener;
import com.dratarex.model.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 加好友（用户）
 */
@ContentView(R.layout.activity_add_friend)
public class PeerAddFriend extends BaseActivity implements MessageStatusListener, DoctorAddAdapter.OnDoctorAddListener {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    /**
     * Not injected: initViews takes it from refreshListView, so it is null before then.
     */
    private ListView listView;
    private DoctorAddAdapter adapter;
    @ViewInject(R.id.refreshview_listview)
    private RefreshListView refreshListView;

    /**
     * Rows are added only by fetchPage and removed only by refreshList's clear. Each change is
     * followed by notifyDataSetChanged.
     */
    private List<Doctor> doctors = new ArrayList<Doctor>();
    private DoctorInfo userInfo;

    /**
     * Needs listView to be set first. Wires the adapter, row clicks and both pull gestures,
     * enables pull-up loading and then runs the first load.
     */
    private void initListView() {

        adapter = new DoctorAddAdapter(getBaseContext(), doctors);
        adapter.setAddListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's Doctor is read back by position, and only its doctor id is passed to
                // the detail screen.
                Doctor doctor = (Doctor) listView.getItemAtPosition(position);
                if (null != doctor) {
                    Intent i = new Intent(PeerAddFriend.this, DoctorDetailActivity.class);
                    putIntExtra(i, "DoctId", doctor.getDoctId());
                    startActivity(i);
                }
            }
        });
        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // Pull-down restarts the list from page 0 instead of adding to it.
                refreshList("");
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        refreshList("");
    }

    /**
     * Requests page pageIndex with pageSize rows and appends the result. pageIndex advances on any
     * parsed reply, even an empty one, and a null parse changes nothing. More data is assumed only
     * after a full page. With pageSize 10, a page of 10 rows keeps pull-up on, while 7 or 0 rows
     * turn it off.
     */
    private void fetchPage() {

        HttpApi.fetchBeKnowedDocts(pageIndex, pageSize, new UploadCallback<String>() {

            @Override
            public void onError(String errorMessage) {
                showToast(errorMessage);
            }

            // Ends both the pull-down and the pull-up indicator, whichever started this request,
            // and stamps the update time.
            @Override
            public void onFinished() {
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
                refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
            }

            @Override
            public void onSuccess(String paramT) {
                List<Doctor> items = ResponseParser.parseDoctorList(paramT);
                if (null != items) {
                    pageIndex++;
                    if (items.size() > 0) {
                        doctors.addAll(items);
                        adapter.notifyDataSetChanged();

                        if (items.size() == pageSize) {
                            refreshListView.setHasMoreData(true);
                            // Returning here skips the setHasMoreData(false) below, which is
                            // reached by empty or short pages.
                            return;
                        }
                    }

                    refreshListView.setHasMoreData(false);
                }
            }
        });
    }

    /**
     * Sends a friend request from the logged-in user to userId in groupId. An IM error is turned
     * into onFlagChanged(-1, false) so the failure toast shows.
     */
    private void requestFriend(int userId, int groupId) {
        ImManager.getInstance().
                applyFriend(this, AppContext.getUserSession().getSysUserId(),
                        userId, groupId, new IMErrorListener() {
                    @Override
                    public void onIMError(String desc) {
                        onFlagChanged(-1, false);
                    }
                });

    }

    //按医院科室添加
    @Event(R.id.hospital_search)//根据ID绑定事件
    private void hospital(View view) {
        // Opens the hospital and department search screen, passing its title through the caption
        // extra.
        Intent i = new Intent(this, ToHospitalAddFriend.class);
        putCaptionExtra(i, "按医院科室添加");
        startActivity(i);
    }

    //通讯录添加
    @Event(R.id.tongxunlu)//根据ID绑定事件
    private void tongxunlu(View view) {
        // Opens the contact-book add screen with its title as the caption extra.
        Intent i = new Intent(this, TongXunLuAddFriend.class);
        putCaptionExtra(i, "手机通讯录");
        startActivity(i);
    }

    @Override
    public void initViews() {
        // The title comes from the Caption extra set by whoever started this screen.
        captionView.setText(getStringExtra("Caption"));
        userInfo = AppContext.getDoctorSession();

        // The inner list view has overscroll, scroll bars and dividers turned off before
        // initListView attaches the adapter.
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDividerHeight(0);

        initListView();
    }

    /**
     * Fetches the next page only while the refresh view still reports more data. After a short
     * page, pull-up does nothing until refreshList turns it back on.
     */
    public void loadMore() {

            if (refreshListView != null && refreshListView.isHasMoreData()) {
                fetchPage();
            }

    }

    @Override
    public void onStatusChanged(int flag, boolean status, EventMessage message) {

    }

    @Override
    public void onTimestampsUpdated(int flag, boolean status, long[] timestamps) {

    }

    /**
     * Opens the group picker with type 1. A chosen group sends a request to the doctor's system
     * user id, converted to int; a null group sends nothing.
     */
    public void showGroupSelect(final Doctor doctor, final int index) {
        int type = 1;
        new SysGroupDialog(this, type, new SysGroupDialog.OnSysGroupListener() {
            @Override
            public void onResult(GroupSendMessage group) {
                if (null != group) {
                    requestFriend(Integer.valueOf(doctor.getSysUserId()).intValue(), group.getGroupId());
                }
            }
        })
                .setCaption("选择分组").show();

    }

    /**
     * flag is ignored. Unlike the detail screen, success only shows a toast and leaves this list
     * open.
     */
    @Override
    public void onFlagChanged(int flag, boolean isFriend) {
        if (isFriend) {
            showToast(getResources().getString(R.string.t_friend_requestsuccess));
        } else {
            showToast(getResources().getString(R.string.t_friend_requestfaild));
        }
    }

    /**
     * Resets paging before the fetch: more data on, page 0, list emptied and redrawn. pageNumber
     * takes the list size, which is 0 right after the clear.
     */
    public void refreshList(String key) {
        if (null != refreshListView) {
            refreshListView.setHasMoreData(true);
        }
        // Must be 0 before fetchPage, which reads it.
        this.pageIndex = 0;
        this.doctors.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        pageNumber = doctors.size();
        fetchPage();
    }

    @Override
    public MessageStatusListener getEventListener() {
        return this;
    }

    @Override
    public void onAdd(Object obj, int index) {
        // The adapter must pass a Doctor as obj, because the cast here throws on any other type.
        final Doctor doctor = (Doctor) obj;
        showGroupSelect(doctor, index);
    }

}
