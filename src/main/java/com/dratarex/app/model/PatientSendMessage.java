/*
 * One message pushed to a patient: category, content, send status and time, the detail ID, and two
 * flags about an attached form.
 */
package com.dratarex.app.model;

public class PatientSendMessage extends BaseEntity {
    /**
     * The fields are public, so they can be changed directly as well as through the setters; both
     * paths write the same storage.
     */
    public String Category;
    public boolean IsContainForm;//有无表单
    public boolean IsSubmitForm;//是否已填写表单
    public int PatientPDetailId;
    public String SendContent;//发送内容
    public String SendStatus;//推送状态
    /**
     * SendTime is a String and is not parsed here.
     */
    public String SendTime;//推送时间

    public String getCategory() {
        return Category;
    }

    public int getPatientPDetailId() {
        return PatientPDetailId;
    }

    public String getSendContent() {
        return SendContent;
    }

    public String getSendStatus() {
        return SendStatus;
    }

    public String getSendTime() {
        return SendTime;
    }

    /**
     * The boolean getters drop the Is prefix while the setters keep it, e.g. setIsContainForm
     * pairs with isContainForm.
     */
    public boolean isContainForm() {
        return IsContainForm;
    }

    public boolean isSubmitForm() {
        return IsSubmitForm;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public void setIsContainForm(boolean containForm) {
        IsContainForm = containForm;
    }

    public void setIsSubmitForm(boolean submitForm) {
        IsSubmitForm = submitForm;
    }

    public void setPatientPDetailId(int patientPDetailId) {
        PatientPDetailId = patientPDetailId;
    }

    public void setSendContent(String sendContent) {
        SendContent = sendContent;
    }

    public void setSendStatus(String sendStatus) {
        SendStatus = sendStatus;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }
}
