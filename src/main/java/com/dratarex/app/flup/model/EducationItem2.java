/*
 * Serializable node with an id, display text, link and edit flag; id, text and url have setters,
 * while children and canEdit can only be read.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;

/**
 * 树节点的子项（随访计划、宣教文章）：PlanGroup 的 children
 */
public class EducationItem2 implements Serializable {
	private String id;
	private String text;
	private String url;
	/**
	 * Held as one String rather than a list, so nested nodes are not parsed here.
	 */
	private String children;
	private boolean canEdit;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public String getChildren() {
		return children;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
