/*
 * Mutable record for a doctor's article that extends BaseEntity, holding text fields and an int
 * subject id, each read and written through plain getter and setter pairs with no checks.
 */
package com.dratarex.app.model;

//医生的文章
public class Article extends BaseEntity {

    private String Content;
    private String MainImage;
    /**
     * SponsorTime is kept as a String, so any date format comes from whoever sets it and no
     * parsing happens here.
     */
    private String SponsorTime;
    /**
     * SubjectId is a primitive int and reads as 0 until its setter runs.
     */
    private int SubjectId;
    private String Tags;
    private String Title;
    private String UserName;
    private String UserPhoto;

    public String getContent() {
        return Content;
    }

    public String getMainImage() {
        return MainImage;
    }

    public String getSponsorTime() {
        return SponsorTime;
    }

    public int getSubjectId() {
        return SubjectId;
    }

    public String getTags() {
        return Tags;
    }

    public String getTitle() {
        return Title;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUserPhoto() {
        return UserPhoto;
    }

    public void setContent(String value) {
        this.Content = value;
    }

    public void setMainImage(String value) {
        this.MainImage = value;
    }

    public void setSponsorTime(String value) {
        this.SponsorTime = value;
    }

    public void setSubjectId(int value) {
        this.SubjectId = value;
    }

    public void setTags(String value) {
        this.Tags = value;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    public void setUserName(String value) {
        this.UserName = value;
    }

    public void setUserPhoto(String value) {
        this.UserPhoto = value;
    }

    /**
     * Builds debug text of all eight fields under the label Huatee; a null field prints as the
     * word null, since string concatenation converts it.
     */
    @Override
    public String toString() {
        return "Huatee{" +
                "SubjectId=" + SubjectId +
                ", Title='" + Title + '\'' +
                ", Tags='" + Tags + '\'' +
                ", MainImage='" + MainImage + '\'' +
                ", SponsorTime='" + SponsorTime + '\'' +
                ", Content='" + Content + '\'' +
                ", UserPhoto='" + UserPhoto + '\'' +
                ", UserName='" + UserName + '\'' +
                '}';
    }
}
