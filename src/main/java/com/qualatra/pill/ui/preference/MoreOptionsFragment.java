/*
 * Builds the extra notification settings screen from an XML preference resource and keeps each
 * preference's summary showing what is stored for it. onCreate fills the first summaries from the
 * shared preferences. While the fragment is resumed, it listens for preference changes and
 * refreshes the summaries for edit-text, sound and repeat-interval keys. A sound URI is shown as
 * its ringtone title through RingtoneManager. A repeat interval is shown by finding the stored
 * value in one string array and taking the label at the same index in another. Ticking or clearing
 * the time-zone checkbox enables or disables the OnTimeZoneChangeReceiver component through the
 * package manager.
 */
package com.qualatra.pill.ui.preference;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualatra.pill.R;
import com.qualatra.pill.receivers.OnTimeZoneChangeReceiver;

import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MoreOptionsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be inflated into the screen first, because the findPreference lookups below
        // can only find preferences that the resource has added.
        addPreferencesFromResource(R.xml.settings_notification_more_options);


        // The preference keys come from string resources, so the keys used to read
        // SharedPreferences match the keys declared in the XML.
        String prefPillNotificationTitle = getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE);
        String prefPillNotificationContent = getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PILL_CONTENT);
        String prefNewPackNotificationTitle = getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PACK_TITLE);
        String prefNewPackNotificationContent = getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PACK_CONTENT);
        String prefSound = getResources().getString(R.string.PREFS_NOTIFICATION_SOUND);
        String prefRepeatInterval = getResources().getString(R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL);
        String prefOverrideTimezone = getResources().getString(R.string.PREFS_OVERRIDE_TIMEZONE);

        // This is the same SharedPreferences instance the preferences on this screen write to, so
        // the summaries show exactly what they have saved.
        SharedPreferences sp = getPreferenceScreen().getSharedPreferences();

        EditTextPreference pillNotificationTitle = (EditTextPreference) findPreference(prefPillNotificationTitle);
        // Until the user has edited the title, the summary shows the default text resource instead
        // of an empty line.
        pillNotificationTitle.setSummary(sp.getString(prefPillNotificationTitle,getString(R.string.notifications_time_to_take_pill)));
        EditTextPreference pillNotificationContent = (EditTextPreference) findPreference(prefPillNotificationContent);
        pillNotificationContent.setSummary(sp.getString(prefPillNotificationContent,getString(R.string.notifications_will_not_disappear)));

        EditTextPreference newPacNotificationTitle = (EditTextPreference) findPreference(prefNewPackNotificationTitle);
        newPacNotificationTitle.setSummary(sp.getString(prefNewPackNotificationTitle,getString(R.string.preference_start_new_pills_pack)));
        EditTextPreference newPackNotificationContent = (EditTextPreference) findPreference(prefNewPackNotificationContent);
        newPackNotificationContent.setSummary(sp.getString(prefNewPackNotificationContent,getString(R.string.notifications_click_on_start_new_pack_icon)));


        RingtonePreference notificationSound = (RingtonePreference) findPreference(prefSound);
        // The listener runs before the new value is saved, and returning true lets it be saved. It
        // shows the ringtone's title rather than its URI.
        notificationSound.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // set the summary text of the current perference to the current
                // selected Item si it will be reflected on the perference screen
                preference.setSummary(getSoundTitle(newValue));
                return true;
            }
        });
        // With no stored sound, the system default notification URI is resolved, so the summary
        // names the default ringtone.
        notificationSound.setSummary(getSoundTitle(sp.getString(prefSound,
                Settings.System.DEFAULT_NOTIFICATION_URI.toString())));

        ListPreference repeatInterval = (ListPreference) findPreference(prefRepeatInterval);
        // The stored interval value is turned into its readable label by
        // getRepeatIntervalsSummary.
        repeatInterval.setSummary(getRepeatIntervalsSummary(sp, prefRepeatInterval));

        CheckBoxPreference overrideTimezone = (CheckBoxPreference)findPreference(prefOverrideTimezone);
        // The checkbox value is passed to the package manager as the receiver's enabled state.
        // Returning true lets the checkbox store its new value as well.
        overrideTimezone.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value of a CheckBoxPreference arrives boxed as a Boolean, so this
                // unboxing cast is what the branch depends on.
                if((Boolean)newValue){
                    setTimezoneReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                }else{
                    setTimezoneReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                }
				Log.i("reciver state",""+newValue);
                return true;
            }
        });


    }


    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view from PreferenceFragment is reused, and only its background is changed to
        // the app's pink colour.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(getResources().getColor(R.color.pink_background));
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means the fragment only gets change
        // callbacks between resume and pause.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Any edit-text key gets the new text as its summary, or an empty string if the key was
     * removed. The sound key gets the stored URI string, with the default notification URI when it
     * is unset. The repeat-interval key gets its label. Other keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {

        Preference pref = findPreference(key);

        if (pref instanceof EditTextPreference) {

            pref.setSummary(sharedPreferences.getString(key, ""));

        } else if (key.equals(getActivity().getResources().getString(R.string.PREFS_NOTIFICATION_SOUND))) {

            pref.setSummary(sharedPreferences.getString(key,
                    Settings.System.DEFAULT_NOTIFICATION_URI.toString()));

        }else if(key.equals(getString(R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL))){
            pref.setSummary(getRepeatIntervalsSummary(sharedPreferences, key));
        }

    }

    /**
     * The arrays repeat_intervals_values and repeat_intervals must be in the same order, because
     * the index of the stored value in the first picks the label from the second. For example, a
     * value in third place maps to the third label. An unset key is looked up as "5".
     */
    private String getRepeatIntervalsSummary(SharedPreferences sharedPreferences, String key) {
        List<String> arr = Arrays.asList(getResources().getStringArray(R.array.repeat_intervals_values));
        String[] arrStrings = getResources().getStringArray(R.array.repeat_intervals);
        int location = arr.indexOf(sharedPreferences.getString(key,"5"));
        return arrStrings[location];
    }

    /**
     * The value's string form is parsed as a URI, and the title the platform reports for the
     * matching Ringtone is returned.
     */
    private String getSoundTitle(Object newValue) {
        // find the current event ringtone sound
        Uri ringtoneUri = Uri.parse(newValue.toString());
        Ringtone ringtone = RingtoneManager.getRingtone(getActivity(),
                ringtoneUri);

        return ringtone.getTitle(getActivity());
    }
    /**
     * The ComponentName points at the time-zone receiver in this app. DONT_KILL_APP keeps the app
     * process running when the package manager applies the new enabled state.
     */
    public void setTimezoneReceiverEnabled(int state){
        ComponentName receiver = new ComponentName(getActivity(), OnTimeZoneChangeReceiver.class);
        PackageManager pm = getActivity().getPackageManager();
        pm.setComponentEnabledSetting(receiver,state,PackageManager.DONT_KILL_APP);
    }

}
