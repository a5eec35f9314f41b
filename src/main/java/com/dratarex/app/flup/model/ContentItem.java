/*
 * Holds one content entry of a plan template: article and content ids, text, content type, the
 * owning plan-detail id and a URL. Each value is a plain field read and written through accessors,
 * with no checks. FlupPlanItem keeps a list of these as its contents.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;

/**
 * @see FlupPlanItem 中的内容
 */
public class ContentItem implements Serializable {
	/**
	 * 平台话术号
	 */
	private int ArticleId; //文章id
	private int ContentId; //内容id
	private String ContentInfo; //文字内容
	private int ContentType; //话术类型
	private int PlanDetailId; //随访详情id/随访计划id
	/**
	 * contentUrl is left out of toString, so two items that differ only in URL print the same.
	 */
	private String contentUrl;

	public int getArticleId() {
		return ArticleId;
	}

	public int getContentId() {
		return ContentId;
	}

	public String getContentInfo() {
		return ContentInfo;
	}

	public int getContentType() {
		return ContentType;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public int getPlanDetailId() {
		return PlanDetailId;
	}

	public void setArticleId(int articleId) {
		ArticleId = articleId;
	}

	public void setContentId(int contentId) {
		ContentId = contentId;
	}

	public void setContentInfo(String contentInfo) {
		ContentInfo = contentInfo;
	}

	public void setContentType(int contentType) {
		ContentType = contentType;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public void setPlanDetailId(int planDetailId) {
		PlanDetailId = planDetailId;
	}

	@Override
	public String toString() {
		// The label here is a fixed text, not taken from the class name. Only ContentId,
		// PlanDetailId, ContentType, ArticleId and ContentInfo are printed.
		return "FlupPlanDetailContent{" +
				"ContentId=" + ContentId +
				", PlanDetailId=" + PlanDetailId +
				", ContentType=" + ContentType +
				", ArticleId=" + ArticleId +
				", ContentInfo='" + ContentInfo + '\'' +
				'}';
	}
}
