package com.dratarex.app.util;

/**
 * 排班相关的回调。
 */
public final class ScheduleUtil {

    private ScheduleUtil() {
    }

    /** 查询排班时间的结果 */
    public interface TimeCallback {
        void onSuccess(String time);

        void onFailed();
    }
}
