/*
 * Holds a follow-up plan: its id, type, status and name, plus the list of follow-up plan details
 * it owns. getDetail creates and keeps an empty list when none is set, so the details can be
 * filled in place. toString prints that list through each detail's own toString.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FlupPlan implements Serializable {
	/**
	 * 随访方案基本信息
	 */
	private int PntPId; //随访方案id
	private int PlanType; //随访类别 0 手动 1 半自动 2 自动
	private int PlanStatus; //方案状态
	private String PlanName;//方案名称 如：术后随访计划
	private  List<FlupPlanDetail> Detail;

	/**
	 * Unlike FlupPlanDetail.getContents, this stores the new list in the field, so items added to
	 * the returned list stay part of the plan.
	 */
	public List<FlupPlanDetail> getDetail() {
		if (Detail == null) {
			Detail = new ArrayList<FlupPlanDetail>();
		}
		return Detail;
	}

	public String getPlanName() {
		return PlanName;
	}

	public int getPlanStatus() {
		return PlanStatus;
	}

	public int getPlanType() {
		return PlanType;
	}


	public int getPntPId() {
		return PntPId;
	}

	public void setDetail(List<FlupPlanDetail> detail) {
		Detail = detail;
	}

	public void setPlanName(String planName) {
		PlanName = planName;
	}

	public void setPlanStatus(int planStatus) {
		PlanStatus = planStatus;
	}

	public void setPlanType(int planType) {
		PlanType = planType;
	}

	public void setPntPId(int pntPId) {
		PntPId = pntPId;
	}


	@Override
	public String toString() {
		// It prints the raw Detail field, so a plan whose list was never set or read shows
		// Detail=null rather than an empty list.
		return "PatientFlupPlan{" +
				"FlupPlan=" + PntPId +
				", PlanType=" + PlanType +
				", PlanStatus=" + PlanStatus +
				", PlanName='" + PlanName + '\'' +
				", Detail=" + Detail +
				'}';
	}
}
