/*
 * Compares the stored time zone's current offset with the default zone's offset. When nothing is
 * stored or the offsets differ, it stores the new zone ID and hands the offset difference in
 * milliseconds to Alarms.
 */
package com.qualatra.pill.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qualatra.pill.utils.Alarms;
import com.qualatra.pill.utils.Preferences;

import java.util.TimeZone;

public class OnTimeZoneChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Preferences prefs = new Preferences(context);
		long now;
		String oldTimezoneName= prefs.get("com.qualatra.pill.timezone", null);
		String newTimezoneName = TimeZone.getDefault().getID();
		now = System.currentTimeMillis();
		Log.i("TimeZone", "TimeZone time change " + oldTimezoneName + " to " + newTimezoneName);
		if (oldTimezoneName != null) {
			Log.i("TimeZone", "TimeZone time change " + TimeZone.getTimeZone(oldTimezoneName).getOffset(now) + " to " + TimeZone.getTimeZone(newTimezoneName).getOffset(now));
			Log.i("TimeZone", "TimeZone time change " + (TimeZone.getTimeZone(newTimezoneName).getOffset(now) - TimeZone.getTimeZone(oldTimezoneName).getOffset(now)));
		}
		// Zones with different IDs but the same current offset skip the update, so the stored ID
		// stays the old one.
		if(oldTimezoneName == null || TimeZone.getTimeZone(oldTimezoneName).getOffset(now) != TimeZone.getTimeZone(newTimezoneName).getOffset(now)) {
			prefs.set("com.qualatra.pill.timezone", newTimezoneName);
			// A first run only records the zone; alarms shift only when a previous zone is known.
			if(oldTimezoneName != null) {
				// Example: moving from UTC+1 to UTC+3 gives 7200000 - 3600000 = 3600000 ms, logged
				// as 1.0 hours.
				int difference = TimeZone.getTimeZone(newTimezoneName).getOffset(now) - TimeZone.getTimeZone(oldTimezoneName).getOffset(now);
				Log.i("TimeZone", "TimeZone time change " + difference /(1000 * 60 * 60.0));
				Alarms alarms = new Alarms(context);
				alarms.changeAlarmTimeZoneOffset(difference);
			}
		}
	}

}
