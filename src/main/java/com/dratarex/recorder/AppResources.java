/*
 * Maps the resources the recorder code uses onto the app's generated R class, grouped into nested
 * classes by resource kind: styles, layouts, view ids and drawables. Each field copies the R entry
 * of the same name, so the recorder code can name its resources through this class alone. Renaming
 * or removing one of those resources in the app therefore breaks compilation here until the
 * matching field is changed.
 */
package com.dratarex.recorder;

import com.dratarex.app.yunyidoctor.R;

/**
 * 录音组件使用的资源，指向应用的R。
 */
public final class AppResources {

    /** 样式 */
    public static final class StyleRes {
        /**
         * Dialog styles; each value is the app's style id of the same name.
         */
        public static final int ar_dialogNoTitle = R.style.ar_dialogNoTitle;
        public static final int ar_dialogWindowAnim = R.style.ar_dialogWindowAnim;
    }

    /** 布局 */
    public static final class LayoutRes {
        /**
         * Layout ids that the recorder screens inflate, copied one for one from the app's
         * R.layout.
         */
        public static final int rc_dialog_no_title_alert = R.layout.rc_dialog_no_title_alert;
        public static final int rc_layout_playerview = R.layout.rc_layout_playerview;
        public static final int rc_layout_recorder_voiceview = R.layout.rc_layout_recorder_voiceview;
        public static final int rc_recorder_voiceitem = R.layout.rc_recorder_voiceitem;
    }

    /** 控件ID */
    public static final class IdRes {
        /**
         * View ids referenced by the recorder code; each field copies the app's R.id entry of the
         * same name.
         */
        public static final int btn_choice = R.id.btn_choice;
        public static final int btn_record = R.id.btn_record;
        public static final int btn_select = R.id.btn_select;
        public static final int iv_item_check = R.id.iv_item_check;
        public static final int iv_rc_action = R.id.iv_rc_action;
        public static final int iv_rc_done = R.id.iv_rc_done;
        public static final int iv_rc_redo = R.id.iv_rc_redo;
        public static final int ll_item_check = R.id.ll_item_check;
        public static final int ll_rc_records = R.id.ll_rc_records;
        public static final int message = R.id.message;
        public static final int tv = R.id.tv;
        public static final int tv_audio_currenttime = R.id.tv_audio_currenttime;
        public static final int tv_audio_name = R.id.tv_audio_name;
        public static final int tv_audio_time = R.id.tv_audio_time;
        public static final int tv_item_action = R.id.tv_item_action;
        public static final int tv_item_delete = R.id.tv_item_delete;
        public static final int tv_item_name = R.id.tv_item_name;
        public static final int tv_item_time = R.id.tv_item_time;
        public static final int tv_play_action = R.id.tv_play_action;
        public static final int tv_rc_maxtime = R.id.tv_rc_maxtime;
        public static final int tv_rc_mintime = R.id.tv_rc_mintime;
        public static final int tv_rc_time = R.id.tv_rc_time;
    }

    /** 图片 */
    public static final class DrawableRes {
        /**
         * Drawable ids for the recorder's action, stop and checked or unchecked images.
         */
        public static final int rc_recorder_action = R.drawable.rc_recorder_action;
        public static final int rc_recorder_checked = R.drawable.rc_recorder_checked;
        public static final int rc_recorder_stop = R.drawable.rc_recorder_stop;
        public static final int rc_recorder_unchecked = R.drawable.rc_recorder_unchecked;
    }
}
