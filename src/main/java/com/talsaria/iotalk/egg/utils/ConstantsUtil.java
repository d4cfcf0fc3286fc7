/*
 * Shared constants: string keys for intent extras and stored settings, int request and result
 * codes passed between activities, chat type tags, orientation angles and dialog button codes.
 * They work only as agreed values, so a sender and its receiver must use the same constant, and
 * codes checked in one result handler must differ. Several fields share a value, as noted where
 * they occur.
 */
package com.talsaria.iotalk.egg.utils;

public class ConstantsUtil {

    /* start send from intent */
    public static final String KEY_FORCEUPDATE = "forceupdate";
    /**
     * The string value, not the field name, is the key, so values such as "loadtheam" must keep
     * exactly this spelling wherever the key is read.
     */
    public static final String KEY_ISFIRSTLAUNCH = "isFirstLaunch";
    public static final String KEY_LOADTHEME = "loadtheam";
    public static final String KEY_THEMENAME = "theam_name";
    public static final String KEY_FONT_SIZE = "font_size";
    public static final String KEY_LOG_DEVICE_MODEL = "log_device_model";
    public static final String KEY_LOG_FIRMWARE = "log_firmware";
    public static final String KEY_SIM_SN = "sim_sn";
    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_CARRIER = "carrier";
    public static final String KEY_DATE_MENUS = "date_menus";
    public static final String KEY_MOBILE_ACTIVATED = "mobile_activated";
    public static final String KEY_MEMBER_GROUP_CHAT = "members_group_chat";
    public static final String KEY_ENJOY_EXCLUSIVE_CATEGORY = "enjoy_exclusive_category";
    public static final String KEY_ENJOY_EXCLUSIVE_CONTENT = "enjoy_exclusive_content";
    public static final String KEY_ENJOY_TV = "enjoy_tv";
    public static final String KEY_ENJOY_YOUTUBE_CONTENT = "enjoy_youtube_content";

    public static final String KEY_IMPORT_CONTACTS = "import_contacts";

    public static final String KEY_GROUP_CONTACTS = "group_contacts";
    /**
     * These values differ from the field names: KEY_CHAT_PM is "getchat" and KEY_CHAT_GM is
     * "getgroupchat". Both are distinct from "get_session" in KEY_CHAT_SESSION_ID and "session_id"
     * in KEY_SESSION_ID.
     */
    public static final String KEY_CHAT_PM = "getchat";
    public static final String KEY_CHAT_GM = "getgroupchat";
    public static final String KEY_CHAT_SESSION_ID = "get_session";
    public static final String KEY_FIRST_CHOOSE_IMPORT = "first_choose_import";
    public static final String KEY_LOGIN_PHONE_NUMBER = "login_phone_number";
    public static final String KEY_VERSION = "version";
    public static final String KEY_DATE = "date";
    public static final String KEY_SESSION_ID = "session_id";

    public static final String KEY_SETTING_SOUND = "setting_sound";
    public static final String KEY_SETTING_VIBRATE = "setting_vibrate";

    public static final String KEY_SHOULD_SHOW_MORE_STICKERS = "should_show_more_stickers";
    public static final String KEY_SHOULD_SHOW_MORE_FRAMES = "should_show_more_frames";
    public static final String KEY_MENUS_MORE = "menus_more";
    public static final String KEY_FREECALL_STATUS_ON = "free_call_status_is_on";
    public static final String KEY_PHOTOWALL_HOME = "photo_wall_home";

    public static final String KEY_ALL_REF_CHAT = "all_ref_chat";
    public static final String KEY_SERVER_IP = "chat_server_ip";
    public static final String KEY_SERVER_PORT = "chat_server_port";
    public static final String KEY_GET_INFO = "get_info";

    public static final String KEY_GALLERY_PACKAGE = "gallery_package";
    public static final String KEY_CAMERA_FLASH = "flash";
    /* end send from intent */

    /* start request from intent */
    public static final int REQUEST_SOCIAL_SETTINGS_PAGE_FAILED = 0x09;
    /**
     * Equals 8, the same value as RESULT_TO_PROFILE and BACK_TO_FRIENDFRAGMENT, so a single switch
     * over codes cannot list these as separate cases.
     */
    public static final int REQUEST_LOGIN_PAGE_FAILED = 0x08;
    public static final int REQUEST_DOWNLOAD_FAIL = 0x06;
    public static final int CAMPUS_CONNECT = 249;
    public static final int REQUEST_DOWNLOAD_COMPLETE = 0x05;
    public static final int REQUEST_PHOTOWALL_DEL = 0x7e2;
    /**
     * REQUEST_LOW_STORAGE and TAKE_IMAGE are both 0x0b, which is 11, so one result handler cannot
     * tell them apart by code.
     */
    public static final int REQUEST_LOW_STORAGE = 0x0b;
    public static final int REQUEST_SPECIAL_VDO = 0xbc7;
    public static final int TAKE_IMAGE = 0x0b;
    /**
     * 0x0e is 14, equal to REQUEST_FORREFRESH_GETINFOCAMPUS.
     */
    public static final int CHOOSE_IMAGE_L_UP = 0x0e;
    /**
     * Rotation angles in degrees, one per 90-degree step: portrait uses 0 and 180, and landscape
     * uses 270 for up and 90 for upside down.
     */
    public static final int ORIENT_PORT_UP = 0;
    public static final int ORIENT_LAND_UP = 270;
    public static final int ORIENT_PORT_UPSIDE_DOWN = 180;
    public static final int ORIENT_LAND_UPSIDE_DOWN = 90;
    public static final int REQUEST_CHANGEPASS_ERR = 0xbca;
    public static final int MAX_TIME_FREECALL = 60000;
    public static final int REQUEST_SHOP_INTENT = 7;
    public static final int HTTP_TIMEOUT = 60000;
    /**
     * 0x0d is 13, the same value as RQ_CHANGE_PASSWORD.
     */
    public static final int REQUEST_CODE_SHOP_DETAIL = 0x0d;
    /**
     * The hex and decimal request codes together fill 3003 to 3021 with no gaps or repeats. 0xbbc
     * to 0xbc5 are 3004 to 3013, 0xbc7 is 3015 and 0xbca is 3018, so a new code must lie outside
     * this range.
     */
    public static final int REQUEST_CODE_GENERAL_ERROR = 3003;
    public static final int REQUEST_CODE_CAMPUS_VERIFY_FAIL = 6002;
    public static final int REQUEST_EDIT_GROUP = 0xbbc;
    public static final int REQUEST_CREATE_GROUP = 0x12c;

    /**
     * Chat types run from 0 to 5 with no gaps, so a new type needs an unused value such as 6.
     */
    public static final int CHAT_TYPE_MESSAGE = 0;
    public static final int CHAT_TYPE_STICKERE = 1;
    public static final int CHAT_TYPE_MUSIC = 2;
    public static final int CHAT_TYPE_TV = 3;
    public static final int CHAT_TYPE_PHOTO = 4;
    public static final int CHAT_TYPE_VIDEO = 5;

    /**
     * Codes in the 5000s: RESULT_LOGOUT is 5000, REQUEST_DELETE_STICKER (0x1389) is 5001, and the
     * chat sticker deletions use 5002 and 5003.
     */
    public static final int REQUEST_DELETE_STICKER_SHOP_CHAT = 5003;

    public static final int RESULT_LOGOUT = 5000;
    public static final int REQUEST_BROADCAST = 0xbc0;
    public static final int REQUEST_LOGOUT = 0xbc1;
    public static final int REQUEST_MUSIC_GROUP = 0xbc2;
    public static final int REQUEST_MUSIC_PRIVATE = 0xbc3;
    public static final int REQUEST_MUSIC_PREVIEW = 0xbc4;

    /**
     * 888 is also Decompress.MSG_FIN_EXTRACT_ZIP_STICKER, but that value travels as a Handler
     * message, not as an activity code.
     */
    public static final int REQUEST_RELOADVIEW = 888;
    public static final int BACK_TO_FRIENDFRAGMENT = 8;

    /* start keySticker from intent */
    public static final String STICKER_STATUS = "status";
    /**
     * Generic key strings, so inside one Bundle they clash with any other extra named "status" or
     * "from".
     */
    public static final String STICKER_FROM = "from";
    /* end keySticker from intent */


    /* start result from intent */
    public static final int RESULT_TO_PROFILE = 8;
    public static final int RESULT_TO_CHAT = 80;
    /**
     * 0x7d8 to 0x7db are 2008 to 2011 and REQUEST_PHOTOWALL_DEL (0x7e2) is 2018. 0xfa7 is 4007,
     * next to the request codes 4000 and 4008 to 4010.
     */
    public static final int RESULT_THEAM = 0x7db;
    public static final int RESULT_UPDATE_GROUP = 0x7d8;
    public static final int RESULT_LEAVEGROUP = 0x7d9;
    public static final int RESULT_CLEARHISTORY = 0x7da;
    public static final int RESULT_PHOTOWALL_DEL_CONTENT = 0xfa7;
    public static final int REQUEST_BANUSER = 9002;
    /**
     * 0x3f4 is 1012, the last of the 1008 to 1012 block that starts with REQUEST_MOBILE_SYNC.
     */
    public static final int REQUEST_CLEARHISTORY = 0x3f4;
    /* end result from intent */


    /* start requestCode */

    public static final int RQ_CHANGE_PHONE = 15;

    public static final int RQ_CHANGE_PASSWORD = 13;

    public static final int REQUEST_CODE_CROP_IMAGE = 2;

    public static final int REQUEST_CODE_LEAVE_EDIT = 4;
    public static final int IMPORT_CONTACT = 0xf8;
    public static final int REQUEST_PDF_BROWSE = 3021;
    public static final int REQUEST_TV_PRIVATE = 3014;
    public static final int REQUEST_TV_INFO = 3017;
    public static final int REQUEST_OPTIONAL_ACTIVATE = 0x3f2;
    public static final int REQUEST_MSG_TO_ACTIVATE = 0x3f1;
    public static final int REQUEST_MOBILE_SYNC = 0x3f0;
    public static final int REQUEST_LEAVE_GROUP = 0x3f3;
    public static final int REQUEST_CONTEST_LIST = 0x0a;
    public static final int REQUEST_CODE_PICK_IMAGE = 1;
    public static final int REQUEST_CODE_GALLERY_CROP_IMAGE = 3;
    public static final int REQUEST_ACTION_TAKE_PHOTO = 12;
    public static final int REQUEST_PDF_DELETE = 16;
    public static final int REQUEST_SPECIAL_VDO_INFO = 3016;
    /**
     * CHOOSE_IMAGE and REQUEST_ACTION_TAKE_PHOTO are both 12.
     */
    public static final int CHOOSE_IMAGE = 12;
    public static final int REQUEST_FORREFRESH_GETINFOCAMPUS = 14;
    public static final int REQUEST_CODE_CAMPUS_VERIFY = 6001;
    public static final int REQUEST_CHATPM = 3019;
    public static final int REQUEST_CHATGM = 3020;
    /**
     * 0xfa0 and 0xfa8 to 0xfaa are 4000 and 4008 to 4010.
     */
    public static final int REQUEST_STICKER = 0xfaa;
    public static final int REQUEST_THEAM = 0xfa9;
    public static final int REQUEST_PHOTO_CACTH = 0xfa8;
    public static final int REQUEST_DELETE_FRIENDLIST = 0xfa0;
    public static final int REQUEST_DELETE_STICKER = 0x1389;
    public static final int REQUEST_DELETE_STICKER_CHAT = 5002;
    public static final int REQUEST_GET_MULTIPLE_PHOTO = 9001;
    public static final int PHOTOWALL_DETAIL = 0x36;
    public static final int PHOTOWALL_EDIT = 0x37;
    /**
     * RQ_CHANGE_PHONE and REQUEST_FORWARD_DONE are both 15.
     */
    public static final int REQUEST_FORWARD_DONE = 15;
    public static final int REQUEST_MYSOCIAL = 0xbbe;
    public static final int REQUEST_FIND_FRIENDS = 0xbbf;
    public static final int REQUEST_SEARCH_LOCATION = 0xbbd;
    public static final int REQUEST_MUSIC_BROADCAST = 0xbc5;
    public static final int REQUEST_REPORT_ABUSE = 801;
    /* end requestCode */
    public static final String PHOTOWALL_DATA = "photowalldata";
    public static final String PHOTOWALL_POSITION = "position";
    public static final String PHOTOWALL_INPUTTYPE = "inputtype";
    /**
     * Button result codes: negative is -101, positive is 101 and neutral is 100, all distinct.
     */
    public static final int DIALOG_NEGATIVE_CODE = -101;
    public static final int DIALOG_POSITIVE_CODE = 101;
    public static final int DIALOG_NUTRAL_CODE = 100;

}
