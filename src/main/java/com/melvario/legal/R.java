package com.melvario.legal;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int changelog_entries=0x7f070002;
        public static final int changelog_entry_description=0x7f070003;
        public static final int pref_flash_entries=0x7f070000;
        public static final int pref_flash_values=0x7f070001;
        public static final int pref_large_widget_prev_res_entries=0x7f070006;
        public static final int pref_large_widget_prev_res_values=0x7f070007;
        public static final int pref_quality_entries=0x7f070004;
        public static final int pref_quality_values=0x7f070005;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class color {
        public static final int solid_blue=0x7f060001;
        public static final int solid_green=0x7f060002;
        public static final int solid_red=0x7f060000;
        public static final int solid_yellow=0x7f060003;
    }
    public static final class drawable {
        public static final int blue=0x7f02000d;
        public static final int camera_landscape=0x7f020000;
        public static final int camera_landscape_blue=0x7f020001;
        public static final int camera_portrait=0x7f020002;
        public static final int green=0x7f02000e;
        public static final int icon=0x7f020003;
        public static final int menu_camera=0x7f020004;
        public static final int menu_help=0x7f020005;
        public static final int menu_preferences=0x7f020006;
        public static final int red=0x7f02000c;
        public static final int screen_background_black=0x7f020010;
        public static final int translucent_background=0x7f020011;
        public static final int transparent_background=0x7f020012;
        public static final int widget_landscape_large=0x7f020007;
        public static final int widget_landscape_small=0x7f020008;
        public static final int widget_portrait_large=0x7f020009;
        public static final int widget_portrait_small=0x7f02000a;
        public static final int x=0x7f02000b;
        public static final int yellow=0x7f02000f;
    }
    public static final class id {
        public static final int ad_survey_birthdate=0x7f090005;
        public static final int ad_survey_birthdate_check_box=0x7f090004;
        public static final int ad_survey_choose_label=0x7f090003;
        public static final int ad_survey_disclaimer=0x7f090002;
        public static final int ad_survey_gender_check_box=0x7f090006;
        public static final int ad_survey_gender_female=0x7f090009;
        public static final int ad_survey_gender_male=0x7f090008;
        public static final int ad_survey_gender_radio_group=0x7f090007;
        public static final int ad_survey_postal_check_box=0x7f09000a;
        public static final int ad_survey_postal_text=0x7f09000b;
        public static final int changelog_list=0x7f09000c;
        public static final int image=0x7f09001b;
        public static final int picture_saving_ad=0x7f090000;
        public static final int picture_saving_ad_layout=0x7f090011;
        public static final int picture_saving_buttons=0x7f090012;
        public static final int picture_saving_delete_button=0x7f090015;
        public static final int picture_saving_fresh_ad_button=0x7f090016;
        public static final int picture_saving_ok_button=0x7f090013;
        public static final int picture_saving_share_button=0x7f090014;
        public static final int picture_saving_status=0x7f090010;
        public static final int picture_saving_thumb=0x7f09000f;
        public static final int picture_saving_title=0x7f09000e;
        public static final int preference_ad=0x7f090001;
        public static final int pref_seek_bar=0x7f090018;
        public static final int settings=0x7f09001a;
        public static final int startCameraService=0x7f090019;
        public static final int stopCameraService=0x7f09001c;
        public static final int takePicture=0x7f09001d;
        public static final int pref_text_view=0x7f090017;
        public static final int top_line=0x7f09000d;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int ad_layout_mob_clix=0x7f030001;
        public static final int ad_layout_pref=0x7f030002;
        public static final int ad_survey=0x7f030003;
        public static final int changelog=0x7f030004;
        public static final int layout_configure=0x7f030005;
        public static final int picture_saving_layout=0x7f030006;
        public static final int slider_preference=0x7f030007;
        public static final int widget_idle_large_landscape=0x7f030008;
        public static final int widget_idle_large_portrait=0x7f030009;
        public static final int widget_idle_small_landscape=0x7f03000a;
        public static final int widget_idle_small_portrait=0x7f03000b;
        public static final int widget_initial_large=0x7f03000c;
        public static final int widget_initial_small=0x7f03000d;
        public static final int widget_running_large_landscape=0x7f03000e;
        public static final int widget_running_large_portrait=0x7f03000f;
        public static final int widget_running_small_landscape=0x7f030010;
        public static final int widget_running_small_portrait=0x7f030011;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int dial_cam_button_warning_text=0x7f05001a;
        public static final int dial_cam_button_warning_title=0x7f050019;
        public static final int dial_eula_agree=0x7f050001;
        public static final int dial_eula_disagree=0x7f050002;
        public static final int dial_flash_control_warning_text=0x7f05001c;
        public static final int dial_flash_control_warning_title=0x7f05001b;
        public static final int notif_currently_running=0x7f05001e;
        public static final int notif_error_cam_hwd=0x7f050020;
        public static final int notif_error_mnt_sd=0x7f050021;
        public static final int notif_picture_saving_activity=0x7f05001f;
        public static final int pref_cat_picture_taking=0x7f05000f;
        public static final int pref_cat_preview_settings=0x7f050010;
        public static final int pref_flash_value_summary=0x7f050018;
        public static final int pref_flash_value_title=0x7f050017;
        public static final int pref_key_ad_survey=0x7f05000a;
        public static final int pref_key_flash_value=0x7f050006;
        public static final int pref_key_framerate=0x7f050005;
        public static final int pref_key_jpeg_quality=0x7f050004;
        public static final int pref_key_resolution=0x7f050003;
        public static final int pref_key_show_chooser=0x7f050008;
        public static final int pref_key_show_picture_preview=0x7f050007;
        public static final int pref_key_toast_when_taken=0x7f050009;
        public static final int pref_menu_about=0x7f05000c;
        public static final int pref_menu_buy_now=0x7f05000e;
        public static final int pref_menu_change_log=0x7f05000b;
        public static final int pref_menu_legal=0x7f05000d;
        public static final int pref_quality_title=0x7f050016;
        public static final int pref_show_chooser_summary=0x7f050023;
        public static final int pref_show_chooser_title=0x7f050022;
        public static final int pref_show_picture_preview_summary=0x7f050025;
        public static final int pref_show_picture_preview_title=0x7f050024;
        public static final int pref_toast_when_taken_summary=0x7f050015;
        public static final int pref_toast_when_taken_title=0x7f050014;
        public static final int prev_cat_prev_settings_framerate=0x7f050011;
        public static final int prev_cat_prev_settings_framerate_desc=0x7f050012;
        public static final int prev_cat_prev_settings_note=0x7f050013;
        public static final int toast_picture_taken=0x7f05001d;
    }
    public static final class style {
        public static final int Theme=0x7f080000;
        public static final int Theme_CustomDialog=0x7f080001;
        public static final int Theme_Transparent=0x7f080002;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int widget_info_large=0x7f040001;
        public static final int widget_info_small=0x7f040002;
        public static final int widget_info_spy=0x7f040003;
    }
}
