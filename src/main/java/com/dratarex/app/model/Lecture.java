/*
 * Record for a lecture video extending BaseEntity: class id and name, lecture id and name, text
 * fields, the path of the video or lecture body, a logo image, and ints for rank, hospital, doctor
 * and state.
 */
package com.dratarex.app.model;

/**
 * 讲座视频
 *
 */
public class Lecture extends BaseEntity {

    private int ClassId;
    private String ClassName;
    /**
     * Desc and Intro are two independent text fields; neither is filled from the other.
     */
    private String Desc;
    private String Intro;

    private String path; //视频路径,讲座主体路径
    private String LogoImage;

    private int LectureId;
    private String LectureName;
    /**
     * Rank and State are plain ints with no range check; what each value means is decided outside
     * this class.
     */
    private int Rank;
    private int HospId;
    private int DoctId;
    private int State;


    public int getClassId() {
        return ClassId;
    }

    public String getClassName() {
        return ClassName;
    }

    public String getDesc() {
        return Desc;
    }

    public int getDoctId() {
        return DoctId;
    }

    public int getHospId() {
        return HospId;
    }

    public String getIntro() {
        return Intro;
    }

    public int getLectureId() {
        return LectureId;
    }

    public String getLectureName() {
        return LectureName;
    }

    public String getLogoImage() {
        return LogoImage;
    }

    public String getPath() {
        return path;
    }

    public int getRank() {
        return Rank;
    }

    public int getState() {
        return State;
    }

    public void setClassId(int value) {
        this.ClassId = value;
    }

    public void setClassName(String value) {
        this.ClassName = value;
    }

    public void setDesc(String value) {
        this.Desc = value;
    }

    public void setDoctId(int value) {
        this.DoctId = value;
    }

    public void setHospId(int value) {
        this.HospId = value;
    }

    public void setIntro(String value) {
        this.Intro = value;
    }

    public void setLectureId(int value) {
        this.LectureId = value;
    }

    public void setLectureName(String value) {
        this.LectureName = value;
    }

    public void setLogoImage(String value) {
        this.LogoImage = value;
    }

    /**
     * setPath writes the lowercase field path, unlike the other members, and stores the value as
     * given.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setRank(int value) {
        this.Rank = value;
    }

    public void setState(int value) {
        this.State = value;
    }

    /**
     * Debug text under the label Lecture lists ClassId but not ClassName, so ClassName shows up
     * only through its getter.
     */
    @Override
    public String toString() {
        return "Lecture{" +
                "ClassId=" + ClassId +
                ", LectureName='" + LectureName + '\'' +
                ", Desc='" + Desc + '\'' +
                ", Intro='" + Intro + '\'' +
                ", path='" + path + '\'' +
                ", LogoImage='" + LogoImage + '\'' +
                ", LectureId=" + LectureId +
                ", Rank=" + Rank +
                ", HospId=" + HospId +
                ", DoctId=" + DoctId +
                ", State=" + State +
                '}';
    }
}
