/*
 * Holds one scheduled follow-up of a patient plan: the ids that link it to its plan, a send date
 * and type as strings, a send status and the list of contents sent. It is the element type of
 * FlupPlan's detail list. Its contents are ContentItemB objects, which carry the feedback for each
 * piece sent.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者随访计划详情
 */
public class FlupPlanDetail implements Serializable {
	/**
	 * 某次随访的计划信息
	 */
	private int PntPlanId; //随访计划id
	private int PntPId;	//所属随访方案id
	private int PlanDetailId;
	private String SendDate;	//发送日期
	private int SendStatus;	//随访状态
	private String SendType;	//随访发送类型
	private List<ContentItemB> Contents;

	/**
	 * When no list is set, it returns a new empty list on each call without storing it, so items
	 * added to that result are lost. Call setContents first so that this object holds a list that
	 * collects additions.
	 */
	public List<ContentItemB> getContents() {
		if (Contents == null) {
			return new ArrayList<ContentItemB>();
		}
		return Contents;
	}

	public int getPlanDetailId() {
		return PlanDetailId;
	}

	public int getPntPId() {
		return PntPId;
	}

	public int getPntPlanId() {
		return PntPlanId;
	}

	public String getSendDate() {
		return SendDate;
	}

	public int getSendStatus() {
		return SendStatus;
	}

	public String getSendType() {
		return SendType;
	}

	public void setContents(List<ContentItemB> contents) {
		Contents = contents;
	}

	public void setPlanDetailId(int planDetailId) {
		PlanDetailId = planDetailId;
	}

	public void setPntPId(int pntPId) {
		PntPId = pntPId;
	}

	public void setPntPlanId(int pntPlanId) {
		PntPlanId = pntPlanId;
	}

	public void setSendDate(String sendDate) {
		SendDate = sendDate;
	}

	public void setSendStatus(int sendStatus) {
		SendStatus = sendStatus;
	}

	public void setSendType(String sendType) {
		SendType = sendType;
	}

	@Override
	public String toString() {
		// PlanDetailId and PntPId are left out of the string. Contents is printed through each
		// ContentItemB's own toString, or as null if it was never set.
		return "PatientFlupPlanDetail{" +
				"SendStatus=" + SendStatus +
				", PntPlanId=" + PntPlanId +
				", SendType='" + SendType + '\'' +
				", SendDate='" + SendDate + '\'' +
				", Contents=" + Contents +
				'}';
	}
}
