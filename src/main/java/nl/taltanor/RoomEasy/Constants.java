/*
 * Shared static values used across the app: string constants naming each screen or action, a map
 * bounds value spanning all longitudes, and mutable counters and a flag. The counters and flag are
 * plain static fields rather than constants, so any code can change them. Their values last only
 * as long as the process and go back to these defaults on restart.
 */
package nl.taltanor.RoomEasy;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

//STATICS
public class Constants {
    public static final String ACTION_STARTUP = "Startup";
    public static final String ACTION_LANDLORD_MENU = "LandlordMenu";
    public static final String ACTION_LANDLORD_CONFIRM_HOUSE = "LandlordConfirmHouse";
    public static final String ACTION_LANDLORD_EDIT_HOUSE = "LandlordEditHouse";
    public static final String ACTION_LANDLORD_HOUSES = "LandlordHouses";
    public static final String ACTION_LANDLORD_MATCHES = "LandlordMatches";
    public static final String ACTION_LANDLORD_PROFILE = "LandlordProfile";
    public static final String ACTION_LANDLORD_FIND_ROOMIE = "LandlordFindRoomie";
    public static final String ACTION_LANDLORD_CREATE_HOUSE = "LandlordCreateHouse";
    public static final String ACTION_LANDLORD_CREATE_HOUSE_2 = "LandlordCreateHouse2";
    public static final String ACTION_LANDLORD_SETTINGS = "LandlordSettings";
    public static final String ACTION_LANDLORD_MATCH_DETAIL = "LandlordMatchDetail";
    public static final String ACTION_TENANT_MENU = "TenantMenu";
    public static final String ACTION_TENANT_PROFILE = "TenantProfile";
    public static final String ACTION_TENANT_MATCHES = "TenantMatches";
    public static final String ACTION_TENANT_SETTINGS = "TenantSettings";
    public static final String ACTION_TENANT_EXTENSIVE_SEARCH = "TenantExtensiveSearch";
    public static final String ACTION_TENANT_MATCH_DETAIL = "TenantMatchDetail";
    public static final String ACTION_SUPPORT = "Support";
    /**
     * Unlike the other action names, this value contains a space, so any comparison must use
     * exactly "Chat Detail".
     */
    public static final String ACTION_CHAT_DETAIL = "Chat Detail";
    public static final String ACTION_CHAT_OVERVIEW = "ChatOverview";
    public static final String ACTION_TENANT_DISMATCH = "TenantDismatch";
    /**
     * The south-west corner comes first and the north-east second, as LatLngBounds expects.
     * Longitude covers the full -180 to 180 range, and latitude stops at ±84.9.
     */
    public static final LatLngBounds BOUNDS_WORLDWIDE = new LatLngBounds(new LatLng(-84.9, -180), new LatLng(84.9, 180));

    /**
     * Each count starts at 0 and is paired with a SHOW value of 4, separately for landlord and
     * tenant likes and dislikes.
     */
    public static int LIKE_AD_COUNT_LANDLORD = 0;
    public static int LIKE_AD_COUNT_SHOW_LANDLORD = 4;
    public static int DISLIKE_AD_COUNT_LANDLORD = 0;
    public static int DISLIKE_AD_COUNT_SHOW_LANDLORD = 4;
    public static int LIKE_AD_COUNT_TENANT = 0;
    public static int LIKE_AD_COUNT_SHOW_TENANT = 4;
    public static int DISLIKE_AD_COUNT_TENANT = 0;
    public static int DISLIKE_AD_COUNT_SHOW_TENANT = 4;

    /**
     * Starts false and is not final, so it can be set once the warning has been shown.
     */
    public static boolean premium_warning_shown = false;
}
