/*
 * Holds integer identifiers for drawable resources as static final int fields, one per drawable
 * name, so code can pass a drawable to Android resource APIs by number instead of by string. No
 * logic runs here. Most fields are compile-time constants, while shadow_left and shadow_right are
 * blank finals set by the static initializer when the class is first initialized. Values rise in
 * step with the alphabetical order of the names, so no two fields share a value.
 */
package com.android.base;

/**
 * Declared final so it cannot be subclassed, and callers only read its static fields. Because the
 * initialized fields are constant expressions, javac copies their numbers into every class that
 * reads them. A changed value here therefore reaches those callers only after they are recompiled
 * too.
 */
public final class R$drawable {
   /**
    * The abc_ group uses consecutive numbers, stepping by one from this entry at 2131165190 to
    * abc_vector_test at 2131165275, which makes 86 entries.
    */
   public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
   public static final int abc_action_bar_item_background_material = 2131165191;
   public static final int abc_btn_borderless_material = 2131165192;
   public static final int abc_btn_check_material = 2131165193;
   public static final int abc_btn_check_material_anim = 2131165194;
   /**
    * Suffixes such as _000 and _015 are part of separate names with separate ids (2131165195 and
    * 2131165196), not an index that code can compute from.
    */
   public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
   public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
   public static final int abc_btn_colored_material = 2131165197;
   public static final int abc_btn_default_mtrl_shape = 2131165198;
   public static final int abc_btn_radio_material = 2131165199;
   public static final int abc_btn_radio_material_anim = 2131165200;
   public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
   public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
   public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
   public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
   public static final int abc_cab_background_internal_bg = 2131165205;
   public static final int abc_cab_background_top_material = 2131165206;
   public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
   public static final int abc_control_background_material = 2131165208;
   public static final int abc_dialog_material_background = 2131165209;
   public static final int abc_edit_text_material = 2131165210;
   public static final int abc_ic_ab_back_material = 2131165211;
   public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
   public static final int abc_ic_clear_material = 2131165213;
   public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
   public static final int abc_ic_go_search_api_material = 2131165215;
   public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
   public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
   public static final int abc_ic_menu_overflow_material = 2131165218;
   public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
   public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
   public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
   public static final int abc_ic_search_api_material = 2131165222;
   public static final int abc_ic_star_black_16dp = 2131165223;
   public static final int abc_ic_star_black_36dp = 2131165224;
   public static final int abc_ic_star_black_48dp = 2131165225;
   public static final int abc_ic_star_half_black_16dp = 2131165226;
   public static final int abc_ic_star_half_black_36dp = 2131165227;
   public static final int abc_ic_star_half_black_48dp = 2131165228;
   public static final int abc_ic_voice_search_api_material = 2131165229;
   public static final int abc_item_background_holo_dark = 2131165230;
   public static final int abc_item_background_holo_light = 2131165231;
   public static final int abc_list_divider_material = 2131165232;
   public static final int abc_list_divider_mtrl_alpha = 2131165233;
   public static final int abc_list_focused_holo = 2131165234;
   public static final int abc_list_longpressed_holo = 2131165235;
   public static final int abc_list_pressed_holo_dark = 2131165236;
   public static final int abc_list_pressed_holo_light = 2131165237;
   public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
   public static final int abc_list_selector_background_transition_holo_light = 2131165239;
   public static final int abc_list_selector_disabled_holo_dark = 2131165240;
   public static final int abc_list_selector_disabled_holo_light = 2131165241;
   public static final int abc_list_selector_holo_dark = 2131165242;
   public static final int abc_list_selector_holo_light = 2131165243;
   public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
   public static final int abc_popup_background_mtrl_mult = 2131165245;
   public static final int abc_ratingbar_indicator_material = 2131165246;
   public static final int abc_ratingbar_material = 2131165247;
   public static final int abc_ratingbar_small_material = 2131165248;
   public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
   public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
   public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
   public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
   public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
   public static final int abc_seekbar_thumb_material = 2131165254;
   public static final int abc_seekbar_tick_mark_material = 2131165255;
   public static final int abc_seekbar_track_material = 2131165256;
   public static final int abc_spinner_mtrl_am_alpha = 2131165257;
   public static final int abc_spinner_textfield_background_material = 2131165258;
   public static final int abc_switch_thumb_material = 2131165259;
   public static final int abc_switch_track_mtrl_alpha = 2131165260;
   public static final int abc_tab_indicator_material = 2131165261;
   public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
   public static final int abc_text_cursor_material = 2131165263;
   public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
   public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
   public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
   public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
   public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
   public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
   public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
   public static final int abc_textfield_default_mtrl_alpha = 2131165271;
   public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
   public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
   public static final int abc_textfield_search_material = 2131165274;
   public static final int abc_vector_test = 2131165275;
   /**
    * The numbering jumps here: abc_vector_test is 2131165275 but avd_hide_password is 2131165287,
    * a step of 12. No id can safely be worked out by adding an offset to another, so always read
    * the named field.
    */
   public static final int avd_hide_password = 2131165287;
   public static final int avd_show_password = 2131165288;
   /**
    * The base_ entries run from 2131165290 to 2131165299. Like every id here they are plain ints,
    * so the compiler will not stop a drawable id from being passed where an id of another resource
    * type is expected.
    */
   public static final int base_actionbar_action_bg = 2131165290;
   public static final int base_actionbar_bg = 2131165291;
   public static final int base_border_top = 2131165292;
   public static final int base_dialog_action_bg = 2131165293;
   public static final int base_dialog_bg = 2131165294;
   public static final int base_divider = 2131165295;
   public static final int base_divider_v = 2131165296;
   public static final int base_overlay_r = 2131165297;
   public static final int base_sheet_action_bg = 2131165298;
   public static final int base_toast_bg = 2131165299;
   /**
    * Still images and their animations are separate entries: btn_checkbox_checked_mtrl is
    * 2131165311 and its checked-to-unchecked animation is 2131165312. Switching between them means
    * picking a different field, not adjusting a value.
    */
   public static final int btn_checkbox_checked_mtrl = 2131165311;
   public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165312;
   public static final int btn_checkbox_unchecked_mtrl = 2131165313;
   public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165314;
   public static final int btn_radio_off_mtrl = 2131165315;
   public static final int btn_radio_off_to_on_mtrl_animation = 2131165316;
   public static final int btn_radio_on_mtrl = 2131165317;
   public static final int btn_radio_on_to_off_mtrl_animation = 2131165318;
   public static final int design_bottom_navigation_item_background = 2131165335;
   public static final int design_fab_background = 2131165336;
   public static final int design_ic_visibility = 2131165337;
   public static final int design_ic_visibility_off = 2131165338;
   public static final int design_password_eye = 2131165339;
   public static final int design_snackbar_background = 2131165340;
   /**
    * Another jump in the numbering: design_snackbar_background is 2131165340 and
    * ic_calendar_black_24dp is 2131165405, a step of 65.
    */
   public static final int ic_calendar_black_24dp = 2131165405;
   public static final int ic_clear_black_24dp = 2131165406;
   public static final int ic_edit_black_24dp = 2131165407;
   public static final int ic_keyboard_arrow_left_black_24dp = 2131165408;
   public static final int ic_keyboard_arrow_right_black_24dp = 2131165409;
   public static final int ic_menu_arrow_down_black_24dp = 2131165410;
   public static final int ic_menu_arrow_up_black_24dp = 2131165411;
   public static final int ic_mtrl_checked_circle = 2131165412;
   public static final int ic_mtrl_chip_checked_black = 2131165413;
   public static final int ic_mtrl_chip_checked_circle = 2131165414;
   public static final int ic_mtrl_chip_close_circle = 2131165415;
   /**
    * The ids skip from 2131165415 to 2131165506 here, a step of 91, while the alphabetical order
    * still holds.
    */
   public static final int mtrl_dialog_background = 2131165506;
   public static final int mtrl_dropdown_arrow = 2131165507;
   public static final int mtrl_ic_arrow_drop_down = 2131165508;
   public static final int mtrl_ic_arrow_drop_up = 2131165509;
   public static final int mtrl_ic_cancel = 2131165510;
   public static final int mtrl_ic_error = 2131165511;
   public static final int mtrl_popupmenu_background = 2131165512;
   public static final int mtrl_popupmenu_background_dark = 2131165513;
   public static final int mtrl_tabs_default_indicator = 2131165514;
   public static final int navigation_empty_icon = 2131165516;
   /**
    * The notification_ and notify_ names take twelve consecutive ids, 2131165518 through
    * 2131165529.
    */
   public static final int notification_action_background = 2131165518;
   public static final int notification_bg = 2131165519;
   public static final int notification_bg_low = 2131165520;
   public static final int notification_bg_low_normal = 2131165521;
   public static final int notification_bg_low_pressed = 2131165522;
   public static final int notification_bg_normal = 2131165523;
   public static final int notification_bg_normal_pressed = 2131165524;
   public static final int notification_icon_background = 2131165525;
   public static final int notification_template_icon_bg = 2131165526;
   public static final int notification_template_icon_low_bg = 2131165527;
   public static final int notification_tile_bg = 2131165528;
   public static final int notify_panel_notification_icon_bg = 2131165529;
   public static final int progress_bg = 2131165533;
   /**
    * Declared without an initializer, so this is a blank final and not a compile-time constant.
    * Readers get its value at run time instead of having it inlined. It also cannot be used as a
    * switch case label or as an annotation element value.
    */
   public static final int shadow_left;
   /**
    * Gets the same blank-final treatment as shadow_left. Java requires each of the two to be
    * assigned exactly once in the static block, or the class does not compile.
    */
   public static final int shadow_right;
   /**
    * Ordinary constants resume after the two shadow fields, and test_custom_background at
    * 2131165590 still follows shadow_right's 2131165578 in ascending order.
    */
   public static final int test_custom_background = 2131165590;
   public static final int tooltip_frame_dark = 2131165592;
   public static final int tooltip_frame_light = 2131165593;

   static {
      // Assigns 2131165578 to shadow_right and then 2131165577 to shadow_left. The order of these
      // two statements has no effect because neither value depends on the other. Class
      // initialization completes both before another class can read either field.
      shadow_right = 2131165578;
      shadow_left = 2131165577;
   }
}
