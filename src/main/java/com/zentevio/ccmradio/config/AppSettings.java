/*
 * Typed wrappers over SharedPreferences, plus named accessors for app state. Each generic put
 * opens the named file in private mode and writes one value with commit, which saves synchronously
 * before returning; each get returns the caller's default when the key is absent. The named
 * accessors all use the CONFIG file with fixed keys and defaults, so callers never handle key
 * strings. ConfigPrefs and AlarmSettings read and write the same CONFIG file.
 */
package com.zentevio.ccmradio.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class AppSettings {

   /**
    * Each put uses a fresh editor, so it is a separate write, and related values set through
    * several calls are not saved together.
    */
   public static void putBoolean(Context context, String name, String key,
         boolean value) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      SharedPreferences.Editor ed = pref.edit();
      ed.putBoolean(key, value);
      // commit blocks until the write completes and returns whether it succeeded; that result is
      // ignored here.
      ed.commit();
   }

   /**
    * Reading a key that was stored with another type makes SharedPreferences throw
    * ClassCastException, so each key must keep one type throughout.
    */
   public static boolean getBoolean(Context context, String name, String key,
         boolean defValue) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      return (pref.getBoolean(key, defValue));
   }

   public static void putInt(Context context, String name, String key,
         int value) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      SharedPreferences.Editor ed = pref.edit();
      ed.putInt(key, value);
      ed.commit();
   }

   public static int getInt(Context context, String name, String key,
         int defValue) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      return 	(pref.getInt(key, defValue));
   }

   /**
    * Used by the tick-valued settings below, such as install, popup and heartbeat times.
    */
   public static void putLong(Context context, String name, String key,
         long value) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      SharedPreferences.Editor ed = pref.edit();
      ed.putLong(key, value);
      ed.commit();
   }

   public static long getLong(Context context, String name, String key,
         long defValue) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      return (pref.getLong(key, defValue));
   }

   /**
    * Passing null removes the key through the editor, so a later getString returns its default.
    */
   public static void putString(Context context, String name, String key,
         String value) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      SharedPreferences.Editor ed = pref.edit();
      ed.putString(key, value);
      ed.commit();
   }

   public static String getString(Context context, String name, String key,
         String defValue) {
      SharedPreferences pref = context.getSharedPreferences(name,
            Context.MODE_PRIVATE);
      return (pref.getString(key, defValue));
   }

   // Name : CONFIG
   public static String getUserKey(Context context) {
      // Returns an empty string until setUserKey stores a value.
      return (getString(context, "CONFIG", "UserKey", ""));
   }

   public static void setUserKey(Context context, String key) {
      putString(context, "CONFIG", "UserKey", key);
   }

   /**
    * Version code and version name are separate keys, each written by its own call.
    */
   public static void setAppVersionCode(Context context, int versionCode) {
      putInt(context, "CONFIG", "AppVersionCode", versionCode);
   }

   public static void setAppVersionName(Context context, String versionName) {
      putString(context, "CONFIG", "AppVersionName", versionName);
   }

   /**
    * Returns 0 until setInstallTime has stored a tick.
    */
   public static long getInstallTime(Context context) {
      return (getLong(context, "CONFIG", "InstallTime", 0L));
   }

   public static void setInstallTime(Context context, long tick) {
      putLong(context, "CONFIG", "InstallTime", tick);
   }

   /**
    * Returns 0 until setInitAppVer stores a version code.
    */
   public static int getInitAppVer(Context context) {
      return (getInt(context, "CONFIG", "InitAppVer", 0));
   }

   public static void setInitAppVer(Context context, int versionCode) {
      putInt(context, "CONFIG", "InitAppVer", versionCode);
   }

   /**
    * Last popup version and popup time are kept under separate keys, each 0 when unset.
    */
   public static int getLastNewVersionPopup(Context context) {
      return (getInt(context, "CONFIG", "LastNewVersionPopup", 0));
   }

   public static void setLastNewVersionPopup(Context context, int version) {
      putInt(context, "CONFIG", "LastNewVersionPopup", version);
   }

   public static long getNewVersionPopupTime(Context context) {
      return (getLong(context, "CONFIG", "NewVersionPopupTime", 0L));
   }

   public static void setNewVersionPopupTime(Context context, long tick) {
      putLong(context, "CONFIG", "NewVersionPopupTime", tick);
   }

   /**
    * Defaults to true, unlike every other boolean setting here, which defaults to false.
    */
   public static boolean getUseReconnection(Context context) {
      return 	(getBoolean(context, "CONFIG", "UseReconnection", true));
   }

   /**
    * Returns an empty string when no URL has been stored.
    */
   public static String getMarketUrl(Context context) {
      return (getString(context, "CONFIG", "MarketUrl", ""));
   }

   public static void setMarketUrl(Context context, String url) {
      putString(context, "CONFIG", "MarketUrl", url);
   }

   public static void setLineNoticeText(Context context, String text) {
      putString(context, "CONFIG", "LineNoticeText", text);
   }

   /**
    * Heartbeat check time, check result and last success time are three keys written by separate
    * calls, each committed on its own.
    */
   public static long getLastHeartbeatCheckTime(Context context) {
      return (getLong(context, "CONFIG", "LastHeartbeatCheckTime", 0L));
   }

   public static void setLastHeartbeatCheckTime(Context context, long tick) {
      putLong(context, "CONFIG", "LastHeartbeatCheckTime", tick);
   }

   public static boolean getLastHeartbeatCheckResult(Context context) {
      return 	(getBoolean(context, "CONFIG", "LastHeartbeatCheckResult", false));
   }

   public static void setLastHeartbeatCheckResult(Context context, boolean islinked) {
      putBoolean(context, "CONFIG", "LastHeartbeatCheckResult", islinked);
   }

   public static long getLastHeartbeatSuccessTime(Context context) {
      return (getLong(context, "CONFIG", "LastHeartbeatSuccessTime", 0L));
   }

   public static void setLastHeartbeatSuccessTime(Context context, long tick) {
      putLong(context, "CONFIG", "LastHeartbeatSuccessTime", tick);
   }
   
   /**
    * Review popup time and clicked flag read as 0 and false until they are first stored.
    */
   public static long getLastReviewPopupTime(Context context) {
      return (getLong(context, "CONFIG", "LastReviewPopupTime", 0L));
   }

   public static void setLastReviewPopupTime(Context context, long tick) {
      putLong(context, "CONFIG", "LastReviewPopupTime", tick);
   }

   public static boolean getReviewClicked(Context context) {
      return 	(getBoolean(context, "CONFIG", "ReviewClicked", false));
   }

   public static void setReviewClicked(Context context, boolean clicked) {
      putBoolean(context, "CONFIG", "ReviewClicked", clicked);
   }

   public static void setLiveTvUpdateKey(Context context, String key) {
      putString(context, "CONFIG", "LiveTvUpdateKey", key);
   }

   public static boolean getEnableReviewPopup(Context context) {
      return 	(getBoolean(context, "CONFIG", "EnableReviewPopup", false));
   }

   public static void setEnableReviewPopup(Context context, boolean enabled) {
      putBoolean(context, "CONFIG", "EnableReviewPopup", enabled);
   }

   public static void setHitSend(Context context, boolean sent) {
      putBoolean(context, "CONFIG", "HitSend", sent);
   }

   /**
    * UserType and UpdateType both default to 1 rather than 0.
    */
   public static int getUserType(Context context) {
      return (getInt(context, "CONFIG", "UserType", 1));
   }

   public static void setUserType(Context context, int type) {
      putInt(context, "CONFIG", "UserType", type);
   }

   public static int getUpdateType(Context context) {
      return (getInt(context, "CONFIG", "UpdateType", 1));
   }

   public static void setUpdateType(Context context, int update) {
      putInt(context, "CONFIG", "UpdateType", update);
   }

   /**
    * Returns an empty string until a list update key is stored.
    */
   public static String getListUpdateKey(Context context) {
      return (getString(context, "CONFIG", "ListUpdateKey", ""));
   }

   public static void setListUpdateKey(Context context, String key) {
      putString(context, "CONFIG", "ListUpdateKey", key);
   }

   /**
    * Returns 0 until a count is stored.
    */
   public static int getTubeNoticeCount(Context context) {
      return (getInt(context, "CONFIG", "TubeNoticeCount", 0));
   }

   public static void setTubeNoticeCount(Context context, int count) {
      putInt(context, "CONFIG", "TubeNoticeCount", count);
   }

   /**
    * Read by LinkListFragment.playSelected: true skips the notice dialog and plays immediately.
    */
   public static boolean getHideTubeNoticePopup(Context context) {
      return 	(getBoolean(context, "CONFIG", "HideTubeNoticePopup", false));
   }

   public static void setHideTubeNoticePopup(Context context, boolean hide) {
      putBoolean(context, "CONFIG", "HideTubeNoticePopup", hide);
   }

   public static boolean getUGroup(Context context) {
      return 	(getBoolean(context, "CONFIG", "UGroup", false));
   }

   public static void setUGroup(Context context, boolean ugroup) {
      putBoolean(context, "CONFIG", "UGroup", ugroup);
   }

   /**
    * Returns 0 when no radio id has been stored.
    */
   public static int getPlayRadioId(Context context) {
      return (getInt(context, "CONFIG", "PlayRadioId", 0));
   }

   public static void setPlayRadioId(Context context, int radioId) {
      putInt(context, "CONFIG", "PlayRadioId", radioId);
   }

   public static boolean getWifiNetworkOnly(Context context) {
      return 	(getBoolean(context, "CONFIG", "WifiNetworkOnly", false));
   }

   /**
    * Returns 0 when no stop time is stored.
    */
   public static long getReservedStopTime(Context context) {
      return (getLong(context, "CONFIG", "ReservedStopTime", 0L));
   }

   public static void setReservedStopTime(Context context, long tick) {
      putLong(context, "CONFIG", "ReservedStopTime", tick);
   }

   /**
    * The count and the numbered entries are stored separately, so setting the count neither adds
    * nor removes RecentRadioNo entries.
    */
   public static int getRecentRadioCount(Context context) {
      return (getInt(context, "CONFIG", "RecentRadioCount", 0));
   }

   public static void setRecentRadioCount(Context context, int count) {
      putInt(context, "CONFIG", "RecentRadioCount", count);
   }

   /**
    * The key pads the index to two digits: index 3 gives RecentRadioNo_03, 12 gives
    * RecentRadioNo_12 and 123 gives RecentRadioNo_123. Missing entries read as 0.
    */
   public static int getRecentRadioNo(Context context, int index) {
      return (getInt(context, "CONFIG", String.format(Locale.getDefault(), "RecentRadioNo_%02d", index), 0));
   }

   public static void setRecentRadioNo(Context context, int index, int radioSeq) {
      putInt(context, "CONFIG", String.format(Locale.getDefault(), "RecentRadioNo_%02d", index), radioSeq);
   }
   
   /**
    * Returns 5000 when no value has been stored.
    */
   public static int getSongTitleInterval(Context context) {
       return (getInt(context, "CONFIG", "SongTitleInterval", 5000));
   }
}
