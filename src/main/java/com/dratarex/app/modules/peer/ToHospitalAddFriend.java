/*
 * Lists doctors returned for a hospital and department, page by page, and lets the user send any
 * of them a friend request. initViews seeds hospId and deptId from the doctor session and calls
 * initListView, which runs the first refreshList. A later change of hospital or department also
 * goes through refreshList. That call clears the list, resets paging and bumps requestSeq.
 * fetchPage compares requestSeq with the value it captured, so replies to older searches are
 * dropped. The diagnose picker sets diagnoseType, which only scopes the department picker. Friend
 * requests go through the group picker, as on the other add screens.
 */
package com.dratarex.app.modules.peer;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.DoctorAddAdapter;
import com.dratarex.app.base.BaseActivity;
import com.dratarex.app.dialog.DiagnoseSelectorDialog;
import com.dratarex.app.dialog.HospitalSelectDialog;
import com.dratarex.app.dialog.NearbyHospitalDialog;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.messaging2.ImManager;
import com.dratarex.app.model.AppContext;
import com.dratarex.app.model.Department;
import com.dratarex.app.model.Doctor;
import com.dratarex.app.model.DoctorInfo;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.HospitalInfo;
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
@ContentView(R.layout.activity_to_hospital_add_friend)
public class ToHospitalAddFriend extends BaseActivity implements MessageStatusListener, DoctorAddAdapter.OnDoctorAddListener {
    @ViewInject(R.id.tv_caption)
    private TextView captionView;
    /**
     * Not injected: initViews takes it from refreshListView.
     */
    private ListView listView;
    private DoctorAddAdapter adapter;

    @ViewInject(R.id.refreshview_listview)
    private RefreshListView refreshListView;
    /**
     * 展示科室名称
     */
    @ViewInject(R.id.department_name)
    private TextView departmentNameView;
    /**
     * 展示医院名称
     */
    @ViewInject(R.id.hospital_name)
    private TextView hospitalNameView;
    /**
     * 展示诊断类型
     */
    @ViewInject(R.id.tv_diagnose)
    private TextView diagnoseView;

    /**
     * Set to 0 or 1 by the diagnose picker. It is passed only to the department picker, never to
     * fetchPage, and changing it does not reload the list.
     */
    private int diagnoseType = 0;

    /**
     * hospId and deptId are the search filter that fetchPage reads on every page. deptId is reset
     * to 0 whenever the hospital changes.
     */
    private int hospId;
    private int deptId;

    /**
     * Incremented by refreshList so that responses to earlier searches are not applied.
     */
    private int requestSeq = 0;


    /**
     * Rows are added only by fetchPage for the current requestSeq and cleared only by refreshList.
     */
    private List<Doctor> doctors = new ArrayList<>();

    /**
     * Opens the nearby-hospital picker with the arguments 0 and 0. Only a hospital whose id
     * differs from hospId is applied. The department then resets to 0 with a prompt label and the
     * search restarts. Picking the current hospital again keeps the department and the list.
     */
    private void chooseHospital() {
        new NearbyHospitalDialog(0, 0, this,
                new NearbyHospitalDialog.OnNearbyHospitalListener() {
                    @Override
                    public void onLocation(Handler handler) {

                    }

                    @Override
                    public void onResult(HospitalInfo hospital) {
                        if (hospId != hospital.getHospId()) {
                            hospId = hospital.getHospId();
                            hospitalNameView.setText(hospital.getHospName());
                            deptId = 0;
                            departmentNameView.setText("请选择科室");
                            refreshList("");
                        }
                    }
                }).setCaption("选择医院").show();
    }

    /**
     * The department picker is scoped by the current hospId and diagnoseType. A department whose
     * id equals deptId is ignored; a new one restarts the search from page 0.
     */
    private void chooseDept() {
        new HospitalSelectDialog(hospId, diagnoseType, this,
                new HospitalSelectDialog.HospitalSelectListener() {
                    @Override
                    public void onLocation(Handler handler) {

                    }

                    @Override
                    public void onResult(Department dept) {
                        if (dept.getHoptDeptId() != deptId) {
                            deptId = dept.getHoptDeptId();
                            departmentNameView.setText(dept.getDeptName());
                            refreshList("");
                        }
                    }
                })
                .setCaption("选择科室").show();
    }

    /**
     * Needs listView to be set first. Wires the adapter, row clicks and both pull gestures,
     * enables pull-up loading and then runs the first search.
     */
    private void initListView() {
        adapter = new DoctorAddAdapter(getBaseContext(), doctors);
        adapter.setAddListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Doctor doctor = (Doctor) listView.getItemAtPosition(position);
                if (null != doctor) {
                    Intent i = new Intent(ToHospitalAddFriend.this, DoctorDetailActivity.class);
                    putIntExtra(i, "DoctId", doctor.getDoctId());
                    startActivity(i);
                }
            }
        });
        listView.setAdapter(adapter);

        refreshListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                // Pull-down keeps the current hospital and department and reloads from page 0.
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
     * Captures requestSeq when the request is sent. If refreshList runs before the reply arrives,
     * the numbers differ and the reply's toast and rows are dropped. For example, page 2 of an
     * older hospital sent with seq 3 adds nothing once a switch has made requestSeq 4.
     */
    private void fetchPage() {
        final int seq = requestSeq;
        //收索医生
        HttpApi.fetchHospDoctsExcludeMe(hospId, deptId, //条件
                "", // 内容
                pageIndex, pageSize, new UploadCallback<String>() {

                    @Override
                    public void onError(String errorMessage) {
                        if (seq == requestSeq) {
                            showToast(errorMessage);
                        }
                    }

                    @Override
                    public void onFinished() {
                        // onFinished has no sequence check, so a stale request also ends the
                        // current refresh indicators.
                        refreshListView.onPullDownRefreshComplete();
                        refreshListView.onPullUpRefreshComplete();
                        refreshListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());
                    }

                    @Override
                    public void onSuccess(String paramT) {
                        if (seq != requestSeq) {
                            return;
                        }
                        List<Doctor> items = ResponseParser.parseDoctorList(paramT);
                        if (null != items) {
                            // Placed after the sequence check, so a stale reply cannot advance the
                            // paging of the new search.
                            pageIndex++;
                            if (items.size() > 0) {
                                doctors.addAll(items);
                                adapter.notifyDataSetChanged();

                                // Only a full page keeps pull-up enabled; an empty, short or last
                                // page falls through and turns it off.
                                if (items.size() == pageSize) {
                                    refreshListView.setHasMoreData(true);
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

    //按科室添加
    @Event(R.id.department)//根据ID绑定事件
    private void department(View view) {
        // The department button only opens the department picker, which uses the current hospital.
        chooseDept();
    }

    /**
     * 选择诊断类型
     */
    @Event(R.id.diagnose)
    private void diagnose(View view) {
        // Tags 0 and 1 set both the label and diagnoseType, and any other tag changes nothing. The
        // list is not reloaded; the new type applies at the next department pick.
        new DiagnoseSelectorDialog(ToHospitalAddFriend.this, new DiagnoseSelectorDialog.DiagnoseChoiceListener() {
            @Override
            public void onChoice(int tag) {
                if (tag == 0) {
                    diagnoseView.setText(getResources().getString(R.string.t_first_diagnose));
                    diagnoseType = 0;
                } else if (tag == 1) {
                    diagnoseView.setText(getResources().getString(R.string.t_diagnose));
                    diagnoseType = 1;
                }
            }
        }).show();
    }

    @Event(R.id.hospital)
    private void hospital(View view) {
        // The hospital button opens the hospital picker, which resets the department when a new
        // hospital is chosen.
        chooseHospital();
    }

    @Override
    public void initViews() {
        captionView.setText(getStringExtra("Caption"));

        // The session is used without a null check, so this screen needs a doctor session to
        // exist.
        DoctorInfo session = AppContext.getDoctorSession();
        // The starting filter comes from the doctor session. It must be set before
        // initListView runs the first search.
        hospId = session.getHospId();
        deptId = session.getDeptId();

        // The labels start with the session's hospital and department names, matching the filter
        // ids set just above.
        hospitalNameView.setText(session.getHospName());
        departmentNameView.setText(session.getDeptName());

        // Overscroll, scroll bars and dividers are turned off before initListView attaches the
        // adapter.
        listView = refreshListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setDividerHeight(0);

        initListView();
    }

    /**
     * Fetches the next page, under the current requestSeq, only while the refresh view reports
     * more data.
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
     * flag is ignored. Success shows a toast and closes this screen; failure shows a toast and
     * keeps it open.
     */
    @Override
    public void onFlagChanged(int flag, boolean isFriend) {
        if (isFriend) {
            showToast(getResources().getString(R.string.t_friend_requestsuccess));
            close();
        } else {
            showToast(getResources().getString(R.string.t_friend_requestfaild));
        }
    }

    public void refreshList(String key) {
        if (null != refreshListView) {
            refreshListView.setHasMoreData(true);
        }
        // Must be 0 before fetchPage, which reads it.
        this.pageIndex = 0;
        // Bumping the sequence here makes every request still in flight stale before the new first
        // page is sent.
        requestSeq++;
        this.doctors.clear();
        // pageNumber takes the list size, which is 0 right after the clear.
        pageNumber = doctors.size();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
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
