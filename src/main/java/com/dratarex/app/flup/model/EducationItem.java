/*
 * Holds the basic record of one education article: category, numeric id, publish time, publisher,
 * description, web URL and title. Each field is a private value with a matching getter and setter
 * and no checks, so nulls pass through unchanged. CreateTime is plain text, not a parsed date, and
 * it comes back in whatever format it was stored.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;

/**
 * 教育文章基本信息
 */
public class EducationItem implements Serializable  {

	private String CategoryName; //分类名称
	private int CmsId;   //文章id
	private String CreateTime;   //发布时间
	private String CreateUserName;   //发布人
	private String Description; //备注
	private String HtmlUrl;	//网页url
	private String Title;	//文章标题

	public String getCategoryName() {
		return CategoryName;
	}

	public int getCmsId() {
		return CmsId;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String getCreateUserName() {
		return CreateUserName;
	}

	public String getDescription() {
		return Description;
	}

	public String getHtmlUrl() {
		return HtmlUrl;
	}

	public String getTitle() {
		return Title;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public void setCmsId(int cmsId) {
		CmsId = cmsId;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public void setCreateUserName(String createUserName) {
		CreateUserName = createUserName;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setHtmlUrl(String htmlUrl) {
		HtmlUrl = htmlUrl;
	}

	public void setTitle(String title) {
		Title = title;
	}



}
