/*
 * Builds the three date groups, today, yesterday and the past week, used to show follow-up
 * patients, along with three empty record lists to fill per group.
 */
package com.dratarex.app.model;

import com.dratarex.components.util.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访对象的显示按照今天,昨天,最近一周分组
 *
 */
public class FollowupGroup extends BaseEntity {
    private String formTime;
    private String endTime;
    private int Count;//该项内容的数量

    /**
     * Returns three fresh empty lists, the same count as getGroup builds, so list i can hold the
     * records for group i.
     */
    public static List<List<InpatientRecord>> getFollowupList() {
        List<List<InpatientRecord>> dataList = new ArrayList<>();

        for (int i = 0; i < 3; i++) {
            dataList.add(new ArrayList<>());
        }
        return dataList;
    }

    public static List<FollowupGroup> getGroup() {
        // All addDays calls act on this one object and each date is formatted in between, so the
        // offsets add up: after -1, -1 and -6 it is 1, 2 and 8 days back.
        DateTime dateTime = DateTime.now();

        String today = dateTime.format("yyyy-MM-dd");

        dateTime.addDays(-1);
        String yesterday = dateTime.format("yyyy-MM-dd");

        dateTime.addDays(-1);
        String beforeYesterday = dateTime.format("yyyy-MM-dd");

        dateTime.addDays(-6);
        String eightDaysAgo = dateTime.format("yyyy-MM-dd");

        List<FollowupGroup> dataList = new ArrayList<>();
        FollowupGroup group0 = new FollowupGroup();
        group0.setGroupName("今天");
        group0.setFormTime(today);
        group0.setEndTime(today);
        dataList.add(group0);

        FollowupGroup group1 = new FollowupGroup();
        group1.setGroupName("昨天");
        group1.setFormTime(yesterday);
        group1.setEndTime(yesterday);
        dataList.add(group1);

        FollowupGroup group2 = new FollowupGroup();
        group2.setGroupName("最近一周");
        // If today is day D, the ranges are D to D, D-1 to D-1 and D-8 to D-2, so the week group
        // does not overlap the other two.
        group2.setFormTime(eightDaysAgo);
        group2.setEndTime(beforeYesterday);
        dataList.add(group2);

        return dataList;
    }

    public int getCount() {
        return Count;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFormTime() {
        return formTime;
    }

    public void setCount(int value) {
        this.Count = value;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFormTime(String formTime) {
        this.formTime = formTime;
    }
}
