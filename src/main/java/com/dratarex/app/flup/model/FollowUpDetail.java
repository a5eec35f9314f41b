/*
 * Holds a patient's basic profile for follow-up: age, allergy and family history, address,
 * birthday, ID card number, gender code, numeric id, mobile number and name. Every value except
 * the id is a string, stored as given with no parsing or checks. Getters and setters pass the
 * values straight through.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;

/**
 * 患者随访信息
 */
public class FollowUpDetail implements Serializable {
	/**
	 * 患者基本信息
	 */
	private String Age;//年龄
	private String AllergicHistory; //既往过敏史
	private String FamilyHistory; //家族史
	private String MedAddress; //现住地址
	/**
	 * This is the only public field, so code can assign it directly as well as through
	 * setMedBirthday. Both routes write the same value.
	 */
	public String MedBirthday; //出生日期
	private String MedCardId; //身份证号
	/**
	 * Gender stays a string code, so callers compare text and not numbers.
	 */
	private String MedGender;//性别 ：0为女，1为男
	private int MedId;//病人真实Id
	private String MedMobile;//手机号码
	private String MedName;//病人姓名

	public String getAge() {
		return Age;
	}

	public String getAllergicHistory() {
		return AllergicHistory;
	}

	public String getFamilyHistory() {
		return FamilyHistory;
	}

	public String getMedAddress() {
		return MedAddress;
	}

	public String getMedBirthday() {
		return MedBirthday ;
	}

	public String getMedCardId() {
		return MedCardId;
	}

	public String getMedGender() {
		return MedGender;
	}

	public int getMedId() {
		return MedId;
	}

	public String getMedMobile() {
		return MedMobile;
	}

	public String getMedName() {
		return MedName;
	}

	public void setAge(String age) {
		Age = age;
	}

	public void setAllergicHistory(String allergicHistory) {
		AllergicHistory = allergicHistory;
	}

	public void setFamilyHistory(String familyHistory) {
		FamilyHistory = familyHistory;
	}

	public void setMedAddress(String medAddress) {
		MedAddress = medAddress;
	}

	public void setMedBirthday(String medBirthday) {
		MedBirthday = medBirthday;
	}

	public void setMedCardId(String medCardId) {
		MedCardId = medCardId;
	}

	public void setMedGender(String medGender) {
		MedGender = medGender;
	}

	public void setMedId(int medId) {
		MedId = medId;
	}

	public void setMedMobile(String medMobile) {
		MedMobile = medMobile;
	}

	public void setMedName(String medName) {
		MedName = medName;
	}

	@Override
	public String toString() {
		// Name, gender and birthday are not included in the string.
		return "FlupPatientBaseInfo{" +
				"MedMobile='" + MedMobile + '\'' +
				", MedId=" + MedId +
				", Age='" + Age + '\'' +
				", MedCardId='" + MedCardId + '\'' +
				", MedAddress='" + MedAddress + '\'' +
				", AllergicHistory='" + AllergicHistory + '\'' +
				", FamilyHistory='" + FamilyHistory + '\'' +
				'}';
	}
}
