/*
 * Holds one course entry with a list of attached images. The photo list is created lazily, so
 * callers reading it never get null.
 */
package com.dratarex.app.model.record;

import com.dratarex.app.model.BaseEntity;
import com.dratarex.app.model.MedicalRecordImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 病程记录
 */
public class CourseRecord extends BaseEntity {

    private int CouseType;

    private String CouseTypeName;

    /**
     * Plain int flag; the class neither reads nor acts on its value.
     */
    private int DelFlag;

    private String Description;

    private int RecordId;

    private int CourseId;

    private String AddTime;

    private List<MedicalRecordImage> Photos;

    public String getAddTime() {
        return AddTime;
    }

    public int getCourseId() {
        return CourseId;
    }

    public int getCouseType() {
        return CouseType;
    }

    public String getCouseTypeName() {
        return CouseTypeName;
    }

    public int getDelFlag() {
        return DelFlag;
    }

    public String getDescription() {
        return Description;
    }

    /**
     * Creates and stores an empty ArrayList on first access when none is set, so items added to
     * the returned list persist; after setPhotos(null), the next call starts a fresh empty list.
     */
    public List<MedicalRecordImage> getPhotos() {
        if (null == Photos){
            Photos = new ArrayList<MedicalRecordImage>();
        }
        return Photos;
    }

    public int getRecordId() {
        return RecordId;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public void setCourseId(int courseId) {
        CourseId = courseId;
    }

    public void setCouseType(int couseType) {
        CouseType = couseType;
    }

    public void setCouseTypeName(String couseTypeName) {
        CouseTypeName = couseTypeName;
    }

    public void setDelFlag(int delFlag) {
        DelFlag = delFlag;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Keeps the given list reference itself, so later changes the caller makes to that list show
     * through getPhotos.
     */
    public void setPhotos(List<MedicalRecordImage> photos) {
        Photos = photos;
    }

    public void setRecordId(int recordId) {
        RecordId = recordId;
    }
}
