/*
 * Describes one FAQ block: a head title, two flags and a list of item strings.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 常见问题基本信息
 */
public class FaqItem implements Serializable  {

	private String HeadTitle; //头标题
	private boolean IsImageSub;   //是否为根列表
	private boolean IsUnusual;   //是否为异常列表
	private List<String> Items;	 //列表

	public String getHeadTitle() {
		return HeadTitle;
	}

	/**
	 * When no list is set, it creates an empty list and stores it, so additions to the result stay
	 * on this object. After setItems(null), the next call creates a fresh list.
	 */
	public List<String> getItems() {
		if (Items == null) {
			Items = new ArrayList<String>();
		}
		return Items;
	}

	public boolean isImageSub() {
		return IsImageSub;
	}

	public boolean isUnusual() {
		return IsUnusual;
	}

	public void setHeadTitle(String headTitle) {
		this.HeadTitle = headTitle;
	}

	public void setImageSub(boolean isImageSub) {
		this.IsImageSub = isImageSub;
	}

	public void setItems(List<String> items) {
		this.Items = items;
	}

	public void setUnusual(boolean isUnusual) {
		this.IsUnusual = isUnusual;
	}


}
