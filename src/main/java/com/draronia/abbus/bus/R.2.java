package com.draronia.abbus.bus;

public final class R {
    public static final class drawable {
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
    }
}
