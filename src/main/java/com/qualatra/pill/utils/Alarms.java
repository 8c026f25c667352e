/*
 * Schedules and cancels exact wake-up alarms that broadcast to PillBroadcastReceiver, using two
 * slots keyed by request code. The daily slot fires on the start date plus a pill number of days,
 * at the stored notification time. The repeat slot fires a stored number of minutes from now.
 * Creating a pill alarm first clears both slots. A wearable alarm or a time-zone shift reuses the
 * daily slot, so each slot holds at most one pending alarm.
 */
package com.qualatra.pill.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.qualatra.pill.R;
import com.qualatra.pill.receivers.PillBroadcastReceiver;

import java.util.Calendar;

/**
 * Controls the alarms
 */
public class Alarms {
    private Context mContext;
    private Preferences prefs;
    private RepeatAlarms repeatAlarms = new RepeatAlarms();

    public Alarms(Context context) {
        mContext = context;
        prefs = new Preferences(context, context.getString(R.string.PREFS_NAME));
    }

    public Alarms(Context context, Preferences prefs) {
        mContext = context;
        this.prefs = prefs;
    }

    private void setAlarm(Calendar cal, int requestCode) {
        setAlarm(cal, requestCode, null);
    }

    /**
     * Extras are attached before the PendingIntent is built so FLAG_UPDATE_CURRENT copies them in.
     * With null extras the update also clears extras left by an earlier alarm in the same slot,
     * such as the wearable flag.
     */
    private void setAlarm(Calendar cal, int requestCode, @Nullable Bundle extras) {
        Intent intent = new Intent(mContext, PillBroadcastReceiver.class);

        if (extras != null)
            intent.putExtras(extras);

        // Matching ignores extras, so the same request code and receiver give the same
        // PendingIntent; FLAG_UPDATE_CURRENT puts this alarm's extras into it. A new alarm
        // replaces the pending one, and cancelAlarm finds it with a bare intent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);


        Log.d("Alarm created", DateUtils.getFormatDateAddValuesToCalendar("dd/MM/yyyy HH:mm", cal, 0, 0, 0));
        TLog.w("Alarm Created: " + DateUtils.getFormatDateAddValuesToCalendar("dd/MM/yyyy HH:mm", cal, 0, 0, 0));

        // From KitKat on, set() may be deferred and batched by the system, so setExact keeps the
        // alarm at the chosen minute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
        else
            alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
    }

    protected void cancelAlarm(int requestCode) {
        Intent intent = new Intent(mContext, PillBroadcastReceiver.class);
        // With flags 0, getBroadcast returns the matching PendingIntent or creates one, so cancel
        // still runs when nothing was scheduled for this code.
        PendingIntent sender = PendingIntent.getBroadcast(mContext, requestCode, intent, 0);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

        TLog.w("Alarm Canceled: " + requestCode);
    }

    public void removePillNotificationAlarm() {
        cancelAlarm(Constants.PILL_ALARM_INTENT_REQUEST_CODE);
        repeatAlarms.cancelAlarm();
    }

    public void createPillNotificationAlarm(int pillNum) {
        // Clearing both slots first means a pending repeat alarm never outlives a rescheduled
        // daily alarm.
        removePillNotificationAlarm();

        String time = prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_TIME), mContext.getString(R.string.DEFAULT_NOTIFY_TIME));
        String startDate = prefs.get(mContext.getString(R.string.PREFS_START_DATE), DateUtils.getFormatToday());

        Log.d("alarmPillNotification", "pillNum: " + pillNum + " startDate: " + startDate + " time: " + time);

        // pillNum is a day offset from the start date: start 01/03/2020, pillNum 4 and time 09:00
        // give 05/03/2020 09:00:00. When unset, the start date falls back to today and the time to
        // the resource default.
        Calendar cal = DateUtils.getCalendarFromPillNum(DateUtils.getCalendarFromStringDate(startDate), pillNum);
        cal = DateUtils.setTimeForCalendar(cal, time);

        setAlarm(cal, Constants.PILL_ALARM_INTENT_REQUEST_CODE);
    }

    public void createCurrentPillNotificationAlarm() {
        String startDate = prefs.get(mContext.getString(R.string.PREFS_START_DATE), DateUtils.getFormatToday());
        // The pill number is the whole days between today and the start date, so the alarm lands
        // on today's date at the notification time.
        createPillNotificationAlarm(DateUtils.getPillNumFromDate(startDate));
    }

    public void createDebugAlarm(String time) {
        removePillNotificationAlarm();

        String startDate = prefs.get(mContext.getString(R.string.PREFS_START_DATE), DateUtils.getFormatToday());

        // Same date as the current pill alarm, but the given HH:mm replaces the stored time, which
        // stays unchanged.
        Calendar cal = DateUtils.getCalendarFromPillNum(DateUtils.getCalendarFromStringDate(startDate), DateUtils.getPillNumFromDate(startDate));
        cal = DateUtils.setTimeForCalendar(cal, time);

        setAlarm(cal, Constants.PILL_ALARM_INTENT_REQUEST_CODE);
    }

    public void createAlarmForWearable() {
        // One minute from now, flagged with the wearable extra; it shares the daily request code
        // and so takes the place of any pending daily alarm.
        Calendar cal = DateUtils.getCalendarAddValuesToNow(0, 0, 0, 0, 1);
        Bundle extras = new Bundle();
        extras.putBoolean(mContext.getString(R.string.WERABLE), true);

        setAlarm(cal, Constants.PILL_ALARM_INTENT_REQUEST_CODE, extras);
    }

    public class RepeatAlarms {
        public void createPillNotificationAlarm() {
            // The interval is minutes stored as a string. Zero or less schedules nothing, and a
            // non-numeric value throws NumberFormatException.
            int interval = Integer.valueOf(prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL), mContext.getString(R.string.prefs_default_repeat_interval)));
            if (interval > 0) {
                Calendar cal = DateUtils.getCalendarAddValuesToNow(0, 0, 0, 0, interval);
                Bundle extras = new Bundle();
                extras.putBoolean(Constants.FROM_REPEAT_ALARM, true);
                setAlarm(cal, Constants.PILL_REPEAT_ALARM_INTENT_REQUEST_CODE, extras);
            }
        }

        public void cancelAlarm() {
            Alarms.this.cancelAlarm(Constants.PILL_REPEAT_ALARM_INTENT_REQUEST_CODE);
        }
    }

    public RepeatAlarms repeatAlarms() {
        return repeatAlarms;
    }

    public void changeAlarmTimeZoneOffset(int offset) {
        Calendar cal = DateUtils.setTimeForCalendar(Calendar.getInstance(), prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_TIME), mContext.getString(R.string.DEFAULT_NOTIFY_TIME)));

        // offset is in milliseconds; minutes come from the remainder, then whole hours. 5,400,000
        // turns 10:00 into 11:30, and -5,400,000 gives -30 minutes and -1 hour, so 08:30.
        // Calendar.add carries across midnight and only HH:mm is saved.
        cal.add(Calendar.MINUTE, (offset / (1000 * 60)) % 60);
        cal.add(Calendar.HOUR_OF_DAY, offset / (1000 * 60 * 60));

        prefs.set(mContext.getString(R.string.PREFS_NOTIFICATION_TIME), DateUtils.getFormatDateAddValuesToCalendar("HH:mm", cal, 0, 0, 0));

        Log.i("Alarm timezone change", DateUtils.getFormatDateAddValuesToCalendar("HH:mm", cal, 0, 0, 0) + " " + offset / (60 * 60 * 1000) + ":" + offset / (60 * 1000) % 60);

        createCurrentPillNotificationAlarm();
    }
}
