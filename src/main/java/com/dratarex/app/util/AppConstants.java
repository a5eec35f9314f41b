/*
 * Groups integer codes for business types, schedule types, media types and operation state in
 * nested holder classes. The fields are static but not final, so any code can reassign them.
 */
package com.dratarex.app.util;

public class AppConstants {

    public static class BusinessType{

        public static int BUSTYPE_NULL = 0;
        //挂号
        public static int BUSTYPE_REGISTERED = 1;
        //提问
        public static int BUSTYPE_ASK = 2;

    }
    public static class ScheduleType{
        public static int SCHEDULE_NORMAL = 0;
        public static int SCHEDULE_TIME_MULTI_NUM = 1;
        public static int SCHEDULE_TIME_SINGLE_NUM = 2;
    }

    public static class MediaTypes{
        public static int AUDIO = 0;
        public static int VEDIO = 1;

    }

    public static class OperationState{
        public static int CANNOT_OPER = 3;
    }
}
