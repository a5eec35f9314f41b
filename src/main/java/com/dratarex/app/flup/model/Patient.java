/*
 * Holds a patient row for follow-up lists: identity and ward data, contact flags for app, phone
 * and WeChat, binding and user ids, and a check flag. It extends BaseEntity, and every value goes
 * in and out through getters and setters. Only getMedId changes data when it is read, turning an
 * empty id into "0".
 */
package com.dratarex.app.flup.model;

import android.text.TextUtils;

import com.dratarex.app.model.BaseEntity;

public class Patient extends BaseEntity {
	private String Age;//年龄
	private String BedNo;//床号
	private String CardNo;//身份证号
	private String DeptName;//科室名称
	private String HeadUrl;//头像地址
	private String HospitalDays;//住院日数
	private int InfoId;//患者信息id
	private String InhCode;//住院号
	/**
	 * The app, phone, WeChat and bind flags are boxed Booleans with no default, so each reads null
	 * until set. Unboxing one directly throws in that case.
	 */
	private Boolean IsHaveApp;//是否已安装手机应用
	private Boolean IsHaveTel;
	private Boolean IsHaveWeChat;//是否已关注公众号
	private String MainDiagnose;//主要诊断
	/**
	 * It is kept as a string; getMedId replaces an empty value.
	 */
	private String MedId;//病人id
	private String Sex;//性别
	private Boolean IsBind;
	private String MemId;
	private String UserId;
	private String UserName;
	private String PatientName;//患者姓名
	private String OutDate;//出院时间

	public String getAge() {
		return Age;
	}

	public String getBedNo() {
		return BedNo;
	}

	public Boolean getBind() {
		return IsBind;
	}

	public String getCardNo() {
		return CardNo;
	}

	/**
	 * Unlike the other flags, check starts as false, so it reads null only after setCheck(null).
	 */
	public Boolean getCheck() {
		return check;
	}

	public String getDeptName() {
		return DeptName;
	}

	public Boolean getHaveApp() {
		return IsHaveApp;
	}

	public Boolean getHaveTel() {
		return IsHaveTel;
	}

	public Boolean getHaveWeChat() {
		return IsHaveWeChat;
	}

	public String getHeadUrl() {
		return HeadUrl;
	}

	public String getHospitalDays() {
		return HospitalDays;
	}

	public int getInfoId() {
		return InfoId;
	}

	public String getInhCode() {
		return InhCode;
	}

	public String getMainDiagnose() {
		return MainDiagnose;
	}

	public String getMedId() {
		// TextUtils.isEmpty is true for both null and an empty string, so both become "0". A value
		// made of spaces is kept as it is.
		if (TextUtils.isEmpty(MedId)) {
			// The default is written back to the field, so after the first read the field,
			// toString and later reads show "0" instead of null.
			MedId = "0";
		}
		return MedId;
	}

	public String getMemId() {
		return MemId;
	}

	public String getOutDate() {
		return OutDate;
	}

	public String getPatientName() {
		return PatientName;
	}

	public String getSex() {
		return Sex;
	}

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setAge(String age) {
		Age = age;
	}

	public void setBedNo(String bedNo) {
		BedNo = bedNo;
	}

	public void setBind(Boolean bind) {
		IsBind = bind;
	}

	public void setCardNo(String cardNo) {
		CardNo = cardNo;
	}

	public void setCheck(Boolean check) {
		this.check = check;
	}

	public void setDeptName(String deptName) {
		DeptName = deptName;
	}

	public void setHaveApp(Boolean haveApp) {
		IsHaveApp = haveApp;
	}

	public void setHaveTel(Boolean haveTel) {
		IsHaveTel = haveTel;
	}

	public void setHaveWeChat(Boolean haveWeChat) {
		IsHaveWeChat = haveWeChat;
	}

	public void setHeadUrl(String headUrl) {
		HeadUrl = headUrl;
	}

	public void setHospitalDays(String hospitalDays) {
		HospitalDays = hospitalDays;
	}

	public void setInfoId(int infoId) {
		InfoId = infoId;
	}

	public void setInhCode(String inhCode) {
		InhCode = inhCode;
	}

	public void setMainDiagnose(String mainDiagnose) {
		MainDiagnose = mainDiagnose;
	}

	public void setMedId(String medId) {
		MedId = medId;
	}

	public void setMemId(String memId) {
		MemId = memId;
	}

	public void setOutDate(String outDate) {
		OutDate = outDate;
	}

	public void setPatientName(String patientName) {
		PatientName = patientName;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	@Override
	public String toString() {
		// It reads MedId directly, so it shows null for a missing id until getMedId has run.
		return "PatientFlup{" +
				"InfoId=" + InfoId +
				", PatientName='" + PatientName + '\'' +
				", Age='" + Age + '\'' +
				", Sex='" + Sex + '\'' +
				", BedNo='" + BedNo + '\'' +
				", DeptName='" + DeptName + '\'' +
				", InhCode='" + InhCode + '\'' +
				", MainDiagnose='" + MainDiagnose + '\'' +
				", HospitalDays='" + HospitalDays + '\'' +
				", OutDate='" + OutDate + '\'' +
				", IsHaveWeChat=" + IsHaveWeChat +
				", IsHaveApp=" + IsHaveApp +
				", IsHaveTel=" + IsHaveTel +
				", check=" + check +
				", MedId='" + MedId + '\'' +
				", UserId='" + UserId + '\'' +
				", MemId='" + MemId + '\'' +
				", CardNo='" + CardNo + '\'' +
				", IsBind=" + IsBind +
				", UserName='" + UserName + '\'' +
				", HeadUrl='" + HeadUrl + '\'' +
				'}';
	}

	/**
	 * It is declared last but set to false when the object is built, so getCheck returns false
	 * before any call to setCheck.
	 */
	private Boolean check = false;
}
