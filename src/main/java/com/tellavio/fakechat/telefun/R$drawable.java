package com.tellavio.fakechat.telefun;

/**
 * Holds one int constant per drawable. Each value packs three parts: the top byte is the package
 * (0x7f), the next byte is the type (0x07 for every entry here), and the low 16 bits are the entry
 * index. For example, 0x7f070006 splits into package 0x7f, type 0x07 and entry 0x0006. The class
 * is final and its only constructor is private, so it serves purely as a namespace. Nothing can
 * subclass it or create an instance of it.
 */
public final class R$drawable {
    /**
     * Entry indexes run upward by exactly one per line, in the same alphabetical order as the
     * names. This first one is 0x0006. The last one, whatsmock, is 0x0167 (359), so the list holds
     * 359 - 6 + 1 = 354 constants. Adding or removing a name shifts the index of every name that
     * sorts after it. Code should therefore refer to these names and never to the hex literals.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    public static final int abc_item_background_holo_dark = 0x7f070028;
    public static final int abc_item_background_holo_light = 0x7f070029;
    public static final int abc_list_divider_material = 0x7f07002a;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static final int abc_list_focused_holo = 0x7f07002c;
    public static final int abc_list_longpressed_holo = 0x7f07002d;
    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static final int abc_list_selector_holo_dark = 0x7f070034;
    public static final int abc_list_selector_holo_light = 0x7f070035;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    public static final int abc_ratingbar_material = 0x7f070039;
    public static final int abc_ratingbar_small_material = 0x7f07003a;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static final int abc_seekbar_thumb_material = 0x7f070040;
    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    public static final int abc_seekbar_track_material = 0x7f070042;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    public static final int abc_star_black_48dp = 0x7f070045;
    public static final int abc_star_half_black_48dp = 0x7f070046;
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    public static final int abc_text_select_handle_left_mtrl = 0x7f07004c;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f07004d;
    public static final int abc_text_select_handle_right_mtrl = 0x7f07004e;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    /**
     * The names in the abc_ block all sort before the next prefix. This one ends at index 0x0054,
     * and the following name continues at 0x0055 with no gap.
     */
    public static final int abc_vector_test = 0x7f070054;
    public static final int admob_close_button_black_circle_white_cross = 0x7f070055;
    public static final int admob_close_button_white_circle_black_cross = 0x7f070056;
    public static final int archery_day = 0x7f070057;
    public static final int avd_hide_password = 0x7f070058;
    public static final int avd_show_password = 0x7f070059;
    /**
     * The incoming and outgoing names come in pairs, each with an _ext partner, and the pairs sit
     * on adjacent indexes. Renaming one member of a pair moves it to its new sorted position. It
     * would then no longer sit next to its partner, and the indexes in between would shift.
     */
    public static final int balloon_incoming_normal = 0x7f07005a;
    public static final int balloon_incoming_normal_ext = 0x7f07005b;
    public static final int balloon_outgoing_normal = 0x7f07005c;
    public static final int balloon_outgoing_normal_ext = 0x7f07005d;
    public static final int below_shadow = 0x7f07005e;
    public static final int btn_checkbox_checked_mtrl = 0x7f07005f;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070060;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070061;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070062;
    public static final int btn_radio_off_mtrl = 0x7f070063;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070064;
    public static final int btn_radio_on_mtrl = 0x7f070065;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070066;
    public static final int call_inc = 0x7f070067;
    public static final int call_missed = 0x7f070068;
    public static final int call_out = 0x7f070069;
    public static final int common_full_open_on_phone = 0x7f07006a;
    public static final int common_google_signin_btn_icon_dark = 0x7f07006b;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f07006c;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f07006d;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f07006e;
    public static final int common_google_signin_btn_icon_disabled = 0x7f07006f;
    public static final int common_google_signin_btn_icon_light = 0x7f070070;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f070071;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f070072;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070073;
    public static final int common_google_signin_btn_text_dark = 0x7f070074;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f070075;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f070076;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f070077;
    public static final int common_google_signin_btn_text_disabled = 0x7f070078;
    public static final int common_google_signin_btn_text_light = 0x7f070079;
    public static final int common_google_signin_btn_text_light_focused = 0x7f07007a;
    public static final int common_google_signin_btn_text_light_normal = 0x7f07007b;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f07007c;
    public static final int conversation_bg = 0x7f07007d;
    public static final int conversation_placeholder = 0x7f07007e;
    /**
     * These three crop_image_menu_ names take indexes 0x007f to 0x0081. Only alphabetical order
     * decides where they fall, not any grouping by feature.
     */
    public static final int crop_image_menu_flip = 0x7f07007f;
    public static final int crop_image_menu_rotate_left = 0x7f070080;
    public static final int crop_image_menu_rotate_right = 0x7f070081;
    public static final int default_user = 0x7f070082;
    public static final int design_fab_background = 0x7f070083;
    public static final int design_ic_visibility = 0x7f070084;
    public static final int design_ic_visibility_off = 0x7f070085;
    public static final int design_password_eye = 0x7f070086;
    public static final int design_snackbar_background = 0x7f070087;
    public static final int facebook = 0x7f070088;
    public static final int fakenger = 0x7f070089;
    public static final int five_stars = 0x7f07008a;
    public static final int gmail = 0x7f07008b;
    public static final int googleg_disabled_color_18 = 0x7f07008c;
    public static final int googleg_standard_color_18 = 0x7f07008d;
    public static final int gradient_call_bg = 0x7f07008e;
    public static final int hangouts = 0x7f07008f;
    public static final int ic_access_time_white_24dp = 0x7f070090;
    public static final int ic_action_compose = 0x7f070091;
    public static final int ic_add_black_24dp = 0x7f070092;
    public static final int ic_add_user = 0x7f070093;
    public static final int ic_app_icon = 0x7f070094;
    public static final int ic_arrow_back = 0x7f070095;
    public static final int ic_arrow_back_black_24dp = 0x7f070096;
    public static final int ic_arrow_back_white_24dp = 0x7f070097;
    public static final int ic_arrow_drop_down_black_24dp = 0x7f070098;
    public static final int ic_arrow_drop_up_black_24dp = 0x7f070099;
    public static final int ic_attach_file_black_24dp = 0x7f07009a;
    public static final int ic_auto_black_24dp = 0x7f07009b;
    public static final int ic_baseline_chat_bubble_24 = 0x7f07009c;
    public static final int ic_baseline_fiber_manual_record_24 = 0x7f07009d;
    public static final int ic_baseline_lock_open_24 = 0x7f07009e;
    public static final int ic_baseline_nights_stay_24 = 0x7f07009f;
    public static final int ic_baseline_pause_24 = 0x7f0700a0;
    public static final int ic_baseline_person_add_alt_1_24 = 0x7f0700a1;
    public static final int ic_baseline_wb_sunny_24 = 0x7f0700a2;
    public static final int ic_border_favourite_32dp = 0x7f0700a3;
    public static final int ic_broom = 0x7f0700a4;
    public static final int ic_call_black_24dp = 0x7f0700a5;
    public static final int ic_call_end_black_24dp = 0x7f0700a6;
    public static final int ic_camera_alt_white_24dp = 0x7f0700a7;
    public static final int ic_camera_alt_white_square_32dp = 0x7f0700a8;
    public static final int ic_camera_outline = 0x7f0700a9;
    public static final int ic_chat_bubble_outline_black_24dp = 0x7f0700aa;
    public static final int ic_check_black_24dp = 0x7f0700ab;
    public static final int ic_check_circle_black_24dp = 0x7f0700ac;
    public static final int ic_clock_black_24dp = 0x7f0700ad;
    public static final int ic_close_black_24dp = 0x7f0700ae;
    public static final int ic_contacts = 0x7f0700af;
    public static final int ic_date_range_black_24dp = 0x7f0700b0;
    public static final int ic_delete_black_24dp = 0x7f0700b1;
    public static final int ic_delete_outline = 0x7f0700b2;
    public static final int ic_delete_white_24dp = 0x7f0700b3;
    public static final int ic_edit_black_24dp = 0x7f0700b4;
    public static final int ic_edit_outline = 0x7f0700b5;
    public static final int ic_favorite_black_24dp = 0x7f0700b6;
    public static final int ic_flip_black_24dp = 0x7f0700b7;
    public static final int ic_full_reply = 0x7f0700b8;
    public static final int ic_group_add_black_24dp = 0x7f0700b9;
    public static final int ic_help_outline_black_24dp = 0x7f0700ba;
    public static final int ic_insert_emoticon_black_24dp = 0x7f0700bb;
    public static final int ic_keyboard_arrow_left = 0x7f0700bc;
    public static final int ic_keyboard_black_24dp = 0x7f0700bd;
    public static final int ic_label_outline_black_24dp = 0x7f0700be;
    public static final int ic_language_black_24dp = 0x7f0700bf;
    public static final int ic_lock_encryption = 0x7f0700c0;
    public static final int ic_lock_outline_black_24dp = 0x7f0700c1;
    public static final int ic_m3_chip_check = 0x7f0700c2;
    public static final int ic_m3_chip_checked_circle = 0x7f0700c3;
    public static final int ic_m3_chip_close = 0x7f0700c4;
    public static final int ic_markunread_black_24dp = 0x7f0700c5;
    public static final int ic_megaphone = 0x7f0700c6;
    public static final int ic_menu_white_24dp = 0x7f0700c7;
    public static final int ic_message_read = 0x7f0700c8;
    public static final int ic_message_read_white = 0x7f0700c9;
    public static final int ic_message_sent = 0x7f0700ca;
    public static final int ic_message_sent_white = 0x7f0700cb;
    public static final int ic_mic_none_black_24dp = 0x7f0700cc;
    public static final int ic_mic_white_24dp = 0x7f0700cd;
    public static final int ic_more_vert_black_24dp = 0x7f0700ce;
    public static final int ic_mtrl_checked_circle = 0x7f0700cf;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700d0;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700d1;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700d2;
    public static final int ic_ninty_angle_right_24 = 0x7f0700d3;
    public static final int ic_notifications_none_black_24dp = 0x7f0700d4;
    public static final int ic_outline_attribution_24 = 0x7f0700d5;
    public static final int ic_outline_camera_alt_32 = 0x7f0700d6;
    public static final int ic_outline_person_outline_24 = 0x7f0700d7;
    public static final int ic_outline_settings_24 = 0x7f0700d8;
    public static final int ic_people_outline_black_24dp = 0x7f0700d9;
    public static final int ic_person_add_black_24dp = 0x7f0700da;
    public static final int ic_photo_black_48dp = 0x7f0700db;
    public static final int ic_photo_camera_black_48dp = 0x7f0700dc;
    public static final int ic_play_arrow_black_24dp = 0x7f0700dd;
    public static final int ic_play_arrow_white_24dp = 0x7f0700de;
    public static final int ic_plusone_medium_off_client = 0x7f0700df;
    public static final int ic_plusone_small_off_client = 0x7f0700e0;
    public static final int ic_plusone_standard_off_client = 0x7f0700e1;
    public static final int ic_plusone_tall_off_client = 0x7f0700e2;
    public static final int ic_receive_black_24dp = 0x7f0700e3;
    public static final int ic_repeat_black_24dp = 0x7f0700e4;
    public static final int ic_rotate_left_black_24dp = 0x7f0700e5;
    public static final int ic_rotate_right_black_24dp = 0x7f0700e6;
    public static final int ic_rounded_rectangle = 0x7f0700e7;
    public static final int ic_save_black_24dp = 0x7f0700e8;
    public static final int ic_save_white_24dp = 0x7f0700e9;
    public static final int ic_screen_share_black_24dp = 0x7f0700ea;
    public static final int ic_search_black_24dp = 0x7f0700eb;
    public static final int ic_seen_24_dp = 0x7f0700ec;
    public static final int ic_send_black_24dp = 0x7f0700ed;
    public static final int ic_settings = 0x7f0700ee;
    public static final int ic_settings_black_24dp = 0x7f0700ef;
    public static final int ic_share_black_24dp = 0x7f0700f0;
    public static final int ic_stay_current_portrait_black_24dp = 0x7f0700f1;
    public static final int ic_telegram = 0x7f0700f2;
    public static final int ic_unseen_24_dp = 0x7f0700f3;
    public static final int ic_videocam_white_24dp = 0x7f0700f4;
    public static final int ic_volume_up_white_24dp = 0x7f0700f5;
    public static final int ic_warning_24 = 0x7f0700f6;
    public static final int instagram = 0x7f0700f7;
    public static final int layerlist_mic_off = 0x7f0700f8;
    public static final int layerlist_mic_on = 0x7f0700f9;
    public static final int layerlist_volume_off = 0x7f0700fa;
    public static final int layerlist_volume_on = 0x7f0700fb;
    public static final int m3_appbar_background = 0x7f0700fc;
    public static final int m3_popupmenu_background_overlay = 0x7f0700fd;
    public static final int m3_radiobutton_ripple = 0x7f0700fe;
    public static final int m3_selection_control_ripple = 0x7f0700ff;
    public static final int m3_tabs_background = 0x7f070100;
    public static final int m3_tabs_line_indicator = 0x7f070101;
    public static final int m3_tabs_rounded_line_indicator = 0x7f070102;
    public static final int m3_tabs_transparent_background = 0x7f070103;
    public static final int material_cursor_drawable = 0x7f070104;
    public static final int material_ic_calendar_black_24dp = 0x7f070105;
    public static final int material_ic_clear_black_24dp = 0x7f070106;
    public static final int material_ic_edit_black_24dp = 0x7f070107;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070108;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070109;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f07010a;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f07010b;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f07010c;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f07010d;
    public static final int mtrl_dialog_background = 0x7f07010e;
    public static final int mtrl_dropdown_arrow = 0x7f07010f;
    public static final int mtrl_ic_arrow_drop_down = 0x7f070110;
    public static final int mtrl_ic_arrow_drop_up = 0x7f070111;
    public static final int mtrl_ic_cancel = 0x7f070112;
    public static final int mtrl_ic_error = 0x7f070113;
    public static final int mtrl_navigation_bar_item_background = 0x7f070114;
    public static final int mtrl_popupmenu_background = 0x7f070115;
    public static final int mtrl_popupmenu_background_overlay = 0x7f070116;
    public static final int mtrl_tabs_default_indicator = 0x7f070117;
    public static final int navigation_empty_icon = 0x7f070118;
    /**
     * The nine_patch_ entries mirror the balloon_ names further up, with the same
     * incoming/outgoing and _ext split. They still get their own indexes (0x0119 to 0x011c),
     * because position follows the full name.
     */
    public static final int nine_patch_incoming_normal = 0x7f070119;
    public static final int nine_patch_incoming_normal_ext = 0x7f07011a;
    public static final int nine_patch_outgoing_normal = 0x7f07011b;
    public static final int nine_patch_outgoing_normal_ext = 0x7f07011c;
    public static final int notification_action_background = 0x7f07011d;
    public static final int notification_bg = 0x7f07011e;
    public static final int notification_bg_low = 0x7f07011f;
    public static final int notification_bg_low_normal = 0x7f070120;
    public static final int notification_bg_low_pressed = 0x7f070121;
    public static final int notification_bg_normal = 0x7f070122;
    public static final int notification_bg_normal_pressed = 0x7f070123;
    public static final int notification_icon_background = 0x7f070124;
    public static final int notification_template_icon_bg = 0x7f070125;
    public static final int notification_template_icon_low_bg = 0x7f070126;
    public static final int notification_tile_bg = 0x7f070127;
    public static final int notify_panel_notification_icon_bg = 0x7f070128;
    public static final int pp_selector_rounded_button = 0x7f070129;
    public static final int qrcode = 0x7f07012a;
    public static final int recv_basket_animated = 0x7f07012b;
    public static final int recv_bg_mic = 0x7f07012c;
    public static final int recv_ic_arrow = 0x7f07012d;
    public static final int recv_ic_delete = 0x7f07012e;
    public static final int recv_ic_mic = 0x7f07012f;
    public static final int recv_ic_mic_white = 0x7f070130;
    public static final int recv_ic_send = 0x7f070131;
    public static final int recv_lock_bottom = 0x7f070132;
    public static final int recv_lock_top = 0x7f070133;
    public static final int selector_call_mic = 0x7f070134;
    public static final int selector_list_item = 0x7f070135;
    public static final int selector_seen_unseen_check = 0x7f070136;
    public static final int selector_speaker = 0x7f070137;
    public static final int selector_theme_checkbox = 0x7f070138;
    public static final int selector_white_press = 0x7f070139;
    public static final int shape_alert_dialog_custom_bg = 0x7f07013a;
    public static final int shape_circle_audio_incoming = 0x7f07013b;
    public static final int shape_circle_audio_outgoing = 0x7f07013c;
    public static final int shape_circle_call_end_bg = 0x7f07013d;
    public static final int shape_circle_indicator_green = 0x7f07013e;
    public static final int shape_circle_media_reply_bg = 0x7f07013f;
    public static final int shape_circle_play_video_bg = 0x7f070140;
    public static final int shape_circle_telefun_blue = 0x7f070141;
    public static final int shape_circle_telefun_blue2 = 0x7f070142;
    public static final int shape_circle_telefun_blue3 = 0x7f070143;
    public static final int shape_circle_telefun_blue_dark = 0x7f070144;
    public static final int shape_circle_telefun_blue_light = 0x7f070145;
    public static final int shape_circle_telefun_blue_very_dark = 0x7f070146;
    public static final int shape_circle_white_border = 0x7f070147;
    public static final int shape_circle_white_with_light_grey_border = 0x7f070148;
    public static final int shape_circle_white_with_light_white_border = 0x7f070149;
    public static final int shape_rounded_conversation_date_bg = 0x7f07014a;
    /**
     * Names are used exactly as spelled. Code must reference this field by this exact identifier,
     * and a corrected spelling would be a different field with a different sorted position.
     */
    public static final int shape_rounded_coversation_time_cantainer = 0x7f07014b;
    public static final int shape_rounder_group_member_added = 0x7f07014c;
    public static final int shape_spalsh_bg_gradient = 0x7f07014d;
    public static final int shape_unread_count = 0x7f07014e;
    public static final int shape_write_message_border = 0x7f07014f;
    public static final int splash_image = 0x7f070150;
    public static final int telefun_rounded_icon = 0x7f070151;
    public static final int telefun_rounded_icon_with_name = 0x7f070152;
    public static final int test_custom_background = 0x7f070153;
    public static final int test_level_drawable = 0x7f070154;
    public static final int text_icon = 0x7f070155;
    public static final int tooltip_frame_dark = 0x7f070156;
    public static final int tooltip_frame_light = 0x7f070157;
    public static final int twitter = 0x7f070158;
    public static final int ucrop_ic_angle = 0x7f070159;
    public static final int ucrop_ic_crop = 0x7f07015a;
    public static final int ucrop_ic_cross = 0x7f07015b;
    public static final int ucrop_ic_done = 0x7f07015c;
    public static final int ucrop_ic_next = 0x7f07015d;
    public static final int ucrop_ic_reset = 0x7f07015e;
    public static final int ucrop_ic_rotate = 0x7f07015f;
    public static final int ucrop_ic_scale = 0x7f070160;
    public static final int ucrop_shadow_upside = 0x7f070161;
    public static final int ucrop_vector_ic_crop = 0x7f070162;
    public static final int ucrop_vector_loader = 0x7f070163;
    public static final int ucrop_vector_loader_animated = 0x7f070164;
    public static final int whatsapp = 0x7f070165;
    public static final int whatsapp_24dp = 0x7f070166;
    /**
     * This last entry has the highest index, 0x0167. A name that sorts after it would take 0x0168
     * and leave all earlier values unchanged. A name that sorts before it increases every later
     * value by one.
     */
    public static final int whatsmock = 0x7f070167;

    /**
     * Private, so no instance of this class can ever exist. All access goes through the static
     * fields.
     */
    private R$drawable() {
    }
}
