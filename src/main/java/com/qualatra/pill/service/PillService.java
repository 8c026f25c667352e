package com.qualatra.pill.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualatra.pill.R;
import com.qualatra.pill.utils.Alarms;
import com.qualatra.pill.utils.Constants;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.Notifications;
import com.qualatra.pill.utils.Preferences;
import com.qualatra.pill.utils.TLog;
import com.qualatra.pill.utils.database.DbHelper;

import java.sql.SQLException;

/**
 * Started by PillBroadcastReceiver for the daily alarm and the repeat alarm. The daily alarm arms
 * the next day's alarm; then, while reminders are on, the new-pack notification is posted once the
 * pack is over, else the pill notification and the repeat alarm unless today's pill is taken.
 */
public class PillService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Preferences prefs = new Preferences(this);
        Alarms alarms = new Alarms(this, prefs);
        Notifications notifications = new Notifications(this, prefs);
        String startDate = prefs.get(getString(R.string.PREFS_START_DATE), DateUtils.getFormatToday());
        int pillNum = DateUtils.getPillNumFromDate(startDate);

        if (!intent.getBooleanExtra(Constants.FROM_REPEAT_ALARM, false))
            alarms.createPillNotificationAlarm(pillNum + 1);

        if (notifications.isNotificationEnabled()) {
            if (pillNum >= Constants.PILLS_NUM) {
                notifications.createNewPackNotification(false, false);
            } else if (!isPillTaken(startDate, pillNum)) {
                notifications.createPillNotification(false, false);
                alarms.repeatAlarms().createPillNotificationAlarm();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private boolean isPillTaken(String startDate, int pillNum) {
        DbHelper dbHelper = new DbHelper(this);
        try {
            return !dbHelper.loadDataFromDb(DateUtils.getCalendarFromStringDate(startDate))[pillNum].isAvailable();
        } catch (SQLException e) {
            TLog.w("pills not stored: " + e.getMessage());
            return false;
        } finally {
            dbHelper.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
