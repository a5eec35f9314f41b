/*
 * Question carries one question as asked: ask type, member and doctor ids, the member's name, ask
 * time, text, a question id and a list of attached QuestionImage items. It adds only plain
 * accessors to BaseEntity's id and group fields.
 */
package com.dratarex.app.model;

import java.util.List;

public class Question extends BaseEntity {
    private int AskType;
    private int MemId;
    private int DoctId;
    private String MemberName;
    private String AskTime;
    private String AskContent;
    /**
     * QuestionId is a field of its own and is independent of the inherited id.
     */
    private int QuestionId;
    /**
     * Images is held by reference: setImages stores the caller's list and getImages returns that
     * same list, so a change made on either side shows on both. It is null until set.
     */
    private List<QuestionImage> Images;

    public String getAskContent() {
        return AskContent;
    }

    public String getAskTime() {
        return AskTime;
    }

    public int getAskType() {
        return AskType;
    }

    public int getDoctId() {
        return DoctId;
    }

    public List<QuestionImage> getImages() {
        return Images;
    }

    public int getMemId() {
        return MemId;
    }

    public String getMemberName() {
        return MemberName;
    }

    public int getQuestionId() {
        return QuestionId;
    }

    public void setAskContent(String askContent) {
        AskContent = askContent;
    }

    public void setAskTime(String askTime) {
        AskTime = askTime;
    }

    public void setAskType(int askType) {
        AskType = askType;
    }

    public void setDoctId(int doctId) {
        DoctId = doctId;
    }

    public void setImages(List<QuestionImage> images) {
        Images = images;
    }

    public void setMemId(int memId) {
        MemId = memId;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    public void setQuestionId(int questionId) {
        QuestionId = questionId;
    }
}
