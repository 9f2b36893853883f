/*
 * Typed SharedPreferences wrappers, with named accessors on the same CONFIG file AppSettings uses,
 * for mode and ad settings and stored key strings. String setters save the value exactly as
 * passed, while most string getters run a non-empty stored value through AppUtils.decrypt. Empty
 * or missing values skip decrypt and come back as an empty string.
 */
package com.zentevio.ccmradio.config;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPrefs {
	/**
	 * Follows the AppSettings pattern: private mode, a new editor for each call, and a synchronous
	 * commit whose result is ignored.
	 */
	public static void putInt(Context context, String name, String key,
			int value) {
		SharedPreferences pref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(key, value);
		ed.commit();
	}

	/**
	 * Returns defValue when the key is absent; a key stored with another type throws
	 * ClassCastException.
	 */
	public static int getInt(Context context, String name, String key,
			int defValue) {
		SharedPreferences pref = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
		return pref.getInt(key, defValue);
	}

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
		return pref.getLong(key, defValue);
	}

	/**
	 * A null value removes the key, after which getString returns its default.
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
		return pref.getString(key, defValue);
	}

	// Name : CONFIG
	public static int getRMode(Context context) {
		return getInt(context, "CONFIG", "RMode", 1);
	}

	public static void setRMode(Context context, int rmode) {
		putInt(context, "CONFIG", "RMode", rmode);
	}

	public static int getAdType(Context context) {
		return getInt(context, "CONFIG", "AdType", 1);
	}

	public static void setAdType(Context context, int adtype) {
		putInt(context, "CONFIG", "AdType", adtype);
	}

	public static void setStPopAdType(Context context, int adtype) {
		putInt(context, "CONFIG", "StPopAdType", adtype);
	}

	public static int getExAdType(Context context) {
		return getInt(context, "CONFIG", "ExAdType", 1);
	}

	public static void setExAdType(Context context, int exadtype) {
		putInt(context, "CONFIG", "ExAdType", exadtype);
	}

	/**
	 * An empty result means unset and is returned without calling decrypt; any other stored string
	 * is returned as AppUtils.decrypt produces it.
	 */
	public static String getPrefSpId(Context context) {
		String ret = getString(context, "CONFIG", "PrefSpId", "");
		if (ret.isEmpty() == false) {
			ret = AppUtils.decrypt(ret);
		}
		return ret;
	}

	/**
	 * Stores spid unchanged; decrypt is applied only by the getter on read.
	 */
	public static void setPrefSpId(Context context, String spid) {
		putString(context, "CONFIG", "PrefSpId", spid);
	}

	public static String getPrefAmBan1(Context context) {
		String ret = getString(context, "CONFIG", "PrefAmBan1", "");
		if (ret.isEmpty() == false) {
			ret = AppUtils.decrypt(ret);
		}
		return ret;
	}

	public static void setPrefAmBan1(Context context, String spid) {
		putString(context, "CONFIG", "PrefAmBan1", spid);
	}

	public static String getPrefAmBan1Copy(Context context) {
		String ret = getString(context, "CONFIG", "PrefAmBan1", "");
		if (ret.isEmpty() == false) {
			ret = AppUtils.decrypt(ret);
		}
		return ret;
	}

	public static void setPrefAmBan1Copy(Context context, String spid) {
		putString(context, "CONFIG", "PrefAmBan1", spid);
	}

	public static void setPrefAmBan2(Context context, String spid) {
		putString(context, "CONFIG", "PrefAmBan2", spid);
	}

	/**
	 * Pop1, Pop2 and Pop3 are separate keys, each read the same way: empty stays empty, anything
	 * else is decrypted.
	 */
	public static String getPrefAmPop1(Context context) {
		String ret = getString(context, "CONFIG", "PrefAmPop1", "");
		if (ret.isEmpty() == false) {
			ret = AppUtils.decrypt(ret);
		}
		return ret;
	}

	public static void setPrefAmPop1(Context context, String spid) {
		putString(context, "CONFIG", "PrefAmPop1", spid);
	}

	public static String getPrefAmPop2(Context context) {
		String ret = getString(context, "CONFIG", "PrefAmPop2", "");
		if (ret.isEmpty() == false) {
			ret = AppUtils.decrypt(ret);
		}
		return ret;
	}

	public static void setPrefAmPop2(Context context, String spid) {
		putString(context, "CONFIG", "PrefAmPop2", spid);
	}

	public static String getPrefAmPop3(Context context) {
		String ret = getString(context, "CONFIG", "PrefAmPop3", "");
		if (ret.isEmpty() == false) {
			ret = AppUtils.decrypt(ret);
		}
		return ret;
	}

	public static void setPrefAmPop3(Context context, String spid) {
		putString(context, "CONFIG", "PrefAmPop3", spid);
	}

	/**
	 * The PlayNat values are stored as passed.
	 */
	public static void setPrefAmPlayNat1(Context context, String key) {
		putString(context, "CONFIG", "PrefAmPlayNat1", key);
	}

	public static void setPrefAmPlayNat2(Context context, String key) {
		putString(context, "CONFIG", "PrefAmPlayNat2", key);
	}

	/**
	 * The key names Prefbagkey1 and Prefpogkey1 are lower case after Pref, and SharedPreferences
	 * keys are case-sensitive, so any other reader must use this exact spelling.
	 */
	public static void setPrefBagKey1(Context context, String key) {
		putString(context, "CONFIG", "Prefbagkey1", key);
	}

	public static String getPrefPogKey1(Context context) {
		String ret = getString(context, "CONFIG", "Prefpogkey1", "");
		if (ret.isEmpty() == false) {
			ret = AppUtils.decrypt(ret);
		}
		return ret;
	}

	public static void setPrefPogKey1(Context context, String key) {
		putString(context, "CONFIG", "Prefpogkey1", key);
	}

	/**
	 * The else branch only assigns an empty string, so the result matches the other decrypting
	 * getters.
	 */
	public static String getPrefInAnPop1(Context context) {
		String ret = getString(context, "CONFIG", "PrefInAnPop1", "");
		if (!ret.isEmpty()) {
			ret = AppUtils.decrypt(ret);
		} else {
			ret = "";
		}
		return ret;
	}

	public static void setPrefInAnPop1(Context context, String key) {
		putString(context, "CONFIG", "PrefInAnPop1", key);
	}

	public static void setPrefInAnPop2(Context context, String key) {
		putString(context, "CONFIG", "PrefInAnPop2", key);
	}

	/**
	 * Returns 0 until setLastPopupTime stores a tick.
	 */
	public static long getLastPopupTime(Context context) {
		return getLong(context, "CONFIG", "LastPopupTime", 0L);
	}

	public static void setLastPopupTime(Context context, long tick) {
		putLong(context, "CONFIG", "LastPopupTime", tick);
	}

	public static int getPAdInterval(Context context) {
		return getInt(context, "CONFIG", "PAdInterval", 1);
	}

	public static void setPAdInterval(Context context, int interval) {
		putInt(context, "CONFIG", "PAdInterval", interval);
	}

}
