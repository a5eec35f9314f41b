/*
 * Purchase holds one purchase record: buy id, time and type, cost and total as doubles, the topic
 * id, and the buying user's id and name. It implements Serializable directly instead of extending
 * BaseEntity, so it has no id or group fields and no xUtils annotations.
 */
package com.dratarex.app.model;

import java.io.Serializable;

public class Purchase implements Serializable {
    private int BuyId;
    /**
     * BuyTime is kept as the string given, unparsed.
     */
    private String BuyTime;
    private int BuyType;
    /**
     * Cost and Total are separate doubles and nothing here derives one from the other, so callers
     * must set both. As binary floating point, amounts such as 0.1 are not held exactly.
     */
    private double Cost;
    private int TopicId;
    private double Total;
    private int UserId;
    private String UserName;

    public int getBuyId() {
        return BuyId;
    }

    public String getBuyTime() {
        return BuyTime;
    }

    public int getBuyType() {
        return BuyType;
    }

    public double getCost() {
        return Cost;
    }

    public int getTopicId() {
        return TopicId;
    }

    public double getTotal() {
        return Total;
    }

    public int getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setBuyId(int buyId) {
        BuyId = buyId;
    }

    public void setBuyTime(String buyTime) {
        BuyTime = buyTime;
    }

    public void setBuyType(int buyType) {
        BuyType = buyType;
    }

    public void setCost(double cost) {
        Cost = cost;
    }

    public void setTopicId(int topicId) {
        TopicId = topicId;
    }

    public void setTotal(double total) {
        Total = total;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }
}
