/*
 * Holds string constants that label app screens and user actions, grouped in blocks by screen. The
 * ACTIVITY_ group carries screen-level values that start with VIEW_ and end with _TIMED, while
 * each later group carries action or outcome values for one screen. Constant names and string
 * values follow separate vocabularies, so a constant's prefix often differs from the text it
 * holds; code should refer to the constant rather than rebuild its value. There is no behaviour or
 * state here, only public static final fields that other classes read.
 */
package com.garvivik.dealerlocator.services;

/**
 * Every field is a static final String initialised from a literal, which makes it a compile-time
 * constant: the Java compiler copies the value into each class that reads it, so after a value
 * changes all readers must be recompiled, and the fields can serve as case labels in a switch on a
 * String.
 */
public class Flurry {

    /**
     * Unlike the fields below, this value is not a screen or action label, so it sits outside the
     * grouped blocks.
     */
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Each value in this block is a screen name wrapped as VIEW_..._TIMED, and the screen name
     * often differs from the constant name: ACTIVITY_RADAR holds VIEW_LOCATOR_TIMED and
     * ACTIVITY_POI_DETAIL_AND_MAP holds VIEW_DEALER_TIMED.
     */
    public static final String ACTIVITY_SPLASH = "VIEW_SPLASH_TIMED";
    public static final String ACTIVITY_INITIALIZATION = "VIEW_STARTUP_TIMED";

    public static final String ACTIVITY_LOG_IN_EXISTING_ACCOUNT = "VIEW_SELECT_LOGIN_TIMED";
    public static final String ACTIVITY_LOG_IN = "VIEW_LOGIN_TIMED";
    public static final String ACTIVITY_CREATE_ACCOUNT = "VIEW_SIGN_UP_TIMED";
    public static final String ACTIVITY_FORGOT_PASSWORD = "VIEW_FORGOT_PASSWORD_TIMED";

    public static final String ACTIVITY_POI_DETAIL_AND_MAP = "VIEW_DEALER_TIMED";
    public static final String ACTIVITY_RADAR = "VIEW_LOCATOR_TIMED";
    public static final String ACTIVITY_CALL_ASSISTANCE = "VIEW_SCANIA_ASSISTANCE_TIMED";
    public static final String ACTIVITY_ALL_IN_COUNTRY = "VIEW_DEALERS_IN_COUNTRY_TIMED";
    public static final String ACTIVITY_CLOSE_TO_YOU = "VIEW_CLOSE_TO_YOU_TIMED";
    public static final String ACTIVITY_FAVORITES = "VIEW_FAVORITES_TIMED";
    public static final String ACTIVITY_SEARCH_COUNTRIES = "VIEW_SEARCH_COUNTRIES_TIMED";
    /**
     * Shares the VIEW_DEALERS_IN_COUNTRY stem with ACTIVITY_ALL_IN_COUNTRY but adds _WITH_SEARCH,
     * so the two remain separate screen labels.
     */
    public static final String ACTIVITY_SEARCH_SINGLE_COUNTRY = "VIEW_DEALERS_IN_COUNTRY_WITH_SEARCH_TIMED";

    public static final String ACTIVITY_CALL_DEALER = "VIEW_CALL_DEALER_TIMED";

    public static final String ACTIVITY_LOG_OUT = "VIEW_LOG_OUT_TIMED";
    public static final String ACTIVITY_SETTINGS = "VIEW_SETTINGS_TIMED";
    public static final String ACTIVITY_SETTINGS_ACCOUNT = "VIEW_EDIT_PROFILE_TIMED";
    public static final String ACTIVITY_ABOUT_INFO = "VIEW_ABOUT_TIMED";

    /**
     * Startup outcomes use the STARTUP_ prefix although the constants are named INIT_. The same
     * two outcomes reappear below with a LOGIN_ prefix, so the prefix is what separates startup
     * failures from login-screen failures.
     */
    public static final String INIT_CANNOT_CONNECT = "STARTUP_COULD_NOT_CONNECT";
    public static final String INIT_LOGIN_FAILED = "STARTUP_LOGIN_FAILED";

    /**
     * Values here begin with LOGIN. The values of the LOGIN block further below begin with
     * SELECT_LOGIN, so the two groups cover different screens despite their shared
     * LOGIN_EXISTING_ACCOUNT prefix.
     */
    public static final String LOGIN_EXISTING_ACCOUNT_LOGIN_CLICKED = "LOGIN_LOGIN_PRESSED";
    public static final String LOGIN_EXISTING_ACCOUNT_LOGIN_INVALID_EMAIL = "LOGIN_LOGIN_PRESSED_INVALID_EMAIL";
    /**
     * The value's suffix records whether text entry ended by a tap or by the done key. The done
     * suffix is DONE_PRESS here but DONE_PRESSED in the sign-up and forgot-password blocks, so
     * these values cannot be built by appending one shared suffix.
     */
    public static final String LOGIN_EXISTING_ACCOUNT_END_EDIT_TEXT_BY_TAP = "LOGIN_END_TEXT_EDIT_BY_TAP";
    public static final String LOGIN_EXISTING_ACCOUNT_END_EDIT_TEXT_BY_DONE = "LOGIN_END_TEXT_EDIT_BY_DONE_PRESS";
    public static final String LOGIN_EXISTING_ACCOUNT_CANNOT_CONNECT = "LOGIN_COULD_NOT_CONNECT";
    public static final String LOGIN_EXISTING_ACCOUNT_LOGIN_FAILED = "LOGIN_LOGIN_FAILED";
    public static final String LOGIN_EXISTING_ACCOUNT_FORGOT_PASSWORD = "LOGIN_FORGOT_PASSWORD_PRESSED";

    /**
     * Sign-up values begin with SIGN_UP_ rather than CREATE_ACCOUNT_. The three SIGN_UP_PRESSED_*
     * values that follow extend the plain press value with the reason validation stopped it, e.g.
     * _MISSING_USERNAME.
     */
    public static final String CREATE_ACCOUNT_SIGN_UP_CLICKED = "SIGN_UP_SIGN_UP_PRESSED";
    public static final String CREATE_ACCOUNT_SIGN_UP_CLICKED_MISSING_USERNAME = "SIGN_UP_SIGN_UP_PRESSED_MISSING_USERNAME";
    public static final String CREATE_ACCOUNT_SIGN_UP_CLICKED_PASSWORDS_DONT_MATCH = "SIGN_UP_SIGN_UP_PRESSED_PASSWORD_NOT_MATCHING";
    public static final String CREATE_ACCOUNT_SIGN_UP_CLICKED_INVALID_EMAIL = "SIGN_UP_SIGN_UP_PRESSED_INVALID_EMAIL";
    public static final String CREATE_ACCOUNT_SIGN_UP_EMAIL_ALREADY_USED = "SIGN_UP_EMAIL_ALREADY_USED";
    public static final String CREATE_ACCOUNT_END_EDIT_TEXT_BY_TAP = "SIGN_UP_END_TEXT_EDIT_BY_TAP";
    public static final String CREATE_ACCOUNT_END_EDIT_TEXT_BY_DONE = "SIGN_UP_END_TEXT_EDIT_BY_DONE_PRESSED";
    public static final String CREATE_ACCOUNT_LOGIN_FAILED = "SIGN_UP_LOGIN_FAILED";
    public static final String CREATE_ACCOUNT_REGISTRATION_FAILED = "SIGN_UP_REGISTRATION_FAILED";

    public static final String FORGOT_PASSWORD_SEND_CLICKED = "FORGOT_PASSWORD_SEND_PRESSED";
    public static final String FORGOT_PASSWORD_SEND_INVALID_EMAIL = "FORGOT_PASSWORD_SEND_PRESSED_INVALID_EMAIL";
    public static final String FORGOT_PASSWORD_EMAIL_NOT_FOUND = "FORGOT_PASSWORD_EMAIL_NOT_FOUND";
    public static final String FORGOT_PASSWORD_END_EDIT_TEXT_BY_TAP = "FORGOT_PASSWORD_END_TEXT_EDIT_BY_TAP";
    public static final String FORGOT_PASSWORD_END_EDIT_TEXT_BY_DONE = "FORGOT_PASSWORD_END_TEXT_EDIT_BY_DONE_PRESSED";

    /**
     * POI_DETAIL_ names map to values that start with DEALER_, matching
     * ACTIVITY_POI_DETAIL_AND_MAP. Expanding and collapsing the panel have separate values rather
     * than one toggle label.
     */
    public static final String POI_DETAIL_CALL = "DEALER_CALL_PRESSED";
    public static final String POI_DETAIL_ADD_FAVORITE = "DEALER_ADD_FAVORITE_PRESSED";
    public static final String POI_DETAIL_REMOVE_FAVORITE = "DEALER_REMOVE_FAVORITE_PRESSED";
    public static final String POI_DETAIL_FAVORITE_NOT_VALID = "DEALER_FAVORITE_NOT_VALID";
    public static final String POI_DETAIL_SHOW_OPEN_HOURS = "DEALER_SHOW_OPEN_HOURS_PRESSED";
    public static final String POI_DETAIL_SHOW_DETAILS = "DEALER_SHOW_DEALER_DETAILS_PRESSED";
    public static final String POI_DETAIL_BACK = "DEALER_BACK_PRESSED";
    public static final String POI_DETAIL_GET_DIRECTIONS = "DEALER_DIRECTIONS_PRESSED";
    public static final String POI_DETAIL_PANEL_EXPANDED = "DEALER_EXPAND_DETAILS";
    public static final String POI_DETAIL_PANEL_COLLAPSED = "DEALER_COLLAPSE_DETAILS";

    /**
     * RADAR_ names map to LOCATOR_ values, in line with ACTIVITY_RADAR holding VIEW_LOCATOR_TIMED.
     */
    public static final String RADAR_RADAR_RANGE_CLICKED = "LOCATOR_RADAR_RANGE_PRESSED";
    public static final String RADAR_ABOUT_CLICKED = "LOCATOR_ABOUT_PRESSED";
    public static final String RADAR_RADAR_CLICKED = "LOCATOR_RADAR_ITEM_PRESSED";
    public static final String RADAR_FAVORITES_PRESSED = "LOCATOR_FAVORITES_PRESSED";
    public static final String RADAR_ASSISTANCE_CLICKED = "LOCATOR_ASSISTANCE_PRESSED";
    public static final String RADAR_CLOSE_TO_YOU_CLICKED = "LOCATOR_CLOSE_TO_YOU_PRESSED";
    public static final String RADAR_ALL_IN_COUNTRY_PRESSED = "LOCATOR_DEALERS_IN_COUNTRY_PRESSED";

    public static final String ASSISTANCE_CALL = "ASSISTANCE_CALL_PRESSED";

    public static final String SEARCH_COUNTRIES_START_TEXT_EDIT = "SEARCH_COUNTRIES_DID_BEGIN_TEXT_EDIT";
    public static final String SEARCH_COUNTRIES_COUNTRY_IN_LIST_CLICKED = "SEARCH_COUNTRIES_DID_SELECT_COUNTRY_IN_LIST";
    public static final String SEARCH_COUNTRIES_END_TEXT_EDIT_BY_LIST_TAP = "SEARCH_COUNTRIES_END_TEXT_EDIT_BY_LIST_TAP";
    public static final String SEARCH_COUNTRIES_END_TEXT_BY_DONE = "SEARCH_COUNTRIES_END_TEXT_EDIT_BY_DONE_PRESS";
    public static final String SEARCH_COUNTRIES_BACK = "SEARCH_COUNTRIES_BACK_PRESSED";

    /**
     * SEARCH_SINGLE_COUNTRY_ names map to DEALERS_IN_COUNTRY_ values. The DEALER_CLICKED_IN_TABn
     * constants mark selecting an entry inside tab n, while the DEALERS_IN_TABn constants mark
     * pressing tab n itself; tabs in this screen are numbered 1 to 3.
     */
    public static final String SEARCH_SINGLE_COUNTRY_START_TEXT_EDIT = "DEALERS_IN_COUNTRY_DID_BEGIN_TEXT_EDIT";
    public static final String SEARCH_SINGLE_COUNTRY_DEALER_CLICKED_IN_TAB1 = "DEALERS_IN_COUNTRY_DID_SELECT_COUNTRY_IN_TAB_1";
    public static final String SEARCH_SINGLE_COUNTRY_DEALER_CLICKED_IN_TAB2 = "DEALERS_IN_COUNTRY_DID_SELECT_COUNTRY_IN_TAB_2";
    public static final String SEARCH_SINGLE_COUNTRY_DEALER_CLICKED_IN_TAB3 = "DEALERS_IN_COUNTRY_DID_SELECT_COUNTRY_IN_TAB_3";
    public static final String SEARCH_SINGLE_COUNTRY_END_TEXT_EDIT_BY_LIST_TAP = "DEALERS_IN_COUNTRY_END_TEXT_EDIT_BY_LIST_TAP";
    public static final String SEARCH_SINGLE_COUNTRY_END_TEXT_BY_DONE = "DEALERS_IN_COUNTRY_END_TEXT_EDIT_BY_DONE_PRESS";
    public static final String SEARCH_SINGLE_COUNTRY_BACK = "DEALERS_IN_COUNTRY_BACK_PRESSED";
    public static final String SEARCH_SINGLE_COUNTRY_DEALERS_IN_TAB1 = "DEALERS_IN_COUNTRY_TAB_1_PRESSED";
    public static final String SEARCH_SINGLE_COUNTRY_DEALERS_IN_TAB2 = "DEALERS_IN_COUNTRY_TAB_2_PRESSED";
    public static final String SEARCH_SINGLE_COUNTRY_DEALERS_IN_TAB3 = "DEALERS_IN_COUNTRY_TAB_3_PRESSED";

    public static final String CLOSE_TO_YOU_DEALER_IN_LIST_CLICKED = "CLOSE_TO_YOU_DID_SELECT_DEALER_IN_LIST";
    public static final String CLOSE_TO_YOU_BACK = "CLOSE_TO_YOU_BACK_PRESSED";

    public static final String CALL_DEALER_BACK = "CALL_DEALER_BACK_PRESSED";
    public static final String CALL_DEALER_CANCEL = "CALL_DEALER_CANCEL_PRESSED";
    public static final String CALL_DEALER_CALL = "CALL_DEALER_CALL_PRESSED";

    /**
     * Two values separate selecting a favorite: the plain ..._IN_LIST value and one whose value
     * ends in _NOT_DOWNLOADED, matching the DOES_NOT_EXIST name.
     */
    public static final String FAVORITES_DEALER_DOES_NOT_EXIST_IN_LIST_CLICKED = "FAVORITES_DID_SELECT_DEALER_IN_LIST_NOT_DOWNLOADED";
    public static final String FAVORITES_DEALER_IN_LIST_CLICKED = "FAVORITES_DID_SELECT_DEALER_IN_LIST";
    public static final String FAVORITES_BACK = "FAVORITES_BACK_PRESSED";

    /**
     * LOGIN_EXISTING_ACCOUNT_LOGIN below holds SELECT_LOGIN_USE_EXISTING_ACCOUNT_PRESSED. It is a
     * different label from LOGIN_EXISTING_ACCOUNT_LOGIN_CLICKED above, which holds
     * LOGIN_LOGIN_PRESSED, even though the two names differ only by a suffix.
     */
    public static final String LOGIN_CREATE_ACCOUNT = "SELECT_LOGIN_CREATE_ACCOUNT_PRESSED";
    public static final String LOGIN_EXISTING_ACCOUNT_LOGIN = "SELECT_LOGIN_USE_EXISTING_ACCOUNT_PRESSED";
    public static final String LOGIN_FACEBOOK_ACCOUNT_LOGIN = "SELECT_LOGIN_USE_FACEBOOK_PRESSED";
    public static final String LOGIN_FAILED = "SELECT_LOGIN_LOGIN_FAILED";

    /**
     * Its value has the LOGIN_ prefix, so it belongs to the group at the top of the login
     * constants despite being placed after the SELECT_LOGIN block.
     */
    public static final String LOGIN_EXISTING_ACCOUNT_BACK = "LOGIN_BACK_PRESSED";

    public static final String SETTINGS_EDIT_USERNAME = "SETTINGS_EDIT_NAME_PRESSED";
    public static final String SETTINGS_EDIT_EMAIL = "SETTINGS_EDIT_EMAIL_PRESSED";
    public static final String SETTINGS_CONNECT_TO_FB = "SETTINGS_CONNECT_TO_FACEBOOK_PRESSED";
    public static final String SETTINGS_CONNECT_TO_FB_FAILED = "SETTINGS_LOGIN_FAILED";
    /**
     * Each settings switch has an ON and an OFF constant, so a caller picks one of the pair from
     * the switch's new state instead of composing the value.
     */
    public static final String SETTINGS_SWITCH_SOUND_ON = "SETTINGS_SOUND_SWITCH_TURNED_ON";
    public static final String SETTINGS_SWITCH_SOUND_OFF = "SETTINGS_SOUND_SWITCH_TURNED_OFF";
    public static final String SETTINGS_SWITCH_POST_TO_FB_ON = "SETTINGS_POST_TO_FACEBOOK_SWITCH_TURNED_ON";
    public static final String SETTINGS_SWITCH_POST_TO_FB_OFF = "SETTINGS_POST_TO_FACEBOOK_SWITCH_TURNED_OFF";
    public static final String SETTINGS_SWITCH_KM_MILES_ON = "SETTINGS_KM_MILES_SWITCH_TURNED_ON";
    public static final String SETTINGS_SWITCH_KM_MILES_OFF = "SETTINGS_KM_MILES_SWITCH_TURNED_OFF";
    public static final String SETTINGS_SWITCH_CAN_CONTACT_ME_ON = "SETTINGS_CAN_CONTACT_ME_SWITCH_TURNED_ON";
    public static final String SETTINGS_SWITCH_CAN_CONTACT_ME_OFF = "SETTINGS_CAN_CONTACT_ME_SWITCH_TURNED_OFF";
    public static final String SETTINGS_OPEN_COUNTRYLIST = "SETTINGS_COUNTRY_LIST_OPENED";
    public static final String SETTINGS_COUNTRY_SELECTED = "SETTINGS_COUNTRY_LIST_DID_SELECT_COUNTRY";
    public static final String SETTINGS_LOG_OUT = "SETTINGS_LOG_OUT_PRESSED";
    /**
     * Radar range labels exist only for 10, 50, 100 and 500; a range outside these four has no
     * constant and would need a new field here.
     */
    public static final String SETTINGS_RADAR_RANGE_CHANGED_TO_10 = "SETTINGS_RADAR_RANGE_CHANGED_TO_10";
    public static final String SETTINGS_RADAR_RANGE_CHANGED_TO_50 = "SETTINGS_RADAR_RANGE_CHANGED_TO_50";
    public static final String SETTINGS_RADAR_RANGE_CHANGED_TO_100 = "SETTINGS_RADAR_RANGE_CHANGED_TO_100";
    public static final String SETTINGS_RADAR_RANGE_CHANGED_TO_500 = "SETTINGS_RADAR_RANGE_CHANGED_TO_500";

    /**
     * SETTINGS_ACCOUNT_ names map to EDIT_PROFILE_ values, matching ACTIVITY_SETTINGS_ACCOUNT
     * holding VIEW_EDIT_PROFILE_TIMED.
     */
    public static final String SETTINGS_ACCOUNT_SAVE = "EDIT_PROFILE_SAVE_PRESSED";
    public static final String SETTINGS_ACCOUNT_SAVE_INVALID_USERNAME = "EDIT_PROFILE_SAVE_PRESSED_INVALID_USERNAME";
    public static final String SETTINGS_ACCOUNT_SAVE_INVALID_EMAIL = "EDIT_PROFILE_SAVE_PRESSED_INVALID_EMAIL";
    public static final String SETTINGS_ACCOUNT_SAVE_EMAIL_ALREADY_USED = "EDIT_PROFILE_EMAIL_ALREADY_USED";
    public static final String SETTINGS_ACCOUNT_CANCEL = "EDIT_PROFILE_CANCEL_PRESSED";

    /**
     * This is the press on the log-out screen and is distinct from SETTINGS_LOG_OUT, whose value
     * carries the SETTINGS_ prefix.
     */
    public static final String LOG_OUT_LOG_OUT = "LOG_OUT_LOG_OUT_PRESSED";
    public static final String LOG_OUT_CANCEL = "LOG_OUT_CANCEL_PRESSED";
    public static final String LOG_OUT_BACK = "LOG_OUT_BACK_PRESSED";

    /**
     * The value is the shorter ABOUT_FAILED, so the name's _TO_LOAD part does not appear in the
     * label.
     */
    public static final String ABOUT_FAILED_TO_LOAD = "ABOUT_FAILED";
    public static final String ABOUT_BACK = "ABOUT_BACK_PRESSED";
    public static final String ABOUT_LEARN_MORE_CLICKED = "ABOUT_SCANIA_PRESSED_LEARN_MORE";

    /**
     * Tab-bar values carry the tab's position from 0: locator 0, search 1, assistance 2, settings
     * 3. Because the number is stored in the value, each label stays tied to that position rather
     * than to the tab's name.
     */
    public static final String CLICKED_LOCATOR = "TABBAR_DID_SELECT_TAB_0";
    public static final String CLICKED_SEARCH = "TABBAR_DID_SELECT_TAB_1";
    public static final String CLICKED_ASSISTANCE = "TABBAR_DID_SELECT_TAB_2";
    public static final String CLICKED_SETTINGS = "TABBAR_DID_SELECT_TAB_3";

    /**
     * Each value here is the matching tab value above plus _ALREADY_SELECTED, which separates a
     * press on the current tab from a switch to it; for tab 2 this gives
     * TABBAR_DID_SELECT_TAB_2_ALREADY_SELECTED.
     */
    public static final String CLICKED_LOCATOR_ALREADY_SELECTED = "TABBAR_DID_SELECT_TAB_0_ALREADY_SELECTED";
    public static final String CLICKED_SEARCH_ALREADY_SELECTED = "TABBAR_DID_SELECT_TAB_1_ALREADY_SELECTED";
    public static final String CLICKED_ASSISTANCE_ALREADY_SELECTED = "TABBAR_DID_SELECT_TAB_2_ALREADY_SELECTED";
    public static final String CLICKED_SETTINGS_ALREADY_SELECTED = "TABBAR_DID_SELECT_TAB_3_ALREADY_SELECTED";
}
