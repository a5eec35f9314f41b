/*
 * Describes a message sent to a group: the sender's ID, the group's order, type and public flag, a
 * recipient list of ImAccount, and a count. No method ties Count to the size of the list.
 */
package com.dratarex.app.model;

import java.util.List;

public class GroupSendMessage extends BaseEntity {
    private int UserId ;
    private int GroupOrder ;
    private int IsPublic ;
    /**
     * The list reference is stored and returned as given, so changes a caller makes after
     * setToUserList show through getToUserList.
     */
    private List<ImAccount> ToUserList ;
    private int GroupType;
    private int Count;

    public int getCount() {
        return Count;
    }

    public int getGroupOrder() {
        return GroupOrder;
    }

    public int getGroupType() {
        return GroupType;
    }

    public int getIsPublic() {
        return IsPublic;
    }

    public List<ImAccount> getToUserList() {
        return ToUserList;
    }

    public int getUserId() {
        return UserId;
    }

    public void setCount(int count) {
        Count = count;
    }

    public void setGroupOrder(int groupOrder) {
        GroupOrder = groupOrder;
    }

    public void setGroupType(int groupType) {
        GroupType = groupType;
    }

    public void setIsPublic(int isPublic) {
        IsPublic = isPublic;
    }

    public void setToUserList(List<ImAccount> toUserList) {
        ToUserList = toUserList;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

}
