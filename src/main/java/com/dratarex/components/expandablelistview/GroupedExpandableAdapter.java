/*
 * Base adapter for a two-level expandable list, where listGroup holds the groups and listChidren
 * holds one child list per group at the same index. It answers counts and items from those lists
 * and reports positions as ids. Subclasses supply the row views through getAbsGroupView and
 * getAbsChildView, to which getGroupView and getChildView forward.
 */
package com.dratarex.components.expandablelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 带有组名的 ExpandableAdapter
 */
@SuppressWarnings("hiding")
public abstract class GroupedExpandableAdapter<T, T1>
extends BaseExpandableListAdapter {

    // ---------成员变量---------
    // 需要绑定的上下文(用于获取系统服务)
    public Context context;
    // 需要绑定的组名列表
    public List<T> listGroup;
    // 需要绑定的二级列表
    public List<List<T1>> listChidren;
    // 系统布局填充器
    public LayoutInflater layoutInflater;

    // ---------构造---------
    public GroupedExpandableAdapter(Context context, List<T> listGroup, List<List<T1>> listChidren) {
        this.context = context;
        this.listGroup = listGroup;
        this.listChidren = listChidren;

        // The inflater is created once here and shared with subclasses for building rows.
        layoutInflater = LayoutInflater.from(context);
    }

    // ---------特有方法---------
    /**
     * 获取二级Item的视图
     */
    public abstract View getAbsChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent);

    /**
     * 获取组的视图
     */
    public abstract View getAbsGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent);

    // ---------成员方法---------
    /**
     * 是否可选
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * ID是否稳定
     */
    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the data changes.
        return false;
    }

    /**
     * 获取二级项
     */
    @Override
    public T1 getChild(int groupPosition, int childPosition) {
        // Requires listChidren to have an entry at groupPosition; both lists being non-null is
        // checked, but their lengths are not.
        if (listGroup != null && listChidren != null)
            return listChidren.get(groupPosition)
                .get(childPosition);
        else return null;
    }

    /**
     * 获取二级项Id
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 获取二级项视图
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
        return getAbsChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    /**
     * 获取二级项数量
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (listGroup != null && listChidren != null) {
            // With either list null, this reports zero children, matching getChild's null return.
            return listChidren.get(groupPosition).size();
        }
        else {
            return 0;
        }
    }

    /**
     * 获取组
     */
    @Override
    public T getGroup(int groupPosition) {
        // Returns null only when listGroup itself is null; an out-of-range position still throws
        // from List.get.
        if (listGroup != null)
            return listGroup.get(groupPosition);
        else return null;
    }

    /**
     * 获取组数量
     */
    @Override
    public int getGroupCount() {
        if (listGroup != null) {
            return listGroup.size();
        }
        else {
            return 0;
        }
    }

    /**
     * 获取组ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 获取组视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getAbsGroupView(groupPosition, isExpanded, convertView, parent);
    }

}
