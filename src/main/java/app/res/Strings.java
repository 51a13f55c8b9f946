/*
 * Holds a third set of named int constants, again split between inline constant values and blank
 * finals that a static block sets once. The values run consecutively through the first group of
 * fields, then jump for the last two fields. Code that reads a blank final triggers this class's
 * initialization, while reads of the inline values are compiled into the reading class.
 */
package app.res;

public final class Strings
{
    public static final int abc_action_bar_home_description = 2131689478;
    public static final int abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = 2131689480;
    public static final int abc_action_mode_done = 2131689481;
    public static final int abc_activity_chooser_view_see_all = 2131689482;
    public static final int abc_activitychooserview_choose_application = 2131689483;
    public static final int abc_capital_off = 2131689484;
    public static final int abc_capital_on = 2131689485;
    /**
     * Ten blank finals in a row, from here to the prefix field. The block gives them 2131689486
     * through 2131689495 in this order, filling the space between the inline 2131689485 above and
     * 2131689496 below.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;
    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;
    public static final int abc_search_hint = 2131689496;
    public static final int abc_searchview_description_clear = 2131689497;
    public static final int abc_searchview_description_query = 2131689498;
    public static final int abc_searchview_description_search;
    public static final int abc_searchview_description_submit = 2131689500;
    public static final int abc_searchview_description_voice = 2131689501;
    public static final int abc_shareactionprovider_share_with = 2131689502;
    public static final int abc_shareactionprovider_share_with_application = 2131689503;
    public static final int abc_toolbar_collapse_description = 2131689504;
    /**
     * Last run: the values jump from 2131689504 to 2131689869, and then to 2131689878 on the final
     * field.
     */
    public static final int search_menu_title = 2131689869;
    public static final int status_bar_notification_info_overflow = 2131689878;

    /**
     * Assigns the twelve blank finals in declaration order. Each needs exactly one assignment
     * here, or the class fails to compile.
     */
    static
    {
        abc_action_bar_up_description = 2131689479;
        abc_menu_alt_shortcut_label = 2131689486;
        abc_menu_ctrl_shortcut_label = 2131689487;
        abc_menu_delete_shortcut_label = 2131689488;
        abc_menu_enter_shortcut_label = 2131689489;
        abc_menu_function_shortcut_label = 2131689490;
        abc_menu_meta_shortcut_label = 2131689491;
        abc_menu_shift_shortcut_label = 2131689492;
        abc_menu_space_shortcut_label = 2131689493;
        abc_menu_sym_shortcut_label = 2131689494;
        abc_prepend_shortcut_label = 2131689495;
        abc_searchview_description_search = 2131689499;
    }
}
