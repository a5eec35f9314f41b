/*
 * Serializable value holding an area's short name, code and full name. AddressView compares codes
 * to tell whether a chosen area matches the next level already built.
 */
package com.dratarex.components.address;

import java.io.Serializable;

//行政区
public class Area implements Serializable {
	private String AreaName; // 行政区名称
	private String AreaCode; // 行政区编码
	private String FullName; // 行政区全名

	public String getAreaCode() {
		return AreaCode;
	}

	public String getAreaName() {
		return AreaName;
	}

	public String getFullName() {
		return FullName;
	}

	public void setAreaCode(String areaCode) {
		AreaCode = areaCode;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}
}
