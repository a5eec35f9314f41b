/*
 * Holds one visit record of a patient: visit number, visit type code, department, date and
 * diagnosis, flags for whether lab and exam reports exist, and a sequence code. The date and the
 * diagnosis are plain strings, kept exactly as set.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;

/**
 * 接诊记录
 */
public class FollowUpRecord implements Serializable {
	/**
	 *接诊患者的基本信息
	 */
	private String PatientCode;//门诊编号/住院号
	private int DeptType;//就诊类型 门诊：1  住院：2
	private String DeptName; //科室名称
	private String Date;//日期
	private String Diagnose; //诊断
	/**
	 * These are boxed Boolean flags, so null means the value was never set. A check such as if
	 * (getExistLis()) throws on null, so callers that unbox must handle null first.
	 */
	private Boolean IsExistLis;//是否有检验报告
	private Boolean IsExistPacs;//是否有检查报告
	/**
	 * SeqCode has accessors but is not part of toString.
	 */
	private String SeqCode;

	public String getDate() {
		return Date;
	}

	public String getDeptName() {
		return DeptName;
	}

	public int getDeptType() {
		return DeptType;
	}
	public String getDiagnose() {
		return Diagnose;
	}

	public Boolean getExistLis() {
		return IsExistLis;
	}

	public Boolean getExistPacs() {
		return IsExistPacs;
	}

	public String getPatientCode() {
		return PatientCode;
	}

	public String getSeqCode() {
		return SeqCode;
	}

	public void setDate(String date) {
		Date = date;
	}

	public void setDeptName(String deptName) {
		DeptName = deptName;
	}

	public void setDeptType(int deptType) {
		DeptType = deptType;
	}

	public void setDiagnose(String diagnose) {
		Diagnose = diagnose;
	}

	public void setExistLis(Boolean existLis) {
		IsExistLis = existLis;
	}

	public void setExistPacs(Boolean existPacs) {
		IsExistPacs = existPacs;
	}

	public void setPatientCode(String patientCode) {
		PatientCode = patientCode;
	}

	public void setSeqCode(String seqCode) {
		SeqCode = seqCode;
	}

	@Override
	public String toString() {
		// It prints every field except SeqCode.
		return "FlupPatientMedRecord{" +
				"PatientCode='" + PatientCode + '\'' +
				", DeptType=" + DeptType +
				", DeptName='" + DeptName + '\'' +
				", Date='" + Date + '\'' +
				", Diagnose='" + Diagnose + '\'' +
				", IsExistLis=" + IsExistLis +
				", IsExistPacs=" + IsExistPacs +
				'}';
	}
}
