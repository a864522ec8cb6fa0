package com.draronia.abbus.bus;

public final class R {
    public static final class drawable {
        public static final int bg_button_locate_centre=0x7f020097;
        public static final int bg_button_logout=0x7f020098;
        public static final int bg_button_logout_normal=0x7f020099;
        public static final int bg_button_logout_press=0x7f02009a;
        public static final int bg_button_medium=0x7f02009b;
        public static final int bg_button_medium_default=0x7f02009c;
        public static final int bg_button_medium_focused=0x7f02009d;
        public static final int bg_button_medium_pressed=0x7f02009e;
        public static final int bg_button_modify_tel=0x7f02009f;
        public static final int bg_button_my_location=0x7f0200a0;
        public static final int bg_button_my_location_normal=0x7f0200a1;
        public static final int bg_button_my_location_press=0x7f0200a2;
        public static final int bg_button_nearby_line_select=0x7f0200a3;
        public static final int bg_button_nearby_line_select_normal=0x7f0200a4;
        public static final int bg_button_nearby_line_select_press=0x7f0200a5;
        public static final int bg_button_offline_data_download=0x7f0200a6;
        public static final int bg_button_offline_map_delete=0x7f0200a7;
        public static final int bg_button_offline_map_download=0x7f0200a8;
        public static final int bg_button_open_offline_data=0x7f0200a9;
        public static final int bg_button_open_offline_data_normal=0x7f0200aa;
        public static final int bg_button_open_offline_data_pressl=0x7f0200ab;
        public static final int bg_button_pause_download_all=0x7f0200ac;
        public static final int bg_button_pause_download_all_disabled=0x7f0200ad;
        public static final int bg_button_pause_download_all_normal=0x7f0200ae;
        public static final int bg_button_pause_download_all_press=0x7f0200af;
        public static final int bg_button_realdata_search=0x7f0200b0;
        public static final int bg_button_realdata_search_normal=0x7f0200b1;
        public static final int bg_button_realdata_search_press=0x7f0200b2;
        public static final int bg_button_reduce=0x7f0200b3;
        public static final int bg_button_reduce_normal=0x7f0200b4;
        public static final int bg_button_reduce_press=0x7f0200b5;
        public static final int bg_button_refresh=0x7f0200b6;
        public static final int bg_button_refresh_mylocation_map=0x7f0200b7;
        public static final int bg_button_refresh_mylocation_normal=0x7f0200b8;
        public static final int bg_button_refresh_mylocation_press=0x7f0200b9;
        public static final int bg_button_refresh_mylocation_text=0x7f0200ba;
        public static final int bg_button_refresh_normal=0x7f0200bb;
        public static final int bg_button_refresh_press=0x7f0200bc;
        public static final int bg_button_refresh_request_line=0x7f0200bd;
        public static final int bg_button_refresh_request_line_normal=0x7f0200be;
        public static final int bg_button_refresh_request_line_press=0x7f0200bf;
        public static final int bg_button_reminder_result=0x7f0200c0;
        public static final int bg_button_report=0x7f0200c1;
        public static final int bg_button_report_normal=0x7f0200c2;
        public static final int bg_button_report_press=0x7f0200c3;
        public static final int bg_button_search_back=0x7f0200c4;
        public static final int bg_button_search_back_normal=0x7f0200c5;
        public static final int bg_button_search_back_press=0x7f0200c6;
        public static final int bg_button_search_line_input=0x7f0200c7;
        public static final int bg_button_search_line_input_normal=0x7f0200c8;
        public static final int bg_button_search_line_input_press=0x7f0200c9;
        public static final int bg_button_search_price=0x7f0200ca;
        public static final int bg_button_search_price_normal=0x7f0200cb;
        public static final int bg_button_search_price_press=0x7f0200cc;
        public static final int bg_button_search_transfer=0x7f0200cd;
        public static final int bg_button_search_transfer_input=0x7f0200ce;
        public static final int bg_button_search_transfer_input_normal=0x7f0200cf;
        public static final int bg_button_search_transfer_input_press=0x7f0200d0;
        public static final int bg_button_search_transfer_normal=0x7f0200d1;
        public static final int bg_button_search_transfer_press=0x7f0200d2;
        public static final int bg_button_select_normal=0x7f0200d3;
        public static final int bg_button_select_position=0x7f0200d4;
        public static final int bg_button_select_press=0x7f0200d5;
        public static final int bg_button_set_end=0x7f0200d6;
        public static final int bg_button_set_end_normal=0x7f0200d7;
        public static final int bg_button_set_end_press=0x7f0200d8;
        public static final int bg_button_set_home=0x7f0200d9;
        public static final int bg_button_set_home_normal=0x7f0200da;
        public static final int bg_button_set_home_press=0x7f0200db;
        public static final int bg_button_set_journey_report_end_station=0x7f0200dc;
        public static final int bg_button_set_journey_report_end_station_normal=0x7f0200dd;
        public static final int bg_button_set_journey_report_end_station_press=0x7f0200de;
        public static final int bg_button_set_start=0x7f0200df;
        public static final int bg_button_set_start_normal=0x7f0200e0;
        public static final int bg_button_set_start_press=0x7f0200e1;
        public static final int bg_button_skip_offline_data=0x7f0200e2;
        public static final int bg_button_skip_offline_data_normal=0x7f0200e3;
        public static final int bg_button_skip_offline_data_press=0x7f0200e4;
        public static final int bg_button_small=0x7f0200e5;
        public static final int bg_button_small_default=0x7f0200e6;
        public static final int bg_button_small_focused=0x7f0200e7;
        public static final int bg_button_small_pressed=0x7f0200e8;
        public static final int bg_button_start_offline_data=0x7f0200e9;
        public static final int bg_button_start_offline_data_normal=0x7f0200ea;
        public static final int bg_button_start_offline_data_press=0x7f0200eb;
        public static final int bg_button_submit=0x7f0200ec;
        public static final int bg_button_submit_help=0x7f0200ed;
        public static final int bg_button_submit_help_normal=0x7f0200ee;
        public static final int bg_button_submit_help_press=0x7f0200ef;
        public static final int bg_button_submit_normal=0x7f0200f0;
        public static final int bg_button_submit_press=0x7f0200f1;
        public static final int bg_button_submit_tel=0x7f0200f2;
        public static final int bg_button_title=0x7f0200f3;
        public static final int bg_button_transfer_history=0x7f0200f4;
        public static final int bg_button_update_all=0x7f0200f5;
        public static final int bg_button_update_all_disabled=0x7f0200f6;
        public static final int bg_button_update_all_normal=0x7f0200f7;
        public static final int bg_button_update_all_press=0x7f0200f8;
        public static final int bg_button_want_report_normal=0x7f0200f9;
        public static final int bg_button_want_report_press=0x7f0200fa;
        public static final int bg_car_is_where=0x7f0200fb;
        public static final int bg_checkbox=0x7f0200fc;
        public static final int bg_checkbox_checked_false=0x7f0200fd;
        public static final int bg_checkbox_checked_true=0x7f0200fe;
        public static final int bg_dialog_cancel=0x7f0200ff;
        public static final int bg_discount_img=0x7f020100;
        public static final int bg_discount_prompt=0x7f020101;
        public static final int bg_editor=0x7f020102;
        public static final int bg_editor_blue=0x7f020103;
        public static final int bg_editor_contain_title_left=0x7f020104;
        public static final int bg_editor_contain_title_right=0x7f020105;
        public static final int bg_editor_red=0x7f020106;
        public static final int bg_et_self_feedback=0x7f020107;
        public static final int bg_feebback_message=0x7f020108;
        public static final int bg_feedback_add_photo=0x7f020109;
        public static final int bg_feedback_message=0x7f02010a;
        public static final int bg_gotransfer_detail=0x7f02010b;
        public static final int bg_green_trip_text=0x7f02010c;
        public static final int bg_greentrip_listview_item_num=0x7f02010d;
        public static final int bg_home_setup=0x7f02010e;
        public static final int bg_item_favoties_new=0x7f02010f;
        public static final int bg_item_listview_head_view=0x7f020110;
        public static final int bg_item_transfer=0x7f020111;
        public static final int bg_journey_report_checked_station=0x7f020112;
        public static final int bg_journey_report_checked_station_left=0x7f020113;
        public static final int bg_journey_report_checked_station_right=0x7f020114;
        public static final int bg_journey_report_map=0x7f020115;
        public static final int bg_journey_report_map_top_msg=0x7f020116;
        public static final int bg_journey_report_no_coor_station=0x7f020117;
        public static final int bg_line_detail_attention=0x7f020118;
        public static final int bg_line_detail_attention_9=0x7f020119;
        public static final int bg_line_detail_item_split=0x7f02011a;
        public static final int bg_line_detail_item_vertical=0x7f02011b;
        public static final int bg_line_detail_linear=0x7f02011c;
        public static final int bg_line_detail_linear_gray=0x7f02011d;
        public static final int bg_line_detail_refresh=0x7f02011e;
        public static final int bg_line_detail_refresh2=0x7f02011f;
        public static final int bg_line_detail_refresh_long=0x7f020120;
        public static final int bg_list_item_1=0x7f020121;
        public static final int bg_list_item_2=0x7f020122;
        public static final int bg_list_item_3=0x7f020123;
        public static final int bg_list_item_image=0x7f020124;
        public static final int bg_list_item_image_normal=0x7f020125;
        public static final int bg_list_item_line_reminder_select_station=0x7f020126;
        public static final int bg_list_item_line_reminder_select_station_normal=0x7f020127;
        public static final int bg_list_item_line_reminder_select_station_press=0x7f020128;
        public static final int bg_list_item_main_normal=0x7f020129;
        public static final int bg_list_item_main_press=0x7f02012a;
        public static final int bg_list_item_press=0x7f02012b;
        public static final int bg_list_item_realdata_search_select_line=0x7f02012c;
        public static final int bg_list_item_subway_text=0x7f02012d;
        public static final int bg_listview_select_line=0x7f02012e;
        public static final int bg_loadmore_list_item_bottom=0x7f02012f;
        public static final int bg_loadmore_list_item_middle=0x7f020130;
        public static final int bg_loadmore_list_item_up=0x7f020131;
        public static final int bg_location_span=0x7f020132;
        public static final int bg_maintab=0x7f020133;
        public static final int bg_maintab_line=0x7f020134;
        public static final int bg_maintab_more=0x7f020135;
        public static final int bg_maintab_self=0x7f020136;
        public static final int bg_maintab_self_update=0x7f020137;
        public static final int bg_maintab_station=0x7f020138;
        public static final int bg_maintab_transfer=0x7f020139;
        public static final int bg_maintab_wherebus=0x7f02013a;
        public static final int bg_map_hint=0x7f02013b;
        public static final int bg_mycarbon_go=0x7f02013c;
        public static final int bg_nearby_line_item=0x7f02013d;
        public static final int bg_offline_data_download_operate=0x7f02013e;
        public static final int bg_offline_data_download_operate_press=0x7f02013f;
        public static final int bg_overlay=0x7f020140;
        public static final int bg_overlay_normal=0x7f020141;
        public static final int bg_overlay_press=0x7f020142;
        public static final int bg_pager_trans_left_indicator=0x7f020143;
        public static final int bg_pager_trans_right_indicator=0x7f020144;
        public static final int bg_panel_notice=0x7f020145;
        public static final int bg_panel_other_account=0x7f020146;
        public static final int bg_pic=0x7f020147;
        public static final int bg_popup_window_realdata_in_line_detail=0x7f020148;
        public static final int bg_popupwindow_item=0x7f020149;
        public static final int bg_popupwindow_item_select_distance=0x7f02014a;
        public static final int bg_popupwindow_item_shared=0x7f02014b;
        public static final int bg_radio_button=0x7f02014c;
        public static final int bg_radio_button_car_is_where=0x7f02014d;
        public static final int bg_radio_button_choose_city=0x7f02014e;
        public static final int bg_radio_button_donwloading=0x7f02014f;
        public static final int bg_radio_button_download_manager=0x7f020150;
        public static final int bg_radio_button_my_gold=0x7f020151;
        public static final int bg_radio_button_mycarbon_data=0x7f020152;
        public static final int bg_radio_button_personal_data=0x7f020153;
        public static final int bg_radio_button_report_amble=0x7f020154;
        public static final int bg_radio_button_report_blocked=0x7f020155;
        public static final int bg_radio_button_report_unblocked=0x7f020156;
        public static final int bg_radiobutton_choose_city_normal=0x7f020157;
        public static final int bg_radiobutton_choose_city_press=0x7f020158;
        public static final int bg_radiobutton_download_manager_normal=0x7f020159;
        public static final int bg_radiobutton_download_manager_press=0x7f02015a;
        public static final int bg_radiobutton_downloading_normal=0x7f02015b;
        public static final int bg_radiobutton_downloading_press=0x7f02015c;
        public static final int bg_realdata_count=0x7f02015d;
        public static final int bg_rectangle=0x7f02015e;
        public static final int bg_red_journey_report=0x7f02015f;
        public static final int bg_reminder_bottom_tip=0x7f020160;
        public static final int bg_reminder_notify_end=0x7f020161;
        public static final int bg_reminder_top_tip=0x7f020162;
        public static final int bg_round_panel=0x7f020163;
        public static final int bg_rounded_rectangle=0x7f020164;
        public static final int bg_score_task_list_header=0x7f020165;
        public static final int bg_search_editor=0x7f020166;
        public static final int bg_section=0x7f020167;
        public static final int bg_section_favtorites_normal=0x7f020168;
        public static final int bg_section_favtorites_pressed=0x7f020169;
        public static final int bg_section_grey=0x7f02016a;
        public static final int bg_section_item=0x7f02016b;
        public static final int bg_section_item_bottom=0x7f02016c;
        public static final int bg_section_item_bottom_press=0x7f02016d;
        public static final int bg_section_item_center=0x7f02016e;
        public static final int bg_section_item_center_press=0x7f02016f;
        public static final int bg_section_item_top=0x7f020170;
        public static final int bg_section_item_top_press=0x7f020171;
        public static final int bg_section_item_whole=0x7f020172;
        public static final int bg_section_item_whole_press=0x7f020173;
        public static final int bg_section_orange=0x7f020174;
        public static final int bg_section_subway_text=0x7f020175;
        public static final int bg_section_transfer_detail_station=0x7f020176;
        public static final int bg_section_transfer_normal=0x7f020177;
        public static final int bg_section_transfer_pressed=0x7f020178;
        public static final int bg_section_transfer_realdata_normal=0x7f020179;
        public static final int bg_section_transfer_realdata_pressed=0x7f02017a;
        public static final int bg_section_write=0x7f02017b;
        public static final int bg_self_active=0x7f02017c;
        public static final int bg_self_arrive_station=0x7f02017d;
        public static final int bg_self_check_version=0x7f02017e;
        public static final int bg_self_clear_cache=0x7f02017f;
        public static final int bg_self_coin_shop=0x7f020180;
        public static final int bg_self_collect=0x7f020181;
        public static final int bg_self_detail_nav=0x7f020182;
        public static final int bg_self_feedback=0x7f020183;
        public static final int bg_self_header=0x7f020184;
        public static final int bg_self_my_corrects=0x7f020185;
        public static final int bg_self_my_corrects_normal=0x7f020186;
        public static final int bg_self_my_corrects_press=0x7f020187;
        public static final int bg_self_offline_manager=0x7f020188;
        public static final int bg_self_score_task=0x7f020189;
        public static final int bg_self_score_task_normal=0x7f02018a;
        public static final int bg_self_score_task_press=0x7f02018b;
        public static final int bg_small_tab=0x7f02018c;
        public static final int bg_split_bar=0x7f02018d;
        public static final int bg_split_btn=0x7f02018e;
        public static final int bg_split_btn_selected=0x7f02018f;
        public static final int bg_subway_city=0x7f020190;
        public static final int bg_tab=0x7f020191;
        public static final int bg_tab_indicator=0x7f020192;
        public static final int bg_tab_indicator_press=0x7f020193;
        public static final int bg_tab_indicator_selected=0x7f020194;
        public static final int bg_tab_item=0x7f020195;
        public static final int bg_tab_item_car_is_where_normal=0x7f020196;
        public static final int bg_tab_item_car_is_where_press=0x7f020197;
        public static final int bg_tab_item_report_amble=0x7f020198;
        public static final int bg_tab_item_report_blocked=0x7f020199;
        public static final int bg_tab_item_report_normal=0x7f02019a;
        public static final int bg_tab_item_report_unblocked=0x7f02019b;
        public static final int bg_tab_item_selected=0x7f02019c;
        public static final int bg_tab_item_selector=0x7f02019d;
        public static final int bg_tab_widget=0x7f02019e;
        public static final int bg_text_input=0x7f02019f;
        public static final int bg_text_transfer_station=0x7f0201a0;
        public static final int bg_text_transfer_station_available=0x7f0201a1;
        public static final int bg_text_transfer_station_unavailable=0x7f0201a2;
        public static final int bg_title=0x7f0201a3;
        public static final int bg_top_header=0x7f0201a4;
        public static final int bg_trans_list_item_shande=0x7f0201a5;
        public static final int bg_trans_list_item_shande_close=0x7f0201a6;
        public static final int bg_transefer_list_item_num=0x7f0201a7;
        public static final int bg_transfer_detail_item_horizontal=0x7f0201a8;
        public static final int bg_transfer_input_header=0x7f0201a9;
        public static final int bg_transfer_input_header_left=0x7f0201aa;
        public static final int bg_transfer_input_header_left_check=0x7f0201ab;
        public static final int bg_transfer_input_header_left_normal=0x7f0201ac;
        public static final int bg_transfer_input_header_middle=0x7f0201ad;
        public static final int bg_transfer_input_header_middle_check=0x7f0201ae;
        public static final int bg_transfer_input_header_middle_normal=0x7f0201af;
        public static final int bg_transfer_input_header_right=0x7f0201b0;
        public static final int bg_transfer_input_header_right_check=0x7f0201b1;
        public static final int bg_transfer_input_header_right_normal=0x7f0201b2;
        public static final int bg_transfer_list_header=0x7f0201b3;
        public static final int bg_transfer_list_tab_item=0x7f0201b4;
        public static final int bg_transfer_realdata_panel=0x7f0201b5;
        public static final int bg_transparent=0x7f0201b6;
        public static final int bg_transparente=0x7f0201b7;
        public static final int bg_user_login=0x7f0201b8;
        public static final int bg_user_task_submit=0x7f0201b9;
        public static final int bg_user_task_submit_abled=0x7f0201ba;
        public static final int bg_user_task_submit_enable=0x7f0201bb;
        public static final int bg_where_is_car_in_line_detail=0x7f0201bc;
        public static final int bg_wherebus_select_lines=0x7f0201bd;
        public static final int bg_workspace_separator=0x7f0201be;
        public static final int blue_point=0x7f0201bf;
        public static final int boot=0x7f0201c0;
        public static final int border=0x7f0201c1;
        public static final int btn_back_nor=0x7f0201c2;
        public static final int btn_bg_pressed=0x7f0201c3;
        public static final int btn_bg_selected=0x7f0201c4;
        public static final int btn_blue_normal_shape=0x7f0201c5;
        public static final int btn_blue_pressed_shape=0x7f0201c6;
        public static final int btn_blue_selector=0x7f0201c7;
        public static final int btn_cancel_back=0x7f0201c8;
        public static final int btn_cancel_bj=0x7f0201c9;
        public static final int btn_cancel_normal_shape=0x7f0201ca;
        public static final int btn_cancel_pressed_shape=0x7f0201cb;
        public static final int btn_offline_map_download_disabled=0x7f0201cc;
        public static final int btn_offline_map_download_normal=0x7f0201cd;
        public static final int btn_offline_map_download_press=0x7f0201ce;
        public static final int chat_file_normal=0x7f0201cf;
        public static final int chat_file_pressed=0x7f0201d0;
        public static final int chat_file_selector=0x7f0201d1;
        public static final int chat_image_normal=0x7f0201d2;
        public static final int chat_image_pressed=0x7f0201d3;
        public static final int chat_image_selector=0x7f0201d4;
        public static final int chat_location_noraml=0x7f0201d5;
        public static final int chat_location_pressed=0x7f0201d6;
        public static final int chat_location_selector=0x7f0201d7;
        public static final int chat_press_speak_btn=0x7f0201d8;
        public static final int chat_send_btn_selector=0x7f0201d9;
        public static final int chat_takepic_normal=0x7f0201da;
        public static final int chat_takepic_pressed=0x7f0201db;
        public static final int chat_takepic_selector=0x7f0201dc;
        public static final int chat_video_normal=0x7f0201dd;
        public static final int chat_video_pressed=0x7f0201de;
        public static final int chat_video_selector=0x7f0201df;
        public static final int chat_voice_call_normal=0x7f0201e0;
        public static final int chat_voice_call_pressed=0x7f0201e1;
        public static final int chat_voice_call_selector=0x7f0201e2;
        public static final int chatfrom_bg=0x7f0201e3;
        public static final int chatfrom_bg_focused=0x7f0201e4;
        public static final int chatfrom_bg_normal=0x7f0201e5;
        public static final int chatfrom_voice_playing=0x7f0201e6;
        public static final int chatfrom_voice_playing_f1=0x7f0201e7;
        public static final int chatfrom_voice_playing_f2=0x7f0201e8;
        public static final int chatfrom_voice_playing_f3=0x7f0201e9;
        public static final int chatting_biaoqing_btn_enable=0x7f0201ea;
        public static final int chatting_biaoqing_btn_normal=0x7f0201eb;
        public static final int chatting_setmode_keyboard_btn=0x7f0201ec;
        public static final int chatting_setmode_keyboard_btn_normal=0x7f0201ed;
        public static final int chatting_setmode_keyboard_btn_pressed=0x7f0201ee;
        public static final int chatting_setmode_voice_btn=0x7f0201ef;
        public static final int chatting_setmode_voice_btn_normal=0x7f0201f0;
        public static final int chatting_setmode_voice_btn_pressed=0x7f0201f1;
        public static final int chatto_bg=0x7f0201f2;
        public static final int chatto_bg_focused=0x7f0201f3;
        public static final int chatto_bg_normal=0x7f0201f4;
        public static final int chatto_voice_playing=0x7f0201f5;
        public static final int chatto_voice_playing_f1=0x7f0201f6;
        public static final int chatto_voice_playing_f2=0x7f0201f7;
        public static final int chatto_voice_playing_f3=0x7f0201f8;
        public static final int city_search=0x7f0201f9;
        public static final int collapse=0x7f0201fa;
        public static final int compass_bg=0x7f0201fb;
        public static final int compass_pointer=0x7f0201fc;
        public static final int default_avatar=0x7f0201fd;
        public static final int default_image=0x7f0201fe;
        public static final int default_ptr_flip=0x7f0201ff;
        public static final int default_ptr_rotate=0x7f020200;
        public static final int divider_horizontal_imaginary_line=0x7f020201;
        public static final int divider_transfer_detail=0x7f020202;
        public static final int divider_vertical=0x7f020203;
        public static final int divider_vertical_yellow=0x7f020204;
        public static final int divider_yellow=0x7f020205;
        public static final int dot_focused=0x7f020206;
        public static final int dot_normal=0x7f020207;
        public static final int edittext_back=0x7f020208;
        public static final int ee_1=0x7f020209;
        public static final int ee_10=0x7f02020a;
        public static final int ee_11=0x7f02020b;
        public static final int ee_12=0x7f02020c;
        public static final int ee_13=0x7f02020d;
        public static final int ee_14=0x7f02020e;
        public static final int ee_15=0x7f02020f;
        public static final int ee_16=0x7f020210;
        public static final int ee_17=0x7f020211;
        public static final int ee_18=0x7f020212;
        public static final int ee_19=0x7f020213;
        public static final int ee_2=0x7f020214;
        public static final int ee_20=0x7f020215;
        public static final int ee_21=0x7f020216;
        public static final int ee_22=0x7f020217;
        public static final int ee_23=0x7f020218;
        public static final int ee_24=0x7f020219;
        /* aapt resource value: 0x7f02021a */
        public static final int ee_25=0x7f02021a;
        /* aapt resource value: 0x7f02021b */
        public static final int ee_26=0x7f02021b;
        /* aapt resource value: 0x7f02021c */
        public static final int ee_27=0x7f02021c;
        /* aapt resource value: 0x7f02021d */
        public static final int ee_28=0x7f02021d;
        /* aapt resource value: 0x7f02021e */
        public static final int ee_29=0x7f02021e;
        /* aapt resource value: 0x7f02021f */
        public static final int ee_3=0x7f02021f;
        /* aapt resource value: 0x7f020220 */
        public static final int ee_30=0x7f020220;
        /* aapt resource value: 0x7f020221 */
        public static final int ee_31=0x7f020221;
        /* aapt resource value: 0x7f020222 */
        public static final int ee_32=0x7f020222;
        /* aapt resource value: 0x7f020223 */
        public static final int ee_33=0x7f020223;
        /* aapt resource value: 0x7f020224 */
        public static final int ee_34=0x7f020224;
        /* aapt resource value: 0x7f020225 */
        public static final int ee_35=0x7f020225;
        /* aapt resource value: 0x7f020226 */
        public static final int ee_4=0x7f020226;
        public static final int ee_5=0x7f020227;
        /* aapt resource value: 0x7f020228 */
        public static final int ee_6=0x7f020228;
        /* aapt resource value: 0x7f020229 */
        public static final int ee_7=0x7f020229;
        /* aapt resource value: 0x7f02022a */
        public static final int ee_8=0x7f02022a;
        /* aapt resource value: 0x7f02022b */
        public static final int ee_9=0x7f02022b;
        /* aapt resource value: 0x7f02022c */
        public static final int empty_bg=0x7f02022c;
        /* aapt resource value: 0x7f02022d */
        public static final int expand=0x7f02022d;
        /* aapt resource value: 0x7f02022e */
        public static final int fans_spec_bg=0x7f02022e;
        /* aapt resource value: 0x7f02022f */
        public static final int gray_point=0x7f02022f;
        /* aapt resource value: 0x7f020230 */
        public static final int greentrip_bg=0x7f020230;
        /* aapt resource value: 0x7f020231 */
        public static final int greentrip_group_search_black=0x7f020231;
        /* aapt resource value: 0x7f020232 */
        public static final int greentrip_group_search_white=0x7f020232;
        /* aapt resource value: 0x7f020233 */
        public static final int greentrip_group_star_avatar=0x7f020233;
        /* aapt resource value: 0x7f020234 */
        public static final int home_content=0x7f020234;
        /* aapt resource value: 0x7f020235 */
        public static final int ic_a_echengbus_ad=0x7f020235;
        /* aapt resource value: 0x7f020236 */
        public static final int ic_add_download_animation=0x7f020236;
        /* aapt resource value: 0x7f020237 */
        public static final int ic_back=0x7f020237;
        /* aapt resource value: 0x7f020238 */
        public static final int ic_bg_bottom_prompt=0x7f020238;
        /* aapt resource value: 0x7f020239 */
        public static final int ic_bg_btn_detail_dropdown=0x7f020239;
        /* aapt resource value: 0x7f02023a */
        public static final int ic_bg_btn_detail_station_normal=0x7f02023a;
        /* aapt resource value: 0x7f02023b */
        public static final int ic_bg_btn_detail_station_pressed=0x7f02023b;
        /* aapt resource value: 0x7f02023c */
        public static final int ic_bg_btn_transfer_list_sort=0x7f02023c;
        /* aapt resource value: 0x7f02023d */
        public static final int ic_bg_detail_title=0x7f02023d;
        /* aapt resource value: 0x7f02023e */
        public static final int ic_bg_exchange_goods=0x7f02023e;
        /* aapt resource value: 0x7f02023f */
        public static final int ic_bg_item_transfer_list_checkview=0x7f02023f;
        /* aapt resource value: 0x7f020240 */
        public static final int ic_bg_journey_report_reminder=0x7f020240;
        /* aapt resource value: 0x7f020241 */
        public static final int ic_bg_journey_report_remindering=0x7f020241;
        /* aapt resource value: 0x7f020242 */
        public static final int ic_bg_key=0x7f020242;
        /* aapt resource value: 0x7f020243 */
        public static final int ic_bg_locate_centre_normal=0x7f020243;
        /* aapt resource value: 0x7f020244 */
        public static final int ic_bg_locate_centre_pressed=0x7f020244;
        /* aapt resource value: 0x7f020245 */
        public static final int ic_bg_my_gold_normal=0x7f020245;
        /* aapt resource value: 0x7f020246 */
        public static final int ic_bg_my_gold_pressed=0x7f020246;
        /* aapt resource value: 0x7f020247 */
        public static final int ic_bg_mycarbon_data_normal=0x7f020247;
        /* aapt resource value: 0x7f020248 */
        public static final int ic_bg_mycarbon_data_pressed=0x7f020248;
        /* aapt resource value: 0x7f020249 */
        public static final int ic_bg_panel_other_account_normal=0x7f020249;
        /* aapt resource value: 0x7f02024a */
        public static final int ic_bg_panel_other_account_pressed=0x7f02024a;
        /* aapt resource value: 0x7f02024b */
        public static final int ic_bg_panel_transferlist_checkview=0x7f02024b;
        /* aapt resource value: 0x7f02024c */
        public static final int ic_bg_personal_data_normal=0x7f02024c;
        /* aapt resource value: 0x7f02024d */
        public static final int ic_bg_personal_data_pressed=0x7f02024d;
        /* aapt resource value: 0x7f02024e */
        public static final int ic_bg_popup_window_showcars=0x7f02024e;
        /* aapt resource value: 0x7f02024f */
        public static final int ic_bg_reback_normal=0x7f02024f;
        /* aapt resource value: 0x7f020250 */
        public static final int ic_bg_reback_pressed=0x7f020250;
        /* aapt resource value: 0x7f020251 */
        public static final int ic_bg_refresh=0x7f020251;
        /* aapt resource value: 0x7f020252 */
        public static final int ic_bg_section_item_bottom_normal=0x7f020252;
        /* aapt resource value: 0x7f020253 */
        public static final int ic_bg_section_item_bottom_press=0x7f020253;
        /* aapt resource value: 0x7f020254 */
        public static final int ic_bg_section_item_center_normal=0x7f020254;
        /* aapt resource value: 0x7f020255 */
        public static final int ic_bg_section_item_center_press=0x7f020255;
        /* aapt resource value: 0x7f020256 */
        public static final int ic_bg_section_item_top_normal=0x7f020256;
        /* aapt resource value: 0x7f020257 */
        public static final int ic_bg_section_item_top_press=0x7f020257;
        /* aapt resource value: 0x7f020258 */
        public static final int ic_bg_section_item_whole_normal=0x7f020258;
        /* aapt resource value: 0x7f020259 */
        public static final int ic_bg_section_item_whole_press=0x7f020259;
        /* aapt resource value: 0x7f02025a */
        public static final int ic_bg_text_input_normal=0x7f02025a;
        /* aapt resource value: 0x7f02025b */
        public static final int ic_bg_text_input_press=0x7f02025b;
        /* aapt resource value: 0x7f02025c */
        public static final int ic_bg_transfer_bus_container=0x7f02025c;
        /* aapt resource value: 0x7f02025d */
        public static final int ic_bg_transfer_map_detail_panel=0x7f02025d;
        public static final int ic_bg_transfer_map_expand=0x7f02025e;
        /* aapt resource value: 0x7f02025f */
        public static final int ic_bg_transfer_map_shrink=0x7f02025f;
        /* aapt resource value: 0x7f020260 */
        public static final int ic_bg_transfer_sort=0x7f020260;
        /* aapt resource value: 0x7f020261 */
        public static final int ic_bg_user_info=0x7f020261;
        /* aapt resource value: 0x7f020262 */
        public static final int ic_bg_user_login_narmal=0x7f020262;
        /* aapt resource value: 0x7f020263 */
        public static final int ic_bg_user_login_pressed=0x7f020263;
        /* aapt resource value: 0x7f020264 */
        public static final int ic_bg_value=0x7f020264;
        /* aapt resource value: 0x7f020265 */
        public static final int ic_blue_circle=0x7f020265;
        /* aapt resource value: 0x7f020266 */
        public static final int ic_bus=0x7f020266;
        /* aapt resource value: 0x7f020267 */
        public static final int ic_delete=0x7f020267;
        /* aapt resource value: 0x7f020268 */
        public static final int ic_delete_normal=0x7f020268;
        /* aapt resource value: 0x7f020269 */
        public static final int ic_delete_press=0x7f020269;
        /* aapt resource value: 0x7f02026a */
        public static final int ic_discount=0x7f02026a;
        /* aapt resource value: 0x7f02026b */
        public static final int ic_divder_of_tabwidget=0x7f02026b;
        /* aapt resource value: 0x7f02026c */
        public static final int ic_down_triangle=0x7f02026c;
        /* aapt resource value: 0x7f02026d */
        public static final int ic_dropdown_triangle=0x7f02026d;
        /* aapt resource value: 0x7f02026e */
        public static final int ic_dropdown_triangle2=0x7f02026e;
        /* aapt resource value: 0x7f02026f */
        public static final int ic_dropdown_triangle2_up=0x7f02026f;
        /* aapt resource value: 0x7f020270 */
        public static final int ic_dropdown_triangle_up=0x7f020270;
        /* aapt resource value: 0x7f020271 */
        public static final int ic_egh_set_normal=0x7f020271;
        /* aapt resource value: 0x7f020272 */
        public static final int ic_egh_set_press=0x7f020272;
        /* aapt resource value: 0x7f020273 */
        public static final int ic_end=0x7f020273;
        /* aapt resource value: 0x7f020274 */
        public static final int ic_end_station=0x7f020274;
        /* aapt resource value: 0x7f020275 */
        public static final int ic_exchange_good_default=0x7f020275;
        /* aapt resource value: 0x7f020276 */
        public static final int ic_exchange_good_disable=0x7f020276;
        /* aapt resource value: 0x7f020277 */
        public static final int ic_exchange_good_normal=0x7f020277;
        /* aapt resource value: 0x7f020278 */
        public static final int ic_exchange_good_pressed=0x7f020278;
        /* aapt resource value: 0x7f020279 */
        public static final int ic_fav_guide=0x7f020279;
        /* aapt resource value: 0x7f02027a */
        public static final int ic_fav_guide_new=0x7f02027a;
        /* aapt resource value: 0x7f02027b */
        public static final int ic_go_to_transfer_map=0x7f02027b;
        /* aapt resource value: 0x7f02027c */
        public static final int ic_gold=0x7f02027c;
        /* aapt resource value: 0x7f02027d */
        public static final int ic_gotodetail_normal=0x7f02027d;
        /* aapt resource value: 0x7f02027e */
        public static final int ic_gotodetail_pressed=0x7f02027e;
        /* aapt resource value: 0x7f02027f */
        public static final int ic_greentrip_default_activity_end=0x7f02027f;
        /* aapt resource value: 0x7f020280 */
        public static final int ic_greentrip_default_joined_user1=0x7f020280;
        /* aapt resource value: 0x7f020281 */
        public static final int ic_greentrip_default_joined_user2=0x7f020281;
        /* aapt resource value: 0x7f020282 */
        public static final int ic_greentrip_default_pre_hot=0x7f020282;
        /* aapt resource value: 0x7f020283 */
        public static final int ic_greentrip_default_unjoin_user=0x7f020283;
        /* aapt resource value: 0x7f020284 */
        public static final int ic_hand_writing=0x7f020284;
        /* aapt resource value: 0x7f020285 */
        public static final int ic_journey_report_reminder=0x7f020285;
        /* aapt resource value: 0x7f020286 */
        public static final int ic_journey_report_remindering=0x7f020286;
        /* aapt resource value: 0x7f020287 */
        public static final int ic_left_arrow=0x7f020287;
        /* aapt resource value: 0x7f020288 */
        public static final int ic_left_line=0x7f020288;
        /* aapt resource value: 0x7f020289 */
        public static final int ic_load_notice_error=0x7f020289;
        /* aapt resource value: 0x7f02028a */
        public static final int ic_loading_cancel=0x7f02028a;
        /* aapt resource value: 0x7f02028b */
        public static final int ic_local_station=0x7f02028b;
        /* aapt resource value: 0x7f02028c */
        public static final int ic_map=0x7f02028c;
        /* aapt resource value: 0x7f02028d */
        public static final int ic_map_end=0x7f02028d;
        /* aapt resource value: 0x7f02028e */
        public static final int ic_map_start=0x7f02028e;
        /* aapt resource value: 0x7f02028f */
        public static final int ic_my_location=0x7f02028f;
        /* aapt resource value: 0x7f020290 */
        public static final int ic_next=0x7f020290;
        /* aapt resource value: 0x7f020291 */
        public static final int ic_next_disable=0x7f020291;
        /* aapt resource value: 0x7f020292 */
        public static final int ic_next_normal=0x7f020292;
        /* aapt resource value: 0x7f020293 */
        public static final int ic_next_press=0x7f020293;
        /* aapt resource value: 0x7f020294 */
        public static final int ic_next_station=0x7f020294;
        /* aapt resource value: 0x7f020295 */
        public static final int ic_notification=0x7f020295;
        /* aapt resource value: 0x7f020296 */
        public static final int ic_other_station=0x7f020296;
        /* aapt resource value: 0x7f020297 */
        public static final int ic_overlay_arrow=0x7f020297;
        /* aapt resource value: 0x7f020298 */
        public static final int ic_page_close=0x7f020298;
        /* aapt resource value: 0x7f020299 */
        public static final int ic_page_hand=0x7f020299;
        /* aapt resource value: 0x7f02029a */
        public static final int ic_page_text=0x7f02029a;
        /* aapt resource value: 0x7f02029b */
        public static final int ic_pager_left_indicator_normal=0x7f02029b;
        /* aapt resource value: 0x7f02029c */
        public static final int ic_pager_left_indicator_pressed=0x7f02029c;
        /* aapt resource value: 0x7f02029d */
        public static final int ic_pager_right_indicator_normal=0x7f02029d;
        /* aapt resource value: 0x7f02029e */
        public static final int ic_pager_right_indicator_pressed=0x7f02029e;
        /* aapt resource value: 0x7f02029f */
        public static final int ic_pause_car=0x7f02029f;
        /* aapt resource value: 0x7f0202a0 */
        public static final int ic_prev=0x7f0202a0;
        /* aapt resource value: 0x7f0202a1 */
        public static final int ic_prev_disable=0x7f0202a1;
        /* aapt resource value: 0x7f0202a2 */
        public static final int ic_prev_normal=0x7f0202a2;
        /* aapt resource value: 0x7f0202a3 */
        public static final int ic_prev_press=0x7f0202a3;
        /* aapt resource value: 0x7f0202a4 */
        public static final int ic_pull_down_arrow=0x7f0202a4;
        /* aapt resource value: 0x7f0202a5 */
        public static final int ic_qq_icon=0x7f0202a5;
        /* aapt resource value: 0x7f0202a6 */
        public static final int ic_reminder_checked=0x7f0202a6;
        /* aapt resource value: 0x7f0202a7 */
        public static final int ic_reminder_checking=0x7f0202a7;
        /* aapt resource value: 0x7f0202a8 */
        public static final int ic_reminder_map_target=0x7f0202a8;
        /* aapt resource value: 0x7f0202a9 */
        public static final int ic_reminder_uncheck=0x7f0202a9;
        /* aapt resource value: 0x7f0202aa */
        public static final int ic_reverse_locate=0x7f0202aa;
        /* aapt resource value: 0x7f0202ab */
        public static final int ic_right_arrow=0x7f0202ab;
        /* aapt resource value: 0x7f0202ac */
        public static final int ic_road=0x7f0202ac;
        /* aapt resource value: 0x7f0202ad */
        public static final int ic_running_car=0x7f0202ad;
        /* aapt resource value: 0x7f0202ae */
        public static final int ic_self_360app_normal=0x7f0202ae;
        /* aapt resource value: 0x7f0202af */
        public static final int ic_self_360app_press=0x7f0202af;
        /* aapt resource value: 0x7f0202b0 */
        public static final int ic_self_active=0x7f0202b0;
        /* aapt resource value: 0x7f0202b1 */
        public static final int ic_self_active_normal=0x7f0202b1;
        /* aapt resource value: 0x7f0202b2 */
        public static final int ic_self_active_press=0x7f0202b2;
        /* aapt resource value: 0x7f0202b3 */
        public static final int ic_self_arrive_station=0x7f0202b3;
        /* aapt resource value: 0x7f0202b4 */
        public static final int ic_self_arrive_station_normal=0x7f0202b4;
        /* aapt resource value: 0x7f0202b5 */
        public static final int ic_self_arrive_station_press=0x7f0202b5;
        /* aapt resource value: 0x7f0202b6 */
        public static final int ic_self_check_version=0x7f0202b6;
        /* aapt resource value: 0x7f0202b7 */
        public static final int ic_self_check_version_normal=0x7f0202b7;
        /* aapt resource value: 0x7f0202b8 */
        public static final int ic_self_check_version_press=0x7f0202b8;
        /* aapt resource value: 0x7f0202b9 */
        public static final int ic_self_clear_cache=0x7f0202b9;
        /* aapt resource value: 0x7f0202ba */
        public static final int ic_self_clear_cache_normal=0x7f0202ba;
        /* aapt resource value: 0x7f0202bb */
        public static final int ic_self_clear_cache_press=0x7f0202bb;
        /* aapt resource value: 0x7f0202bc */
        public static final int ic_self_coin_shop=0x7f0202bc;
        /* aapt resource value: 0x7f0202bd */
        public static final int ic_self_coin_shop_normal=0x7f0202bd;
        /* aapt resource value: 0x7f0202be */
        public static final int ic_self_coin_shop_press=0x7f0202be;
        /* aapt resource value: 0x7f0202bf */
        public static final int ic_self_collect=0x7f0202bf;
        /* aapt resource value: 0x7f0202c0 */
        public static final int ic_self_collect_normal=0x7f0202c0;
        /* aapt resource value: 0x7f0202c1 */
        public static final int ic_self_collect_press=0x7f0202c1;
        /* aapt resource value: 0x7f0202c2 */
        public static final int ic_self_empty=0x7f0202c2;
        /* aapt resource value: 0x7f0202c3 */
        public static final int ic_self_enter_persional=0x7f0202c3;
        /* aapt resource value: 0x7f0202c4 */
        public static final int ic_self_feedback=0x7f0202c4;
        /* aapt resource value: 0x7f0202c5 */
        public static final int ic_self_feedback_normal=0x7f0202c5;
        /* aapt resource value: 0x7f0202c6 */
        public static final int ic_self_feedback_press=0x7f0202c6;
        /* aapt resource value: 0x7f0202c7 */
        public static final int ic_self_map_end=0x7f0202c7;
        /* aapt resource value: 0x7f0202c8 */
        public static final int ic_self_map_start=0x7f0202c8;
        /* aapt resource value: 0x7f0202c9 */
        public static final int ic_self_offline_manager=0x7f0202c9;
        /* aapt resource value: 0x7f0202ca */
        public static final int ic_self_offline_manager_normal=0x7f0202ca;
        /* aapt resource value: 0x7f0202cb */
        public static final int ic_self_offline_manager_press=0x7f0202cb;
        /* aapt resource value: 0x7f0202cc */
        public static final int ic_sina_icon=0x7f0202cc;
        /* aapt resource value: 0x7f0202cd */
        public static final int ic_split_btn_correct=0x7f0202cd;
        /* aapt resource value: 0x7f0202ce */
        public static final int ic_split_btn_correct_normal=0x7f0202ce;
        /* aapt resource value: 0x7f0202cf */
        public static final int ic_split_btn_correct_press=0x7f0202cf;
        /* aapt resource value: 0x7f0202d0 */
        public static final int ic_split_btn_disfav=0x7f0202d0;
        /* aapt resource value: 0x7f0202d1 */
        public static final int ic_split_btn_disfav_normal=0x7f0202d1;
        /* aapt resource value: 0x7f0202d2 */
        public static final int ic_split_btn_disfav_press=0x7f0202d2;
        /* aapt resource value: 0x7f0202d3 */
        public static final int ic_split_btn_fav=0x7f0202d3;
        /* aapt resource value: 0x7f0202d4 */
        public static final int ic_split_btn_fav_normal=0x7f0202d4;
        /* aapt resource value: 0x7f0202d5 */
        public static final int ic_split_btn_fav_press=0x7f0202d5;
        /* aapt resource value: 0x7f0202d6 */
        public static final int ic_split_btn_get_on_car=0x7f0202d6;
        /* aapt resource value: 0x7f0202d7 */
        public static final int ic_split_btn_journey=0x7f0202d7;
        /* aapt resource value: 0x7f0202d8 */
        public static final int ic_split_btn_map=0x7f0202d8;
        /* aapt resource value: 0x7f0202d9 */
        public static final int ic_split_btn_map_normal=0x7f0202d9;
        /* aapt resource value: 0x7f0202da */
        public static final int ic_split_btn_map_press=0x7f0202da;
        /* aapt resource value: 0x7f0202db */
        public static final int ic_split_btn_navigation=0x7f0202db;
        /* aapt resource value: 0x7f0202dc */
        public static final int ic_split_btn_reminder=0x7f0202dc;
        /* aapt resource value: 0x7f0202dd */
        public static final int ic_split_btn_report=0x7f0202dd;
        /* aapt resource value: 0x7f0202de */
        public static final int ic_split_btn_send=0x7f0202de;
        /* aapt resource value: 0x7f0202df */
        public static final int ic_split_btn_send_normal=0x7f0202df;
        /* aapt resource value: 0x7f0202e0 */
        public static final int ic_split_btn_send_press=0x7f0202e0;
        /* aapt resource value: 0x7f0202e1 */
        public static final int ic_start=0x7f0202e1;
        /* aapt resource value: 0x7f0202e2 */
        public static final int ic_subway_text=0x7f0202e2;
        /* aapt resource value: 0x7f0202e3 */
        public static final int ic_switch_left_normal=0x7f0202e3;
        /* aapt resource value: 0x7f0202e4 */
        public static final int ic_switch_left_pressed=0x7f0202e4;
        /* aapt resource value: 0x7f0202e5 */
        public static final int ic_switch_left_unclick=0x7f0202e5;
        /* aapt resource value: 0x7f0202e6 */
        public static final int ic_switch_right_normal=0x7f0202e6;
        /* aapt resource value: 0x7f0202e7 */
        public static final int ic_switch_right_pressed=0x7f0202e7;
        /* aapt resource value: 0x7f0202e8 */
        public static final int ic_switch_right_unclick=0x7f0202e8;
        /* aapt resource value: 0x7f0202e9 */
        public static final int ic_switch_search_mode_off=0x7f0202e9;
        /* aapt resource value: 0x7f0202ea */
        public static final int ic_switch_search_mode_on=0x7f0202ea;
        /* aapt resource value: 0x7f0202eb */
        public static final int ic_text=0x7f0202eb;
        /* aapt resource value: 0x7f0202ec */
        public static final int ic_text_zhankai=0x7f0202ec;
        /* aapt resource value: 0x7f0202ed */
        public static final int ic_title_home_default=0x7f0202ed;
        /* aapt resource value: 0x7f0202ee */
        public static final int ic_title_refresh_default=0x7f0202ee;
        /* aapt resource value: 0x7f0202ef */
        public static final int ic_title_share_default=0x7f0202ef;
        /* aapt resource value: 0x7f0202f0 */
        public static final int ic_trans_detail_expand=0x7f0202f0;
        /* aapt resource value: 0x7f0202f1 */
        public static final int ic_trans_detail_shink=0x7f0202f1;
        /* aapt resource value: 0x7f0202f2 */
        public static final int ic_trans_nextbus=0x7f0202f2;
        /* aapt resource value: 0x7f0202f3 */
        public static final int ic_transfer_sort_devider=0x7f0202f3;
        /* aapt resource value: 0x7f0202f4 */
        public static final int ic_transferlist_title_down=0x7f0202f4;
        /* aapt resource value: 0x7f0202f5 */
        public static final int ic_transferlist_title_up=0x7f0202f5;
        /* aapt resource value: 0x7f0202f6 */
        public static final int ic_up_triangle=0x7f0202f6;
        /* aapt resource value: 0x7f0202f7 */
        public static final int ic_user_default=0x7f0202f7;
        /* aapt resource value: 0x7f0202f8 */
        public static final int ic_user_reg_show_pwd_normal=0x7f0202f8;
        /* aapt resource value: 0x7f0202f9 */
        public static final int ic_user_reg_show_pwd_pressed=0x7f0202f9;
        /* aapt resource value: 0x7f0202fa */
        public static final int ic_user_setting_normal=0x7f0202fa;
        /* aapt resource value: 0x7f0202fb */
        public static final int ic_user_setting_pressed=0x7f0202fb;
        /* aapt resource value: 0x7f0202fc */
        public static final int ic_waiting_station=0x7f0202fc;
        /* aapt resource value: 0x7f0202fd */
        public static final int ic_zoom_in=0x7f0202fd;
        /* aapt resource value: 0x7f0202fe */
        public static final int ic_zoom_in_normal=0x7f0202fe;
        /* aapt resource value: 0x7f0202ff */
        public static final int ic_zoom_in_press=0x7f0202ff;
        /* aapt resource value: 0x7f020300 */
        public static final int ic_zoom_out=0x7f020300;
        /* aapt resource value: 0x7f020301 */
        public static final int ic_zoom_out_normal=0x7f020301;
        /* aapt resource value: 0x7f020302 */
        public static final int ic_zoom_out_press=0x7f020302;
        /* aapt resource value: 0x7f020303 */
        public static final int icon=0x7f020303;
        /* aapt resource value: 0x7f020304 */
        public static final int icon_ablife_download=0x7f020304;
        /* aapt resource value: 0x7f020305 */
        public static final int icon_about=0x7f020305;
        /* aapt resource value: 0x7f020306 */
        public static final int icon_address_b2c=0x7f020306;
        /* aapt resource value: 0x7f020307 */
        public static final int icon_after_green_trip=0x7f020307;
        /* aapt resource value: 0x7f020308 */
        public static final int icon_alter=0x7f020308;
        /* aapt resource value: 0x7f020309 */
        public static final int icon_around=0x7f020309;
        /* aapt resource value: 0x7f02030a */
        public static final int icon_arrive_station_car=0x7f02030a;
        /* aapt resource value: 0x7f02030b */
        public static final int icon_arrow=0x7f02030b;
        /* aapt resource value: 0x7f02030c */
        public static final int icon_arrow_goto_statin_detail=0x7f02030c;
        /* aapt resource value: 0x7f02030d */
        public static final int icon_arrow_right=0x7f02030d;
        /* aapt resource value: 0x7f02030e */
        public static final int icon_attention_add=0x7f02030e;
        /* aapt resource value: 0x7f02030f */
        public static final int icon_attention_delete=0x7f02030f;
        /* aapt resource value: 0x7f020310 */
        public static final int icon_attention_waiting=0x7f020310;
        /* aapt resource value: 0x7f020311 */
        public static final int icon_before_green_trip=0x7f020311;
        /* aapt resource value: 0x7f020312 */
        public static final int icon_bluetooth=0x7f020312;
        /* aapt resource value: 0x7f020313 */
        public static final int icon_bus=0x7f020313;
        /* aapt resource value: 0x7f020314 */
        public static final int icon_cancel_offline_data_download=0x7f020314;
        /* aapt resource value: 0x7f020315 */
        public static final int icon_checkbox_normal=0x7f020315;
        /* aapt resource value: 0x7f020316 */
        public static final int icon_checkbox_seletedl=0x7f020316;
        /* aapt resource value: 0x7f020317 */
        public static final int icon_choose_transfer_station=0x7f020317;
        /* aapt resource value: 0x7f020318 */
        public static final int icon_close_get_nextbus_line=0x7f020318;
        /* aapt resource value: 0x7f020319 */
        public static final int icon_close_green_trip_record=0x7f020319;
        /* aapt resource value: 0x7f02031a */
        public static final int icon_close_update_msg=0x7f02031a;
        /* aapt resource value: 0x7f02031b */
        public static final int icon_coin=0x7f02031b;
        /* aapt resource value: 0x7f02031c */
        public static final int icon_collect=0x7f02031c;
        /* aapt resource value: 0x7f02031d */
        public static final int icon_company=0x7f02031d;
        /* aapt resource value: 0x7f02031e */
        public static final int icon_continue_download=0x7f02031e;
        /* aapt resource value: 0x7f02031f */
        public static final int icon_correct=0x7f02031f;
        /* aapt resource value: 0x7f020320 */
        public static final int icon_current_city=0x7f020320;
        /* aapt resource value: 0x7f020321 */
        public static final int icon_custom_bus_back=0x7f020321;
        /* aapt resource value: 0x7f020322 */
        public static final int icon_custom_bus_forword=0x7f020322;
        /* aapt resource value: 0x7f020323 */
        public static final int icon_custom_bus_help=0x7f020323;
        /* aapt resource value: 0x7f020324 */
        public static final int icon_custom_bus_home=0x7f020324;
        /* aapt resource value: 0x7f020325 */
        public static final int icon_custom_bus_refresh=0x7f020325;
        /* aapt resource value: 0x7f020326 */
        public static final int icon_delete_offline_data_nomal=0x7f020326;
        /* aapt resource value: 0x7f020327 */
        public static final int icon_donate_good_default=0x7f020327;
        /* aapt resource value: 0x7f020328 */
        public static final int icon_drawer_header=0x7f020328;
        /* aapt resource value: 0x7f020329 */
        public static final int icon_drawer_header_collapse=0x7f020329;
        /* aapt resource value: 0x7f02032a */
        public static final int icon_drawer_header_expand=0x7f02032a;
        /* aapt resource value: 0x7f02032b */
        public static final int icon_dubble_arrow_right=0x7f02032b;
        /* aapt resource value: 0x7f02032c */
        public static final int icon_during_green_trip=0x7f02032c;
        /* aapt resource value: 0x7f02032d */
        public static final int icon_end_car_leave=0x7f02032d;
        /* aapt resource value: 0x7f02032e */
        public static final int icon_end_circle=0x7f02032e;
        /* aapt resource value: 0x7f02032f */
        public static final int icon_end_station=0x7f02032f;
        /* aapt resource value: 0x7f020330 */
        public static final int icon_end_time=0x7f020330;
        /* aapt resource value: 0x7f020331 */
        public static final int icon_exchange=0x7f020331;
        /* aapt resource value: 0x7f020332 */
        public static final int icon_expanding=0x7f020332;
        /* aapt resource value: 0x7f020333 */
        public static final int icon_favorite=0x7f020333;
        /* aapt resource value: 0x7f020334 */
        public static final int icon_favorite_edit=0x7f020334;
        /* aapt resource value: 0x7f020335 */
        public static final int icon_feedback=0x7f020335;
        /* aapt resource value: 0x7f020336 */
        public static final int icon_feedback_arrow=0x7f020336;
        /* aapt resource value: 0x7f020337 */
        public static final int icon_feedback_delete=0x7f020337;
        /* aapt resource value: 0x7f020338 */
        public static final int icon_first_detailline_delete=0x7f020338;
        /* aapt resource value: 0x7f020339 */
        public static final int icon_first_enter_car_is_where_prompt_page=0x7f020339;
        /* aapt resource value: 0x7f02033a */
        public static final int icon_first_enter_line_detail_prompt_page=0x7f02033a;
        /* aapt resource value: 0x7f02033b */
        public static final int icon_first_enter_where_bus_prompt_page=0x7f02033b;
        /* aapt resource value: 0x7f02033c */
        public static final int icon_first_linedetail=0x7f02033c;
        /* aapt resource value: 0x7f02033d */
        public static final int icon_focusline_delete=0x7f02033d;
        /* aapt resource value: 0x7f02033e */
        public static final int icon_focusline_to_top=0x7f02033e;
        /* aapt resource value: 0x7f02033f */
        public static final int icon_focusline_top=0x7f02033f;
        /* aapt resource value: 0x7f020340 */
        public static final int icon_go_home=0x7f020340;
        /* aapt resource value: 0x7f020341 */
        public static final int icon_go_to_line_detail=0x7f020341;
        /* aapt resource value: 0x7f020342 */
        public static final int icon_goto_pay_action=0x7f020342;
        /* aapt resource value: 0x7f020343 */
        public static final int icon_gps=0x7f020343;
        /* aapt resource value: 0x7f020344 */
        public static final int icon_green_trip_activity_bottom_itme=0x7f020344;
        /* aapt resource value: 0x7f020345 */
        public static final int icon_green_trip_bus=0x7f020345;
        /* aapt resource value: 0x7f020346 */
        public static final int icon_green_trip_carbon=0x7f020346;
        /* aapt resource value: 0x7f020347 */
        public static final int icon_green_trip_coin=0x7f020347;
        /* aapt resource value: 0x7f020348 */
        public static final int icon_green_trip_people_mark=0x7f020348;
        /* aapt resource value: 0x7f020349 */
        public static final int icon_green_trip_pk=0x7f020349;
        /* aapt resource value: 0x7f02034a */
        public static final int icon_greentrip_country_default=0x7f02034a;
        /* aapt resource value: 0x7f02034b */
        public static final int icon_greentrip_country_press=0x7f02034b;
        /* aapt resource value: 0x7f02034c */
        public static final int icon_greentrip_home_bus=0x7f02034c;
        /* aapt resource value: 0x7f02034d */
        public static final int icon_greentrip_home_count=0x7f02034d;
        /* aapt resource value: 0x7f02034e */
        public static final int icon_greentrip_home_donate=0x7f02034e;
        /* aapt resource value: 0x7f02034f */
        public static final int icon_greentrip_home_pk=0x7f02034f;
        /* aapt resource value: 0x7f020350 */
        public static final int icon_greentrip_lowcarbon_default=0x7f020350;
        /* aapt resource value: 0x7f020351 */
        public static final int icon_greentrip_lowcarbon_press=0x7f020351;
        /* aapt resource value: 0x7f020352 */
        public static final int icon_greentrip_province_default=0x7f020352;
        /* aapt resource value: 0x7f020353 */
        public static final int icon_greentrip_province_press=0x7f020353;
        /* aapt resource value: 0x7f020354 */
        public static final int icon_greentrip_school_default=0x7f020354;
        /* aapt resource value: 0x7f020355 */
        public static final int icon_greentrip_school_press=0x7f020355;
        /* aapt resource value: 0x7f020356 */
        public static final int icon_greentrip_star_default=0x7f020356;
        /* aapt resource value: 0x7f020357 */
        public static final int icon_greentrip_star_press=0x7f020357;
        /* aapt resource value: 0x7f020358 */
        public static final int icon_greentrip_volunteer_default=0x7f020358;
        /* aapt resource value: 0x7f020359 */
        public static final int icon_greentrip_volunteer_press=0x7f020359;
        /* aapt resource value: 0x7f02035a */
        public static final int icon_hand=0x7f02035a;
        /* aapt resource value: 0x7f02035b */
        public static final int icon_help=0x7f02035b;
        /* aapt resource value: 0x7f02035c */
        public static final int icon_hide_transfer_detail=0x7f02035c;
        /* aapt resource value: 0x7f02035d */
        public static final int icon_history=0x7f02035d;
        /* aapt resource value: 0x7f02035e */
        public static final int icon_home=0x7f02035e;
        /* aapt resource value: 0x7f02035f */
        public static final int icon_home_address=0x7f02035f;
        /* aapt resource value: 0x7f020360 */
        public static final int icon_journey_report_award=0x7f020360;
        /* aapt resource value: 0x7f020361 */
        public static final int icon_journey_report_data_bus=0x7f020361;
        /* aapt resource value: 0x7f020362 */
        public static final int icon_journey_report_distance=0x7f020362;
        /* aapt resource value: 0x7f020363 */
        public static final int icon_journey_report_elapsed_time=0x7f020363;
        /* aapt resource value: 0x7f020364 */
        public static final int icon_journey_report_end_station=0x7f020364;
        /* aapt resource value: 0x7f020365 */
        public static final int icon_journey_report_entrance_panel_arrow=0x7f020365;
        /* aapt resource value: 0x7f020366 */
        public static final int icon_journey_report_entrance_panel_car=0x7f020366;
        /* aapt resource value: 0x7f020367 */
        public static final int icon_journey_report_get_off_car=0x7f020367;
        /* aapt resource value: 0x7f020368 */
        public static final int icon_journey_report_help_people_count=0x7f020368;
        /* aapt resource value: 0x7f020369 */
        public static final int icon_journey_report_line=0x7f020369;
        /* aapt resource value: 0x7f02036a */
        public static final int icon_journey_report_map_down_station=0x7f02036a;
        /* aapt resource value: 0x7f02036b */
        public static final int icon_journey_report_map_end_station=0x7f02036b;
        /* aapt resource value: 0x7f02036c */
        public static final int icon_journey_report_map_station=0x7f02036c;
        /* aapt resource value: 0x7f02036d */
        public static final int icon_journey_report_map_up_station=0x7f02036d;
        /* aapt resource value: 0x7f02036e */
        public static final int icon_journey_report_map_user_position=0x7f02036e;
        /* aapt resource value: 0x7f02036f */
        public static final int icon_journey_report_normal_station=0x7f02036f;
        /* aapt resource value: 0x7f020370 */
        public static final int icon_journey_report_pass_stations=0x7f020370;
        /* aapt resource value: 0x7f020371 */
        public static final int icon_journey_report_record_click_refresh=0x7f020371;
        /* aapt resource value: 0x7f020372 */
        public static final int icon_journey_report_speed=0x7f020372;
        /* aapt resource value: 0x7f020373 */
        public static final int icon_journey_report_start_station=0x7f020373;
        /* aapt resource value: 0x7f020374 */
        public static final int icon_journey_report_user_position=0x7f020374;
        /* aapt resource value: 0x7f020375 */
        public static final int icon_left_search=0x7f020375;
        /* aapt resource value: 0x7f020376 */
        public static final int icon_line_detail_back_search=0x7f020376;
        /* aapt resource value: 0x7f020377 */
        public static final int icon_line_detail_refresh=0x7f020377;
        /* aapt resource value: 0x7f020378 */
        public static final int icon_line_detail_refresh2=0x7f020378;
        /* aapt resource value: 0x7f020379 */
        public static final int icon_line_direction_bothway_gps_forward=0x7f020379;
        /* aapt resource value: 0x7f02037a */
        public static final int icon_line_direction_bothway_gps_reverse=0x7f02037a;
        /* aapt resource value: 0x7f02037b */
        public static final int icon_line_direction_bothway_no_gps=0x7f02037b;
        /* aapt resource value: 0x7f02037c */
        public static final int icon_line_direction_one_way=0x7f02037c;
        /* aapt resource value: 0x7f02037d */
        public static final int icon_line_favorite=0x7f02037d;
        /* aapt resource value: 0x7f02037e */
        public static final int icon_line_track_blue=0x7f02037e;
        /* aapt resource value: 0x7f02037f */
        public static final int icon_line_track_yellow=0x7f02037f;
        /* aapt resource value: 0x7f020380 */
        public static final int icon_local_station=0x7f020380;
        /* aapt resource value: 0x7f020381 */
        public static final int icon_location=0x7f020381;
        /* aapt resource value: 0x7f020382 */
        public static final int icon_maintab_favorite_normal=0x7f020382;
        /* aapt resource value: 0x7f020383 */
        public static final int icon_maintab_favorite_press=0x7f020383;
        /* aapt resource value: 0x7f020384 */
        public static final int icon_maintab_line_normal=0x7f020384;
        /* aapt resource value: 0x7f020385 */
        public static final int icon_maintab_line_press=0x7f020385;
        /* aapt resource value: 0x7f020386 */
        public static final int icon_maintab_more_normal=0x7f020386;
        /* aapt resource value: 0x7f020387 */
        public static final int icon_maintab_more_press=0x7f020387;
        /* aapt resource value: 0x7f020388 */
        public static final int icon_maintab_more_update_normal=0x7f020388;
        /* aapt resource value: 0x7f020389 */
        public static final int icon_maintab_more_update_press=0x7f020389;
        /* aapt resource value: 0x7f02038a */
        public static final int icon_maintab_self_normal=0x7f02038a;
        /* aapt resource value: 0x7f02038b */
        public static final int icon_maintab_self_press=0x7f02038b;
        /* aapt resource value: 0x7f02038c */
        public static final int icon_maintab_self_update_normal=0x7f02038c;
        /* aapt resource value: 0x7f02038d */
        public static final int icon_maintab_self_update_press=0x7f02038d;
        /* aapt resource value: 0x7f02038e */
        public static final int icon_maintab_station_normal=0x7f02038e;
        /* aapt resource value: 0x7f02038f */
        public static final int icon_maintab_station_press=0x7f02038f;
        /* aapt resource value: 0x7f020390 */
        public static final int icon_maintab_transfer_normal=0x7f020390;
        /* aapt resource value: 0x7f020391 */
        public static final int icon_maintab_transfer_press=0x7f020391;
        /* aapt resource value: 0x7f020392 */
        public static final int icon_maintab_wherebus_normal=0x7f020392;
        /* aapt resource value: 0x7f020393 */
        public static final int icon_maintab_wherebus_press=0x7f020393;
        public static final int icon_map=0x7f020394;
        /* aapt resource value: 0x7f020395 */
        public static final int icon_medal_default=0x7f020395;
        /* aapt resource value: 0x7f020396 */
        public static final int icon_medal_green=0x7f020396;
        /* aapt resource value: 0x7f020397 */
        public static final int icon_message=0x7f020397;
        /* aapt resource value: 0x7f020398 */
        public static final int icon_more=0x7f020398;
        /* aapt resource value: 0x7f020399 */
        public static final int icon_my_exchange_empty=0x7f020399;
        /* aapt resource value: 0x7f02039a */
        public static final int icon_my_location=0x7f02039a;
        /* aapt resource value: 0x7f02039b */
        public static final int icon_my_location_map=0x7f02039b;
        /* aapt resource value: 0x7f02039c */
        public static final int icon_my_location_noresult=0x7f02039c;
        /* aapt resource value: 0x7f02039d */
        public static final int icon_my_location_noresult_1000=0x7f02039d;
        /* aapt resource value: 0x7f02039e */
        public static final int icon_mycarbon_country_default=0x7f02039e;
        /* aapt resource value: 0x7f02039f */
        public static final int icon_mycarbon_go=0x7f02039f;
        /* aapt resource value: 0x7f0203a0 */
        public static final int icon_nearby=0x7f0203a0;
        /* aapt resource value: 0x7f0203a1 */
        public static final int icon_nearby_lines=0x7f0203a1;
        public static final int icon_nearby_lines_during_green_trip = 0x7f0203a2;
        public static final int icon_new = 0x7f0203a3;
        public static final int icon_next_station = 0x7f0203a4;
        public static final int icon_nextbus_city = 0x7f0203a5;
        public static final int icon_nextbus_city_checked = 0x7f0203a6;
        public static final int icon_no_focueline = 0x7f0203a7;
        public static final int icon_no_nearby_line = 0x7f0203a8;
        public static final int icon_no_refresh = 0x7f0203a9;
        public static final int icon_no_searchhistory = 0x7f0203aa;
        public static final int icon_notice_bar_down = 0x7f0203ab;
        public static final int icon_notice_bar_up = 0x7f0203ac;
        public static final int icon_offline_data_empty = 0x7f0203ad;
        public static final int icon_on_the_way_car = 0x7f0203ae;
        public static final int icon_pack_up = 0x7f0203af;
        public static final int icon_page_car_is_where_prompt = 0x7f0203b0;
        public static final int icon_page_green_trip_home_prompt = 0x7f0203b1;
        public static final int icon_pause_download = 0x7f0203b2;
        public static final int icon_person_center = 0x7f0203b3;
        public static final int icon_pic_empty = 0x7f0203b4;
        public static final int icon_pic_error = 0x7f0203b5;
        public static final int icon_pic_loading = 0x7f0203b6;
        public static final int icon_position = 0x7f0203b7;
        public static final int icon_position_normal = 0x7f0203b8;
        public static final int icon_position_press = 0x7f0203b9;
        public static final int icon_position_src = 0x7f0203ba;
        public static final int icon_push_arrow = 0x7f0203bb;
        public static final int icon_qq_blog = 0x7f0203bc;
        public static final int icon_qq_blog_small = 0x7f0203bd;
        public static final int icon_question = 0x7f0203be;
        public static final int icon_realdata_line_new = 0x7f0203bf;
        public static final int icon_recommend = 0x7f0203c0;
        public static final int icon_refresh = 0x7f0203c1;
        public static final int icon_refresh_in_line_detail = 0x7f0203c2;
        public static final int icon_refresh_offline_data_normal = 0x7f0203c3;
        public static final int icon_refresh_readtimedata_fail = 0x7f0203c4;
        public static final int icon_refresh_readtimedata_no = 0x7f0203c5;
        public static final int icon_refresh_readtimedata_sucess = 0x7f0203c6;
        public static final int icon_refresh_right = 0x7f0203c7;
        public static final int icon_refresh_small = 0x7f0203c8;
        public static final int icon_reminder_arrows = 0x7f0203c9;
        public static final int icon_reminder_delete = 0x7f0203ca;
        public static final int icon_reminder_end = 0x7f0203cb;
        public static final int icon_reminder_manager_empty = 0x7f0203cc;
        public static final int icon_reminder_right_down_arrow = 0x7f0203cd;
        public static final int icon_reminder_transfer = 0x7f0203ce;
        public static final int icon_report = 0x7f0203cf;
        public static final int icon_right_arrow_in_line_detail = 0x7f0203d0;
        public static final int icon_search = 0x7f0203d1;
        public static final int icon_seg_bus = 0x7f0203d2;
        public static final int icon_seg_down = 0x7f0203d3;
        public static final int icon_seg_end = 0x7f0203d4;
        public static final int icon_seg_foot = 0x7f0203d5;
        public static final int icon_seg_foot_no_background = 0x7f0203d6;
        public static final int icon_seg_start = 0x7f0203d7;
        public static final int icon_seg_subway = 0x7f0203d8;
        public static final int icon_seg_subway_rect = 0x7f0203d9;
        public static final int icon_seg_subway_round = 0x7f0203da;
        public static final int icon_seg_subway_round_gray = 0x7f0203db;
        public static final int icon_seg_transfer = 0x7f0203dc;
        public static final int icon_seg_up = 0x7f0203dd;
        public static final int icon_set_start = 0x7f0203de;
        public static final int icon_show_transfer_detail = 0x7f0203df;
        public static final int icon_sina_blog = 0x7f0203e0;
        public static final int icon_sina_blog_small = 0x7f0203e1;
        public static final int icon_sms = 0x7f0203e2;
        public static final int icon_start_circle = 0x7f0203e3;
        public static final int icon_start_time = 0x7f0203e4;
        public static final int icon_station_circle = 0x7f0203e5;
        public static final int icon_station_circle_end = 0x7f0203e6;
        public static final int icon_station_circle_gray = 0x7f0203e7;
        public static final int icon_station_circle_middle = 0x7f0203e8;
        public static final int icon_station_circle_start = 0x7f0203e9;
        public static final int icon_station_circle_tranfer_end = 0x7f0203ea;
        public static final int icon_station_circle_tranfer_start = 0x7f0203eb;
        public static final int icon_station_favorite = 0x7f0203ec;
        public static final int icon_submit = 0x7f0203ed;
        public static final int icon_submit_disabled = 0x7f0203ee;
        public static final int icon_subway = 0x7f0203ef;
        public static final int icon_subway_left = 0x7f0203f0;
        public static final int icon_subway_nearby = 0x7f0203f1;
        public static final int icon_subway_refresh = 0x7f0203f2;
        public static final int icon_switch_city = 0x7f0203f3;
        public static final int icon_task_coin = 0x7f0203f4;
        public static final int icon_task_detail_camera = 0x7f0203f5;
        public static final int icon_task_detail_camera_default = 0x7f0203f6;
        public static final int icon_task_detail_camera_error = 0x7f0203f7;
        public static final int icon_text_first_install_offline_data = 0x7f0203f8;
        public static final int icon_trans_detail_nextbus_refresh = 0x7f0203f9;
        public static final int icon_transfer_favorite = 0x7f0203fa;
        public static final int icon_transfer_list_item_bus_state = 0x7f0203fb;
        public static final int icon_transfer_list_scheme_bottom = 0x7f0203fc;
        public static final int icon_transfer_list_scheme_check = 0x7f0203fd;
        public static final int icon_transfer_list_scheme_top = 0x7f0203fe;
        public static final int icon_triangle_down = 0x7f0203ff;
        public static final int icon_user_head_portrait_default = 0x7f020400;
        public static final int icon_user_head_portrait_default_patchl = 0x7f020401;
        public static final int icon_user_head_portrait_default_small = 0x7f020402;
        public static final int icon_user_head_portrait_load_fail = 0x7f020403;
        public static final int icon_user_head_portrait_loading = 0x7f020404;
        public static final int icon_version = 0x7f020405;
        public static final int icon_vip = 0x7f020406;
        public static final int icon_voice = 0x7f020407;
        public static final int icon_voice_normal = 0x7f020408;
        public static final int icon_voice_press = 0x7f020409;
        public static final int icon_wechat = 0x7f02040a;
        public static final int icon_where_bus_tilte = 0x7f02040b;
        public static final int icon_wherebus_select_line_normal = 0x7f02040c;
        public static final int icon_wherebus_select_line_press = 0x7f02040d;
        public static final int icon_wm_youhuiquan = 0x7f02040e;
        public static final int icon_world_hero_mark = 0x7f02040f;
        public static final int img_cancel = 0x7f020410;
        public static final int indicator_arrow = 0x7f020411;
        public static final int indicator_bg_bottom = 0x7f020412;
        public static final int indicator_bg_top = 0x7f020413;
        public static final int input_bar_bg_active = 0x7f020414;
        public static final int input_bar_bg_normal = 0x7f020415;
        public static final int line_divider_white = 0x7f020416;
        public static final int list_divider = 0x7f020417;
        public static final int listview_shadow = 0x7f020418;
        public static final int location_msg = 0x7f020419;
        public static final int logo_poweredby = 0x7f02041a;
        public static final int logo_qq = 0x7f02041b;
        public static final int logo_qzone = 0x7f02041c;
        public static final int logo_shortmessage = 0x7f02041d;
        public static final int logo_sinaweibo = 0x7f02041e;
        public static final int logo_tencentweibo = 0x7f02041f;
        public static final int logo_wechat = 0x7f020420;
        public static final int logo_wechatfavorite = 0x7f020421;
        public static final int logo_wechatmoments = 0x7f020422;
        public static final int main_panel_bg = 0x7f020423;
        public static final int map_down = 0x7f020424;
        public static final int map_landmark = 0x7f020425;
        public static final int map_marker = 0x7f020426;
        public static final int map_marker_biz = 0x7f020427;
        public static final int map_marker_bus = 0x7f020428;
        public static final int map_marker_landmark = 0x7f020429;
        public static final int map_marker_subway = 0x7f02042a;
        public static final int map_station_big = 0x7f02042b;
        public static final int map_station_fav = 0x7f02042c;
        public static final int map_station_small = 0x7f02042d;
        public static final int map_switch = 0x7f02042e;
        public static final int map_up = 0x7f02042f;
        public static final int menu_bg = 0x7f020430;
        public static final int msg_state_fail_resend = 0x7f020431;
        public static final int msg_state_fail_resend_pressed = 0x7f020432;
        public static final int msg_state_failed_resend = 0x7f020433;
        public static final int mycarbon_no_record = 0x7f020434;
        public static final int offline_map_city_and_download_manager_normal = 0x7f020435;
        public static final int offline_map_city_and_download_manager_selected = 0x7f020436;
        public static final int offline_map_download_btn = 0x7f020437;
        public static final int page_guide_1 = 0x7f020438;
        public static final int page_guide_2 = 0x7f020439;
        public static final int page_guide_3 = 0x7f02043a;
        public static final int pin = 0x7f02043b;
        public static final int progress_horizontal = 0x7f02043c;
        public static final int record1 = 0x7f02043d;
        public static final int record2 = 0x7f02043e;
        public static final int record3 = 0x7f02043f;
        public static final int record_animate_01 = 0x7f020440;
        public static final int record_animate_02 = 0x7f020441;
        public static final int record_animate_03 = 0x7f020442;
        public static final int record_animate_04 = 0x7f020443;
        public static final int record_animate_05 = 0x7f020444;
        public static final int record_animate_06 = 0x7f020445;
        public static final int record_animate_07 = 0x7f020446;
        public static final int record_animate_08 = 0x7f020447;
        public static final int record_animate_09 = 0x7f020448;
        public static final int record_animate_10 = 0x7f020449;
        public static final int record_animate_11 = 0x7f02044a;
        public static final int record_animate_12 = 0x7f02044b;
        public static final int record_animate_13 = 0x7f02044c;
        public static final int record_animate_14 = 0x7f02044d;
        public static final int recording_hint_bg = 0x7f02044e;
        public static final int recording_text_hint_bg = 0x7f02044f;
        public static final int red_point = 0x7f020450;
        public static final int red_point_count = 0x7f020451;
        public static final int red_point_self = 0x7f020452;
        public static final int round_list_divider = 0x7f020453;
        public static final int security_progress = 0x7f020454;
        public static final int selector_dialog_bg = 0x7f020455;
        public static final int share_tb_back = 0x7f020456;
        public static final int share_vp_back = 0x7f020457;
        public static final int signin_local_gallry = 0x7f020458;
        public static final int small_tab_default = 0x7f020459;
        public static final int small_tab_pressed = 0x7f02045a;
        public static final int speak_now = 0x7f02045b;
        public static final int ssdk_auth_title_back = 0x7f02045c;
        public static final int ssdk_back_arr = 0x7f02045d;
        public static final int ssdk_logo = 0x7f02045e;
        public static final int ssdk_oks_ptr_ptr = 0x7f02045f;
        public static final int ssdk_title_div = 0x7f020460;
        public static final int station_detail_button_selector = 0x7f020461;
        public static final int switch_off_normal = 0x7f020462;
        public static final int switch_on_normal = 0x7f020463;
        public static final int tab_activity_bg = 0x7f020464;
        public static final int tab_bottom_strip = 0x7f020465;
        public static final int tab_divider = 0x7f020466;
        public static final int text_color = 0x7f020501;
        public static final int timestampe_bg = 0x7f020467;
        public static final int title = 0x7f020468;
        public static final int title_back = 0x7f020469;
        public static final int title_logo_small = 0x7f02046a;
        public static final int title_shadow = 0x7f02046b;
        public static final int txt_search_clear = 0x7f02046c;
        public static final int txt_search_default = 0x7f02046d;
        public static final int type_select_btn = 0x7f02046e;
        public static final int type_select_btn_nor = 0x7f02046f;
        public static final int type_select_btn_pressed = 0x7f020470;
        public static final int umeng_analytics = 0x7f020471;
        public static final int umeng_example_banner_bg = 0x7f020472;
        public static final int umeng_example_common_banner_promotion = 0x7f020473;
        public static final int umeng_example_common_more = 0x7f020474;
        public static final int umeng_example_handler = 0x7f020475;
        public static final int umeng_example_two_tab_left = 0x7f020476;
        public static final int umeng_example_two_tab_right = 0x7f020477;
        public static final int umeng_example_xp_admanage = 0x7f020478;
        public static final int umeng_example_xp_banner = 0x7f020479;
        public static final int umeng_example_xp_logo = 0x7f02047a;
        public static final int umeng_example_xp_new_tip = 0x7f02047b;
        public static final int umeng_example_xp_new_tip_bg = 0x7f02047c;
        public static final int umeng_fb_bar_bg = 0x7f02047d;
        public static final int umeng_fb_blank_selector = 0x7f02047e;
        public static final int umeng_fb_bottom_banner = 0x7f02047f;
        public static final int umeng_fb_dev_bubble = 0x7f020480;
        public static final int umeng_fb_gradient_green = 0x7f020481;
        public static final int umeng_fb_gradient_orange = 0x7f020482;
        public static final int umeng_fb_gray_frame = 0x7f020483;
        public static final int umeng_fb_list_item = 0x7f020484;
        public static final int umeng_fb_list_item_pressed = 0x7f020485;
        public static final int umeng_fb_list_item_selector = 0x7f020486;
        public static final int umeng_fb_point_new = 0x7f020487;
        public static final int umeng_fb_point_normal = 0x7f020488;
        public static final int umeng_fb_see_list_normal = 0x7f020489;
        public static final int umeng_fb_see_list_pressed = 0x7f02048a;
        public static final int umeng_fb_see_list_selector = 0x7f02048b;
        public static final int umeng_fb_statusbar_icon = 0x7f02048c;
        public static final int umeng_fb_submit_selector = 0x7f02048d;
        public static final int umeng_fb_top_banner = 0x7f02048e;
        public static final int umeng_fb_user_bubble = 0x7f02048f;
        public static final int umeng_fb_write_normal = 0x7f020490;
        public static final int umeng_fb_write_pressed = 0x7f020491;
        public static final int umeng_fb_write_selector = 0x7f020492;
        public static final int umeng_logo_big = 0x7f020493;
        public static final int umeng_logo_big_subtitle = 0x7f020494;
        public static final int umeng_strock_bg_1 = 0x7f020495;
        public static final int umeng_tools = 0x7f020496;
        public static final int umeng_xp = 0x7f020497;
        public static final int umeng_xp_ad_action_bg = 0x7f020498;
        public static final int umeng_xp_ad_action_bg_clicked = 0x7f020499;
        public static final int umeng_xp_ad_action_bg_selector = 0x7f02049a;
        public static final int umeng_xp_ad_action_browse = 0x7f02049b;
        public static final int umeng_xp_ad_action_browse_clicked = 0x7f02049c;
        public static final int umeng_xp_ad_action_browse_selector = 0x7f02049d;
        public static final int umeng_xp_ad_action_download = 0x7f02049e;
        public static final int umeng_xp_ad_action_download_clicked = 0x7f02049f;
        public static final int umeng_xp_ad_action_download_selector = 0x7f0204a0;
        public static final int umeng_xp_ad_action_open = 0x7f0204a1;
        public static final int umeng_xp_ad_action_open_clicked = 0x7f0204a2;
        public static final int umeng_xp_ad_action_open_selector = 0x7f0204a3;
        public static final int umeng_xp_ad_action_phone = 0x7f0204a4;
        public static final int umeng_xp_ad_action_phone_clicked = 0x7f0204a5;
        public static final int umeng_xp_ad_action_phone_selector = 0x7f0204a6;
        public static final int umeng_xp_back = 0x7f0204a7;
        public static final int umeng_xp_back_button = 0x7f0204a8;
        public static final int umeng_xp_back_button_normal = 0x7f0204a9;
        public static final int umeng_xp_back_button_selected = 0x7f0204aa;
        public static final int umeng_xp_back_click = 0x7f0204ab;
        public static final int umeng_xp_banner_grey = 0x7f0204ac;
        public static final int umeng_xp_btn_gradient_dark_grey = 0x7f0204ad;
        public static final int umeng_xp_btn_gradient_grey = 0x7f0204ae;
        public static final int umeng_xp_button_cancel = 0x7f0204af;
        public static final int umeng_xp_button_cancel_click = 0x7f0204b0;
        public static final int umeng_xp_button_cancel_selector = 0x7f0204b1;
        public static final int umeng_xp_button_download = 0x7f0204b2;
        public static final int umeng_xp_button_download_click = 0x7f0204b3;
        public static final int umeng_xp_button_download_selector = 0x7f0204b4;
        public static final int umeng_xp_container_banner_background_selector = 0x7f0204b5;
        public static final int umeng_xp_darkbg = 0x7f0204b6;
        public static final int umeng_xp_detail = 0x7f0204b7;
        public static final int umeng_xp_detail365 = 0x7f0204b8;
        public static final int umeng_xp_detail_bg = 0x7f0204b9;
        public static final int umeng_xp_download_dialog_bg = 0x7f0204ba;
        public static final int umeng_xp_download_dialog_close = 0x7f0204bb;
        public static final int umeng_xp_download_dialog_close_clicked = 0x7f0204bc;
        public static final int umeng_xp_download_dialog_close_selector = 0x7f0204bd;
        public static final int umeng_xp_download_gradient_grey = 0x7f0204be;
        public static final int umeng_xp_gradient_grey = 0x7f0204bf;
        public static final int umeng_xp_gradient_grey1 = 0x7f0204c0;
        public static final int umeng_xp_gradient_grey2 = 0x7f0204c1;
        public static final int umeng_xp_handler_rc = 0x7f0204c2;
        public static final int umeng_xp_highlight_banner_background_selector = 0x7f0204c3;
        public static final int umeng_xp_highlight_banner_bg = 0x7f0204c4;
        public static final int umeng_xp_highlight_footview_dashed_line = 0x7f0204c5;
        public static final int umeng_xp_highlight_footview_loading = 0x7f0204c6;
        public static final int umeng_xp_highlight_item_bg = 0x7f0204c7;
        public static final int umeng_xp_highlight_item_bg_clicked = 0x7f0204c8;
        public static final int umeng_xp_highlight_item_bg_selector = 0x7f0204c9;
        public static final int umeng_xp_horizontal_divider = 0x7f0204ca;
        public static final int umeng_xp_icon_background = 0x7f0204cb;
        public static final int umeng_xp_icon_background_clicked = 0x7f0204cc;
        public static final int umeng_xp_icon_background_selector = 0x7f0204cd;
        public static final int umeng_xp_kaijuan_bg = 0x7f0204ce;
        public static final int umeng_xp_large_gallery_failed = 0x7f0204cf;
        public static final int umeng_xp_large_gallery_item_bg = 0x7f0204d0;
        public static final int umeng_xp_link_radius_shape = 0x7f0204d1;
        public static final int umeng_xp_list_item_text_selector = 0x7f0204d2;
        public static final int umeng_xp_loading = 0x7f0204d3;
        public static final int umeng_xp_loading_seek = 0x7f0204d4;
        public static final int umeng_xp_more_bottom = 0x7f0204d5;
        public static final int umeng_xp_more_top = 0x7f0204d6;
        public static final int umeng_xp_new_tip = 0x7f0204d7;
        public static final int umeng_xp_new_tip_bg = 0x7f0204d8;
        public static final int umeng_xp_new_tip_button = 0x7f0204d9;
        public static final int umeng_xp_normal_banner_background_selector = 0x7f0204da;
        public static final int umeng_xp_point_normal = 0x7f0204db;
        public static final int umeng_xp_point_selected = 0x7f0204dc;
        public static final int umeng_xp_progressbar = 0x7f0204dd;
        public static final int umeng_xp_radius_shape = 0x7f0204de;
        public static final int umeng_xp_recommend_titile_bg = 0x7f0204df;
        public static final int umeng_xp_recoright = 0x7f0204e0;
        public static final int umeng_xp_seek = 0x7f0204e1;
        public static final int umeng_xp_seek_bg = 0x7f0204e2;
        public static final int umeng_xp_selector_back = 0x7f0204e3;
        public static final int umeng_xp_selector_cancel = 0x7f0204e4;
        public static final int umeng_xp_selector_download = 0x7f0204e5;
        public static final int umeng_xp_shadow_bg = 0x7f0204e6;
        public static final int umeng_xp_shape_gradient_blue = 0x7f0204e7;
        public static final int umeng_xp_shape_gradient_blue_container = 0x7f0204e8;
        public static final int umeng_xp_shape_gradient_blue_v2 = 0x7f0204e9;
        public static final int umeng_xp_shape_gradient_gray_stroke = 0x7f0204ea;
        public static final int umeng_xp_shape_gradient_grey_0 = 0x7f0204eb;
        public static final int umeng_xp_shape_gradient_grey_1 = 0x7f0204ec;
        public static final int umeng_xp_shape_gradient_grey_2 = 0x7f0204ed;
        public static final int umeng_xp_shape_gradient_grey_3 = 0x7f0204ee;
        public static final int umeng_xp_shape_gradient_grey_4 = 0x7f0204ef;
        public static final int umeng_xp_shape_gradient_grey_5 = 0x7f0204f0;
        public static final int umeng_xp_shape_gradient_grey_7 = 0x7f0204f1;
        public static final int umeng_xp_shape_gradient_grey_list = 0x7f0204f2;
        public static final int umeng_xp_shape_grey = 0x7f0204f3;
        public static final int umeng_xp_standalone_bg = 0x7f0204f4;
        public static final int umeng_xp_strock_bg_1 = 0x7f0204f5;
        public static final int umeng_xp_vertical_divider = 0x7f0204f6;
        public static final int umeng_xp_x_button = 0x7f0204f7;
        public static final int umeng_xp_x_button_clicked = 0x7f0204f8;
        public static final int umeng_xp_x_button_selector = 0x7f0204f9;
        public static final int umeng_xp_zhanwei = 0x7f0204fa;
        public static final int unread_count_bg = 0x7f0204fb;
        public static final int video_download_btn_nor = 0x7f0204fc;
        public static final int voice_unread = 0x7f0204fd;
        public static final int white_point = 0x7f0204fe;
        public static final int wifi_auto_load_off = 0x7f0204ff;
        public static final int wifi_auto_load_on = 0x7f020500;
    }
    public static final class id {
        public static final int HorizontalScrollView01 = 0x7f07053d;
        public static final int ImageView_qqfriend = 0x7f0704ad;
        public static final int ImageView_shortmessage = 0x7f0704a7;
        public static final int ImageView_sina = 0x7f0704af;
        public static final int ImageView_sinaweibo = 0x7f0704ab;
        public static final int LinearLayout_allShareButton = 0x7f0704a1;
        public static final int LinearLayout_qqfriend = 0x7f0704ac;
        public static final int LinearLayout_shortmessage = 0x7f0704a6;
        public static final int LinearLayout_sinaweibo = 0x7f0704ae;
        public static final int RelativeLayout01 = 0x7f070298;
        public static final int ScrollView01 = 0x7f070470;
        public static final int abMarketBtn = 0x7f0700dc;
        public static final int about = 0x7f070047;
        public static final int action = 0x7f0700a5;
        public static final int action_bar_root = 0x7f07002a;
        public static final int actionbar = 0x7f070087;
        public static final int actionbar_buttons = 0x7f070022;
        public static final int actionbar_left_buttons = 0x7f070020;
        public static final int actionbar_progress = 0x7f070023;
        public static final int actionbar_right_button_setting = 0x7f07002f;
        public static final int actionbar_right_buttons = 0x7f07002d;
        public static final int actionbar_title = 0x7f070024;
        public static final int activityIv = 0x7f070263;
        public static final int ad = 0x7f07026f;
        public static final int adccc = 0x7f0704ce;
        public static final int addCoinAndScoreTv = 0x7f070160;
        public static final int addCoinTv = 0x7f07034b;
        public static final int addImageBtn = 0x7f07023e;
        public static final int add_reminder = 0x7f07012b;
        public static final int addressEt = 0x7f0700b5;
        public static final int addressLl = 0x7f07034f;
        public static final int addressTv = 0x7f070350;
        public static final int address_panel = 0x7f07028b;
        public static final int address_view = 0x7f07028c;
        public static final int draroniaPromptTv = 0x7f070149;
        public static final int alert_message = 0x7f070230;
        public static final int allViewLl = 0x7f0700ee;
        public static final int anim_image = 0x7f070461;
        public static final int app_copyright = 0x7f07049c;
    }
    public static final class layout {
        public static final int actionbar=0x7f030000;
        public static final int actionbar_city=0x7f030001;
        public static final int actionbar_city2=0x7f030002;
        public static final int actionbar_compass=0x7f030003;
        public static final int actionbar_contain_logo=0x7f030004;
        public static final int actionbar_holder=0x7f030005;
        public static final int actionbar_map=0x7f030006;
        public static final int actionbar_subway=0x7f030007;
        public static final int actionbar_ticket_search=0x7f030008;
        public static final int actionbar_transfer_list=0x7f030009;
        public static final int activity_ab_active=0x7f03000a;
        public static final int activity_ab_market=0x7f03000b;
        public static final int activity_about=0x7f03000c;
        public static final int activity_address=0x7f03000d;
        public static final int activity_around_station=0x7f03000e;
        public static final int activity_base_web=0x7f03000f;
        public static final int activity_bizs_map=0x7f030010;
        public static final int activity_boot=0x7f030011;
        public static final int activity_bus_coin_reward=0x7f030012;
        public static final int activity_charitab_donations=0x7f030013;
        public static final int activity_chat_location=0x7f030014;
        public static final int activity_choose_hope_help_line=0x7f030015;
        public static final int activity_choose_nearby_line=0x7f030016;
        public static final int activity_choose_report_case=0x7f030017;
        public static final int activity_choose_report_line=0x7f030018;
        public static final int activity_choose_report_station=0x7f030019;
        public static final int activity_correct=0x7f03001a;
        public static final int activity_custom_bus=0x7f03001b;
        public static final int activity_discount_detail=0x7f03001c;
        public static final int activity_donate_detail=0x7f03001d;
        public static final int activity_easy_gohome_input_name=0x7f03001e;
        public static final int activity_favorites=0x7f03001f;
        public static final int activity_feedback=0x7f030020;
        public static final int activity_feedback_talk=0x7f030021;
        public static final int activity_goods_exchange=0x7f030022;
        public static final int activity_green_trip_record=0x7f030023;
        public static final int activity_greentrip_group_info=0x7f030024;
        public static final int activity_greentrip_group_search=0x7f030025;
        public static final int activity_greentrip_group_search_n=0x7f030026;
        public static final int activity_greentrip_group_search_title=0x7f030027;
        public static final int activity_greentrip_home=0x7f030028;
        public static final int activity_greentrip_page_country=0x7f030029;
        public static final int activity_greentrip_page_listview=0x7f03002a;
        public static final int activity_greentrip_page_lowcarbonl=0x7f03002b;
        public static final int activity_greentrip_page_province=0x7f03002c;
        public static final int activity_greentrip_page_school=0x7f03002d;
        public static final int activity_greentrip_page_star=0x7f03002e;
        public static final int activity_greentrip_star_input=0x7f03002f;
        public static final int activity_group_search=0x7f030030;
        public static final int activity_guide_page=0x7f030031;
        public static final int activity_home_map_choose=0x7f030032;
        public static final int activity_home_setting=0x7f030033;
        public static final int activity_hope_help=0x7f030034;
        public static final int activity_jourey_report=0x7f030035;
        public static final int activity_journey_report_map=0x7f030036;
        public static final int activity_level_board=0x7f030037;
        public static final int activity_line=0x7f030038;
        public static final int activity_line_detail=0x7f030039;
        public static final int activity_line_input=0x7f03003a;
        public static final int activity_line_list=0x7f03003b;
        public static final int activity_line_reminder=0x7f03003c;
        public static final int activity_line_reminder_input=0x7f03003d;
        public static final int activity_login=0x7f03003e;
        public static final int activity_main=0x7f03003f;
        public static final int activity_map=0x7f030040;
        public static final int activity_map_select_point=0x7f030041;
        public static final int activity_more=0x7f030042;
        public static final int activity_my_address_map=0x7f030043;
        public static final int activity_my_carbon=0x7f030044;
        public static final int activity_my_exchange=0x7f030045;
        public static final int activity_my_location=0x7f030046;
        public static final int activity_nearby_biz_list=0x7f030047;
        public static final int activity_nearby_discount_list=0x7f030048;
        public static final int activity_nextbus_detail=0x7f030049;
        public static final int activity_nick_repeat=0x7f03004a;
        public static final int activity_notices=0x7f03004b;
        public static final int activity_offline_data_download_manager=0x7f03004c;
        public static final int activity_offline_data_manager=0x7f03004d;
        public static final int activity_offline_map=0x7f03004e;
        public static final int activity_offline_map_city=0x7f03004f;
        public static final int activity_offline_map_download_manager=0x7f030050;
        public static final int activity_offlinedata_prompt=0x7f030051;
        public static final int activity_personal_center=0x7f030052;
        public static final int activity_personal_data=0x7f030053;
        public static final int activity_personal_gold=0x7f030054;
        public static final int activity_photo_operation=0x7f030055;
        public static final int activity_preview_image=0x7f030056;
        public static final int activity_provincesearch_input=0x7f030057;
        public static final int activity_recommend=0x7f030058;
        public static final int activity_reminder_complete_notify=0x7f030059;
        public static final int activity_reminders=0x7f03005a;
        public static final int activity_rule_explain=0x7f03005b;
        public static final int activity_schoolsearch_input=0x7f03005c;
        public static final int activity_score_task=0x7f03005d;
        public static final int activity_score_task_detail=0x7f03005e;
        public static final int activity_self=0x7f03005f;
        public static final int activity_self_badge_inner=0x7f030060;
        public static final int activity_self_setting=0x7f030061;
        public static final int activity_set_email=0x7f030062;
        public static final int activity_set_login_email=0x7f030063;
        public static final int activity_set_password=0x7f030064;
        public static final int activity_set_phone=0x7f030065;
        public static final int activity_set_sex=0x7f030066;
        public static final int activity_set_user_name=0x7f030067;
        public static final int activity_shared=0x7f030068;
        public static final int activity_shared_to_sina_blog=0x7f030069;
        public static final int activity_show_big_image=0x7f03006a;
        public static final int activity_splash=0x7f03006b;
        public static final int activity_starsearch_input=0x7f03006c;
        public static final int activity_station=0x7f03006d;
        public static final int activity_station_detail=0x7f03006e;
        public static final int activity_station_input=0x7f03006f;
        public static final int activity_station_list=0x7f030070;
        public static final int activity_subway=0x7f030071;
        public static final int activity_subway_text=0x7f030072;
        public static final int activity_survey=0x7f030073;
        public static final int activity_switch_city=0x7f030074;
        public static final int activity_switch_nextbus_city=0x7f030075;
        public static final int activity_switch_search_mode=0x7f030076;
        public static final int activity_tencent_weibo_oauth=0x7f030077;
        public static final int activity_ticket_search=0x7f030078;
        public static final int activity_transfer=0x7f030079;
        public static final int activity_transfer_detail=0x7f03007a;
        public static final int activity_transfer_history=0x7f03007b;
        public static final int activity_transfer_input=0x7f03007c;
        public static final int activity_transfer_input_header=0x7f03007d;
        public static final int activity_transfer_list=0x7f03007e;
        public static final int activity_transfer_map=0x7f03007f;
        public static final int activity_transfer_reminder=0x7f030080;
        public static final int activity_transfer_reminder_input=0x7f030081;
        public static final int activity_transfer_select_station=0x7f030082;
        public static final int activity_user_feedback=0x7f030083;
        public static final int activity_user_reg=0x7f030084;
        public static final int activity_web=0x7f030085;
        public static final int activity_wherebus=0x7f030086;
        public static final int activity_wherebus_framelayout=0x7f030087;
        public static final int add_reminder_success_conifirm_dialog=0x7f030088;
        public static final int alert_dialog=0x7f030089;
        public static final int balloon_overlay=0x7f03008a;
        public static final int boot_background=0x7f03008b;
        public static final int button_history=0x7f03008c;
        public static final int dialog_donate=0x7f03008d;
        public static final int dialog_donate_ensure=0x7f03008e;
        public static final int dialog_download_discount=0x7f03008f;
        public static final int dialog_download_subway_image=0x7f030090;
        public static final int dialog_download_subway_image_fail=0x7f030091;
        public static final int dialog_ensure_exchange_journey_report=0x7f030092;
        public static final int dialog_ensure_restart_journey_report=0x7f030093;
        public static final int dialog_first_enter_journey_report_prompt=0x7f030094;
        public static final int dialog_get_offline_data=0x7f030095;
        public static final int dialog_joingroup_confirm=0x7f030096;
        public static final int dialog_line_detail_attention=0x7f030097;
        public static final int dialog_line_detail_content_attention=0x7f030098;
        public static final int dialog_loc_sel=0x7f030099;
        public static final int dialog_locate_fail=0x7f03009a;
        public static final int dialog_phone_confirm=0x7f03009b;
        public static final int dialog_real_data=0x7f03009c;
        public static final int dialog_real_data_view=0x7f03009d;
        public static final int dialog_reminder_conifirm=0x7f03009e;
        public static final int dialog_select_time=0x7f03009f;
        public static final int dialog_set_phone_conifirm=0x7f0300a0;
        public static final int dialog_shared_to_weibo=0x7f0300a1;
        public static final int easy_go_home_conifirm_dialog=0x7f0300a2;
        public static final int echengbus_ad=0x7f0300a3;
        public static final int exit_app_conifirm_dialog=0x7f0300a4;
        public static final int expression_gridview=0x7f0300a5;
        public static final int fragment_boot_baidu_ad=0x7f0300a6;
        public static final int fragment_boot_default=0x7f0300a7;
        public static final int fragment_boot_first_publish=0x7f0300a8;
        public static final int fragment_can_join_task=0x7f0300a9;
        public static final int fragment_charitable_donations_list=0x7f0300aa;
        public static final int fragment_choose_city=0x7f0300ab;
        public static final int fragment_everyone_report=0x7f0300ac;
        public static final int fragment_goods_exchange_list=0x7f0300ad;
        public static final int fragment_hope_help=0x7f0300ae;
        public static final int fragment_my_gold=0x7f0300af;
        public static final int fragment_nearby_station=0x7f0300b0;
        public static final int fragment_offline_data_download_manager=0x7f0300b1;
        public static final int fragment_personal_data=0x7f0300b2;
        public static final int fragment_self_map=0x7f0300b3;
        public static final int frame_layout_page_hand=0x7f0300b4;
        public static final int greentrip_active_info=0x7f0300b5;
        public static final int greentrip_group_not_login=0x7f0300b6;
        public static final int greentrip_info_item=0x7f0300b7;
        public static final int greentrip_listview_item=0x7f0300b8;
        public static final int greentrip_listview_lowcarbon_item=0x7f0300b9;
        public static final int greentrip_lowcarbon_list_headerview=0x7f0300ba;
        public static final int greentrip_personal_info=0x7f0300bb;
        public static final int gridview_item_nearby_line=0x7f0300bc;
        public static final int hintview_of_abmapview=0x7f0300bd;
        public static final int horizontal_divider=0x7f0300be;
        public static final int line_station_no_search_result=0x7f0300bf;
        public static final int list_item_advertise_h=0x7f0300c0;
        public static final int list_item_around_station=0x7f0300c1;
        public static final int list_item_around_station_end=0x7f0300c2;
        public static final int list_item_around_station_title=0x7f0300c3;
        public static final int list_item_charitable_donation=0x7f0300c4;
        public static final int list_item_choose_hope_help_line=0x7f0300c5;
        public static final int list_item_choose_journey_report_end_station=0x7f0300c6;
        public static final int list_item_choose_nearby_line=0x7f0300c7;
        public static final int list_item_choose_nearby_line_header=0x7f0300c8;
        public static final int list_item_choose_report_case=0x7f0300c9;
        public static final int list_item_choose_report_line=0x7f0300ca;
        public static final int list_item_choose_transfer_station=0x7f0300cb;
        public static final int list_item_clear_history=0x7f0300cc;
        public static final int list_item_discount_detail_img=0x7f0300cd;
        public static final int list_item_discount_goods_unpast=0x7f0300ce;
        public static final int list_item_discount_new=0x7f0300cf;
        public static final int list_item_download_ablife=0x7f0300d0;
        public static final int list_item_exchange_goods_h=0x7f0300d1;
        public static final int list_item_favorite_header=0x7f0300d2;
        public static final int list_item_favorites=0x7f0300d3;
        public static final int list_item_favorites_new=0x7f0300d4;
        public static final int list_item_go_home=0x7f0300d5;
        public static final int list_item_gold_market_title=0x7f0300d6;
        public static final int list_item_goods=0x7f0300d7;
        public static final int list_item_head_user_data=0x7f0300d8;
        public static final int list_item_head_user_gold=0x7f0300d9;
        public static final int list_item_head_user_profile=0x7f0300da;
        public static final int list_item_head_view=0x7f0300db;
        public static final int list_item_header_line=0x7f0300dc;
        public static final int list_item_help_line=0x7f0300dd;
        public static final int list_item_history=0x7f0300de;
        public static final int list_item_hope_help_data=0x7f0300df;
        public static final int list_item_hope_help_data_empty=0x7f0300e0;
        public static final int list_item_index=0x7f0300e1;
        public static final int list_item_index_real_time_data=0x7f0300e2;
        public static final int list_item_journey_report_line_track=0x7f0300e3;
        public static final int list_item_journey_report_station=0x7f0300e4;
        public static final int list_item_level=0x7f0300e5;
        public static final int list_item_line=0x7f0300e6;
        public static final int list_item_line_reminder_select_station=0x7f0300e7;
        public static final int list_item_line_transfer_detail=0x7f0300e8;
        public static final int list_item_login_coin=0x7f0300e9;
        public static final int list_item_login_prompt=0x7f0300ea;
        public static final int list_item_logout_coin=0x7f0300eb;
        public static final int list_item_multiterm_hope_help_lines=0x7f0300ec;
        public static final int list_item_my_bus_coin=0x7f0300ed;
        public static final int list_item_my_bus_coin_title=0x7f0300ee;
        public static final int list_item_my_exchange=0x7f0300ef;
        public static final int list_item_nearby_lines_prompt_view=0x7f0300f0;
        public static final int list_item_nextbus_city=0x7f0300f1;
        public static final int list_item_notice_img=0x7f0300f2;
        public static final int list_item_notice_text=0x7f0300f3;
        public static final int list_item_offline_data_city_child=0x7f0300f4;
        public static final int list_item_offline_data_city_parent=0x7f0300f5;
        public static final int list_item_offline_data_download=0x7f0300f6;
        public static final int list_item_offline_map_city_child=0x7f0300f7;
        public static final int list_item_offline_map_city_parent=0x7f0300f8;
        public static final int list_item_pending=0x7f0300f9;
        public static final int list_item_popupwindow=0x7f0300fa;
        public static final int list_item_realdata_bus_line=0x7f0300fb;
        public static final int list_item_realdata_in_line_detail=0x7f0300fc;
        public static final int list_item_realdata_search_select_line=0x7f0300fd;
        public static final int list_item_reminder_input=0x7f0300fe;
        public static final int list_item_reminder_manage=0x7f0300ff;
        public static final int list_item_reminders=0x7f030100;
        public static final int list_item_report_data=0x7f030101;
        public static final int list_item_report_data_transfer_station=0x7f030102;
        public static final int list_item_score_task=0x7f030103;
        public static final int list_item_searchhistory=0x7f030104;
        public static final int list_item_segment_bus_real_time_data=0x7f030105;
        public static final int list_item_segment_foot=0x7f030106;
        public static final int list_item_segment_up=0x7f030107;
        public static final int list_item_select_city_popupwindow=0x7f030108;
        public static final int list_item_shared_popupwindow=0x7f030109;
        public static final int list_item_station=0x7f03010a;
        public static final int list_item_station_index=0x7f03010b;
        public static final int list_item_station_index_real_time_data=0x7f03010c;
        public static final int list_item_string=0x7f03010d;
        public static final int list_item_subway_text=0x7f03010e;
        public static final int list_item_test=0x7f03010f;
        public static final int list_item_title=0x7f030110;
        public static final int list_item_trans_detail_bus_item=0x7f030111;
        public static final int list_item_transer_favorite=0x7f030112;
        public static final int list_item_transfer=0x7f030113;
        public static final int list_item_transfer_history=0x7f030114;
        public static final int list_item_transfer_input=0x7f030115;
        public static final int list_item_transfer_input_nearby=0x7f030116;
        public static final int list_item_transfer_list_texi_cost=0x7f030117;
        public static final int list_item_transfer_station=0x7f030118;
        public static final int list_item_wherebus_myfocus=0x7f030119;
        public static final int listitem=0x7f03011a;
        public static final int listview_lowcarbon_item=0x7f03011b;
        public static final int loadmore_listview_footer=0x7f03011c;
        public static final int no_realbus_message_panel=0x7f03011d;
        public static final int panel_bus_up_segment_dialog=0x7f03011e;
        public static final int panel_bus_up_segment_dialog_item=0x7f03011f;
        public static final int panel_detail_ticket_price_view=0x7f030120;
        public static final int panel_foot_view=0x7f030121;
        public static final int panel_journey_report_entrance=0x7f030122;
        public static final int panel_keyvalue=0x7f030123;
        public static final int panel_line_detail_header=0x7f030124;
        public static final int panel_line_detail_header_detail=0x7f030125;
        public static final int panel_line_detail_header_holder=0x7f030126;
        public static final int panel_line_detail_real_time_data=0x7f030127;
        public static final int panel_nearby_station_item=0x7f030128;
        public static final int panel_personal_center=0x7f030129;
        public static final int panel_query_data_from_net=0x7f03012a;
        public static final int panel_real_data=0x7f03012b;
        public static final int panel_reminder_list_header=0x7f03012c;
        public static final int panel_score_task_fragment_listview=0x7f03012d;
        public static final int panel_segment_view=0x7f03012e;
        public static final int panel_station_address_item=0x7f03012f;
        public static final int panel_station_detail=0x7f030130;
        public static final int panel_station_detail_real_time_data=0x7f030131;
        public static final int panel_swith_city_group=0x7f030132;
        public static final int panel_transfer_detail=0x7f030133;
        public static final int panel_transfer_detail_real_time_data=0x7f030134;
        public static final int panel_transfer_item_state=0x7f030135;
        public static final int panel_transfer_list_checkview=0x7f030136;
        public static final int panel_transfer_list_scheme=0x7f030137;
        public static final int panel_transfer_real_data=0x7f030138;
        public static final int panel_transfer_result_view=0x7f030139;
        public static final int panel_transfer_subtitle=0x7f03013a;
        public static final int panel_transfer_tab_mid_buttons_beijing=0x7f03013b;
        public static final int panel_transfer_tab_mid_buttons_normal=0x7f03013c;
        public static final int panel_transferlist_nav=0x7f03013d;
        public static final int popup_line_detail_refresh=0x7f03013e;
        public static final int popup_real_data=0x7f03013f;
        public static final int popupwindow_realdata_in_line_detail=0x7f030140;
        public static final int pull_to_refresh_header_horizontal=0x7f030141;
        public static final int pull_to_refresh_header_vertical=0x7f030142;
        public static final int qianyuinput=0x7f030143;
        public static final int row_expression=0x7f030144;
        public static final int row_received_location=0x7f030145;
        public static final int row_received_message=0x7f030146;
        public static final int row_received_picture=0x7f030147;
        public static final int row_received_voice=0x7f030148;
        public static final int row_sent_location=0x7f030149;
        public static final int row_sent_message=0x7f03014a;
        public static final int row_sent_picture=0x7f03014b;
        public static final int row_sent_voice=0x7f03014c;
        public static final int score_task_nav=0x7f03014d;
        public static final int section_clear_history=0x7f03014e;
        public static final int section_divider=0x7f03014f;
        public static final int section_item_about=0x7f030150;
        public static final int section_item_icon_text_arrow=0x7f030151;
        public static final int section_item_section_content=0x7f030152;
        public static final int section_item_section_header=0x7f030153;
        public static final int see_map_conifirm_dialog=0x7f030154;
        public static final int share_item_dialog=0x7f030155;
        public static final int simple_list_item=0x7f030156;
        public static final int simple_list_item_suggestword=0x7f030157;
        public static final int spiner_window_layout=0x7f030158;
        public static final int station_detail_activity_merge=0x7f030159;
        public static final int tab_divider=0x7f03015a;
        public static final int tab_divider2=0x7f03015b;
        public static final int tab_item=0x7f03015c;
        public static final int text_view=0x7f03015d;
        public static final int tmp=0x7f03015e;
        public static final int transfer_input_favorite_fragment=0x7f03015f;
        public static final int transfer_input_history_current_location=0x7f030160;
        public static final int transfer_input_history_fragment=0x7f030161;
        public static final int transfer_list_activity_merge_item_bak=0x7f030162;
        public static final int transfer_list_item=0x7f030163;
        public static final int tv_left_drawable_center=0x7f030164;
        public static final int umeng_common_download_notification=0x7f030165;
        public static final int umeng_example_common_splash_activity=0x7f030166;
        public static final int umeng_example_fb_main=0x7f030167;
        public static final int umeng_example_tab_indicator=0x7f030168;
        public static final int umeng_example_update_main=0x7f030169;
        public static final int umeng_example_xp_banner_activity=0x7f03016a;
        public static final int umeng_example_xp_container_activity=0x7f03016b;
        public static final int umeng_example_xp_container_and_icon=0x7f03016c;
        public static final int umeng_example_xp_container_full=0x7f03016d;
        public static final int umeng_example_xp_hyperlinktext_activity=0x7f03016e;
        public static final int umeng_example_xp_scroll_view_activity=0x7f03016f;
        public static final int umeng_example_xp_small_handler_activity=0x7f030170;
        public static final int umeng_example_xp_small_handler_list_activity=0x7f030171;
        public static final int umeng_example_xp_tab_activity=0x7f030172;
        public static final int umeng_example_xp_tabfragment=0x7f030173;
        public static final int umeng_fb_atom=0x7f030174;
        public static final int umeng_fb_conversation=0x7f030175;
        public static final int umeng_fb_conversation_item=0x7f030176;
        public static final int umeng_fb_conversations=0x7f030177;
        public static final int umeng_fb_conversations_item=0x7f030178;
        public static final int umeng_fb_list_item=0x7f030179;
        public static final int umeng_fb_new_reply_alert_dialog=0x7f03017a;
        public static final int umeng_fb_send_feedback=0x7f03017b;
        public static final int umeng_ut_loadpic=0x7f03017c;
        public static final int umeng_xp_banner=0x7f03017d;
        public static final int umeng_xp_clould_dialog=0x7f03017e;
        public static final int umeng_xp_component_back_bottom=0x7f03017f;
        public static final int umeng_xp_component_back_top=0x7f030180;
        public static final int umeng_xp_component_flipper_content=0x7f030181;
        public static final int umeng_xp_component_focus_banner=0x7f030182;
        public static final int umeng_xp_component_foucused_app=0x7f030183;
        public static final int umeng_xp_container_banner=0x7f030184;
        public static final int umeng_xp_container_banner_more=0x7f030185;
        public static final int umeng_xp_download_dialog=0x7f030186;
        public static final int umeng_xp_download_dialog_landscape=0x7f030187;
        public static final int umeng_xp_floatdialog_content=0x7f030188;
        public static final int umeng_xp_full_screen_focus=0x7f030189;
        public static final int umeng_xp_full_screen_list=0x7f03018a;
        public static final int umeng_xp_full_screen_list_layout=0x7f03018b;
        public static final int umeng_xp_handler_gallery=0x7f03018c;
        public static final int umeng_xp_handler_grid_item=0x7f03018d;
        public static final int umeng_xp_handler_template=0x7f03018e;
        public static final int umeng_xp_highlight_banner=0x7f03018f;
        public static final int umeng_xp_highlight_banner_more=0x7f030190;
        public static final int umeng_xp_large_gallery=0x7f030191;
        public static final int umeng_xp_large_gallery_item=0x7f030192;
        public static final int umeng_xp_normal_banner=0x7f030193;
        public static final int umeng_xp_partners_banner=0x7f030194;
        public static final int umeng_xp_partners_banner_grid_item=0x7f030195;
        public static final int umeng_xp_recom_header=0x7f030196;
        public static final int umeng_xp_scroll_view_list=0x7f030197;
        public static final int umeng_xp_webview_landing_page=0x7f030198;
        public static final int view_empty=0x7f030199;
        public static final int view_offline_data_downloading=0x7f03019a;
        public static final int view_offline_data_has_download=0x7f03019b;
        public static final int where_bus_realdata_headview=0x7f03019c;
        public static final int where_bus_view_empty=0x7f03019d;
    }
    public static final class menu {
        public static final int cm_favorites = 0x7f0d0000;
        public static final int cm_history = 0x7f0d0001;
        public static final int cm_reminders = 0x7f0d0002;
        public static final int home = 0x7f0d0003;
        public static final int transfer_detail = 0x7f0d0004;
    }
    public static final class raw {
        public static final int city_area = 0x7f050000;
        public static final int city_center = 0x7f050001;
    }
    public static final class string {
        public static final int UMAppUpdate = 0x7f0802a3;
        public static final int UMBreak_Network = 0x7f08029e;
        public static final int UMContentTooLong = 0x7f080282;
        public static final int UMDeleteFeedback = 0x7f080297;
        public static final int UMDeleteMsg = 0x7f080299;
        public static final int UMDeleteThread = 0x7f080295;
        public static final int UMDialog_InstallAPK = 0x7f0802a6;
        public static final int UMEmptyFbNotAllowed = 0x7f080281;
        public static final int UMFbList_ListItem_State_Fail = 0x7f080286;
        public static final int UMFbList_ListItem_State_ReSend = 0x7f080283;
        public static final int UMFbList_ListItem_State_Resending = 0x7f080285;
        public static final int UMFbList_ListItem_State_Sending = 0x7f080284;
        public static final int UMFb_Atom_State_Fail = 0x7f080287;
        public static final int UMFb_Atom_State_Resend = 0x7f080289;
        public static final int UMFb_Atom_State_Resending = 0x7f08029d;
        public static final int UMFb_Atom_State_Sending = 0x7f080288;
        public static final int UMFeedbackContent = 0x7f08028e;
        public static final int UMFeedbackConversationTitle = 0x7f08028c;
        public static final int UMFeedbackGoBack = 0x7f080290;
        public static final int UMFeedbackGotIt = 0x7f080291;
        public static final int UMFeedbackListTitle = 0x7f08028b;
        public static final int UMFeedbackSeeDetail = 0x7f080292;
        public static final int UMFeedbackSummit = 0x7f08028f;
        public static final int UMFeedbackTitle = 0x7f08028d;
        public static final int UMFeedbackUmengTitle = 0x7f08028a;
        public static final int UMGprsCondition = 0x7f0802a1;
        public static final int UMNewReplyAlertTitle = 0x7f080294;
        public static final int UMNewReplyFlick = 0x7f08029a;
        public static final int UMNewReplyHint = 0x7f08029c;
        public static final int UMNewReplyTitle = 0x7f08029b;
        public static final int UMNewVersion = 0x7f0802a0;
        public static final int UMNotNow = 0x7f0802a4;
        public static final int UMResendFeedback = 0x7f080298;
        public static final int UMToast_IsUpdating = 0x7f0802a5;
        public static final int UMUpdateNow = 0x7f0802a2;
        public static final int UMUpdateTitle = 0x7f08029f;
        public static final int UMViewFeedback = 0x7f080296;
        public static final int UMViewThread = 0x7f080293;
        public static final int ab_market = 0x7f0801e9;
        public static final int about = 0x7f080104;
        public static final int action_detail = 0x7f0801d0;
        public static final int activate_app = 0x7f08007b;
        public static final int active = 0x7f0801fb;
        public static final int add_next_stop_reminder = 0x7f0800ff;
        public static final int add_reminder = 0x7f0800dc;
        public static final int always_direct_search = 0x7f0800e6;
        public static final int always_indirect_search = 0x7f0800ef;
        public static final int app_downloading = 0x7f080075;
        public static final int app_name = 0x7f080079;
        public static final int appname_1 = 0x7f080108;
        public static final int attach_file = 0x7f080008;
        public static final int attach_location = 0x7f080007;
        public static final int attach_picture = 0x7f080005;
        public static final int attach_smile = 0x7f080004;
        public static final int attach_take_pic = 0x7f080006;
        public static final int attach_voice_call = 0x7f080009;
        public static final int back = 0x7f080139;
        public static final int bus_empty = 0x7f08007e;
        public static final int busstop_reminders = 0x7f0800d2;
        public static final int button_add = 0x7f080029;
        public static final int button_cancel = 0x7f080026;
        public static final int button_logout = 0x7f080018;
        public static final int button_pushtotalk = 0x7f080002;
        public static final int button_save = 0x7f080027;
        public static final int button_search = 0x7f080028;
        public static final int button_send = 0x7f080003;
        public static final int button_uploadlog = 0x7f080019;
        public static final int campus = 0x7f0801f7;
        public static final int can_not_get_line = 0x7f0801c3;
        public static final int can_not_set_home_prompt_msg = 0x7f08023c;
        public static final int can_not_set_prompt_msg = 0x7f08023d;
        public static final int cancel = 0x7f080035;
        public static final int cancelDownload = 0x7f080182;
        public static final int cancelStr = 0x7f08015a;
        public static final int cancel_ab = 0x7f08013a;
        public static final int cancel_reminder = 0x7f0800e1;
        public static final int car_is_where = 0x7f0801b3;
        public static final int change_journey_report_line_prompt = 0x7f080215;
        public static final int charitable_donations = 0x7f080243;
        public static final int check_net_work = 0x7f080173;
        public static final int choose_journey_report_line = 0x7f080232;
        public static final int choose_line = 0x7f0801b9;
        public static final int choose_station = 0x7f0801ee;
        public static final int choose_station_first = 0x7f0801ef;
        public static final int choose_transfer_station = 0x7f0801b8;
        public static final int city_no_coor_search_station_no_result_prompt_msg = 0x7f080240;
        public static final int city_no_coor_search_station_prompt_msg = 0x7f08023f;
        public static final int clear = 0x7f08013b;
        public static final int clearHistory = 0x7f08017a;
        public static final int clear_all_records = 0x7f08001c;
        public static final int clear_cache = 0x7f080154;
        public static final int clear_confirm = 0x7f080153;
        public static final int clear_records = 0x7f08001b;
        public static final int click_screen_to_refresh = 0x7f080233;
        public static final int collect = 0x7f0800f7;
        public static final int collect_station = 0x7f0800c8;
        public static final int commit = 0x7f0801c9;
        public static final int company_1 = 0x7f080109;
        public static final int company_2 = 0x7f08010a;
        public static final int confirmSrResult = 0x7f080160;
        public static final int confirmStr = 0x7f08015b;
        public static final int confirm_forward_to = 0x7f08002e;
        public static final int confirm_resend = 0x7f080013;
        public static final int connect_conflict = 0x7f080034;
        public static final int connect_failuer_toast = 0x7f080014;
        public static final int content_des_self_badge = 0x7f080204;
        public static final int continue_download = 0x7f0801a7;
        public static final int copy = 0x7f080016;
        public static final int copy_message = 0x7f08000f;
        public static final int correct = 0x7f08007f;
        public static final int correct_contact_hint = 0x7f080135;
        public static final int correct_contact_title = 0x7f080133;
        public static final int correct_content_clear_hint = 0x7f08013e;
        public static final int correct_content_empty = 0x7f08013c;
        public static final int correct_content_need_edit = 0x7f08013d;
        public static final int correct_content_title = 0x7f080134;
        public static final int currentCityNoOfflineData = 0x7f080194;
        public static final int current_location = 0x7f08009f;
        public static final int current_position = 0x7f080179;
        public static final int custom_bus = 0x7f0800c7;
        public static final int custom_bus_title = 0x7f080274;
        public static final int delete = 0x7f080152;
        public static final int delete_confirm = 0x7f080150;
        public static final int delete_confirm_favorite = 0x7f080151;
        public static final int delete_message = 0x7f08000e;
        public static final int delete_video = 0x7f080011;
        public static final int delete_voice = 0x7f080010;
        public static final int detail = 0x7f0801f4;
        public static final int detect_city = 0x7f08007c;
        public static final int detect_network = 0x7f08007a;
        public static final int detect_network_fail = 0x7f08007d;
        public static final int direct_transfer_search_explain = 0x7f0800e7;
        public static final int dissolution_group_hint = 0x7f080032;
        public static final int donating = 0x7f0801e4;
        public static final int douban = 0x7f080061;
        public static final int downloadFailMsg = 0x7f080184;
        public static final int download_faield = 0x7f080074;
        public static final int downloaded_cities = 0x7f080085;
        public static final int dropbox = 0x7f08006b;
        public static final int edit_end_hint = 0x7f080097;
        public static final int edit_end_no_offline_data_hint = 0x7f080099;
        public static final int edit_line_hint = 0x7f0800b4;
        public static final int edit_start_hint = 0x7f080096;
        public static final int edit_start_no_offline_data_hint = 0x7f080098;
        public static final int edit_station_hint = 0x7f0800c1;
        public static final int edit_station_hint_no_coor = 0x7f0800bf;
        public static final int edit_station_hint_offline = 0x7f0800c2;
        public static final int edit_station_hint_small_screen = 0x7f0800c0;
        public static final int egh_address_saved = 0x7f080174;
        public static final int egh_hide_egh = 0x7f080176;
        public static final int egh_set_success = 0x7f080175;
        public static final int egh_switch_city_prompt = 0x7f0800a5;
        public static final int email = 0x7f08005c;
        public static final int email_1 = 0x7f08010f;
        public static final int email_2 = 0x7f080110;
        public static final int emptyCityPromptMessage = 0x7f08017d;
        public static final int end = 0x7f080091;
        public static final int end_select_header = 0x7f0800e3;
        public static final int end_station_before_start_station = 0x7f08021f;
        public static final int end_station_can_not_journey_report = 0x7f08021d;
        public static final int evernote = 0x7f080063;
        public static final int exchange_goods = 0x7f0801da;
        public static final int exchange_goods_explain = 0x7f0801d9;
        public static final int exchange_journey_report_line_prompt = 0x7f080217;
        public static final int exchanging = 0x7f0801db;
        public static final int exit_confirm = 0x7f08011f;
        public static final int exit_group = 0x7f080033;
        public static final int exit_group_hint = 0x7f080031;
        public static final int facebook = 0x7f080058;
        public static final int failed_to_start_incentive_page = 0x7f080073;
        public static final int far_away_from_line = 0x7f08021a;
        public static final int far_away_from_transfer_station = 0x7f08021c;
        public static final int favorites_cant_setting = 0x7f0800d0;
        public static final int favorites_empty = 0x7f0800cc;
        public static final int favorites_empty_hint_all = 0x7f0800cd;
        public static final int favorites_empty_hint_line = 0x7f0800ce;
        public static final int favorites_empty_hint_station = 0x7f0800cf;
        public static final int favorites_repeat_name = 0x7f0800d1;
        public static final int feedback = 0x7f080125;
        public static final int feedback_contact_content_qq = 0x7f08012f;
        public static final int feedback_contact_content_weibo = 0x7f080130;
        public static final int feedback_contact_hint = 0x7f08012d;
        public static final int feedback_contact_profix = 0x7f08012e;
        public static final int feedback_content_hint = 0x7f08012c;
        public static final int feedback_detail = 0x7f080127;
        public static final int feedback_history = 0x7f080131;
        public static final int feedback_lsit = 0x7f080126;
        public static final int feedback_no_context_submit = 0x7f080132;
        public static final int feedback_prompt = 0x7f08012a;
        public static final int feedback_submit = 0x7f080128;
        public static final int feedback_text_contact = 0x7f08012b;
        public static final int file = 0x7f080024;
        public static final int find_password = 0x7f0801df;
        public static final int finish = 0x7f080036;
        public static final int finishStr = 0x7f08015d;
        public static final int finish_ab = 0x7f080221;
        public static final int finish_journey_report_exit_app = 0x7f080225;
        public static final int finish_journey_report_prompt = 0x7f080222;
        public static final int first_download_confirm = 0x7f0801a9;
        public static final int first_report_success_but_no_phone = 0x7f0801d6;
        public static final int flickr = 0x7f080069;
        public static final int forward = 0x7f080017;
        public static final int foursquare = 0x7f080066;
        public static final int friend = 0x7f0801f9;
        public static final int front_no_realdata = 0x7f0801f1;
        public static final int getFileLengthFail = 0x7f080181;
        public static final int get_award_prompt = 0x7f080226;
        public static final int get_bus_coin = 0x7f0801d1;
        public static final int get_exchange_goods = 0x7f0801d7;
        public static final int get_green_user = 0x7f0801e3;
        public static final int get_journey_report_result = 0x7f08022f;
        public static final int get_journey_report_result_first = 0x7f080230;
        public static final int get_line = 0x7f0801c2;
        public static final int get_line_detail_fail = 0x7f080219;
        public static final int get_my_exchange_list = 0x7f0801dc;
        public static final int get_nearby_line = 0x7f0801c6;
        public static final int get_nearby_station = 0x7f0800c9;
        public static final int get_off_car = 0x7f080236;
        public static final int get_on_car = 0x7f080210;
        public static final int get_phone_verification_code = 0x7f0801e1;
        public static final int getting_coords = 0x7f0800f6;
        public static final int getting_donate_goods = 0x7f0801d8;
        public static final int getting_journey_report_id = 0x7f080231;
        public static final int give_up_submit_phone = 0x7f0801d4;
        public static final int go_home = 0x7f080178;
        public static final int gohome = 0x7f08014f;
        public static final int goods_exchange = 0x7f0801e0;
        public static final int google_plus_client_inavailable = 0x7f08004d;
        public static final int googleplus = 0x7f080065;
        public static final int green_account = 0x7f080265;
        public static final int greentripCoin = 0x7f08024e;
        public static final int greentrip_add = 0x7f080260;
        public static final int greentrip_carbon_number = 0x7f080261;
        public static final int greentrip_fans_regulation = 0x7f08024c;
        public static final int greentrip_fans_spec = 0x7f080254;
        public static final int greentrip_get_group_list = 0x7f08024a;
        public static final int greentrip_get_lowcarbon_info = 0x7f08024b;
        public static final int greentrip_get_personal_list = 0x7f080249;
        public static final int greentrip_group_add = 0x7f08024f;
        public static final int greentrip_group_add_fail = 0x7f080251;
        public static final int greentrip_group_add_province = 0x7f080258;
        public static final int greentrip_group_add_star = 0x7f080259;
        public static final int greentrip_group_add_success = 0x7f080250;
        public static final int greentrip_group_add_university = 0x7f08025a;
        public static final int greentrip_group_and_rank = 0x7f08024d;
        public static final int greentrip_group_not_add = 0x7f08025b;
        public static final int greentrip_group_not_add_province = 0x7f080269;
        public static final int greentrip_group_not_add_star = 0x7f08026a;
        public static final int greentrip_group_not_add_university = 0x7f08026b;
        public static final int greentrip_my_group_province = 0x7f08025c;
        public static final int greentrip_my_group_star = 0x7f08025d;
        public static final int greentrip_my_group_university = 0x7f08025e;
        public static final int greentrip_not_login = 0x7f08025f;
        public static final int greentrip_provience = 0x7f080262;
        public static final int greentrip_regulation = 0x7f080241;
        public static final int greentrip_star = 0x7f080263;
        public static final int greentrip_sure_add = 0x7f080268;
        public static final int greentrip_title = 0x7f080242;
        public static final int greentrip_title_country = 0x7f080245;
        public static final int greentrip_title_lowcarbon = 0x7f080244;
        public static final int greentrip_title_province = 0x7f080246;
        public static final int greentrip_title_school = 0x7f080247;
        public static final int greentrip_title_star = 0x7f080248;
        public static final int greentrip_university = 0x7f080264;
        public static final int hello = 0x7f080078;
        public static final int help = 0x7f0801b7;
        public static final int helpStr = 0x7f080168;
        public static final int hide = 0x7f0800fb;
        public static final int hintStr = 0x7f080164;
        public static final int homeAddressNoInTheCity = 0x7f080192;
        public static final int hope_help = 0x7f0801b5;
        public static final int hope_help_login_prompt = 0x7f0801bc;
        public static final int i_am_here = 0x7f0801d2;
        public static final int incentive_title = 0x7f080072;
        public static final int indirect_transfer_search_explain = 0x7f0800e8;
        public static final int inputStr = 0x7f080165;
        public static final int input_city_name = 0x7f08017c;
        public static final int input_end = 0x7f080118;
        public static final int input_line = 0x7f080119;
        public static final int input_phone_number = 0x7f080252;
        public static final int input_phone_verification_code = 0x7f080253;
        public static final int input_search_group_province = 0x7f080255;
        public static final int input_search_group_star = 0x7f080256;
        public static final int input_search_group_university = 0x7f080257;
        public static final int input_start = 0x7f080117;
        public static final int input_station = 0x7f08011a;
        public static final int instagram = 0x7f08006d;
        public static final int instagram_client_inavailable = 0x7f080050;
        public static final int intenet = 0x7f0801f8;
        public static final int journey = 0x7f080212;
        public static final int journey_report = 0x7f080214;
        public static final int journey_report_choose_end_station_prompt = 0x7f080234;
        public static final int journey_report_finish_exception_no_locate = 0x7f08022b;
        public static final int journey_report_finish_exception_no_move = 0x7f08022c;
        public static final int journey_report_finish_exception_off_line = 0x7f08022d;
        public static final int journey_report_finish_normal = 0x7f08022a;
        public static final int journey_report_finish_user_force_exit = 0x7f08022e;
        public static final int journey_report_prompt = 0x7f080224;
        public static final int journey_report_record = 0x7f080223;
        public static final int kaixin = 0x7f08005b;
        public static final int know = 0x7f08023b;
        public static final int last_station = 0x7f0801f3;
        public static final int line_collect = 0x7f0800b9;
        public static final int line_detail_refresh = 0x7f08026e;
        public static final int line_history_empty = 0x7f0800b5;
        public static final int line_list = 0x7f0800b6;
        public static final int line_nearby = 0x7f0800b8;
        public static final int line_search_no_result = 0x7f0800bb;
        public static final int line_search_prompt = 0x7f0800b3;
        public static final int line_search_result = 0x7f0800ba;
        public static final int linkedin = 0x7f080064;
        public static final int list_friends = 0x7f08003e;
        public static final int load_case = 0x7f080102;
        public static final int load_listview_footer_hint_normal = 0x7f08027f;
        public static final int load_listview_footer_hint_ready = 0x7f080280;
        public static final int load_listview_header_hint_loading = 0x7f08027d;
        public static final int load_listview_header_hint_normal = 0x7f08027b;
        public static final int load_listview_header_hint_ready = 0x7f08027c;
        public static final int load_listview_header_last_time = 0x7f08027e;
        public static final int loading = 0x7f080115;
        public static final int loading_get_score = 0x7f08020f;
        public static final int loading_score_task = 0x7f08020e;
        public static final int locate = 0x7f08008d;
        public static final int locateFail = 0x7f08018a;
        public static final int locateSuccess = 0x7f08018b;
        public static final int locate_fail_retry = 0x7f080218;
        public static final int locate_prompt = 0x7f08026d;
        public static final int locating = 0x7f08008e;
        public static final int locating_faild = 0x7f08008f;
        public static final int location_message = 0x7f08001e;
        public static final int location_prefix = 0x7f080020;
        public static final int location_recv = 0x7f08001d;
        public static final int logStr = 0x7f08016b;
        public static final int login = 0x7f0801c7;
        public static final int logout = 0x7f08002f;
        public static final int logout_hint = 0x7f080030;
        public static final int look_myrank = 0x7f080267;
        public static final int map = 0x7f08011e;
        public static final int mapNoText = 0x7f080189;
        public static final int map_location = 0x7f0800a0;
        public static final int map_mode = 0x7f0800f9;
        public static final int map_underline = 0x7f0800f0;
        public static final int menu_item_about = 0x7f080148;
        public static final int menu_item_around = 0x7f080149;
        public static final int menu_item_cancel_all_reminders = 0x7f08014d;
        public static final int menu_item_cancel_reminder = 0x7f08014e;
        public static final int menu_item_correct = 0x7f080143;
        public static final int menu_item_delete_favorites = 0x7f08014c;
        public static final int menu_item_delete_history = 0x7f08014b;
        public static final int menu_item_delete_item = 0x7f08014a;
        public static final int menu_item_home = 0x7f080145;
        public static final int menu_item_map = 0x7f080142;
        public static final int menu_item_refresh = 0x7f080146;
        public static final int menu_item_sms = 0x7f080144;
        public static final int menu_item_switch_city = 0x7f080147;
        public static final int mingdao = 0x7f080070;
        public static final int mingdao_share_content = 0x7f080076;
        public static final int mode_offline = 0x7f08019b;
        public static final int mode_online = 0x7f08019a;
        public static final int modifyStr = 0x7f080167;
        public static final int modifyTitleStr = 0x7f08015f;
        public static final int move_up_to_cancel = 0x7f08000b;
        public static final int msg_recommend_abbus_to_friend = 0x7f080238;
        public static final int multi_share = 0x7f08003a;
        public static final int multiple_choice = 0x7f0801f5;
        public static final int myLocation = 0x7f080185;
        public static final int myLocation_search_no_result = 0x7f0800bc;
        public static final int my_location_noResult = 0x7f08018e;
        public static final int my_location_search = 0x7f08018c;
        public static final int my_location_search_hint = 0x7f08018d;
        public static final int mycarbon_title = 0x7f080266;
        public static final int navigation = 0x7f080213;
        public static final int nearby_has_no_line = 0x7f0801c5;
        public static final int nearby_line = 0x7f0801c4;
        public static final int nearby_line_search = 0x7f08018f;
        public static final int nearby_line_search_hint = 0x7f080190;
        public static final int nearby_station = 0x7f0800c6;
        public static final int neteasemicroblog = 0x7f080060;
        public static final int networkErrStr = 0x7f08016f;
        public static final int network_isnot_available = 0x7f08002b;
        public static final int network_unavailable = 0x7f080015;
        public static final int never_reminder = 0x7f0800db;
        public static final int next_journey = 0x7f080235;
        public static final int next_station = 0x7f0801f0;
        public static final int nextbus_city_list = 0x7f08026f;
        public static final int nextbus_line_download_success = 0x7f080270;
        public static final int noEnoughSize = 0x7f080180;
        public static final int noSDCard = 0x7f08017f;
        public static final int no_correlation_stations = 0x7f0801af;
        public static final int no_realdata = 0x7f0801f2;
        public static final int no_refresh_data = 0x7f0801a5;
        public static final int no_result = 0x7f0800a1;
        public static final int no_station = 0x7f080082;
        public static final int no_station_door = 0x7f08021b;
        public static final int notInitStr1 = 0x7f08016e;
        public static final int offline = 0x7f08019e;
        public static final int offlineMap = 0x7f08017b;
        public static final int offline_data_download_fail_prompt_msg = 0x7f0801ac;
        public static final int offline_data_initing = 0x7f0801ad;
        public static final int offline_data_manager = 0x7f080195;
        public static final int offline_data_no_data = 0x7f0801ae;
        public static final int offline_download_realdata_line_toast = 0x7f080271;
        public static final int offline_search_no_data_prompt_msg = 0x7f0801b1;
        public static final int offline_search_station_empty_prompt_msg = 0x7f0801b0;
        public static final int offline_search_transfer_no_result_prompt_msg = 0x7f0801b2;
        public static final int ok = 0x7f080137;
        public static final int ok_empty = 0x7f080138;
        public static final int onboard = 0x7f0801bd;
        public static final int onboard_prompt_msg = 0x7f0801bf;
        public static final int online = 0x7f08019d;
        public static final int other = 0x7f0801fa;
        public static final int otherAddressNoInTheCity = 0x7f080193;
        public static final int parameter_null = 0x7f080081;
        public static final int pause_download = 0x7f0801a4;
        public static final int personnal_center = 0x7f0801ca;
        public static final int personnal_data = 0x7f0801cb;
        public static final int personnal_gold = 0x7f0801cc;
        public static final int phone_verification = 0x7f0801e2;
        public static final int pic_too_large = 0x7f080141;
        public static final int picture = 0x7f080022;
        public static final int pinterest = 0x7f080068;
        public static final int pinterest_client_inavailable = 0x7f08004f;
        public static final int plear_wait = 0x7f080116;
        public static final int please_choose_direction = 0x7f0801ec;
        public static final int please_choose_direction_first = 0x7f0801ed;
        public static final int please_choose_get_off_car_station = 0x7f080220;
        public static final int please_choose_line = 0x7f0801ea;
        public static final int please_choose_line_first = 0x7f0801eb;
        public static final int please_choose_station = 0x7f0801c1;
        public static final int please_login_first = 0x7f0801dd;
        public static final int popupInfo1 = 0x7f080155;
        public static final int prepareHint = 0x7f080163;
        public static final int prepareRecord = 0x7f080162;
        public static final int price_search = 0x7f080188;
        public static final int processStr1 = 0x7f08015e;
        public static final int processStr2 = 0x7f080161;
        public static final int prompt = 0x7f08001a;
        public static final int prompt_download_msg = 0x7f0801a2;
        public static final int prompt_switch_search_mode_msg = 0x7f0801a3;
        public static final int pull_to_refresh = 0x7f080040;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f080046;
    }
}
