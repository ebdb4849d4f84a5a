package app.res;

/**
 * Helper class to provide access to resources.
 */
public final class DrawableIds {

    /**
     * Each field is a static final int with a constant initializer, so Java treats it as a
     * compile-time constant. Code in other classes that reads one holds the number itself, and a
     * changed value reaches that code only when it is recompiled. These constants can also serve
     * as switch case labels. Every value here shares the same upper 16 bits. For example,
     * 2131230749 is 0x7F08001D and the last value, 2131232546, is 0x7F080722, so only the low half
     * tells entries apart. No two names in this class share a value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230749;
    public static final int abc_action_bar_item_background_material = 2131230750;
    public static final int abc_btn_borderless_material = 2131230751;
    public static final int abc_btn_check_material = 2131230752;
    /**
     * A numeric suffix in a name does not predict the value's spacing. _000 is 2131230753 and _015
     * is 2131230754, one apart rather than fifteen.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230753;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230754;
    public static final int abc_btn_colored_material = 2131230755;
    public static final int abc_btn_default_mtrl_shape = 2131230756;
    public static final int abc_btn_radio_material = 2131230757;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230758;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230759;
    /**
     * Same here: _00001 and _00012 are consecutive values, 2131230760 and 2131230761.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230760;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230761;
    public static final int abc_cab_background_internal_bg = 2131230762;
    public static final int abc_cab_background_top_material = 2131230763;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230764;
    public static final int abc_control_background_material = 2131230765;
    public static final int abc_dialog_material_background = 2131230766;
    public static final int abc_edit_text_material = 2131230767;
    public static final int abc_ic_ab_back_material = 2131230768;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230769;
    public static final int abc_ic_clear_material = 2131230770;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230771;
    public static final int abc_ic_go_search_api_material = 2131230772;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230773;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230774;
    public static final int abc_ic_menu_overflow_material = 2131230775;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230776;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230777;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230778;
    public static final int abc_ic_search_api_material = 2131230779;
    public static final int abc_ic_star_black_16dp = 2131230780;
    public static final int abc_ic_star_black_36dp = 2131230781;
    public static final int abc_ic_star_black_48dp = 2131230782;
    public static final int abc_ic_star_half_black_16dp = 2131230783;
    public static final int abc_ic_star_half_black_36dp = 2131230784;
    public static final int abc_ic_star_half_black_48dp = 2131230785;
    public static final int abc_ic_voice_search_api_material = 2131230786;
    public static final int abc_item_background_holo_dark = 2131230787;
    public static final int abc_item_background_holo_light = 2131230788;
    public static final int abc_list_divider_material = 2131230789;
    public static final int abc_list_divider_mtrl_alpha = 2131230790;
    public static final int abc_list_focused_holo = 2131230791;
    public static final int abc_list_longpressed_holo = 2131230792;
    public static final int abc_list_pressed_holo_dark = 2131230793;
    public static final int abc_list_pressed_holo_light = 2131230794;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230795;
    public static final int abc_list_selector_background_transition_holo_light = 2131230796;
    public static final int abc_list_selector_disabled_holo_dark = 2131230797;
    public static final int abc_list_selector_disabled_holo_light = 2131230798;
    public static final int abc_list_selector_holo_dark = 2131230799;
    public static final int abc_list_selector_holo_light = 2131230800;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230801;
    public static final int abc_popup_background_mtrl_mult = 2131230802;
    public static final int abc_ratingbar_indicator_material = 2131230803;
    public static final int abc_ratingbar_material = 2131230804;
    public static final int abc_ratingbar_small_material = 2131230805;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230806;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230807;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230808;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230809;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230810;
    public static final int abc_seekbar_thumb_material = 2131230811;
    public static final int abc_seekbar_tick_mark_material = 2131230812;
    public static final int abc_seekbar_track_material = 2131230813;
    public static final int abc_spinner_mtrl_am_alpha = 2131230814;
    public static final int abc_spinner_textfield_background_material = 2131230815;
    public static final int abc_switch_thumb_material = 2131230816;
    public static final int abc_switch_track_mtrl_alpha = 2131230817;
    public static final int abc_tab_indicator_material = 2131230818;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230819;
    public static final int abc_text_cursor_material = 2131230820;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230821;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230822;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230823;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230824;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230825;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230826;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230827;
    public static final int abc_textfield_default_mtrl_alpha = 2131230828;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230829;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230830;
    public static final int abc_textfield_search_material = 2131230831;
    /**
     * The abc_ block runs without gaps from 2131230749 to 2131230832, which is 84 values for 84
     * names.
     */
    public static final int abc_vector_test = 2131230832;

    /**
     * The blocks are not contiguous with each other. abc_vector_test is 2131230832 and this is
     * 2131231530, a jump of 698. Iterating from the first value to the last would pass through
     * numbers that no name here holds.
     */
    public static final int ic_audiotrack_dark = 2131231530;
    public static final int ic_audiotrack_light = 2131231531;
    /**
     * Paired names can sit far apart. ic_checked_checkbox is 2131231579 while
     * ic_unchecked_checkbox is 2131231984, so one cannot be derived from the other by an offset.
     */
    public static final int ic_checked_checkbox = 2131231579;
    public static final int ic_dialog_close_dark = 2131231598;
    public static final int ic_dialog_close_light = 2131231599;
    /**
     * The 16 collapse frames are consecutive. Frame n is 2131231633 + n, so _15 is 2131231648. Any
     * lookup by offset holds only while every frame keeps this spacing.
     */
    public static final int ic_group_collapse_00 = 2131231633;
    public static final int ic_group_collapse_01 = 2131231634;
    public static final int ic_group_collapse_02 = 2131231635;
    public static final int ic_group_collapse_03 = 2131231636;
    public static final int ic_group_collapse_04 = 2131231637;
    public static final int ic_group_collapse_05 = 2131231638;
    public static final int ic_group_collapse_06 = 2131231639;
    public static final int ic_group_collapse_07 = 2131231640;
    public static final int ic_group_collapse_08 = 2131231641;
    public static final int ic_group_collapse_09 = 2131231642;
    public static final int ic_group_collapse_10 = 2131231643;
    public static final int ic_group_collapse_11 = 2131231644;
    public static final int ic_group_collapse_12 = 2131231645;
    public static final int ic_group_collapse_13 = 2131231646;
    public static final int ic_group_collapse_14 = 2131231647;
    public static final int ic_group_collapse_15 = 2131231648;
    /**
     * The expand frames follow the collapse frames directly: _00 is 2131231649, one past
     * ic_group_collapse_15. Frame n is 2131231649 + n, ending at 2131231664.
     */
    public static final int ic_group_expand_00 = 2131231649;
    public static final int ic_group_expand_01 = 2131231650;
    public static final int ic_group_expand_02 = 2131231651;
    public static final int ic_group_expand_03 = 2131231652;
    public static final int ic_group_expand_04 = 2131231653;
    public static final int ic_group_expand_05 = 2131231654;
    public static final int ic_group_expand_06 = 2131231655;
    public static final int ic_group_expand_07 = 2131231656;
    public static final int ic_group_expand_08 = 2131231657;
    public static final int ic_group_expand_09 = 2131231658;
    public static final int ic_group_expand_10 = 2131231659;
    public static final int ic_group_expand_11 = 2131231660;
    public static final int ic_group_expand_12 = 2131231661;
    public static final int ic_group_expand_13 = 2131231662;
    public static final int ic_group_expand_14 = 2131231663;
    public static final int ic_group_expand_15 = 2131231664;
    public static final int ic_media_pause_dark = 2131231727;
    public static final int ic_media_pause_light = 2131231728;
    public static final int ic_media_play_dark = 2131231729;
    public static final int ic_media_play_light = 2131231730;
    public static final int ic_media_stop_dark = 2131231731;
    public static final int ic_media_stop_light = 2131231732;
    /**
     * Dark and light variants interleave. For frame n, dark is 2131231752 + 2n and light is one
     * more than dark. For example, n = 30 gives dark 2131231812 and light 2131231813.
     */
    public static final int ic_mr_button_connected_00_dark = 2131231752;
    public static final int ic_mr_button_connected_00_light = 2131231753;
    public static final int ic_mr_button_connected_01_dark = 2131231754;
    public static final int ic_mr_button_connected_01_light = 2131231755;
    public static final int ic_mr_button_connected_02_dark = 2131231756;
    public static final int ic_mr_button_connected_02_light = 2131231757;
    public static final int ic_mr_button_connected_03_dark = 2131231758;
    public static final int ic_mr_button_connected_03_light = 2131231759;
    public static final int ic_mr_button_connected_04_dark = 2131231760;
    public static final int ic_mr_button_connected_04_light = 2131231761;
    public static final int ic_mr_button_connected_05_dark = 2131231762;
    public static final int ic_mr_button_connected_05_light = 2131231763;
    public static final int ic_mr_button_connected_06_dark = 2131231764;
    public static final int ic_mr_button_connected_06_light = 2131231765;
    public static final int ic_mr_button_connected_07_dark = 2131231766;
    public static final int ic_mr_button_connected_07_light = 2131231767;
    public static final int ic_mr_button_connected_08_dark = 2131231768;
    public static final int ic_mr_button_connected_08_light = 2131231769;
    public static final int ic_mr_button_connected_09_dark = 2131231770;
    public static final int ic_mr_button_connected_09_light = 2131231771;
    public static final int ic_mr_button_connected_10_dark = 2131231772;
    public static final int ic_mr_button_connected_10_light = 2131231773;
    public static final int ic_mr_button_connected_11_dark = 2131231774;
    public static final int ic_mr_button_connected_11_light = 2131231775;
    public static final int ic_mr_button_connected_12_dark = 2131231776;
    public static final int ic_mr_button_connected_12_light = 2131231777;
    public static final int ic_mr_button_connected_13_dark = 2131231778;
    public static final int ic_mr_button_connected_13_light = 2131231779;
    public static final int ic_mr_button_connected_14_dark = 2131231780;
    public static final int ic_mr_button_connected_14_light = 2131231781;
    public static final int ic_mr_button_connected_15_dark = 2131231782;
    public static final int ic_mr_button_connected_15_light = 2131231783;
    public static final int ic_mr_button_connected_16_dark = 2131231784;
    public static final int ic_mr_button_connected_16_light = 2131231785;
    public static final int ic_mr_button_connected_17_dark = 2131231786;
    public static final int ic_mr_button_connected_17_light = 2131231787;
    public static final int ic_mr_button_connected_18_dark = 2131231788;
    public static final int ic_mr_button_connected_18_light = 2131231789;
    public static final int ic_mr_button_connected_19_dark = 2131231790;
    public static final int ic_mr_button_connected_19_light = 2131231791;
    public static final int ic_mr_button_connected_20_dark = 2131231792;
    public static final int ic_mr_button_connected_20_light = 2131231793;
    public static final int ic_mr_button_connected_21_dark = 2131231794;
    public static final int ic_mr_button_connected_21_light = 2131231795;
    public static final int ic_mr_button_connected_22_dark = 2131231796;
    public static final int ic_mr_button_connected_22_light = 2131231797;
    public static final int ic_mr_button_connected_23_dark = 2131231798;
    public static final int ic_mr_button_connected_23_light = 2131231799;
    public static final int ic_mr_button_connected_24_dark = 2131231800;
    public static final int ic_mr_button_connected_24_light = 2131231801;
    public static final int ic_mr_button_connected_25_dark = 2131231802;
    public static final int ic_mr_button_connected_25_light = 2131231803;
    public static final int ic_mr_button_connected_26_dark = 2131231804;
    public static final int ic_mr_button_connected_26_light = 2131231805;
    public static final int ic_mr_button_connected_27_dark = 2131231806;
    public static final int ic_mr_button_connected_27_light = 2131231807;
    public static final int ic_mr_button_connected_28_dark = 2131231808;
    public static final int ic_mr_button_connected_28_light = 2131231809;
    public static final int ic_mr_button_connected_29_dark = 2131231810;
    public static final int ic_mr_button_connected_29_light = 2131231811;
    public static final int ic_mr_button_connected_30_dark = 2131231812;
    public static final int ic_mr_button_connected_30_light = 2131231813;
    /**
     * The connecting frames continue right after the connected frames. connecting_00_dark is
     * 2131231814, one past ic_mr_button_connected_30_light. The same interleave applies: for frame
     * n, dark is 2131231814 + 2n and light is one more, ending at 2131231875 for n = 30.
     */
    public static final int ic_mr_button_connecting_00_dark = 2131231814;
    public static final int ic_mr_button_connecting_00_light = 2131231815;
    public static final int ic_mr_button_connecting_01_dark = 2131231816;
    public static final int ic_mr_button_connecting_01_light = 2131231817;
    public static final int ic_mr_button_connecting_02_dark = 2131231818;
    public static final int ic_mr_button_connecting_02_light = 2131231819;
    public static final int ic_mr_button_connecting_03_dark = 2131231820;
    public static final int ic_mr_button_connecting_03_light = 2131231821;
    public static final int ic_mr_button_connecting_04_dark = 2131231822;
    public static final int ic_mr_button_connecting_04_light = 2131231823;
    public static final int ic_mr_button_connecting_05_dark = 2131231824;
    public static final int ic_mr_button_connecting_05_light = 2131231825;
    public static final int ic_mr_button_connecting_06_dark = 2131231826;
    public static final int ic_mr_button_connecting_06_light = 2131231827;
    public static final int ic_mr_button_connecting_07_dark = 2131231828;
    public static final int ic_mr_button_connecting_07_light = 2131231829;
    public static final int ic_mr_button_connecting_08_dark = 2131231830;
    public static final int ic_mr_button_connecting_08_light = 2131231831;
    public static final int ic_mr_button_connecting_09_dark = 2131231832;
    public static final int ic_mr_button_connecting_09_light = 2131231833;
    public static final int ic_mr_button_connecting_10_dark = 2131231834;
    public static final int ic_mr_button_connecting_10_light = 2131231835;
    public static final int ic_mr_button_connecting_11_dark = 2131231836;
    public static final int ic_mr_button_connecting_11_light = 2131231837;
    public static final int ic_mr_button_connecting_12_dark = 2131231838;
    public static final int ic_mr_button_connecting_12_light = 2131231839;
    public static final int ic_mr_button_connecting_13_dark = 2131231840;
    public static final int ic_mr_button_connecting_13_light = 2131231841;
    public static final int ic_mr_button_connecting_14_dark = 2131231842;
    public static final int ic_mr_button_connecting_14_light = 2131231843;
    public static final int ic_mr_button_connecting_15_dark = 2131231844;
    public static final int ic_mr_button_connecting_15_light = 2131231845;
    public static final int ic_mr_button_connecting_16_dark = 2131231846;
    public static final int ic_mr_button_connecting_16_light = 2131231847;
    public static final int ic_mr_button_connecting_17_dark = 2131231848;
    public static final int ic_mr_button_connecting_17_light = 2131231849;
    public static final int ic_mr_button_connecting_18_dark = 2131231850;
    public static final int ic_mr_button_connecting_18_light = 2131231851;
    public static final int ic_mr_button_connecting_19_dark = 2131231852;
    public static final int ic_mr_button_connecting_19_light = 2131231853;
    public static final int ic_mr_button_connecting_20_dark = 2131231854;
    public static final int ic_mr_button_connecting_20_light = 2131231855;
    public static final int ic_mr_button_connecting_21_dark = 2131231856;
    public static final int ic_mr_button_connecting_21_light = 2131231857;
    public static final int ic_mr_button_connecting_22_dark = 2131231858;
    public static final int ic_mr_button_connecting_22_light = 2131231859;
    public static final int ic_mr_button_connecting_23_dark = 2131231860;
    public static final int ic_mr_button_connecting_23_light = 2131231861;
    public static final int ic_mr_button_connecting_24_dark = 2131231862;
    public static final int ic_mr_button_connecting_24_light = 2131231863;
    public static final int ic_mr_button_connecting_25_dark = 2131231864;
    public static final int ic_mr_button_connecting_25_light = 2131231865;
    public static final int ic_mr_button_connecting_26_dark = 2131231866;
    public static final int ic_mr_button_connecting_26_light = 2131231867;
    public static final int ic_mr_button_connecting_27_dark = 2131231868;
    public static final int ic_mr_button_connecting_27_light = 2131231869;
    public static final int ic_mr_button_connecting_28_dark = 2131231870;
    public static final int ic_mr_button_connecting_28_light = 2131231871;
    public static final int ic_mr_button_connecting_29_dark = 2131231872;
    public static final int ic_mr_button_connecting_29_light = 2131231873;
    public static final int ic_mr_button_connecting_30_dark = 2131231874;
    public static final int ic_mr_button_connecting_30_light = 2131231875;
    /**
     * The disabled and disconnected pairs keep the dark-then-light order, with light one above
     * dark (2131231876/2131231877 and 2131231878/2131231879).
     */
    public static final int ic_mr_button_disabled_dark = 2131231876;
    public static final int ic_mr_button_disabled_light = 2131231877;
    public static final int ic_mr_button_disconnected_dark = 2131231878;
    public static final int ic_mr_button_disconnected_light = 2131231879;
    public static final int ic_mr_button_grey = 2131231880;
    /**
     * There is a gap of 104 from ic_mr_button_grey (2131231880) to this value.
     */
    public static final int ic_unchecked_checkbox = 2131231984;
    public static final int ic_vol_mute = 2131231999;
    public static final int ic_vol_type_speaker_dark = 2131232000;
    public static final int ic_vol_type_speaker_group_dark = 2131232001;
    public static final int ic_vol_type_speaker_group_light = 2131232002;
    public static final int ic_vol_type_speaker_light = 2131232003;
    public static final int ic_vol_type_tv_dark = 2131232004;
    public static final int ic_vol_type_tv_light = 2131232005;
    public static final int ic_vol_unmute = 2131232006;

    /**
     * These eight values are consecutive, 2131232174 through 2131232181. The _static variants sit
     * directly after their plain dark or light counterparts.
     */
    public static final int mr_button_connected_dark = 2131232174;
    public static final int mr_button_connected_light = 2131232175;
    public static final int mr_button_connecting_dark = 2131232176;
    public static final int mr_button_connecting_light = 2131232177;
    public static final int mr_button_dark = 2131232178;
    public static final int mr_button_dark_static = 2131232179;
    public static final int mr_button_light = 2131232180;
    public static final int mr_button_light_static = 2131232181;

    /**
     * Declaration order here does not follow numeric order. mr_cast_mute_button (2131232184) is
     * listed before mr_cast_group_seekbar_track (2131232183). Code that relies on field order,
     * such as reflection over declared fields, will not get ascending values.
     */
    public static final int mr_cast_checkbox = 2131232182;
    public static final int mr_cast_mute_button = 2131232184;
    public static final int mr_cast_group_seekbar_track = 2131232183;
    public static final int mr_cast_route_seekbar_track = 2131232185;
    public static final int mr_cast_stop = 2131232186;
    public static final int mr_cast_thumb = 2131232187;
    /**
     * From here to mr_vol_type_audiotrack_light the values are consecutive, 2131232188 through
     * 2131232201. Each dark/light pair has light one above dark.
     */
    public static final int mr_dialog_close_dark = 2131232188;
    public static final int mr_dialog_close_light = 2131232189;
    public static final int mr_dialog_material_background_dark = 2131232190;
    public static final int mr_dialog_material_background_light = 2131232191;
    public static final int mr_group_collapse = 2131232192;
    public static final int mr_group_expand = 2131232193;
    public static final int mr_media_pause_dark = 2131232194;
    public static final int mr_media_pause_light = 2131232195;
    public static final int mr_media_play_dark = 2131232196;
    public static final int mr_media_play_light = 2131232197;
    public static final int mr_media_stop_dark = 2131232198;
    public static final int mr_media_stop_light = 2131232199;
    public static final int mr_vol_type_audiotrack_dark = 2131232200;
    public static final int mr_vol_type_audiotrack_light = 2131232201;

    /**
     * The notification_ values run consecutively from 2131232239 to 2131232250, including
     * notify_panel_notification_icon_bg at the end.
     */
    public static final int notification_action_background = 2131232239;
    public static final int notification_bg = 2131232240;
    public static final int notification_bg_low = 2131232241;
    public static final int notification_bg_low_normal = 2131232242;
    public static final int notification_bg_low_pressed = 2131232243;
    public static final int notification_bg_normal = 2131232244;
    public static final int notification_bg_normal_pressed = 2131232245;
    public static final int notification_icon_background = 2131232246;
    public static final int notification_template_icon_bg = 2131232247;
    public static final int notification_template_icon_low_bg = 2131232248;
    public static final int notification_tile_bg = 2131232249;
    public static final int notify_panel_notification_icon_bg = 2131232250;

    /**
     * These are the largest values in the class, 2131232545 and 2131232546. The largest is still
     * about 16 million below Integer.MAX_VALUE (2147483647). Differences between any two values
     * here fit in an int, so subtracting one from another cannot overflow.
     */
    public static final int tooltip_frame_dark = 2131232545;
    public static final int tooltip_frame_light = 2131232546;

}
