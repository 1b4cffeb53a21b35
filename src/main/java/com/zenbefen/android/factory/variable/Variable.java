package com.zenbefen.android.factory.variable;

/**
 * Process-wide settings. BaseApplication fills the screen and storage values at start.
 */
public class Variable {
    /** Screen width in pixels. */
    public static int WIDTH;
    /** Root of the app's own files, ending in "/". */
    public static String FILE_PATH = "";
    /** The origin app's configuration ships in assets. */
    public static boolean IS_APK_CONFIG = true;
    /** uuid of the partner app being shown; null for the origin app. */
    public static String MULTI_APP_ID;
    /** appkey of one module's requests; it replaces the app's while it is set. */
    public static String MODULE_API_KEY;
    /** Token of the signed-in user; empty when signed out. */
    public static String SETTING_USER_TOKEN = "";
    /** Link shared for content that has none of its own, from the app data. */
    public static String SHARE_URL_DEFAULT = "";
    /** The user receives notifications (a saved setting, read at start). */
    public static boolean IS_RECEIVE_NOTIFY = true;
    /** Sign-up asks for an invitation code. */
    public static boolean HAS_INVITATIONCODE = false;
    /** The last location fix and its address, from LocationUtil. */
    public static String LAT = "";
    public static String LNG = "";
    public static String LOCATION_ADDRESS = "";
    /** When set, the main screen's back key goes to the module InterceptSystemBackSign. */
    public static boolean InterceptSystemBackAction = false;
    public static String InterceptSystemBackSign;
}
