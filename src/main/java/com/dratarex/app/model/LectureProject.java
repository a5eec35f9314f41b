/*
 * Mutable record for one lecture: its names and descriptions, media links, doctor and hospital
 * details, category and topic, and numeric counters and flags. Callers fill it through setters and
 * read it through getters. No method derives one field from another, and toString prints all
 * twenty-seven fields.
 */
package com.dratarex.app.model;

public class LectureProject extends BaseEntity {

        /**
         * AddTime is kept as a String, so no date parsing or validation happens here.
         */
        private String AddTime;
        private int ClassId;
        private String ClassName;
        private String Desc;
        private int DoctId;
        private String DoctName;
        private String DoctRank;
        /**
         * Gold and NeedScore are plain ints with no checks, so a negative value set by a caller is
         * kept.
         */
        private int Gold;
        private int HospId;
        private String HospName;
        private String Intro;
        /**
         * IsRecommend is an int rather than a boolean, so any integer can be stored, not only 0
         * and 1.
         */
        private int IsRecommend;
        private String LectureDesc;
        /**
         * LectureId and TopicId are kept apart; nothing here links a lecture to a topic beyond
         * storing both numbers.
         */
        private int LectureId;
        private String LectureName;
        private String Logo;
        private String LogoImage;
        private int LookTime;
        private int NeedScore;
        private int Rank;
        /**
         * State and Type are raw ints whose meanings are not defined in this class; they are
         * stored and returned unchanged.
         */
        private int State;
        private int Timers;
        private String Title;
        private int TopicId;
        /**
         * TrylookTime and LookTime are separate ints; nothing here compares them or keeps one
         * below the other.
         */
        private int TrylookTime;
        private int Type;
        private String Url;

        public String getAddTime() {
            return this.AddTime;
        }

        public int getClassId() {
            return this.ClassId;
        }

        public String getClassName() {
            return this.ClassName;
        }

        public String getDesc() {
            return this.Desc;
        }

        public int getDoctId() {
            return this.DoctId;
        }

        public String getDoctName() {
            return this.DoctName;
        }

        public String getDoctRank() {
            return this.DoctRank;
        }

        public int getGold() {
            return this.Gold;
        }

        public int getHospId() {
            return this.HospId;
        }

        public String getHospName() {
            return this.HospName;
        }

        public String getIntro() {
            return this.Intro;
        }

        public int getIsRecommend() {
            return this.IsRecommend;
        }

        /**
         * LectureDesc and Desc are separate fields; each getter returns only its own value and
         * neither falls back to the other.
         */
        public String getLectureDesc() { return this.LectureDesc;}

        public int getLectureId() {
            return this.LectureId;
        }

        public String getLectureName() {
            return this.LectureName;
        }

        public String getLogo() {
            return this.Logo;
        }

        public String getLogoImage() {
            return this.LogoImage;
        }

        public int getLookTime() {
            return this.LookTime;
        }

        public int getNeedScore() {
            return this.NeedScore;
        }

        public int getRank() {
            return this.Rank;
        }

        public int getState() {
            return this.State;
        }

        public int getTimers() {
            return this.Timers;
        }

        public String getTitle() {
            return this.Title;
        }

        public int getTopicId() {
            return this.TopicId;
        }

        public int getTrylookTime() {
            return this.TrylookTime;
        }

        public int getType() {
            return this.Type;
        }

        public String getUrl() {
            return this.Url;
        }

        /**
         * Setters take lower-case parameters, so the bare name on the left refers to the field. If
         * a parameter were renamed to match the field's case, it would shadow the field and the
         * assignment would do nothing.
         */
        public void setAddTime(String addTime) {
            AddTime = addTime;
        }

        public void setClassId(int classId) {
            ClassId = classId;
        }

        public void setClassName(String className) {
            ClassName = className;
        }
        /**
         * The setters in this block follow the same pattern: the value is stored unchanged, with
         * no trimming and no null check.
         */
        public void setDesc(String desc) {
            Desc = desc;
        }
        public void setDoctId(int doctId) {
            DoctId = doctId;
        }
        public void setDoctName(String doctName) {
            DoctName = doctName;
        }

        public void setDoctRank(String doctRank) {
            DoctRank = doctRank;
        }

        public void setGold(int gold) {
            Gold = gold;
        }

        public void setHospId(int hospId) {
            HospId = hospId;
        }

        public void setHospName(String hospName) {
            HospName = hospName;
        }

        public void setIntro(String intro) {
            Intro = intro;
        }

        public void setIsRecommend(int isRecommend) {
            IsRecommend = isRecommend;
        }
        public void setLectureDesc(String lectureDesc) {
            LectureDesc = lectureDesc;
        }
        public void setLectureId(int lectureId) {
            LectureId = lectureId;
        }
        public void setLectureName(String lectureName) {
            LectureName = lectureName;
        }

        /**
         * Logo and LogoImage are independent strings; setting one does not update the other.
         */
        public void setLogo(String logo) {
            Logo = logo;
        }

        public void setLogoImage(String logoImage) {
            LogoImage = logoImage;
        }
        public void setLookTime(int lookTime) {
            LookTime = lookTime;
        }

        public void setNeedScore(int needScore) {
            NeedScore = needScore;
        }

        public void setRank(int rank) {
            Rank = rank;
        }

        public void setState(int state) {
            State = state;
        }

        public void setTimers(int timers) {
            Timers = timers;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public void setTopicId(int topicId) {
            TopicId = topicId;
        }

        public void setTrylookTime(int trylookTime) {
            TrylookTime = trylookTime;
        }

        public void setType(int type) {
            Type = type;
        }

        /**
         * Url is stored as given; nothing here checks that it is a well-formed link.
         */
        public void setUrl(String url) {
                Url = url;
        }

    @Override
    public String toString() {
        // String fields come first and in quotes, then ints without quotes, whatever the
        // declaration order. A null string prints as the word null in quotes, so an unset Url
        // shows Url='null', which looks the same as a Url holding the text null.
        return "Project{" +
                "AddTime='" + AddTime + '\'' +
                ", LectureName='" + LectureName + '\'' +
                ", LectureDesc='" + LectureDesc + '\'' +
                ", Desc='" + Desc + '\'' +
                ", Intro='" + Intro + '\'' +
                ", Url='" + Url + '\'' +
                ", Title='" + Title + '\'' +
                ", Logo='" + Logo + '\'' +
                ", HospName='" + HospName + '\'' +
                ", LogoImage='" + LogoImage + '\'' +
                ", ClassName='" + ClassName + '\'' +
                ", DoctName='" + DoctName + '\'' +
                ", DoctRank='" + DoctRank + '\'' +
                ", LectureId=" + LectureId +
                ", Rank=" + Rank +
                ", HospId=" + HospId +
                ", DoctId=" + DoctId +
                ", ClassId=" + ClassId +
                ", TopicId=" + TopicId +
                ", Timers=" + Timers +
                ", Gold=" + Gold +
                ", TrylookTime=" + TrylookTime +
                ", LookTime=" + LookTime +
                ", NeedScore=" + NeedScore +
                ", IsRecommend=" + IsRecommend +
                ", State=" + State +
                ", Type=" + Type +
                '}';
    }
}
