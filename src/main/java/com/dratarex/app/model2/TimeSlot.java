/*
 * Describes one slot with begin and end time strings, a PointId, a RmngNum count and a sortHour
 * int. Nothing here parses the times or derives sortHour from BeginTime, so a caller that sorts by
 * sortHour must set it to match the times itself.
 */
package com.dratarex.app.model2;

import java.io.Serializable;

public class TimeSlot implements Serializable {

    private String BeginTime;
    private String EndTime;
    private String PointId;
    private int RmngNum;
    /**
     * sortHour reads 0 until set, so slots whose sortHour was never set all sort as hour 0.
     */
    private int sortHour;


    public String getBeginTime() {
        return BeginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getPointId() {
        return PointId;
    }

    public int getRmngNum() {
        return RmngNum;
    }

    public int getSortHour() {
        return sortHour;
    }

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public void setPointId(String pointId) {
        PointId = pointId;
    }

    public void setRmngNum(int rmngNum) {
        RmngNum = rmngNum;
    }

    public void setSortHour(int sortHour) {
        this.sortHour = sortHour;
    }
}
