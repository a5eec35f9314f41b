/*
 * Holds one day's follow-up statistics for departments. These are the counts of patients needed,
 * in charge and followed up, the follow-up rate, the counts of messages sent and answered, and a
 * compliance rate. The counts are ints and both rates are strings. They are stored as delivered
 * with no calculation here, so nothing keeps a rate consistent with its counts.
 */
package com.dratarex.app.flup.model;

import com.dratarex.app.model.BaseEntity;

public class PatientFollowUp extends BaseEntity {
	/**
	 * 当日所有科室需要数目
	 */
	private int DeptPatientsCount;
	/**
	 * 当日所有科室所负责数目
	 */
	private int ChargePatientsCount;
	/**
	 * 当日科室已随访数目
	 */
	private int FlupedPatientsCount;
	/**
	 * 当日科室随访率
	 */
	private String FlupRate;
	/**
	 * 当日科室已发送话术数
	 */
	private int SendSubjectsCount;
	/**
	 * 当日科室已反馈话术数
	 */
	private int FeedbackSubjectsCount;

	/**
	 * It is kept as text like FlupRate, so any percent sign or precision is whatever the setter
	 * was given.
	 */
	private String ComplianceRate;


	public int getChargePatientsCount() {
		return ChargePatientsCount;
	}

	public String getComplianceRate() {
		return ComplianceRate;
	}

	public int getDeptPatientsCount() {
		return DeptPatientsCount;
	}

	public int getFeedbackSubjectsCount() {
		return FeedbackSubjectsCount;
	}

	public String getFlupRate() {
		return FlupRate;
	}

	public int getFlupedPatientsCount() {
		return FlupedPatientsCount;
	}

	public int getSendSubjectsCount() {
		return SendSubjectsCount;
	}


	/**
	 * The parameter has the same name as the field, so this. is needed; without it the parameter
	 * would be assigned to itself and the field would stay 0.
	 */
	public void setChargePatientsCount(int ChargePatientsCount) {
		this.ChargePatientsCount = ChargePatientsCount;
	}

	public void setComplianceRate(String complianceRate) {
		ComplianceRate = complianceRate;
	}

	public void setDeptPatientsCount(int DeptPatientsCount) {
		this.DeptPatientsCount = DeptPatientsCount;
	}

	public void setFeedbackSubjectsCount(int FeedbackSubjectsCount) {
		this.FeedbackSubjectsCount = FeedbackSubjectsCount;
	}

	public void setFlupRate(String FlupRate) {
		this.FlupRate = FlupRate;
	}

	public void setFlupedPatientsCount(int FlupedPatientsCount) {
		this.FlupedPatientsCount = FlupedPatientsCount;
	}

	public void setSendSubjectsCount(int SendSubjectsCount) {
		this.SendSubjectsCount = SendSubjectsCount;
	}


	@Override
	public String toString() {
		// It prints all seven fields.
		return "FlupStatisticsData{" +
				"DeptPatientsCount=" + DeptPatientsCount +
				", ChargePatientsCount=" + ChargePatientsCount +
				", FlupedPatientsCount=" + FlupedPatientsCount +
				", FlupRate='" + FlupRate + '\'' +
				", SendSubjectsCount=" + SendSubjectsCount +
				", FeedbackSubjectsCount=" + FeedbackSubjectsCount +
				", ComplianceRate='" + ComplianceRate + '\'' +
				'}';
	}
}
