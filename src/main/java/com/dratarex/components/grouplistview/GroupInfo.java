/*
 * A plain data holder for one group: its name, first position, item count and two display flags.
 * Both flags start as true, so a new group shows its header and divider unless one is turned off.
 * None of the setters check their values; everything is stored exactly as given.
 */
package com.dratarex.components.grouplistview;

/**
 * 一个分组：名称、起始位置、项数，是否显示组头和分隔线
 */
public class GroupInfo {
    private String name;
    private int startPosition;
    private int count;
    private boolean showHeader = true;
    private boolean showDivider = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }
}
