/*
 * Holds one node of a grouped tree: an id, display text, an open or closed state, a unique code, a
 * URL, a loaded flag and a list of EducationItem2 children. getChildren never returns null, but it
 * keeps no list it creates, so children have to be given through setChildren.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanGroup implements Serializable {
	private String id;
	private String text;
	/**
	 * The value is a free string, and text other than open or closed is not rejected.
	 */
	private String state;// open , closed

	public boolean isloaded() {
		return isloaded;
	}

	public void setIsloaded(boolean isloaded) {
		this.isloaded = isloaded;
	}

	/**
	 * It starts false and changes only through setIsloaded, whether or not children has been set.
	 */
	private boolean isloaded;


	private List<EducationItem2> children;
	private String uniqueCode;
	private String url;

	public List<EducationItem2> getChildren() {
		// When no list is set, it returns a fresh empty list without storing it, so additions to
		// that result are dropped.
		if(children==null){
			return new ArrayList<EducationItem2>();
		}
		return children;
	}

	public String getId() {
		return id;
	}


	public String getState() {
		return state;
	}

	public String getText() {
		return text;
	}

	public String getUniqueCode() {
		return uniqueCode;
	}

	public String getUrl() {
		return url;
	}

	public void setChildren(List<EducationItem2> children) {
		this.children = children;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}

	public void setUrl(String url) {
		this.url = url;
	}


}
