/*
 * Describes one template entry of a follow-up plan: its timing settings, send type, a wait
 * description and the content items to send. calculateIntervalDays reduces the timing to an
 * approximate day count. It uses either a JSON of year, month, week and day counts, or a wait plus
 * a rate times a unit. getSortNum runs that calculation on every call and stores the result in
 * sortNum, so the sort key always follows the current timing fields.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 随访计划基本信息
 */
public class FlupPlanItem implements Serializable {
	/**
	 * 平台模板列表
	 */
	private int DetDayset; //等待时长
	private int DetMode; //模板周期时间类型  0-固定日期模板,1-动态周期模板
	private int DetRate; //模板发送频率  当周期类型为动态周期，值表示间隔时间数  
	private int DetRateunit; // 模板发送频率单位  当周期类型为动态周期，值表示间隔时间单位 0 天 1周 2月 3 年
	private int DetSum; // 模板发送总次数
	private String SendType; // 话术类型 F 样式(图文) T文本
		private String DetSendTimeJson;  //模板发送频率详细配置json，含 Year、Month、Week、Day
	private String PlanStartTypeName; //等待描述 出院后第三天
	private List<ContentItem> Contents;

	public List<ContentItem> getContents() {
		if (Contents == null) {
			Contents = new ArrayList<ContentItem>();
		}
		return Contents;
	}

	public int getDetDayset() {
		return DetDayset;
	}

	public int getDetMode() {
		return DetMode;
	}

	public int getDetRate() {
		return DetRate;
	}

	public int getDetRateunit() {
		return DetRateunit;
	}

	public String getDetSendTimeJson() {
		return DetSendTimeJson;
	}

	public int getDetSum() {
		return DetSum;
	}

	/**
	 * 获取平台  总时间间隔   此时间间隔计算仅是模糊计算
	 */
	private int calculateIntervalDays() {
		// It stays 0 when parsing fails, so a template with bad JSON gets an interval of zero
		// days.
		int intervalTime = 0;

		// Only DetMode 0 reads the JSON; any other value, not only 1, takes the rate branch below.
		if (0 == DetMode) { // 固定日期模板
			try {
				JSONObject mJSONOperation = new JSONObject(DetSendTimeJson);
				// Each part is read as a string and parsed. A missing key, a null DetSendTimeJson
				// or non-numeric text throws and lands in the catch. Years count as 365 days and
				// months as 30. For example, Year 0, Month 1, Week 2 and Day 3 give 0 + 30 + 14 +
				// 3 = 47.
				int yearDaySpace = Integer.valueOf(mJSONOperation.getString("Year")) * 365;
				int monthDaySpace = Integer.valueOf(mJSONOperation.getString("Month"))* 30;
				int weekDaySpace = Integer.valueOf(mJSONOperation.getString("Week"))* 7;
				int dayDaySpace = Integer.valueOf(mJSONOperation.getString("Day"));
				// The total is assigned only after all four parts parse, so a failure part-way
				// through leaves it at 0, not a partial sum.
				intervalTime = yearDaySpace + monthDaySpace + weekDaySpace + dayDaySpace;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else { // 自定义周期模板
			// It defaults to 1, so an unknown unit code counts the rate in days.
			int unitSpace = 1;
			switch (DetRateunit) {
			case 0:
				unitSpace = 1;
				break;
			case 1:
				unitSpace = 7;
				break;
			case 2:
				unitSpace = 30;
				break;
			case 3:
				unitSpace = 365;
				break;
			default:
				break;
			}
			// The wait is added to one rate period. For example, DetDayset 3, DetRate 2 and
			// DetRateunit 1 (weeks) give 3 + 2 * 7 = 17. DetSum is not used, so the total send
			// count does not lengthen the interval.
			intervalTime = DetDayset + DetRate * unitSpace;
		}
		return intervalTime;
	}

	public int getPlanDetailId() {
		return PlanDetailId;
	}

	/**
	 * 内部模板详情id
	 */
	private int PlanDetailId;
	private int PlanId;

	public int getPlanId() {
		return PlanId;
	}

	public String getPlanStartTypeName() {
		return PlanStartTypeName;
	}

	public String getSendType() {
		return SendType;
	}

	public int getSortNum() {
		// The value is recomputed on each call and overwrites whatever setSortNum stored. In
		// fixed-date mode, every call parses the JSON again.
		sortNum = calculateIntervalDays();
		return sortNum;
	}

	/**
	 * It holds the last computed or set value. It is read only through getSortNum, which
	 * recalculates it first.
	 */
	private int sortNum;

	public void setContents(List<ContentItem> contents) {
		Contents = contents;
	}

	public void setDetDayset(int detDayset) {
		DetDayset = detDayset;
	}

	public void setDetMode(int detMode) {
		DetMode = detMode;
	}

	public void setDetRate(int detRate) {
		DetRate = detRate;
	}

	public void setDetRateunit(int detRateunit) {
		DetRateunit = detRateunit;
	}

	public void setDetSendTimeJson(String detSendTimeJson) {
		DetSendTimeJson = detSendTimeJson;
	}

	public void setDetSum(int detSum) {
		DetSum = detSum;
	}

	public void setPlanDetailId(int planDetailId) {
		PlanDetailId = planDetailId;
	}

	public void setPlanId(int planId) {
		PlanId = planId;
	}

	public void setPlanStartTypeName(String planStartTypeName) {
		PlanStartTypeName = planStartTypeName;
	}

	public void setSendType(String sendType) {
		SendType = sendType;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}


	@Override
	public String toString() {
		// sortNum is not printed. Contents is printed through each ContentItem's toString, or as
		// null if it was never set or read.
		return "FlupPlanDetail{" +
				"PlanDetailId=" + PlanDetailId +
				", PlanId=" + PlanId +
				", DetDayset=" + DetDayset +
				", DetMode=" + DetMode +
				", DetRate=" + DetRate +
				", DetRateunit=" + DetRateunit +
				", DetSum=" + DetSum +
				", SendType='" + SendType + '\'' +
				", DetSendTimeJson='" + DetSendTimeJson + '\'' +
				", PlanStartTypeName='" + PlanStartTypeName + '\'' +
				", Contents=" + Contents +
				'}';
	}
}
