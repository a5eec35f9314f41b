/*
 * Article2 is a plain data holder for an article: a numeric article id, title, summary, content,
 * image URL, and add and update times, all strings except the id. It has no @Table annotation of
 * its own and adds only accessors to BaseEntity's fields.
 */
package com.dratarex.app.model;

public class Article2 extends BaseEntity {
    /**
     * Both timestamps are kept as the strings given; nothing here parses or checks their format.
     */
    private String AddTime;
    /**
     * ArticleId is separate from the id inherited from BaseEntity; the two are set independently
     * and nothing keeps them equal.
     */
    private int ArticleId;
    private String Content;
    private String ImgUrl;
    private String Summary;
    private String Title;
    private String UpdateTime;

    public String getAddTime() {
        return AddTime;
    }

    public int getArticleId() {
        return ArticleId;
    }

    public String getContent() {
        return Content;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public String getSummary() {
        return Summary;
    }

    public String getTitle() {
        return Title;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public void setArticleId(int articleId) {
        ArticleId = articleId;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }
}
