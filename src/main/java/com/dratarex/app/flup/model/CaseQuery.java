/*
 * Carries the filters and paging values of a case search as mutable fields with plain accessors,
 * and extends BaseEntity. Setters store values as given, with no range, format or null checks, so
 * callers must supply values the receiving side accepts.
 */
package com.dratarex.app.flup.model;

import com.dratarex.app.model.BaseEntity;

/**
 * 查询病例实体类
 */
public class CaseQuery extends BaseEntity {
    /**
     * Begin and end times are kept as strings; nothing here parses them or checks that the begin
     * time comes before the end time.
     */
    private String beginTime;
    /**
     * Unset int fields stay 0, so a query built without calling setPageSize or setCurrentPageIndex
     * carries a page size of 0 and a page index of 0.
     */
    private int currentPageIndex;
    private String endTime;
    private String flupState;
    private int isDutyPriority;
    private int isFilterWxAndApp;
    private String itemId;
    private String keyword;
    private int pageSize;

    public String getBeginTime() {
        return this.beginTime;
    }

    public int getCurrentPageIndex() {
        return this.currentPageIndex;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public String getFlupState() {
        return this.flupState;
    }

    public int getIsDutyPriority() {
        return this.isDutyPriority;
    }

    public int getIsFilterWxAndApp() {
        return this.isFilterWxAndApp;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFlupState(String flupState) {
        this.flupState = flupState;
    }

    public void setIsDutyPriority(int isDutyPriority) {
        this.isDutyPriority = isDutyPriority;
    }

    public void setIsFilterWxAndApp(int isFilterWxAndApp) {
        this.isFilterWxAndApp = isFilterWxAndApp;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
