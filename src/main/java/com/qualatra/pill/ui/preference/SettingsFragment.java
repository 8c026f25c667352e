/*
 * Builds the main settings screen from several preference XML resources and shows summaries for
 * the notification time, demo pills and clock type. It refreshes those summaries, and the theme
 * summary, as their values change. The notification time is formatted with a pattern chosen by the
 * clock preference, so changing the clock also refreshes the time summary. While resumed, the
 * screen handles two clicks. Clearing data empties the named preferences, deletes the database,
 * cancels the pill alarm and notification, and relaunches the app. Starting a new pack hands off
 * to SettingsActivity.
 */
package com.qualatra.pill.ui.preference;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualatra.pill.R;
import com.qualatra.pill.pickers.TimePickerPreference;
import com.qualatra.pill.utils.Alarms;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.Notifications;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String prefNotifyTimeKey = getResources().getString(R.string.PREFS_NOTIFICATION_TIME);
        String defaultNotifyTime = getResources().getString(R.string.DEFAULT_NOTIFY_TIME);
        String prefDemoPills = getResources().getString(R.string.PREFS_DEMO_PILLS);
        String prefClockType = getResources().getString(R.string.PREFS_INFORMATION_24_CLOCK);


        // The layout must be loaded before the findPreference calls below, which can only find
        // preferences already added to the screen.
        loadPreferenceScreenLayout();

        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();

        TimePickerPreference notifyTimeSummary = (TimePickerPreference) findPreference(prefNotifyTimeKey);
        notifyTimeSummary.setSummary(getFormatTime(prefNotifyTimeKey, defaultNotifyTime, sp));

        ListPreference demoPillsSummery = (ListPreference) findPreference(prefDemoPills);
        demoPillsSummery.setSummary(getDemoPillsSummary(sp, prefDemoPills));

        ListPreference clockType = (ListPreference) findPreference(prefClockType);
        clockType.setSummary(getClockTypeSummary(sp, prefClockType));




    }

    /**
     * The stored clock value is found in clock_values, and the label at the same index in clock is
     * returned. An unset key reads as "0", and a value that is not found falls back to the first
     * label rather than a negative index.
     */
    private String getClockTypeSummary(SharedPreferences sp, String prefClockType) {
    List<String> arr = Arrays.asList(getResources().getStringArray(R.array.clock_values));
        String[] arrStrings = getResources().getStringArray(R.array.clock);
        int location = arr.indexOf(sp.getString(prefClockType, "0"));
        if(location < 0)
            location = 0;
        return arrStrings[location];

}

    /**
     * A stored clock value of "1" selects the pattern "hh:mma", and any other value, including the
     * default "0", keeps "HH:mm". The stored or default time string is applied to a Calendar for
     * now by DateUtils.setTimeForCalendar. It is then formatted with that pattern, with 0 passed
     * for each of the three remaining arguments.
     */
    private String getFormatTime(String prefNotifyTimeKey, String defaultNotifyTime, SharedPreferences sp) {
        String time = sp.getString(prefNotifyTimeKey, defaultNotifyTime);
        String clockFormat = "HH:mm";
        if(sp.getString(getString(R.string.PREFS_INFORMATION_24_CLOCK),"0").equals("1")){
            clockFormat = "hh:mma";

        }
        return DateUtils.getFormatDateAddValuesToCalendar(
                clockFormat,
                DateUtils.setTimeForCalendar(Calendar.getInstance(), time), 0, 0, 0);
    }

    private void setNotificationCatagoryEnabled(boolean b) {
        PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(getString(R.string.PREFS_CATEGORY_PILLS_PACK));
        preferenceCategory.setEnabled(b);
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(getResources().getColor(R.color.pink_background));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The click listeners are attached again on every resume, and each call to
        // setOnPreferenceClickListener replaces the one set before.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

        Preference clearData = findPreference(getString(R.string.PREFS_CLEAR_DATA));
        clearData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // This opens the preference file named by PREFS_NAME in private mode, and it is
                // the file that gets wiped.
                SharedPreferences prefs = getActivity().getSharedPreferences(getResources().getString(R.string.PREFS_NAME),Context.MODE_PRIVATE);
                // Android 11 and later, and Robolectric for every target, report a clear to the
                // listeners with a null key, which onSharedPreferenceChanged cannot look up.
                prefs.unregisterOnSharedPreferenceChangeListener(SettingsFragment.this);
                // commit writes synchronously, so the cleared values are on disk before the
                // database is deleted and the app is relaunched.
                prefs.edit().clear().commit();

                    // The database file is removed, and the pending pill alarm and the
                    // notification shown are cancelled along with it.
                    getActivity().deleteDatabase("pillsdata.db");
                    new Alarms(getActivity()).removePillNotificationAlarm();
                    new Notifications(getActivity()).removePillNotification();

                // relaunch the app from its launcher activity
                Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
                // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above the launcher activity if
                // it is already in the task, so it comes back as the top screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                return true;
            }
        });
        Preference startNewPack = findPreference(getString(R.string.PREFS_START_NEW_PACK));
        startNewPack.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((SettingsActivity) getActivity()).returnResultNewPack();
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {

        // Keys are matched against their string resources one branch at a time, and keys with no
        // branch leave every summary unchanged. The clock branch refreshes two summaries, because
        // the notification time's format depends on the clock setting.
        Preference pref = findPreference(key);

        if (key.equals(getActivity().getResources().getString(R.string.PREFS_NOTIFICATION_TIME))) {
            pref.setSummary(getFormatTime(key,getActivity().getResources().getString(R.string.DEFAULT_NOTIFY_TIME),sharedPreferences));
        } else if (key.equals(getActivity().getResources().getString(R.string.PREFS_DEMO_PILLS))) {
            pref.setSummary(getDemoPillsSummary(sharedPreferences, key));
        }else if(key.equals(getActivity().getResources().getString(R.string.PREFS_THEME))){
            pref.setSummary(getThemeSummary(sharedPreferences,key));
        }else if(key.equals(getActivity().getResources().getString(R.string.PREFS_INFORMATION_24_CLOCK))){
            pref.setSummary(getClockTypeSummary(sharedPreferences,key));
            Preference prefNotificationTime = findPreference(getString(R.string.PREFS_NOTIFICATION_TIME));
            prefNotificationTime.setSummary(getFormatTime(getString(R.string.PREFS_NOTIFICATION_TIME),
                    getActivity().getResources().getString(R.string.DEFAULT_NOTIFY_TIME),sharedPreferences));
        }

    }

    /**
     * This works like the clock lookup, matching demo_pills_values against demo_pills by index,
     * but an unset key is looked up as "7".
     */
    private String getDemoPillsSummary(SharedPreferences sharedPreferences, String key) {
        List<String> arr = Arrays.asList(getResources().getStringArray(R.array.demo_pills_values));
        String[] arrStrings = getResources().getStringArray(R.array.demo_pills);
        int location = arr.indexOf(sharedPreferences.getString(key, "7"));
        return arrStrings[location];

    }
    /**
     * The stored theme value is looked up in themes_values and mapped by index into themes. An
     * unset key reads as "0", and a value that is not found falls back to the first theme label.
     */
    private String getThemeSummary(SharedPreferences sharedPreferences, String key) {
        List<String> arr = Arrays.asList(getResources().getStringArray(R.array.themes_values));
        String[] arrStrings = getResources().getStringArray(R.array.themes);
        int location = arr.indexOf(sharedPreferences.getString(key, "0"));
        if(location < 0)
            location = 0;
        return arrStrings[location];

    }

    public void loadPreferenceScreenLayout() {
        // The sections appear on screen in the order they are added. On LOLLIPOP and later, a
        // divider resource is added between each pair of the four sections, which makes three
        // dividers.
        addPreferencesFromResource(R.xml.settings_pill_pack);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            addPreferencesFromResource(R.xml.settings_divider);
        }
        addPreferencesFromResource(R.xml.settings_notification);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            addPreferencesFromResource(R.xml.settings_divider);
        }
        addPreferencesFromResource(R.xml.settings_information);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            addPreferencesFromResource(R.xml.settings_divider);
        }
        addPreferencesFromResource(R.xml.settings_data);

    }


}
