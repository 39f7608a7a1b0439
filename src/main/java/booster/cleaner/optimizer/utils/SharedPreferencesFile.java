/*
 * Wraps one private SharedPreferences file behind static typed accessors, each bound to a fixed
 * key and to a default returned while that key has never been written. initSharedReferences stores
 * the preferences object in a static field that every accessor reads, so an accessor called before
 * it throws NullPointerException. Writes go through apply, which updates the in-memory copy at
 * once and writes to disk in the background. A read right after a set therefore sees the new
 * value. The private helpers fix the long default at 0 and the string default at the empty string,
 * while boolean and int accessors pass their own defaults.
 */
package booster.cleaner.optimizer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state, kept in one SharedPreferences file. initSharedReferences must run
 * before any get or set; the application does it first thing on start.
 */
public class SharedPreferencesFile {

    /**
     * The file name. Values already stored stay under this name, so renaming it would leave every
     * user back on the defaults.
     */
    private static final String PREFERENCES_NAME = "cleaner_preferences";

    /**
     * Null until initSharedReferences runs. Static, so all callers in the process share one
     * instance.
     */
    private static SharedPreferences sharedPreferences;

    public static void initSharedReferences(Context context) {
        // Taking the application context keeps the stored object from holding on to whichever
        // activity or service called first. A second call just replaces it with an object for the
        // same file.
        sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * These typed helpers are private, so each key string is spelled out only inside its own
     * public getter and setter below.
     */
    private static boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private static void setBoolean(String key, boolean value) {
        // apply returns nothing and reports no write failure. The new value is visible to later
        // reads in this process straight away.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    private static int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    private static void setInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Every long key reads 0 until set, and a stored 0 cannot be told apart from no value at all.
     */
    private static long getLong(String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    private static void setLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    private static String getString(String key) {
        // Because putting a null string removes the key, missing and null strings both read back
        // as the empty default, never as null.
        return sharedPreferences.getString(key, "");
    }

    private static void setString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    // launches and counters

    /**
     * -1 until the first launch has been counted.
     */
    public static int getCountStart() {
        return getInt("count_start", -1);
    }

    /**
     * Nothing here increments the count: a caller reads it, adds to it and passes the sum back.
     */
    public static void setCountStart(int countStart) {
        setInt("count_start", countStart);
    }

    /**
     * The three per-feature counters start at 0, unlike getCountStart, which starts at -1.
     */
    public static int getCountStartedAppManager() {
        return getInt("count_started_app_manager", 0);
    }

    public static void setCountStartedAppManager(int count) {
        setInt("count_started_app_manager", count);
    }

    public static int getCountStartedBatterysaver() {
        return getInt("count_started_battery_saver", 0);
    }

    public static void setCountStartedBatterysaver(int count) {
        setInt("count_started_battery_saver", count);
    }

    public static int getCountStartedScanCache() {
        return getInt("count_started_scan_cache", 0);
    }

    public static void setCountStartedScanCache(int count) {
        setInt("count_started_scan_cache", count);
    }

    public static int getCountRateUs() {
        return getInt("count_rate_us", 0);
    }

    public static void setCountRateUs(int count) {
        setInt("count_rate_us", count);
    }

    public static boolean getRateUsFlag() {
        return getBoolean("rate_us_flag", false);
    }

    public static void setRateUsFlag(boolean value) {
        setBoolean("rate_us_flag", value);
    }

    public static int getCountDialogUpdate() {
        return getInt("count_dialog_update", 0);
    }

    public static void setCountDialogUpdate(int count) {
        setInt("count_dialog_update", count);
    }

    /**
     * True until the update dialog has been declined three times.
     */
    public static boolean getDontShowUpdate() {
        return getBoolean("dont_show_update", true);
    }

    public static void setDontShowUpdate(boolean value) {
        setBoolean("dont_show_update", value);
    }

    public static boolean getAttentionProcesses() {
        return getBoolean("attention_processes", false);
    }

    public static void setAttentionProcesses(boolean value) {
        setBoolean("attention_processes", value);
    }

    // settings dialog switches

    public static boolean getCheckLowBattery() {
        // The settings switches default to on, except getCheckTempFahrenheit, which defaults to
        // off.
        return getBoolean("check_low_battery", true);
    }

    public static void setCheckLowBattery(boolean value) {
        setBoolean("check_low_battery", value);
    }

    public static boolean getCheckExcessGarbageFiles() {
        return getBoolean("check_excess_garbage_files", true);
    }

    public static void setCheckExcessGarbageFiles(boolean value) {
        setBoolean("check_excess_garbage_files", value);
    }

    public static boolean getCheckUnnecessaryBackProc() {
        return getBoolean("check_unnecessary_back_proc", true);
    }

    public static void setCheckUnnecessaryBackProc(boolean value) {
        setBoolean("check_unnecessary_back_proc", value);
    }

    public static boolean getCheckTempFahrenheit() {
        return getBoolean("check_temp_fahrenheit", false);
    }

    public static void setCheckTempFahrenheit(boolean value) {
        setBoolean("check_temp_fahrenheit", value);
    }

    public static boolean getDisplayLevelBattery() {
        return getBoolean("display_level_battery", true);
    }

    public static void setDisplayLevelBattery(boolean value) {
        setBoolean("display_level_battery", value);
    }

    public static boolean getPushBatteryCharge() {
        return getBoolean("push_battery_charge", true);
    }

    public static void setPushBatteryCharge(boolean value) {
        setBoolean("push_battery_charge", value);
    }

    // reminders

    public static long getStartDate() {
        // The reminder times are raw longs, and this class fixes no unit for them, so the code
        // that writes them and the code that reads them must agree on one.
        return getLong("start_date");
    }

    public static void setStartDate(long date) {
        setLong("start_date", date);
    }

    public static long getStartDateClean() {
        return getLong("start_date_clean");
    }

    public static void setStartDateClean(long date) {
        setLong("start_date_clean", date);
    }

    public static boolean getDateFlag() {
        return getBoolean("date_flag", false);
    }

    /**
     * Flips the flag that getDateFlag reads, so the two reminder windows alternate.
     */
    public static void setDateFlag() {
        // Reads the flag, then writes its opposite. Starting from false, one call stores true and
        // a second stores false again; the second call sees true because apply has already updated
        // memory.
        setBoolean("date_flag", !getDateFlag());
    }

    public static boolean getSmallBattery() {
        return getBoolean("small_battery", false);
    }

    public static void setSmallBattery(boolean value) {
        setBoolean("small_battery", value);
    }

    public static long getTimePushChargeBattery() {
        return getLong("time_push_charge_battery");
    }

    public static void setTimePushChargeBattery(long time) {
        setLong("time_push_charge_battery", time);
    }

    public static boolean getIsChargeBattery() {
        return getBoolean("is_charge_battery", false);
    }

    public static void setIsChargeBattery(boolean value) {
        setBoolean("is_charge_battery", value);
    }

    public static boolean getPushActivityBattery() {
        return getBoolean("push_activity_battery", false);
    }

    public static void setPushActivityBattery(boolean value) {
        setBoolean("push_activity_battery", value);
    }

    public static boolean getPushActivitySmallBattery() {
        return getBoolean("push_activity_small_battery", false);
    }

    public static void setPushActivitySmallBattery(boolean value) {
        setBoolean("push_activity_small_battery", value);
    }

    public static boolean getPushActivityCache() {
        return getBoolean("push_activity_cache", false);
    }

    public static void setPushActivityCache(boolean value) {
        setBoolean("push_activity_cache", value);
    }

    public static String getTextHelpPush() {
        return getString("text_help_push");
    }

    public static void setTextHelpPush(String text) {
        setString("text_help_push", text);
    }

    public static String getCurrentOpenActivityName() {
        return getString("current_open_activity_name");
    }

    public static void setCurrentOpenActivityName(String name) {
        setString("current_open_activity_name", name);
    }

    // cleaning

    public static long getActiveDateClean() {
        return getLong("active_date_clean");
    }

    public static void setActiveDateClean(long date) {
        setLong("active_date_clean", date);
    }

    public static boolean isClearingCache() {
        return getBoolean("clearing_cache", false);
    }

    public static void setClearingCache(boolean value) {
        setBoolean("clearing_cache", value);
    }

    public static void setExceptionClearingCache(boolean value) {
        setBoolean("exception_clearing_cache", value);
    }

    public static void setSizeCacheCleared(long size) {
        setLong("size_cache_cleared", size);
    }

    public static void setSizeLoadRam(float size) {
        // Written directly through the editor, since there is no float helper. The value is stored
        // as a float, so reading this key as an int or a long would throw ClassCastException.
        sharedPreferences.edit().putFloat("size_load_ram", size).apply();
    }

    public static long getSizeCacheNameApp() {
        return getLong("size_cache_name_app");
    }

    public static void setSizeCacheNameApp(long size) {
        setLong("size_cache_name_app", size);
    }

    public static String getPackageNameClearApp() {
        return getString("package_name_clear_app");
    }

    public static void setPackageNameClearApp(String packageName) {
        setString("package_name_clear_app", packageName);
    }

    // app manager

    public static void setVariableAppPackageName(String packageName) {
        setString("variable_app_package_name", packageName);
    }

    public static void setNumberVariableApp(int number) {
        setInt("number_variable_app", number);
    }

    // offer wall

    public static String getTypeOfferWall() {
        return getString("type_offer_wall");
    }

    public static void setTypeOfferWall(String type) {
        setString("type_offer_wall", type);
    }

    public static String getValueOfferWall() {
        return getString("value_offer_wall");
    }

    public static void setValueOfferWall(String value) {
        setString("value_offer_wall", value);
    }

    public static String getPackageNameInstallOffer() {
        return getString("package_name_install_offer");
    }

    /**
     * The whole argument is stored as one string; this class does no joining or splitting of
     * several package names.
     */
    public static void setPackageNameInstallOffer(String packageNames) {
        setString("package_name_install_offer", packageNames);
    }
}
