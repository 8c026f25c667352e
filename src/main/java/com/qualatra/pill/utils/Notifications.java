/*
 * Builds ongoing notifications under two fixed ids, one for the pill reminder and one for the
 * new-pack prompt, both through the shared private notify. Titles and texts come from Preferences,
 * with resource strings as fallbacks, and the stored sound URI is attached unless the caller asks
 * for silence. Posting again under the same id replaces the earlier notification, and the remove
 * and running checks find notifications by those same ids.
 */
package com.qualatra.pill.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.qualatra.pill.R;
import com.qualatra.pill.ui.MainActivity;

/**
 * Posts and removes the pill reminder and the new-pack notification. Titles, texts and sound come
 * from the settings; a tap opens MainActivity with startFromNotification.
 */
public class Notifications {

    /**
     * The ids double as PendingIntent request codes, so each notification keeps its own content
     * intent instead of sharing one.
     */
    private static final int PILL_NOTIFICATION_ID = 1;
    private static final int NEW_PACK_NOTIFICATION_ID = 2;

    private Context mContext;
    private Preferences prefs;
    private NotificationManager notificationManager;

    public Notifications(Context context) {
        this(context, new Preferences(context));
    }

    public Notifications(Context context, Preferences prefs) {
        mContext = context;
        this.prefs = prefs;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * onlyAlertOnce and silent post the notification again without sound, as after opening the
     * app from it.
     */
    public void createPillNotification(boolean onlyAlertOnce, boolean silent) {
        notify(PILL_NOTIFICATION_ID, onlyAlertOnce, silent,
                prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE), mContext.getString(R.string.notifications_time_to_take_pill)),
                prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_TEXT_PILL_CONTENT), mContext.getString(R.string.notifications_will_not_disappear)));
    }

    public void createNewPackNotification(boolean onlyAlertOnce, boolean silent) {
        notify(NEW_PACK_NOTIFICATION_ID, onlyAlertOnce, silent,
                prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_TEXT_PACK_TITLE), mContext.getString(R.string.preference_start_new_pills_pack)),
                prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_TEXT_PACK_CONTENT), mContext.getString(R.string.notifications_click_on_start_new_pack_icon)));
    }

    /**
     * setOngoing keeps the notification on screen until code cancels it by its id.
     */
    private void notify(int id, boolean onlyAlertOnce, boolean silent, String title, String text) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra(Constants.START_FROM_NOTIFICATION, true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setContentIntent(PendingIntent.getActivity(mContext, id, intent, 0));
        // Without silent, the stored sound URI is used, or the system default notification sound
        // when no sound is stored.
        if (!silent)
            builder.setSound(Uri.parse(prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION_SOUND),
                    Settings.System.DEFAULT_NOTIFICATION_URI.toString())));
        // An id that is already showing is updated in place rather than posted a second time.
        notificationManager.notify(id, builder.build());
    }

    public void removePillNotification() {
        notificationManager.cancel(PILL_NOTIFICATION_ID);
    }

    public void removeNewPackNotification() {
        notificationManager.cancel(NEW_PACK_NOTIFICATION_ID);
    }

    /**
     * Reminders count as on until the PREFS_NOTIFICATION setting is stored as false.
     */
    public boolean isNotificationEnabled() {
        return prefs.get(mContext.getString(R.string.PREFS_NOTIFICATION), true);
    }

    /**
     * Only notifications of this app that are still shown are listed, so a pill reminder that was
     * cancelled counts as not running.
     */
    public boolean isPillNotificationRunning() {
        for (StatusBarNotification notification : notificationManager.getActiveNotifications())
            if (notification.getId() == PILL_NOTIFICATION_ID)
                return true;
        return false;
    }
}
