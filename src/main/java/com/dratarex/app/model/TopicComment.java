/*
 * One comment in a topic discussion extending BaseEntity: ids for the discussion, topic and user,
 * the user name, the content and the time added as text.
 */
package com.dratarex.app.model;

public class TopicComment extends BaseEntity {
    private String AddTime;
    private String Content;
    private int DiscussId;
    private int TopicId;
    /**
     * UserId and UserName are stored side by side and never checked against each other, so both
     * must be set together to stay in step.
     */
    private int UserId;
    private String UserName;

    public String getAddTime() {
        return AddTime;
    }

    public String getContent() {
        return Content;
    }

    public int getDiscussId() {
        return DiscussId;
    }

    public int getTopicId() {
        return TopicId;
    }

    public int getUserId() {
        return UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setAddTime(String value) {
        this.AddTime = value;
    }

    public void setContent(String value) {
        this.Content = value;
    }

    public void setDiscussId(int value) {
        this.DiscussId = value;
    }

    public void setTopicId(int value) {
        this.TopicId = value;
    }

    public void setUserId(int value) {
        this.UserId = value;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }
}
