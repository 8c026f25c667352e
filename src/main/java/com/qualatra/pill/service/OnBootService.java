/*
 * A one-shot service that checks the reminder setting and, only when reminders are on, schedules
 * the current pill's alarm before stopping itself.
 */
package com.qualatra.pill.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qualatra.pill.utils.Alarms;
import com.qualatra.pill.utils.Notifications;
import com.qualatra.pill.utils.Preferences;

/**
 * Re-arms the current pill's alarm after an update, while reminders are on.
 */
public class OnBootService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Preferences prefs = new Preferences(this);
        if (new Notifications(this, prefs).isNotificationEnabled())
            new Alarms(this, prefs).createCurrentPillNotificationAlarm();
        // stopSelf(startId) ends the service only if no later start has arrived; START_NOT_STICKY
        // keeps the system from restarting it with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
