/*
 * QuestionDetail is a fuller view of one question than Question. Besides ask content, time, type
 * and the member and doctor ids, it carries a message count, reply text, ask state, the doctor's
 * hospital, department and rank, the fee, two open flags and a refund state. Every value is set
 * and read through plain accessors, with no checks linking one field to another.
 */
package com.dratarex.app.model;

public class QuestionDetail extends BaseEntity {
    /**
     * askMsgCount begins in lowercase, unlike the other fields, but its accessors still follow
     * bean naming as getAskMsgCount and setAskMsgCount.
     */
    private int askMsgCount;     //消息数
    private String AskContent; //提问内容
    private String AskTime;
    /**
     * DoctName is set apart from DoctId, so nothing keeps the name in step with the id.
     */
    private String DoctName;
    private int QuestionId;
    private int MemId;
    private int DoctId;
    private int AskType;
    private String MemberName; //提问人姓名
    private String Replay; //回复

    /**
     * AskState and RefundState are independent int codes; nothing here ties a refund state to an
     * ask state, and both read 0 when never set.
     */
    private int AskState;  //提问状态
    private String HospName;   //医院名称
    private String DeptName;   //科室名称
    private String DoctRank; //医生等级名称

    /**
     * AskFee is a double, so decimal amounts may not be held exactly; it reads 0.0 when never set.
     */
    private double AskFee; //提问金额
    /**
     * DoctOpen and UserOpen are separate primitive flags that start false. Their getters are named
     * isDoctOpen and isUserOpen, as bean rules expect for boolean.
     */
    private boolean DoctOpen;
    private boolean UserOpen;
    private int RefundState;  //退款状态

    public String getAskContent() {
        return AskContent;
    }

    public double getAskFee() {
        return AskFee;
    }

    public int getAskMsgCount() {
        return askMsgCount;
    }

    public int getAskState() {
        return AskState;
    }

    public String getAskTime() {
        return AskTime;
    }

    public int getAskType() {
        return AskType;
    }

    public String getDeptName() {
        return DeptName;
    }

    public int getDoctId() {
        return DoctId;
    }

    public String getDoctName() {
        return DoctName;
    }

    public String getDoctRank() {
        return DoctRank;
    }

    public String getHospName() {
        return HospName;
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

    public int getRefundState() {
        return RefundState;
    }

    public String getReplay() {
        return Replay;
    }

    public boolean isDoctOpen() {
        return DoctOpen;
    }

    public boolean isUserOpen() {
        return UserOpen;
    }

    public void setAskContent(String askContent) {
        AskContent = askContent;
    }

    public void setAskFee(double askFee) {
        AskFee = askFee;
    }

    public void setAskMsgCount(int askMsgCount) {
        this.askMsgCount = askMsgCount;
    }

    public void setAskState(int askState) {
        AskState = askState;
    }

    public void setAskTime(String askTime) {
        AskTime = askTime;
    }

    public void setAskType(int askType) {
        AskType = askType;
    }

    public void setDeptName(String deptName) {
        DeptName = deptName;
    }

    public void setDoctId(int doctId) {
        DoctId = doctId;
    }

    public void setDoctName(String doctName) {
        DoctName = doctName;
    }

    public void setDoctOpen(boolean doctOpen) {
        DoctOpen = doctOpen;
    }

    public void setDoctRank(String doctRank) {
        DoctRank = doctRank;
    }

    public void setHospName(String hospName) {
        HospName = hospName;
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

    public void setRefundState(int refundState) {
        RefundState = refundState;
    }

    public void setReplay(String replay) {
        Replay = replay;
    }

    public void setUserOpen(boolean userOpen) {
        UserOpen = userOpen;
    }

}
