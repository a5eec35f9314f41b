/*
 * Holds one piece of content sent within a patient's follow-up: the article reference and link,
 * the text and content type, and the feedback side. The feedback side is an unusual flag, a
 * response time, phone and app return values, and whether a response exists. FlupPlanDetail keeps
 * a list of these in its contents, and the values are filled and read only through the accessors.
 */
package com.dratarex.app.flup.model;

import java.io.Serializable;

/**
 * 患者随访中 发送 的内容
 * @see FlupPlanDetail 中的内容
 */
public class ContentItemB implements Serializable  {
	private int ArticleId; //	话术号
	private String ArticleUrl ;//	文章链接
	private int ContentId ; //	随访内容id
	private String ContentInfo ;//	文字内容
	private int ContentType; //	 话术类型
	private int IsUnusual ;//	是否异常状态
	private String ResTime ;//	反馈时间
	/**
	 * Phone feedback is kept as free text, while the app feedback below is a Boolean, so the two
	 * cannot be compared directly.
	 */
	private  String SendTelReturn ;//	应用反馈情况
	/**
	 * This is a boxed Boolean, so null means no value was set, which is different from false.
	 * Unboxing it into a boolean throws when it is null.
	 */
	private Boolean SendWechatAppReturn ;//	应用反馈情况

	public int getArticleId() {
		return ArticleId;
	}

	public String getArticleUrl() {
		return ArticleUrl;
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

	public Boolean getExistResResult() {
		return ExistResResult;
	}

	public int getIsUnusual() {
		return IsUnusual;
	}

	public String getResTime() {
		return ResTime;
	}

	public String getSendTelReturn() {
		return SendTelReturn;
	}

	public Boolean getSendWechatAppReturn() {
		return SendWechatAppReturn;
	}

	public void setArticleId(int articleId) {
		ArticleId = articleId;
	}

	public void setArticleUrl(String articleUrl) {
		ArticleUrl = articleUrl;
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

	public void setExistResResult(Boolean existResResult) {
		ExistResResult = existResResult;
	}

	public void setIsUnusual(int isUnusual) {
		IsUnusual = isUnusual;
	}

	public void setResTime(String resTime) {
		ResTime = resTime;
	}

	public void setSendTelReturn(String sendTelReturn) {
		SendTelReturn = sendTelReturn;
	}

	public void setSendWechatAppReturn(Boolean sendWechatAppReturn) {
		SendWechatAppReturn = sendWechatAppReturn;
	}

	/**
	 * It is declared after the accessors but is the field behind getExistResResult and
	 * setExistResResult above. It is also a boxed Boolean, so it can be null.
	 */
	private Boolean  ExistResResult;

	@Override
	public String toString() {
		// Every field is printed, including ExistResResult and both return values.
		return "PatientFlupPlanDetailContent{" +
				"ContentId=" + ContentId +
				", IsUnusual=" + IsUnusual +
				", ContentType=" + ContentType +
				", ArticleId=" + ArticleId +
				", ContentInfo='" + ContentInfo + '\'' +
				", ArticleUrl='" + ArticleUrl + '\'' +
				", ResTime='" + ResTime + '\'' +
				", SendTelReturn='" + SendTelReturn + '\'' +
				", ExistResResult=" + ExistResResult +
				", SendWechatAppReturn=" + SendWechatAppReturn +
				'}';
	}
}
