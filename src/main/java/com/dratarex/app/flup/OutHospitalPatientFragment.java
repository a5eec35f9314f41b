/*
 * Shows a paged, filterable list of discharged patients and lets the user check patients to send
 * on to follow-up plan selection or open one patient's detail. One CaseQuery, flupQuery, holds
 * every filter: state, discharge date range, visit item, keyword, two flags, and the page index
 * and size. The filter handlers edit it and then call refreshPatients, which clears the list and
 * asks for the first page through loadPatients, while pull-up calls loadMorePatients to append the
 * next page. loadGeneration ties each reply to the refresh that issued it, so a late reply is
 * dropped. initViews builds the query before setupListView, which wires the list, its floating
 * header and the adapter callbacks, then makes the first request.
 */
package com.dratarex.app.flup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.util.TimeUtil;
import com.dratarex.app.adapter.BaseListAdapter;
import com.dratarex.app.followup.PatientListAdapter;
import com.dratarex.app.base.BaseFragment;
import com.dratarex.app.components.SpinnerPopup;
import com.dratarex.app.dialog.SysGroupDialog;
import com.dratarex.app.model.FollowupGroup;
import com.dratarex.app.model.GroupSendMessage;
import com.dratarex.app.model.ItemPair;
import com.dratarex.app.flup.model.CaseQuery;
import com.dratarex.app.flup.model.Patient;
import com.dratarex.app.modules.common.ChoiceDateActivity;
import com.dratarex.app.util.ResponseParser;
import com.dratarex.app.api.HttpApi;
import com.dratarex.app.api.UploadCallback;
import com.dratarex.app.yunyidoctor.R;
import com.dratarex.components.calendar.CalendarUtils;
import com.dratarex.components.refreshview.RefreshBase;
import com.dratarex.components.refreshview.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 随访 - 出院病人
 */
@ContentView(R.layout.fragment_out_hospital_patient)
public class OutHospitalPatientFragment extends BaseFragment {

    /**
     * These are the four state tabs. On a tap, resetStateButtons grays all four and the handler
     * then colors the tapped one blue, so at most one shows as active.
     */
    @ViewInject(R.id.no)
    private TextView noButton;
    @ViewInject(R.id.flup_ing)
    private TextView flupIngButton;
    @ViewInject(R.id.finish)
    private TextView finishButton;
    @ViewInject(io.agora.R.id.all)
    private TextView allButton;

    @ViewInject(R.id.out_time)
    private LinearLayout outTimeLayout;
    @ViewInject(io.agora.R.id.time)
    private TextView timeText;

    @ViewInject(R.id.ll_item)
    private LinearLayout itemLayout;
    @ViewInject(R.id.item)
    private TextView itemText;
    @ViewInject(R.id.keyword)
    private EditText keywordEdit;

    /**
     * The selected state of these two icons is the only record of the way-filter and priority
     * flags; wayWx and priority flip it and send 1 or 0.
     */
    @ViewInject(R.id.way_wx_check)
    private ImageView wayWxCheck;
    @ViewInject(R.id.priority_check)
    private ImageView priorityCheck;

    @ViewInject(R.id.ll_group_header)
    private LinearLayout groupHeaderLayout;

    /**
     * A second copy of the list's action header, made in setupListView. It is placed in
     * groupHeaderLayout only while the list is scrolled past its first row.
     */
    private View headerView;
    /**
     * This icon sits inside headerView; onAllCheckChanged keeps it in step with headerAllCheck.
     */
    private ImageView headerCheckIcon;

    @ViewInject(R.id.header_all_check)
    private ImageView headerAllCheck;

    @ViewInject(R.id.listview_patient_flup)
    private RefreshListView patientListView;

    /**
     * The inner ListView of patientListView, set in setupListView.
     */
    private ListView listView;

    private PatientListAdapter patientAdapter;
    private CaseQuery flupQuery;

    /**
     * The adapter shares this list. refreshPatients clears it and onSuccess appends to it, and
     * each change is followed by notifyDataSetChanged.
     */
    private List<Patient> patients = new ArrayList<>();
    /**
     * Bumped by each refreshPatients. A request compares the value it captured with this one, so
     * replies from an older refresh are ignored.
     */
    private int loadGeneration;
    /**
     * Matched in onActivityResult to pick out the result of the custom date picker started from
     * outTime.
     */
    private int timeRangeRequestCode = 7004;

    /**
     * Filled by loadVisitItems with a leading "all items" entry that has an empty id. The item
     * popup reads it by index.
     */
    private List<ItemPair> visitItems = new ArrayList<>();

    /**
     * Does nothing before the adapter exists. With no patient checked it only shows a toast;
     * otherwise it passes the checked patients on to plan selection.
     */
    private void startFlupPlanSelection() {
        if (patientAdapter != null) {
            List<Patient> reCheckdPatients = patientAdapter.getCheckedPatients();

            if (reCheckdPatients.size() > 0) {
                Intent intent = new Intent(getActivity(), SelectPlupPlanActivity.class);
                putExtra(intent, "PATIENT_LIST", reCheckdPatients);

                putExtra(intent, "WEBVIEW_LOAD_FLUP_USESENDTAG", true);

                putExtra(intent, "PATIENT_STATE", 0);
                startActivity(intent);
            } else {
                showToast("请选择患者");
            }
        }
    }

    /**
     * The adapter reports the new all-checked state back through onAllCheckChanged, which redraws
     * both check icons.
     */
    private void toggleAllCheck() {
        if (patientAdapter != null) {

            patientAdapter.toggleAllChecked();
        }
    }

    private void resetStateButtons() {
        noButton.setBackgroundResource(R.color.shallow_gray);
        finishButton.setBackgroundResource(R.color.shallow_gray);
        flupIngButton.setBackgroundResource(R.color.shallow_gray);
        allButton.setBackgroundResource(R.color.shallow_gray);
    }

    /**
     * DAY_OF_WEEK runs Sunday=1 to Saturday=7, so week is 0 to 6, and Sunday then counts as 7. On
     * Wednesday (3), Monday is 1-3-7 = -9 days away and Sunday is 7-3-7 = -3. On Sunday (7), the
     * range runs from 13 to 7 days ago.
     */
    private void setLastWeekRange() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar1 = Calendar.getInstance();// 今日

        Calendar monday = Calendar.getInstance();
        Calendar sunday = Calendar.getInstance();

        int week = calendar1.get(Calendar.DAY_OF_WEEK) - 1; // 周几（周日是0，周一是1...周六是6）
        if (week == 0) week = 7; // 周日算作本周的第7天
        int mMonDelta = 1 - week; // 获取星期一偏移量，比如今天是周三，则偏移量为1-3=-2，说明星期一是前2天，即-2
        int mSunDelta = 7 - week; // 获取周日的偏移量，例如今天是周三，则偏移量为7-3=4，说明周日距今偏移量是4天
        monday.add(Calendar.DATE, mMonDelta - 7); // 再往前推一周得到上周一
        sunday.add(Calendar.DATE, mSunDelta - 7); // 再往前推一周得到上周日

        String beginTime = sdf.format(monday.getTime());
        String endTime = sdf.format(sunday.getTime());

        // Only the query changes here; callers set timeText themselves and trigger the reload.
        flupQuery.setBeginTime(beginTime);
        flupQuery.setEndTime(endTime);
    }

    /**
     * Asks for the page at flupQuery's current index and appends it to patients. Both callbacks
     * compare the generation captured here, so a reply from before the latest refreshPatients
     * neither adds rows to the cleared list nor ends the new request's indicators. Example:
     * generation 3 is in flight, a tab tap bumps it to 4, and the late reply for 3 returns at
     * once.
     */
    private void loadPatients() {
        final int generation = loadGeneration;
        HttpApi.CmsApi.getLeaveHospInpatients(flupQuery, new UploadCallback<String>() {
            @Override
            public void onError(String responseString) {

            }

            @Override
            public void onSuccess(String responseString) {
                // Only a non-empty page moves the page index on, so a later pull-up asks for the
                // next page. A full page (size == pageSize) means more may follow. With a page
                // size of 20, getting 20 keeps paging on and getting 13 stops it.
                if (generation != loadGeneration) {
                    return;
                }
                final List<Patient> patientItems = ResponseParser.parseFlupItems(responseString);
                if (patientItems.size() > 0) {
                    // Moving the index on only after a non-empty page means a failed or empty load
                    // asks for the same page again next time.
                    pageIndex++;
                    flupQuery.setCurrentPageIndex(pageIndex);
                    patients.addAll(patientItems);
                    patientAdapter.notifyDataSetChanged();

                    if (patientItems.size() == pageSize) {
                        patientListView.setHasMoreData(true);
                    } else {
                        patientListView.setHasMoreData(false);
                    }
                } else {
                    patientListView.setHasMoreData(false);
                }
            }

            @Override
            public void onFinished() {
                if (generation != loadGeneration) {
                    return;
                }
                // Both indicators are reset because this one method serves pull-down refresh and
                // pull-up load-more alike.
                patientListView.onPullDownRefreshComplete();
                patientListView.onPullUpRefreshComplete();
                patientListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());

                dismissLoadingDelayed();
            }
        });
    }

    /**
     * Each state tab sends its own state string: this one "0", which is also the initViews
     * default, flup_ing "1", finish "2", and all an empty string.
     */
    @Event(R.id.no)
    private void no(View view) {
        resetStateButtons();
        noButton.setBackgroundResource(R.color.blue);

        flupQuery.setFlupState(String.valueOf(0));

        showLoading(getString(R.string.flup_loading));
        refreshPatients();
    }

    @Event(R.id.finish)
    private void finish(View view) {
        resetStateButtons();
        finishButton.setBackgroundResource(R.color.blue);

        flupQuery.setFlupState(String.valueOf(2));

        showLoading(getString(R.string.flup_loading));
        refreshPatients();
    }

    @Event(R.id.flup_ing)
    private void ing(View view) {
        resetStateButtons();
        flupIngButton.setBackgroundResource(R.color.blue);

        flupQuery.setFlupState(String.valueOf(1));

        showLoading(getString(R.string.flup_loading));
        refreshPatients();
    }

    @Event(R.id.all)
    private void all(View view) {
        resetStateButtons();
        allButton.setBackgroundResource(R.color.blue);

        flupQuery.setFlupState("");

        showLoading(getString(R.string.flup_loading));
        refreshPatients();
    }

    /**
     * The all_check and mutflup buttons do the same thing as the matching buttons inside
     * headerView.
     */
    @Event(R.id.all_check)
    private void allCheck(View view) {
        toggleAllCheck();
    }

    @Event(R.id.mutflup)
    private void mutflup(View view) {
        startFlupPlanSelection();
    }

    /**
     * Builds the date popup afresh on each tap. Choices 0 to 3 set flupQuery's range and fall
     * through to a single reload after the switch. Choice 4 opens ChoiceDateActivity and returns,
     * leaving the reload to onActivityResult.
     */
    @Event(R.id.out_time)
    private void outTime(View view) {
        final List<String> options = new ArrayList<>();
        options.add("上周出院");
        options.add("本周出院");
        options.add("30天内出院");
        options.add("90天内出院");
        options.add("自定义");

        final SpinnerPopup spinnerPopup = new SpinnerPopup(getActivity());
        spinnerPopup.setItemClickListener(new SpinnerPopup.OnSpinnerItemClickListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:
                        timeText.setText(options.get(0));

                        setLastWeekRange();
                        break;
                    case 1:
                        timeText.setText(options.get(1));

                        setThisWeekRange();
                        break;
                    case 2:
                        timeText.setText(options.get(2));

                        // Both the 30-day and the 90-day choices end on today's date.
                        flupQuery.setBeginTime(CalendarUtils.getDateBefore30Days());
                        flupQuery.setEndTime(CalendarUtils.getToday());
                        break;
                    case 3:
                        timeText.setText(options.get(3));

                        flupQuery.setBeginTime(CalendarUtils.getDateBefore90Days());
                        flupQuery.setEndTime(CalendarUtils.getToday());
                        break;
                    case 4:
                        Intent intent = new Intent(getActivity(), ChoiceDateActivity.class);
                        startActivityForResult(intent, timeRangeRequestCode);
                        return;
                    default:
                        return;
                }

                showLoading(getString(R.string.flup_loading));
                refreshPatients();
            }
        });
        spinnerPopup.setItems(options);
        spinnerPopup.showDropDown(outTimeLayout);
    }

    /**
     * Flips the icon: an unselected icon becomes selected and sends 1, and a second tap clears it
     * and sends 0.
     */
    @Event(R.id.wx_way)
    private void wayWx(View view) {
        int way;
        if (wayWxCheck.isSelected()) {
            wayWxCheck.setSelected(false);
            way = 0;
            wayWxCheck.setBackgroundResource(R.mipmap.collection_item_check);
        } else {
            wayWxCheck.setSelected(true);
            way = 1;
            wayWxCheck.setBackgroundResource(R.mipmap.collection_item_select);
        }

        flupQuery.setIsFilterWxAndApp(way);
        showLoading(getString(R.string.flup_loading));
        refreshPatients();
    }

    /**
     * Works like wayWx: the icon's new selected state becomes 1 or 0 in isDutyPriority.
     */
    @Event(R.id.priority)
    private void priority(View view) {
        int priority;
        if (priorityCheck.isSelected()) {
            priorityCheck.setSelected(false);
            priority = 0;
            priorityCheck.setBackgroundResource(R.mipmap.collection_item_check);
        } else {
            priorityCheck.setSelected(true);
            priority = 1;
            priorityCheck.setBackgroundResource(R.mipmap.collection_item_select);
        }
        flupQuery.setIsDutyPriority(priority);

        showLoading(getString(R.string.flup_loading));
        refreshPatients();
    }

    /**
     * The keyword is sent exactly as typed, without trimming. An empty box clears the keyword
     * filter.
     */
    @Event(R.id.search)
    private void search(View view) {
        String keyword = keywordEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            flupQuery.setKeyword("");
        } else {
            flupQuery.setKeyword(keyword);
        }

        showLoading(getString(R.string.flup_loading));
        refreshPatients();
    }

    /**
     * The popup lists visitItems as they stand at tap time, so it is empty until loadVisitItems
     * has succeeded. Picking the leading entry sets an empty item id, the same as the initViews
     * default.
     */
    @Event(R.id.item)
    private void item(View view) {
        final SpinnerPopup spinnerPopup = new SpinnerPopup(getActivity());
        spinnerPopup.setItemClickListener(new SpinnerPopup.OnSpinnerItemClickListener() {
            @Override
            public void onItemClick(int i) {
                ItemPair itemPair = visitItems.get(i);
                if (itemPair != null) {
                    itemText.setText(itemPair.getItemName());

                    flupQuery.setItemId(itemPair.getItemId());
                    showLoading(getString(R.string.flup_loading));
                    refreshPatients();
                }
            }
        });
        spinnerPopup.setAdapter(new ItemSelectAdapter(getActivity(), visitItems));
        spinnerPopup.showDropDown(itemLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and other request codes are ignored, so the previous range and label
        // stay in place.
        if (requestCode == timeRangeRequestCode && resultCode == Activity.RESULT_OK) {
            // The catch handles a null data Intent or an extra that is not a FollowupGroup, either
            // of which would throw here.
            try {
                FollowupGroup range = (FollowupGroup) data.getSerializableExtra("FollowupGroup");
                if (range != null) {
                    timeText.setText("自定义");
                    flupQuery.setBeginTime(range.getFormTime());
                    flupQuery.setEndTime(range.getEndTime());

                    showLoading(getString(R.string.flup_loading));
                    refreshPatients();
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * On success it replaces visitItems, always with the empty-id "all" entry first. On error the
     * list is left as it was. Nothing waits for this call, so the list may load after the patient
     * list does.
     */
    private void loadVisitItems() {
        HttpApi.CmsApi.getVisitItems(new UploadCallback<String>() {
            @Override
            public void onError(String responseString) {

            }

            @Override
            public void onSuccess(String responseString) {
                final List<ItemPair> items = ResponseParser.parseVisitItems(responseString);

                visitItems.clear();

                ItemPair itemPair = new ItemPair();
                itemPair.setItemId("");
                itemPair.setItemName("全部随访项");
                visitItems.add(itemPair);

                if (items.size() > 0) {
                    visitItems.addAll(items);
                }
            }
        });
    }

    /**
     * The query must be filled in before setupListView, because setupListView ends by calling
     * refreshPatients, which reads flupQuery.
     */
    @Override
    public void initViews() {
        flupQuery = new CaseQuery();
        flupQuery.setFlupState(String.valueOf(0));
        flupQuery.setItemId("");
        flupQuery.setKeyword("");
        flupQuery.setIsFilterWxAndApp(0);
        flupQuery.setIsDutyPriority(0);
        setLastWeekRange();

        // The page index is copied into the query here, but refreshPatients resets it to 0 again
        // before the first request.
        flupQuery.setPageSize(pageSize);
        flupQuery.setCurrentPageIndex(pageIndex);

        loadVisitItems();

        setupListView();
    }

    /**
     * Sets up the floating header copy, the top view with its injected controls, the adapter and
     * its callbacks, row clicks, header swapping on scroll and pull refresh, then makes the first
     * load.
     */
    public void setupListView() {
        // helper header view
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_flup_patient_header, null);
        headerCheckIcon = (ImageView) headerView.findViewById(R.id.iv_header_all_check);
        headerView.findViewById(R.id.header_all_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAllCheck();
            }
        });
        headerView.findViewById(R.id.header_mut_flup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFlupPlanSelection();
            }
        });

        View topView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_patient_flup_header_view, null);
        // xUtils binds this fragment's @ViewInject fields and @Event handlers against views found
        // inside topView, so controls in that inflated layout get resolved and wired.
        x.view().inject(this, topView);
        listView = patientListView.getRefreshableView();

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(true);
        listView.setDividerHeight(0);
        listView.setSelector(getResources().getDrawable(R.color.pagebj));
        // topView becomes list position 0, which is why the row click handler subtracts one.
        listView.addHeaderView(topView);

        patientAdapter = new PatientListAdapter(getActivity(), patients);
        patientAdapter.setListener(new PatientListAdapter.PatientActionListener() {
            @Override
            public void onAddFriend(final Patient patient) {
                if (patient != null) {
                    SysGroupDialog dialog = new SysGroupDialog(getActivity(),
                            2, new SysGroupDialog.OnSysGroupListener() {
                        @Override
                        public void onResult(GroupSendMessage group) {
                            if (group != null) {
                                try {
                                    // A memId or userId that is not a number makes Integer.valueOf
                                    // throw NumberFormatException. The catch below handles it, and
                                    // the user sees a toast and no request is sent.
                                    int memId = Integer.valueOf(patient.getMemId());
                                    HttpApi.addSysLink(
                                            Integer.valueOf(patient.getUserId()),
                                            group.getGroupId(),
                                            memId, new UploadCallback<String>() {
                                                @Override
                                                public void onError(String responseString) {
                                                    showToast("添加好友失败");
                                                }

                                                @Override
                                                public void onSuccess(String responseString) {
                                                    if (ResponseParser.isSucceed(responseString)) {

                                                        showToast("添加好友成功！");
                                                        showLoading(getString(R.string.flup_loading));
                                                        // The list is reloaded from page 0 after a link
                                                        // succeeds.
                                                        refreshPatients();
                                                    } else {
                                                        showToast("添加好友失败," + ResponseParser.parseMsg(responseString));
                                                    }
                                                }
                                            });
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    showToast("无法添加好友");
                                }
                            }
                        }
                    });
                    dialog.setCaption("选择分组").show();
                }
            }

            @Override
            public void onAllCheckChanged(boolean checked) {
                // Both icons are updated so the in-list header and the floating copy always agree.
                headerCheckIcon.setBackgroundResource(checked ? R.mipmap.collection_item_select : R.mipmap.collection_item_check);
                headerAllCheck.setBackgroundResource(checked ? R.mipmap.collection_item_select : R.mipmap.collection_item_check);
            }
        });
        listView.setAdapter(patientAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is topView, so patient i sits at position i + 1.
                if (position < 1) {
                    return;
                }
                Patient patient = patients.get(position - 1);
                if (patient != null) {
                    Intent intent = new Intent(getActivity(), PatientFlupDetailActivity.class);

                    putExtra(intent, "Bean", patients.get(position - 1));
                    putExtra(intent, "PATIENT_STATE", 0);
                    startActivity(intent);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Clearing first means headerView is added at most once, since adding a view that
                // already has a parent throws. It shows only while the first visible row is past
                // topView.
                groupHeaderLayout.removeAllViews();
                if (firstVisibleItem > 0) {
                    groupHeaderLayout.addView(headerView);
                }
            }
        });

        // Pull-down restarts from the first page; pull-up appends the next page within the current
        // generation.
        patientListView.setOnRefreshListener(new RefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(RefreshBase<ListView> refreshView) {
                refreshPatients();
            }

            @Override
            public void onPullUpToRefresh(RefreshBase<ListView> refreshView) {
                loadMorePatients();
            }
        });
        patientListView.setPullLoadEnabled(true);
        patientListView.setLastUpdatedLabel(TimeUtil.getCurrentTime());

        refreshPatients();
    }

    /**
     * Sets the range from this week's Monday to today. Example: on Wednesday DAY_OF_WEEK is 4, so
     * adding 2 − 4 = −2 days reaches Monday.
     */
    public void setThisWeekRange() {
        Date today = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cd = Calendar.getInstance();
        cd.setTime(today);

        // DAY_OF_WEEK still counts Sunday as 1 after setFirstDayOfWeek. Without stepping back,
        // Sunday would give 2 − 1 = +1 and land on next Monday; from Saturday (7) it gives 2 − 7 =
        // −5, this week's Monday.
        if (1 == cd.get(Calendar.DAY_OF_WEEK)) {
            cd.add(Calendar.DATE, -1);
        }

// 将每周第一天设为星期一，默认是星期天
        cd.setFirstDayOfWeek(Calendar.MONDAY);

        int wekDay = cd.get(Calendar.DAY_OF_WEEK);
        cd.add(Calendar.DATE, cd.getFirstDayOfWeek() - wekDay);

/** 周一时间 */
        Date weekBeginDate = cd.getTime();
        String weekBegin = sdf.format(weekBeginDate);

        // The end sent to the query is today, not the Sunday worked out here.
        cd.add(Calendar.DATE, 6); // +6天得到周日

/** 周日时间 */
        Date weekEndDate = cd.getTime();
        String weekEnd = sdf.format(weekEndDate);

        flupQuery.setBeginTime(weekBegin);
        flupQuery.setEndTime(sdf.format(today));
    }

    /**
     * Starts a fresh load. It resets paging, drops the current rows, and bumps loadGeneration so
     * replies still in flight are ignored. If either date bound is empty, it first falls back to
     * last week's range and its label.
     */
    public void refreshPatients() {
        if (patientListView != null) {
            patientListView.setHasMoreData(true);
        }

        if (TextUtils.isEmpty(flupQuery.getBeginTime()) ||
                TextUtils.isEmpty(flupQuery.getEndTime())) {
            timeText.setText("上周出院");
            setLastWeekRange();
        }

        pageIndex = 0;
        loadGeneration++;
        flupQuery.setCurrentPageIndex(pageIndex);
        patients.clear();
        if (patientAdapter != null) {
            patientAdapter.notifyDataSetChanged();
        }

        loadPatients();
    }

    public void loadMorePatients() {
        // This does not bump loadGeneration, so the reply appends to the rows already shown. Once
        // a short or empty page has set hasMoreData to false, pull-up sends no request until the
        // next refresh.
        if (patientListView != null && patientListView.isHasMoreData()) {
            loadPatients();
        }
    }

    /**
     * Shows each visit item's name in the item popup.
     */
    private class ItemSelectAdapter extends BaseListAdapter<ItemPair> {

        public ItemSelectAdapter(Context ctx, List<ItemPair> datas) {
            super(ctx, datas);
        }

        @Override
        public View getConvertView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            // Reuses a recycled row and its ItemViewHolder when one is passed in. A holder is made
            // only for a newly inflated row.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = adapterInflater.inflate(R.layout.listview_dialog_selecthospital, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ItemPair item = adapterList.get(position);

            holder.nameView.setText(item.getItemName());
            return convertView;
        }

        class ItemViewHolder {
            TextView nameView;
        }
    }
}
