/*
 * Holds a year, month and day, plus a week field that the constructors leave at 0 unless it is set
 * later. Other calendar code compares these dates by day with equals, isAfter and isCurrentMonth.
 */
package com.dratarex.components.calendar;

import java.io.Serializable;

/**
 * 日历日期对象
 * 
 */
public class CalendarDate implements Serializable {

	private static final long serialVersionUID = 1L;

	public int day;

	public int month;

	public int year;

	public int week;

	/**
	 * 初始化
	 */
	public CalendarDate(){
		this.year = CalendarUtils.getCurrentYear();
		this.month = CalendarUtils.getCurrentMonth();
		this.day = CalendarUtils.getCurrentDay();
	}

	/**
	 * 初始化（构造函数）
	 * 
	 * @param year 年
	 * @param month 月
	 */
	public CalendarDate(int year, int month, int day) {
		// Wraps a month that is one step past either end into the next or previous year. For
		// example, (2024, 13, 5) becomes 2025-1-5 and (2024, 0, 5) becomes 2023-12-5; the day is
		// stored unchecked.
		if (month > 12) {
			month = 1;
			year++;

		} else if (month < 1) {
			month = 12;
			year--;
		}
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public static CalendarDate modifiDayForObject(CalendarDate date, int d) {
		return new CalendarDate(date.year, date.month, d);
	}



	/**
	 * Compares year, then month, then day; an equal date returns false, so this is a strict after.
	 */
	public boolean isAfter(CalendarDate date) {
		if (this.year > date.getYear()) {
			return true;
		} else if (this.year == date.getYear()) {
			if (this.month > date.getMonth()) {
				return true;
			} else if (this.month == date.getMonth()) {
				if (this.day > date.getDay()) {
					return true;
				}
			}
		}

		return false;
	}


	@Override
	public boolean equals(Object o){
		// The week field is ignored, so two dates that differ only in week are equal.
		return o instanceof CalendarDate &&
				(this.year == ((CalendarDate)o).getYear()
						&& this.month == ((CalendarDate)o).getMonth()
						&& this.day == ((CalendarDate)o).getDay());
	}


	public int getDay() {
		return day;
	}


	public int getMonth() {
		return month;
	}


	public int getWeek() {

		return week;
	}

	public int getYear() {
		return year;
	}

	/**
	 * 判断日历日是在当前月的
	 * 
	 * @param date 日历日
	 * @return true:当前月 false:不是
	 */
	public boolean isCurrentMonth(CalendarDate date) {
		return year == date.getYear() && month == date.getMonth();
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setWeek(int week) {

		this.week = week;
	}

	public void setYear(int year) {
		this.year = year;
	}


	@Override
	public String toString() {
		return year + "-" + month + "-" + day;
	}
}
