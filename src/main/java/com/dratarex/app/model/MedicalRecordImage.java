/*
 * Describes one uploaded image linked to a visit through SeeId, with its URL, type, description
 * and upload time. The time is kept as a string, so any ordering by it depends on its text format.
 */
package com.dratarex.app.model;

public class MedicalRecordImage extends BaseEntity {
    /**
     * 图片Id
     */
    private int PhotoId;
    /**
     * 图片地址
     */
    private String PhotoUrl;
    /**
     * 关联门诊Id(EmrInfo Table)
     */
    private int SeeId;
    /**
     * 图片类型 1-检查 2-处方
     */
    private int PhotoType;
    /**
     * 图片说明
     */
    private String PhotoDesc;
    /**
     * 上传时间
     */
    private String UploadTime;

    public String getPhotoDesc() {
        return PhotoDesc;
    }

    public int getPhotoId() {
        return PhotoId;
    }

    public int getPhotoType() {
        return PhotoType;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public int getSeeId() {
        return SeeId;
    }

    public String getUploadTime() {
        return UploadTime;
    }

    public void setPhotoDesc(String photoDesc) {
        PhotoDesc = photoDesc;
    }

    public void setPhotoId(int photoId) {
        PhotoId = photoId;
    }

    /**
     * Accepts any int; nothing here limits it to the values listed on the field.
     */
    public void setPhotoType(int photoType) {
        PhotoType = photoType;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    public void setSeeId(int seeId) {
        SeeId = seeId;
    }

    public void setUploadTime(String uploadTime) {
        UploadTime = uploadTime;
    }

    @Override
    public String toString() {
        // Labelled EmrInfoImage rather than with the class name, and prints SeeId before PhotoUrl,
        // out of declaration order.
        return "EmrInfoImage{" +
                "PhotoId=" + PhotoId +
                ", SeeId=" + SeeId +
                ", PhotoUrl='" + PhotoUrl + '\'' +
                ", PhotoType=" + PhotoType +
                ", PhotoDesc='" + PhotoDesc + '\'' +
                ", UploadTime='" + UploadTime + '\'' +
                '}';
    }
}
