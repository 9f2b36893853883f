/*
 * Holds one alarm's settings, read from the CONFIG preferences, and works out when the alarm fires
 * next. load must run first, because getNextAlarmTime reads hour, minute and weekDays. weekDays is
 * indexed through toWeekIndex, so weekDays[0] is Monday and weekDays[6] is Sunday, matching keys
 * Alarm_Week1 to Alarm_Week7.
 */
package com.zentevio.ccmradio.config;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

public class AlarmSettings {
	private final static String TAG = AlarmSettings.class.getSimpleName();
	
	private static boolean initialized = false;

	public boolean enabled = false;
	public int hour = 0;
	public int minute = 0;
	public boolean[] weekDays = new boolean[7];
	public int radioSeq = 0;

	public void load(Context context) {
		this.enabled = AppSettings.getBoolean(context, "CONFIG", "Alarm_Use",
				false);
		// Hour and minute read as -1 when never stored.
		this.hour = AppSettings.getInt(context, "CONFIG", "Alarm_Hour", -1);
		this.minute = AppSettings.getInt(context, "CONFIG", "Alarm_Minute", -1);

		for (int i = 0; i < this.weekDays.length; ++i) {
			String key = String.format(Locale.getDefault(), "Alarm_Week%d", i + 1);
			this.weekDays[i] = AppSettings.getBoolean(context, "CONFIG", key,
					false);
		}

		this.radioSeq = AppSettings
				.getInt(context, "CONFIG", "Alarm_RadioSeq", 0);
	}

	public static boolean isAlarmEnabled(Context context) {
		boolean enabled = AppSettings.getBoolean(context, "CONFIG",
				"Alarm_Use", false);
		
		return enabled;
	}

	/**
	 * Returns today's time if today is enabled and that time is still ahead, otherwise the first
	 * enabled day within the next seven days, with seconds zeroed; it returns null when no weekday
	 * is enabled. Example: it is Wednesday 08:00, the alarm is set for 07:00 and only Wednesday is
	 * on. Today's time has passed, so the loop reaches the following Wednesday on its seventh
	 * step.
	 */
	public Calendar getNextAlarmTime() {
		final Calendar now = Calendar.getInstance();
		final Calendar nextAlarmTime = Calendar.getInstance();

		nextAlarmTime.set(Calendar.HOUR_OF_DAY, this.hour);
		nextAlarmTime.set(Calendar.MINUTE, this.minute);
		nextAlarmTime.set(Calendar.SECOND, 0);
		nextAlarmTime.set(Calendar.MILLISECOND, 0);

		int currentWeekday = toWeekIndex(nextAlarmTime.get(Calendar.DAY_OF_WEEK));
		if (this.isWeekdayEnabled(currentWeekday) && nextAlarmTime.getTimeInMillis() > now.getTimeInMillis()) {
			return nextAlarmTime;
		}

		for (int dayIdx = 0; dayIdx < 7; ++dayIdx) {
			nextAlarmTime.add(Calendar.DATE, 1);

			currentWeekday = toWeekIndex(nextAlarmTime.get(Calendar.DAY_OF_WEEK));

			if (isWeekdayEnabled(currentWeekday) && nextAlarmTime.getTimeInMillis() > now.getTimeInMillis()) {
				return nextAlarmTime;
			}
		}

		return null;
	}

	// Maps a Calendar weekday to 1 (Monday) .. 7 (Sunday)
	public int toWeekIndex(int weekday) {
		// Monday matches no case and keeps this default of 1.
		int index = 1;
		switch (weekday) {
		case Calendar.SUNDAY:
			index = 7;
			break;
		case Calendar.TUESDAY:
			index = 2;
			break;
		case Calendar.WEDNESDAY:
			index = 3;
			break;
		case Calendar.THURSDAY:
			index = 4;
			break;
		case Calendar.FRIDAY:
			index = 5;
			break;
		case Calendar.SATURDAY:
			index = 6;
			break;
		}
		return index;
	}

	/**
	 * weekIndex must be 1 to 7, as toWeekIndex returns.
	 */
	public boolean isWeekdayEnabled(int weekIndex) {
		return this.weekDays[weekIndex - 1];
	}
}
