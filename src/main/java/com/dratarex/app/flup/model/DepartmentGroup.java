/*
 * Names one department by id and name, and carries a flag that tells whether its child data has
 * been loaded.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;

/**
 * 科室列表
 */
public class DepartmentGroup implements Serializable {
	
	private int DeptId;	//科室id
	private String DeptName;//科室名称

	public int getDeptId() {return DeptId;}

	public String getDeptName() {
		return DeptName;
	}

	/**
	 * It starts false and changes only through setHasLoadedData; nothing in this class resets it.
	 */
	private boolean hasLoadedData;

	public boolean isHasLoadedData() {
		return hasLoadedData;
	}

	public void setDeptId(int deptId) {this.DeptId = deptId;}

	public void setDeptName(String DeptName) {
		this.DeptName = DeptName;
	}

	public void setHasLoadedData(boolean isChildLoaded) {
		this.hasLoadedData = isChildLoaded;
	}

}
