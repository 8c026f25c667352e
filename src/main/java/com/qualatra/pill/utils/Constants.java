/*
 * Shared constants: preference and intent extra keys, alarm and activity request codes, pack size
 * and display range, label formats and feature switches.
 */
package com.qualatra.pill.utils;

/**
 * Holds all the constants
 */
public class Constants {

    /**
     * Compile-time constant, so javac drops code inside an if on it while it is false.
     */
    public static final boolean DEBUG = false;

    /*
     * ==========================
     * Keys
	 * ==========================
     */
    public static final String ADS_EMULATOR = "166AF0AFC53C6CA4722837D06A2CCF4F";

    /**
     * Bare file name; AppData itself takes a full path.
     */
    public static final String DATA_FILE_NAME = "pillsdata.dat";

    public static final String SUPPORT_EMAIL = "support@mail.example";
    public static final String CONTACT_US_EMAIL = "contactus@mail.example";

    public static final String PREFS_SHOW_RATE_LIB = "rateLib";
    public static final String PREFS_VERSION_CODE = "versionCode";

    public static final String FIRST_TIME_SETTINGS_VERSION1_23_5 = "firstTimeSettings1.23.5";
    public static final String FIRST_TIME_SETTINGS_VERSION1_23_51 = "firstTimeSettings1.23.51";


    public static final String PREF_TIMEZONE = "com.example.pill.timezone";

    public static final int NUMBER_PICKER_REQUEST_CODE = 234;

    // total number per pill pack
    public static final int PILLS_NUM = 28;
    // pill color
    public static final int REGULAR = 0;

    public static final int ACTIVE = 1;
    public static final int VIEWER = 2;
    public static final int THEME_DEFAULT = 0;
    public static final int THEME_DRAWN = 1;
    /**
     * The two alarm request codes must differ so the daily and repeat alarms are separate
     * PendingIntents that can be cancelled one at a time.
     */
    public static final int PILL_ALARM_INTENT_REQUEST_CODE = 241;
    public static final int PILL_REPEAT_ALARM_INTENT_REQUEST_CODE = 242;
    // format string label on pill
    public static final String STR_LABEL_FORMAT = "%1$d\n%2$s";
    /**
     * Positional indexes skip argument 1, so the same three arguments can be passed to either
     * format; this one prints the second and third on two lines.
     */
    public static final String STR_LABEL_WITH_TOOK_TIME_FORMAT = "%2$s\n%3$s";
    // string value that signals that the current value of pill was not set
    public static final String CURRENT_VALUE = "default_value";
    public static final String START_DATE = "start_date";
    public static final String VALUE = "value";
    public static final boolean SHOW_ADS = true;
    public static final boolean SHOW_INTERSTITAL = false;
    public static final String MAX = "max";
    public static final String MIN = "min";
    // the min and max pills to display
    public static final int MIN_DEFAULT = 1;
    /**
     * Equals PILLS_NUM, so by default the whole pack is displayed.
     */
    public static final int MAX_DEFAULT = 28;
    // open settings intent
    public static final String OPEN_SETTINGS = "OPEN_SETTINGS";
    // intent const from boot reciver
    public static final String INTENT_FROM_BOOT = "fromBoot";
    // intent const from update reciver
    public static final String INTENT_FROM_UPDATE = "fromUpdate";
    /**
     * Boolean extra key that Alarms.RepeatAlarms puts on its alarm intent.
     */
    public static final String FROM_REPEAT_ALARM = "fromRepeatAlarm";
    public static final int RESULT_NEW_PACK = 6774;
    public static final String SHOW_AD = "showAd";
    public static final String START_FROM_NOTIFICATION = "startFromNotification";
    public static final String APP_LINK = "https://app.example/pill";
}
