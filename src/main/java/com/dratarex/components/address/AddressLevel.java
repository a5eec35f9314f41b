/*
 * Holds one step of an address drill-down: its tab, the code used to request its areas, the areas
 * loaded for it, and the row picked in it. A row index of -1 means no row has been picked.
 */
package com.dratarex.components.address;

import java.util.ArrayList;
import java.util.List;

public class AddressLevel {
	private AddressTab tab;
	private int index = -1;
	private List<Area> areas;
	private String code;

	public AddressTab getTab() {
		return tab;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTab(AddressTab tab) {
		this.tab = tab;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	public String getCode() {
		return code;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Creates an empty list on first access, so callers can test the size or add to the list
	 * without a null check.
	 */
	public List<Area> getAreas() {
		if (areas == null) {
			areas = new ArrayList<Area>();
		}
		return areas;
	}
}
