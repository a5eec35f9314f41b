/*
 * Groups int constants into three nested holder classes, Drawable2, Id and Layout, which other
 * code reads by qualified name such as Resources2.Id.title. Every field is a public static final
 * int with a literal value, so each is a compile-time constant that javac copies into any class
 * that reads it. A changed value therefore takes effect elsewhere only after those reading classes
 * are recompiled too. Nothing here holds state or runs code.
 */
package com.dratarex.hyvarecording;

/**
 * It has no members of its own besides the nested classes, so it serves only as a namespace; the
 * nested classes are static, so they are reached without any Resources2 instance.
 */
public final class Resources2 {
    /**
     * Five constants with values from 2131558417 to 2131558914, above every value in Id and
     * Layout, so a value from this class never equals one from the other two; names are in
     * alphabetical order and values rise with them.
     */
    public static final class Drawable2 {
        /**
         * btn_accept and btn_decline take adjacent values, 2131558417 and 2131558418, as do the
         * two ic_change_camera entries, 2131558609 and 2131558610.
         */
        public static final int btn_accept = 2131558417;
        public static final int btn_decline= 2131558418;
        public static final int ic_change_camera_back= 2131558609;
        public static final int ic_change_camera_front= 2131558610;
        public static final int view_video_shoot= 2131558914;
    }

    /**
     * The largest group, with values from 2131296294 to 2131297938, below every Layout and
     * Drawable2 value. Names run alphabetically and values strictly increase, so no two constants
     * here share a value and any of them can label a case in one switch statement; a duplicate
     * value would make such a switch fail to compile.
     */
    public static final class Id {
        public static final int action0=2131296294;
        public static final int action_bar=2131296295;
        public static final int action_bar_activity_content=2131296296;
        public static final int action_bar_container=2131296297;
        public static final int action_bar_root=2131296298;
        public static final int action_bar_spinner=2131296299;
        public static final int action_bar_subtitle=2131296300;
        public static final int action_bar_title=2131296301;
        public static final int action_container=2131296302;
        public static final int action_context_bar=2131296303;
        public static final int action_divider=2131296304;
        public static final int action_image=2131296305;
        public static final int action_menu_divider=2131296306;
        public static final int action_menu_presenter=2131296307;
        public static final int action_mode_bar=2131296308;
        public static final int action_mode_bar_stub=2131296309;
        public static final int action_mode_close_button=2131296310;
        public static final int action_text=2131296312;
        public static final int actions=2131296313;
        public static final int activity_chooser_view_content=2131296314;
        public static final int add=2131296316;
        public static final int alertTitle=2131296326;
        public static final int async=2131296341;
        public static final int blocking=2131296366;
        public static final int btn_choicevideo=2131296411;
        public static final int btn_previewvideo=2131296468;
        public static final int btn_recordevideo=2131296473;
        public static final int btn_select=2131296482;
        public static final int buttonPanel=2131296501;
        public static final int cancel_action=2131296505;
        public static final int change_camera_iv=2131296514;
        public static final int checkbox=2131296527;
        public static final int chronometer=2131296533;
        public static final int contentPanel=2131296547;
        public static final int custom=2131296554;
        public static final int customPanel=2131296555;
        public static final int decor_content_parent=2131296566;
        public static final int default_activity_button=2131296568;
        public static final int edit_query=2131296616;
        public static final int end_padder=2131296625;
        public static final int expand_activities_button=2131296658;
        public static final int expanded_menu=2131296659;
        public static final int forever=2131296682;
        public static final int home=2131296718;
        public static final int icon=2131296732;
        public static final int icon_group=2131296733;
        public static final int image=2131296737;
        public static final int info=2131296758;
        public static final int italic=2131296769;
        public static final int iv_videothumb=2131296916;
        public static final int line1=2131296945;
        public static final int line3=2131296946;
        public static final int listMode=2131296947;
        public static final int list_item=2131296948;
        public static final int media_actions=2131297194;
        public static final int message=2131297200;
        public static final int multiply=2131297228;
        public static final int none=2131297236;
        public static final int normal=2131297237;
        public static final int notification_background=2131297238;
        public static final int notification_main_column=2131297239;
        public static final int notification_main_column_container=2131297240;
        public static final int parentPanel=2131297259;
        public static final int progress_circular=2131297314;
        public static final int progress_horizontal=2131297315;
        public static final int radio=2131297340;
        public static final int right_icon=2131297386;
        public static final int right_side=2131297387;
        public static final int screen=2131297421;
        public static final int scrollIndicatorDown=2131297423;
        public static final int scrollIndicatorUp=2131297424;
        public static final int scrollView=2131297425;
        public static final int search_badge=2131297431;
        public static final int search_bar=2131297432;
        public static final int search_button=2131297435;
        public static final int search_close_btn=2131297436;
        public static final int search_edit_frame=2131297437;
        public static final int search_go_btn=2131297438;
        public static final int search_mag_icon=2131297439;
        public static final int search_plate=2131297440;
        public static final int search_src_text=2131297441;
        public static final int search_voice_btn=2131297442;
        public static final int select_dialog_listview=2131297445;
        public static final int shortcut=2131297455;
        public static final int spacer=2131297472;
        public static final int split_action_bar=2131297475;
        public static final int src_atop=2131297478;
        public static final int src_in=2131297479;
        public static final int src_over=2131297480;
        public static final int status_bar_latest_event_content=2131297492;
        public static final int submenuarrow=2131297496;
        public static final int submit_area=2131297497;
        public static final int tabMode=2131297506;
        public static final int text=2131297510;
        public static final int text2=2131297511;
        public static final int textSpacerNoButtons=2131297513;
        public static final int textSpacerNoTitle=2131297514;
        public static final int time=2131297525;
        public static final int title=2131297526;
        public static final int titleDividerNoCustom=2131297529;
        public static final int title_template=2131297530;
        public static final int topPanel=2131297534;
        public static final int tv_size=2131297804;
        public static final int tv_video_time=2131297849;
        public static final int uniform=2131297875;
        public static final int up=2131297876;
        /**
         * The nine videocapture_ constants hold the consecutive values 2131297892 through
         * 2131297900 in name order, so a name inserted among them in sorted order cannot keep the
         * values both ascending and distinct.
         */
        public static final int videocapture_acceptbtn_iv=2131297892;
        public static final int videocapture_container_rl=2131297893;
        public static final int videocapture_declinebtn_iv=2131297894;
        public static final int videocapture_preview_iv=2131297895;
        public static final int videocapture_preview_sv=2131297896;
        public static final int videocapture_recordbtn_iv=2131297897;
        public static final int videocapture_timer_ll=2131297898;
        public static final int videocapture_timer_total_tv=2131297899;
        public static final int videocapture_timer_tv=2131297900;
        public static final int wrap_content=2131297938;
    }

    /**
     * Values run from 2131427328 to 2131427830, between the Id and Drawable2 ranges. The abc_
     * entries at the top take the consecutive values 2131427328 through 2131427354, one per name
     * in alphabetical order.
     */
    public static final class Layout {
        public static final int abc_action_bar_title_item=2131427328;
        public static final int abc_action_bar_up_container=2131427329;
        public static final int abc_action_bar_view_list_nav_layout=2131427330;
        public static final int abc_action_menu_item_layout=2131427331;
        public static final int abc_action_menu_layout=2131427332;
        public static final int abc_action_mode_bar=2131427333;
        public static final int abc_action_mode_close_item_material=2131427334;
        public static final int abc_activity_chooser_view=2131427335;
        public static final int abc_activity_chooser_view_list_item=2131427336;
        public static final int abc_alert_dialog_button_bar_material=2131427337;
        public static final int abc_alert_dialog_material=2131427338;
        public static final int abc_alert_dialog_title_material=2131427339;
        public static final int abc_dialog_title_material=2131427340;
        public static final int abc_expanded_menu_layout=2131427341;
        public static final int abc_list_menu_item_checkbox=2131427342;
        public static final int abc_list_menu_item_icon=2131427343;
        public static final int abc_list_menu_item_layout=2131427344;
        public static final int abc_list_menu_item_radio=2131427345;
        public static final int abc_popup_menu_header_item_layout=2131427346;
        public static final int abc_popup_menu_item_layout=2131427347;
        public static final int abc_screen_content_include=2131427348;
        public static final int abc_screen_simple=2131427349;
        public static final int abc_screen_simple_overlay_action_mode=2131427350;
        public static final int abc_screen_toolbar=2131427351;
        public static final int abc_search_dropdown_item_icons_2line=2131427352;
        public static final int abc_search_view=2131427353;
        public static final int abc_select_dialog_material=2131427354;
        public static final int layout_recordingtime=2131427699;
        /**
         * The fifteen notification_ entries likewise hold the consecutive values 2131427785
         * through 2131427799 in name order.
         */
        public static final int notification_action=2131427785;
        public static final int notification_action_tombstone=2131427786;
        public static final int notification_media_action=2131427787;
        public static final int notification_media_cancel_action=2131427788;
        public static final int notification_template_big_media=2131427789;
        public static final int notification_template_big_media_custom=2131427790;
        public static final int notification_template_big_media_narrow=2131427791;
        public static final int notification_template_big_media_narrow_custom=2131427792;
        public static final int notification_template_custom_big=2131427793;
        public static final int notification_template_icon_group=2131427794;
        public static final int notification_template_lines_media=2131427795;
        public static final int notification_template_media=2131427796;
        public static final int notification_template_media_custom=2131427797;
        public static final int notification_template_part_chronometer=2131427798;
        public static final int notification_template_part_time=2131427799;
        /**
         * The three select_dialog_ entries take 2131427815, 2131427816 and 2131427817 in name
         * order.
         */
        public static final int select_dialog_item_material=2131427815;
        public static final int select_dialog_multichoice_material=2131427816;
        public static final int select_dialog_singlechoice_material=2131427817;
        public static final int support_simple_spinner_dropdown_item=2131427820;
        public static final int tooltip=2131427821;
        /**
         * view_videocapture and view_videopreview sit on adjacent values, 2131427829 and
         * 2131427830.
         */
        public static final int view_videocapture=2131427829;
        public static final int view_videopreview=2131427830;
    }
}
