/*
 * Maps drawable names to fixed int identifiers, one public static final constant per name, with no
 * methods and no mutable state. Each constant is set from an int literal, so javac treats it as a
 * compile-time constant and copies the number into each class that reads it. A changed value
 * therefore reaches a reader only after that reader is recompiled. Names appear in lexicographic
 * order and values rise strictly with that order, so no two constants share a value and a number
 * maps back to one name within this class. Animation frames form runs of names that differ only in
 * a numeric suffix.
 */
package app.res;

/**
 * Final, and holds nothing but static constants, so there is no instance state to set up; reading
 * a field needs no object and no call order.
 */
public final class DrawableIds {
  /**
   * Smallest value in the class. The constants whose names begin with abc_ run from here up to
   * abc_vector_test at 2131230814. That is 84 names over a span of 86 numbers, because 2131230733
   * and 2131230739 belong to no name in this class.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;

  public static final int abc_action_bar_item_background_material = 2131230730;

  public static final int abc_btn_borderless_material = 2131230731;

  /**
   * The next value after this one is 2131230734, not 2131230733, so neighbouring names are not
   * always one apart. One id cannot be derived by adding an offset to another, except inside the
   * runs shown below to be regular.
   */
  public static final int abc_btn_check_material = 2131230732;

  /**
   * The _000 and _015 frames sit on consecutive values, 2131230734 and 2131230735, so the suffix
   * is a label and not an offset. For example, 2131230734 + 15 is 2131230749, which is
   * abc_edit_text_material.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;

  public static final int abc_btn_colored_material = 2131230736;

  public static final int abc_btn_default_mtrl_shape = 2131230737;

  public static final int abc_btn_radio_material = 2131230738;

  /**
   * Same layout as the check frames: 2131230740 and 2131230741. The value 2131230739 lies between
   * abc_btn_radio_material at 2131230738 and this one.
   */
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;

  /**
   * Suffixes 00001 and 00012 differ by 11, yet the values 2131230742 and 2131230743 differ by 1;
   * these are the only two switch frames named in this class.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;

  public static final int abc_cab_background_internal_bg = 2131230744;

  public static final int abc_cab_background_top_material = 2131230745;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230746;

  public static final int abc_control_background_material = 2131230747;

  public static final int abc_dialog_material_background = 2131230748;

  public static final int abc_edit_text_material = 2131230749;

  /**
   * The abc_ic_ icon ids run unbroken from 2131230750 to 2131230768, 19 names on 19 consecutive
   * values.
   */
  public static final int abc_ic_ab_back_material = 2131230750;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;

  public static final int abc_ic_clear_material = 2131230752;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230753;

  public static final int abc_ic_go_search_api_material = 2131230754;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230756;

  public static final int abc_ic_menu_overflow_material = 2131230757;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230759;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230760;

  public static final int abc_ic_search_api_material = 2131230761;

  /**
   * The three full-star sizes and three half-star sizes take six consecutive values, 2131230762 to
   * 2131230767. Because black sorts before half, every full star precedes every half star.
   */
  public static final int abc_ic_star_black_16dp = 2131230762;

  public static final int abc_ic_star_black_36dp = 2131230763;

  public static final int abc_ic_star_black_48dp = 2131230764;

  public static final int abc_ic_star_half_black_16dp = 2131230765;

  public static final int abc_ic_star_half_black_36dp = 2131230766;

  public static final int abc_ic_star_half_black_48dp = 2131230767;

  public static final int abc_ic_voice_search_api_material = 2131230768;

  public static final int abc_item_background_holo_dark = 2131230769;

  public static final int abc_item_background_holo_light = 2131230770;

  public static final int abc_list_divider_material = 2131230771;

  public static final int abc_list_divider_mtrl_alpha = 2131230772;

  public static final int abc_list_focused_holo = 2131230773;

  public static final int abc_list_longpressed_holo = 2131230774;

  public static final int abc_list_pressed_holo_dark = 2131230775;

  public static final int abc_list_pressed_holo_light = 2131230776;

  /**
   * The list selector ids come in dark/light pairs under three names, 2131230777 to 2131230782,
   * and in each pair the dark id is one below the light id.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 2131230777;

  public static final int abc_list_selector_background_transition_holo_light = 2131230778;

  public static final int abc_list_selector_disabled_holo_dark = 2131230779;

  public static final int abc_list_selector_disabled_holo_light = 2131230780;

  public static final int abc_list_selector_holo_dark = 2131230781;

  public static final int abc_list_selector_holo_light = 2131230782;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230783;

  public static final int abc_popup_background_mtrl_mult = 2131230784;

  public static final int abc_ratingbar_indicator_material = 2131230785;

  public static final int abc_ratingbar_material = 2131230786;

  public static final int abc_ratingbar_small_material = 2131230787;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230788;

  /**
   * Another frame pair whose suffixes, 000 and 005, are labels: the values are 2131230789 and
   * 2131230790.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230789;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230790;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230791;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230792;

  public static final int abc_seekbar_thumb_material = 2131230793;

  public static final int abc_seekbar_tick_mark_material = 2131230794;

  public static final int abc_seekbar_track_material = 2131230795;

  public static final int abc_spinner_mtrl_am_alpha = 2131230796;

  public static final int abc_spinner_textfield_background_material = 2131230797;

  public static final int abc_switch_thumb_material = 2131230798;

  public static final int abc_switch_track_mtrl_alpha = 2131230799;

  public static final int abc_tab_indicator_material = 2131230800;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230801;

  public static final int abc_text_cursor_material = 2131230802;

  /**
   * The six text_select_handle ids take 2131230803 to 2131230808, alternating dark and light for
   * left, middle and right. For each side the light id is the dark id plus one, because _dark
   * sorts before _light.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 2131230803;

  public static final int abc_text_select_handle_left_mtrl_light = 2131230804;

  public static final int abc_text_select_handle_middle_mtrl_dark = 2131230805;

  public static final int abc_text_select_handle_middle_mtrl_light = 2131230806;

  public static final int abc_text_select_handle_right_mtrl_dark = 2131230807;

  public static final int abc_text_select_handle_right_mtrl_light = 2131230808;

  public static final int abc_textfield_activated_mtrl_alpha = 2131230809;

  public static final int abc_textfield_default_mtrl_alpha = 2131230810;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230811;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230812;

  public static final int abc_textfield_search_material = 2131230813;

  /**
   * Last abc_ id. The next constant, ic_audiotrack_dark, is 2131230947, 133 higher, so the ic_
   * names form a separate range rather than continuing this one.
   */
  public static final int abc_vector_test = 2131230814;

  public static final int ic_audiotrack_dark = 2131230947;

  public static final int ic_audiotrack_light = 2131230948;

  /**
   * ic_checked_checkbox is 2131230950 while ic_unchecked_checkbox is 2131231192. The pair is not
   * adjacent, since each is placed by its own name in sort order.
   */
  public static final int ic_checked_checkbox = 2131230950;

  /**
   * The dark and light close icons take adjacent values 2131230961 and 2131230962, dark first.
   */
  public static final int ic_dialog_close_dark = 2131230961;

  public static final int ic_dialog_close_light = 2131230962;

  /**
   * Sixteen frames, _00 to _15, take consecutive values 2131230967 to 2131230982, so frame n is
   * 2131230967 + n. For n = 7 that gives 2131230974, the value of ic_group_collapse_07. The
   * formula holds only while the run stays unbroken; reading the named constant does not depend on
   * it.
   */
  public static final int ic_group_collapse_00 = 2131230967;

  public static final int ic_group_collapse_01 = 2131230968;

  public static final int ic_group_collapse_02 = 2131230969;

  public static final int ic_group_collapse_03 = 2131230970;

  public static final int ic_group_collapse_04 = 2131230971;

  public static final int ic_group_collapse_05 = 2131230972;

  public static final int ic_group_collapse_06 = 2131230973;

  public static final int ic_group_collapse_07 = 2131230974;

  public static final int ic_group_collapse_08 = 2131230975;

  public static final int ic_group_collapse_09 = 2131230976;

  public static final int ic_group_collapse_10 = 2131230977;

  public static final int ic_group_collapse_11 = 2131230978;

  public static final int ic_group_collapse_12 = 2131230979;

  public static final int ic_group_collapse_13 = 2131230980;

  public static final int ic_group_collapse_14 = 2131230981;

  public static final int ic_group_collapse_15 = 2131230982;

  /**
   * Expand frames follow the collapse frames with no gap, at 2131230983 + n for n from 0 to 15.
   * For n = 15 that gives 2131230998, the last of the 32 values spanning both runs.
   */
  public static final int ic_group_expand_00 = 2131230983;

  public static final int ic_group_expand_01 = 2131230984;

  public static final int ic_group_expand_02 = 2131230985;

  public static final int ic_group_expand_03 = 2131230986;

  public static final int ic_group_expand_04 = 2131230987;

  public static final int ic_group_expand_05 = 2131230988;

  public static final int ic_group_expand_06 = 2131230989;

  public static final int ic_group_expand_07 = 2131230990;

  public static final int ic_group_expand_08 = 2131230991;

  public static final int ic_group_expand_09 = 2131230992;

  public static final int ic_group_expand_10 = 2131230993;

  public static final int ic_group_expand_11 = 2131230994;

  public static final int ic_group_expand_12 = 2131230995;

  public static final int ic_group_expand_13 = 2131230996;

  public static final int ic_group_expand_14 = 2131230997;

  public static final int ic_group_expand_15 = 2131230998;

  /**
   * Each media icon comes as a dark and light pair on adjacent values, dark first: pause is
   * 2131231007/2131231008, play is 2131231009/2131231010 and stop is 2131231011/2131231012.
   */
  public static final int ic_media_pause_dark = 2131231007;

  public static final int ic_media_pause_light = 2131231008;

  public static final int ic_media_play_dark = 2131231009;

  public static final int ic_media_play_light = 2131231010;

  public static final int ic_media_stop_dark = 2131231011;

  public static final int ic_media_stop_light = 2131231012;

  /**
   * Connected frames _00 to _30 each have a dark and a light id, interleaved because _dark sorts
   * before _light. Frame n has dark 2131231019 + 2n and a light id one higher. For n = 12,
   * 2131231019 + 24 = 2131231043 for ic_mr_button_connected_12_dark and 2131231044 for its light
   * partner. For n = 30 the run ends at 2131231080.
   */
  public static final int ic_mr_button_connected_00_dark = 2131231019;

  public static final int ic_mr_button_connected_00_light = 2131231020;

  public static final int ic_mr_button_connected_01_dark = 2131231021;

  public static final int ic_mr_button_connected_01_light = 2131231022;

  public static final int ic_mr_button_connected_02_dark = 2131231023;

  public static final int ic_mr_button_connected_02_light = 2131231024;

  public static final int ic_mr_button_connected_03_dark = 2131231025;

  public static final int ic_mr_button_connected_03_light = 2131231026;

  public static final int ic_mr_button_connected_04_dark = 2131231027;

  public static final int ic_mr_button_connected_04_light = 2131231028;

  public static final int ic_mr_button_connected_05_dark = 2131231029;

  public static final int ic_mr_button_connected_05_light = 2131231030;

  public static final int ic_mr_button_connected_06_dark = 2131231031;

  public static final int ic_mr_button_connected_06_light = 2131231032;

  public static final int ic_mr_button_connected_07_dark = 2131231033;

  public static final int ic_mr_button_connected_07_light = 2131231034;

  public static final int ic_mr_button_connected_08_dark = 2131231035;

  public static final int ic_mr_button_connected_08_light = 2131231036;

  public static final int ic_mr_button_connected_09_dark = 2131231037;

  public static final int ic_mr_button_connected_09_light = 2131231038;

  public static final int ic_mr_button_connected_10_dark = 2131231039;

  public static final int ic_mr_button_connected_10_light = 2131231040;

  public static final int ic_mr_button_connected_11_dark = 2131231041;

  public static final int ic_mr_button_connected_11_light = 2131231042;

  public static final int ic_mr_button_connected_12_dark = 2131231043;

  public static final int ic_mr_button_connected_12_light = 2131231044;

  public static final int ic_mr_button_connected_13_dark = 2131231045;

  public static final int ic_mr_button_connected_13_light = 2131231046;

  public static final int ic_mr_button_connected_14_dark = 2131231047;

  public static final int ic_mr_button_connected_14_light = 2131231048;

  public static final int ic_mr_button_connected_15_dark = 2131231049;

  public static final int ic_mr_button_connected_15_light = 2131231050;

  public static final int ic_mr_button_connected_16_dark = 2131231051;

  public static final int ic_mr_button_connected_16_light = 2131231052;

  public static final int ic_mr_button_connected_17_dark = 2131231053;

  public static final int ic_mr_button_connected_17_light = 2131231054;

  public static final int ic_mr_button_connected_18_dark = 2131231055;

  public static final int ic_mr_button_connected_18_light = 2131231056;

  public static final int ic_mr_button_connected_19_dark = 2131231057;

  public static final int ic_mr_button_connected_19_light = 2131231058;

  public static final int ic_mr_button_connected_20_dark = 2131231059;

  public static final int ic_mr_button_connected_20_light = 2131231060;

  public static final int ic_mr_button_connected_21_dark = 2131231061;

  public static final int ic_mr_button_connected_21_light = 2131231062;

  public static final int ic_mr_button_connected_22_dark = 2131231063;

  public static final int ic_mr_button_connected_22_light = 2131231064;

  public static final int ic_mr_button_connected_23_dark = 2131231065;

  public static final int ic_mr_button_connected_23_light = 2131231066;

  public static final int ic_mr_button_connected_24_dark = 2131231067;

  public static final int ic_mr_button_connected_24_light = 2131231068;

  public static final int ic_mr_button_connected_25_dark = 2131231069;

  public static final int ic_mr_button_connected_25_light = 2131231070;

  public static final int ic_mr_button_connected_26_dark = 2131231071;

  public static final int ic_mr_button_connected_26_light = 2131231072;

  public static final int ic_mr_button_connected_27_dark = 2131231073;

  public static final int ic_mr_button_connected_27_light = 2131231074;

  public static final int ic_mr_button_connected_28_dark = 2131231075;

  public static final int ic_mr_button_connected_28_light = 2131231076;

  public static final int ic_mr_button_connected_29_dark = 2131231077;

  public static final int ic_mr_button_connected_29_light = 2131231078;

  public static final int ic_mr_button_connected_30_dark = 2131231079;

  public static final int ic_mr_button_connected_30_light = 2131231080;

  /**
   * Connecting frames continue right after connected_30_light with the same layout: dark is
   * 2131231081 + 2n and light is that plus one. For n = 5, 2131231081 + 10 = 2131231091, the value
   * of ic_mr_button_connecting_05_dark. For n = 30 the run ends at 2131231142.
   */
  public static final int ic_mr_button_connecting_00_dark = 2131231081;

  public static final int ic_mr_button_connecting_00_light = 2131231082;

  public static final int ic_mr_button_connecting_01_dark = 2131231083;

  public static final int ic_mr_button_connecting_01_light = 2131231084;

  public static final int ic_mr_button_connecting_02_dark = 2131231085;

  public static final int ic_mr_button_connecting_02_light = 2131231086;

  public static final int ic_mr_button_connecting_03_dark = 2131231087;

  public static final int ic_mr_button_connecting_03_light = 2131231088;

  public static final int ic_mr_button_connecting_04_dark = 2131231089;

  public static final int ic_mr_button_connecting_04_light = 2131231090;

  public static final int ic_mr_button_connecting_05_dark = 2131231091;

  public static final int ic_mr_button_connecting_05_light = 2131231092;

  public static final int ic_mr_button_connecting_06_dark = 2131231093;

  public static final int ic_mr_button_connecting_06_light = 2131231094;

  public static final int ic_mr_button_connecting_07_dark = 2131231095;

  public static final int ic_mr_button_connecting_07_light = 2131231096;

  public static final int ic_mr_button_connecting_08_dark = 2131231097;

  public static final int ic_mr_button_connecting_08_light = 2131231098;

  public static final int ic_mr_button_connecting_09_dark = 2131231099;

  public static final int ic_mr_button_connecting_09_light = 2131231100;

  public static final int ic_mr_button_connecting_10_dark = 2131231101;

  public static final int ic_mr_button_connecting_10_light = 2131231102;

  public static final int ic_mr_button_connecting_11_dark = 2131231103;

  public static final int ic_mr_button_connecting_11_light = 2131231104;

  public static final int ic_mr_button_connecting_12_dark = 2131231105;

  public static final int ic_mr_button_connecting_12_light = 2131231106;

  public static final int ic_mr_button_connecting_13_dark = 2131231107;

  public static final int ic_mr_button_connecting_13_light = 2131231108;

  public static final int ic_mr_button_connecting_14_dark = 2131231109;

  public static final int ic_mr_button_connecting_14_light = 2131231110;

  public static final int ic_mr_button_connecting_15_dark = 2131231111;

  public static final int ic_mr_button_connecting_15_light = 2131231112;

  public static final int ic_mr_button_connecting_16_dark = 2131231113;

  public static final int ic_mr_button_connecting_16_light = 2131231114;

  public static final int ic_mr_button_connecting_17_dark = 2131231115;

  public static final int ic_mr_button_connecting_17_light = 2131231116;

  public static final int ic_mr_button_connecting_18_dark = 2131231117;

  public static final int ic_mr_button_connecting_18_light = 2131231118;

  public static final int ic_mr_button_connecting_19_dark = 2131231119;

  public static final int ic_mr_button_connecting_19_light = 2131231120;

  public static final int ic_mr_button_connecting_20_dark = 2131231121;

  public static final int ic_mr_button_connecting_20_light = 2131231122;

  public static final int ic_mr_button_connecting_21_dark = 2131231123;

  public static final int ic_mr_button_connecting_21_light = 2131231124;

  public static final int ic_mr_button_connecting_22_dark = 2131231125;

  public static final int ic_mr_button_connecting_22_light = 2131231126;

  public static final int ic_mr_button_connecting_23_dark = 2131231127;

  public static final int ic_mr_button_connecting_23_light = 2131231128;

  public static final int ic_mr_button_connecting_24_dark = 2131231129;

  public static final int ic_mr_button_connecting_24_light = 2131231130;

  public static final int ic_mr_button_connecting_25_dark = 2131231131;

  public static final int ic_mr_button_connecting_25_light = 2131231132;

  public static final int ic_mr_button_connecting_26_dark = 2131231133;

  public static final int ic_mr_button_connecting_26_light = 2131231134;

  public static final int ic_mr_button_connecting_27_dark = 2131231135;

  public static final int ic_mr_button_connecting_27_light = 2131231136;

  public static final int ic_mr_button_connecting_28_dark = 2131231137;

  public static final int ic_mr_button_connecting_28_light = 2131231138;

  public static final int ic_mr_button_connecting_29_dark = 2131231139;

  public static final int ic_mr_button_connecting_29_light = 2131231140;

  public static final int ic_mr_button_connecting_30_dark = 2131231141;

  /**
   * Last connecting frame. From ic_mr_button_connected_00_dark at 2131231019 through this id at
   * 2131231142 is one unbroken run of 124 values, 62 for each of the two states.
   */
  public static final int ic_mr_button_connecting_30_light = 2131231142;

  /**
   * The disabled and disconnected ids follow the same dark-then-light pairing at 2131231143 to
   * 2131231146, directly after ic_mr_button_connecting_30_light.
   */
  public static final int ic_mr_button_disabled_dark = 2131231143;

  public static final int ic_mr_button_disabled_light = 2131231144;

  public static final int ic_mr_button_disconnected_dark = 2131231145;

  public static final int ic_mr_button_disconnected_light = 2131231146;

  /**
   * The only ic_mr_ id without a dark or light variant; it directly follows the disconnected pair
   * at 2131231147.
   */
  public static final int ic_mr_button_grey = 2131231147;

  public static final int ic_unchecked_checkbox = 2131231192;

  public static final int ic_vol_mute = 2131231193;

  /**
   * Speaker and speaker group ids interleave by name: speaker_dark is 2131231194,
   * speaker_group_dark 2131231195, speaker_group_light 2131231196 and speaker_light 2131231197. So
   * a dark/light pair is not always on adjacent values.
   */
  public static final int ic_vol_type_speaker_dark = 2131231194;

  public static final int ic_vol_type_speaker_group_dark = 2131231195;

  public static final int ic_vol_type_speaker_group_light = 2131231196;

  public static final int ic_vol_type_speaker_light = 2131231197;

  public static final int ic_vol_type_tv_dark = 2131231198;

  public static final int ic_vol_type_tv_light = 2131231199;

  public static final int ic_vol_unmute = 2131231200;

  /**
   * Start of the mr_ names, which run from 2131231208 to 2131231235 with no gaps: 28 ids.
   */
  public static final int mr_button_connected_dark = 2131231208;

  public static final int mr_button_connected_light = 2131231209;

  public static final int mr_button_connecting_dark = 2131231210;

  public static final int mr_button_connecting_light = 2131231211;

  /**
   * mr_button_dark and mr_button_light each have a _static sibling on the next value:
   * 2131231212/2131231213 and 2131231214/2131231215.
   */
  public static final int mr_button_dark = 2131231212;

  public static final int mr_button_dark_static = 2131231213;

  public static final int mr_button_light = 2131231214;

  public static final int mr_button_light_static = 2131231215;

  public static final int mr_cast_checkbox = 2131231216;

  public static final int mr_cast_group_seekbar_track = 2131231217;

  public static final int mr_cast_mute_button = 2131231218;

  public static final int mr_cast_route_seekbar_track = 2131231219;

  public static final int mr_cast_stop = 2131231220;

  public static final int mr_cast_thumb = 2131231221;

  public static final int mr_dialog_close_dark = 2131231222;

  public static final int mr_dialog_close_light = 2131231223;

  public static final int mr_dialog_material_background_dark = 2131231224;

  public static final int mr_dialog_material_background_light = 2131231225;

  /**
   * mr_group_collapse and mr_group_expand are single ids, 2131231226 and 2131231227, separate from
   * the 16-frame ic_group_ runs.
   */
  public static final int mr_group_collapse = 2131231226;

  public static final int mr_group_expand = 2131231227;

  public static final int mr_media_pause_dark = 2131231228;

  public static final int mr_media_pause_light = 2131231229;

  public static final int mr_media_play_dark = 2131231230;

  public static final int mr_media_play_light = 2131231231;

  public static final int mr_media_stop_dark = 2131231232;

  public static final int mr_media_stop_light = 2131231233;

  public static final int mr_vol_type_audiotrack_dark = 2131231234;

  public static final int mr_vol_type_audiotrack_light = 2131231235;

  /**
   * Notification drawables occupy 2131231242 to 2131231253 without gaps.
   * notify_panel_notification_icon_bg closes the run because notify sorts after notification.
   */
  public static final int notification_action_background = 2131231242;

  public static final int notification_bg = 2131231243;

  public static final int notification_bg_low = 2131231244;

  public static final int notification_bg_low_normal = 2131231245;

  public static final int notification_bg_low_pressed = 2131231246;

  public static final int notification_bg_normal = 2131231247;

  public static final int notification_bg_normal_pressed = 2131231248;

  public static final int notification_icon_background = 2131231249;

  public static final int notification_template_icon_bg = 2131231250;

  public static final int notification_template_icon_low_bg = 2131231251;

  public static final int notification_tile_bg = 2131231252;

  public static final int notify_panel_notification_icon_bg = 2131231253;

  /**
   * Highest values in the class, 2131231320 and 2131231321. Any new constant placed by name after
   * tooltip_frame_light would need a value above 2131231321 to keep values rising with name order.
   */
  public static final int tooltip_frame_dark = 2131231320;

  public static final int tooltip_frame_light = 2131231321;
  
}
