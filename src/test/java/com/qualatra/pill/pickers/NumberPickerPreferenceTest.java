/*
 * Tests NumberPickerPreference on a real settings screen. add builds one from attributes and puts
 * it on SettingsActivity's fragment, clickPreference opens its dialog, and the test reaches the
 * picker through the np field. The picked entry is stored under the preference key only when the
 * positive button closes the dialog; the negative button leaves the stored value alone.
 */
package com.qualatra.pill.pickers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;

import com.qualatra.pill.R;
import com.qualatra.pill.ui.App;
import com.qualatra.pill.ui.preference.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerPreferenceTest {

    /**
     * Presses a button of the newest dialog, then idles so the click's posted work is done before
     * any check.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        App.idle();
    }

    private PreferenceFragment fragment;

    private NumberPickerPreference add(String entries, String defaultValue) {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // SettingsActivity places its fragment in android.R.id.content on a fresh start, so it is
        // found there.
        fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        NumberPickerPreference preference = new NumberPickerPreference(settings, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "pillsNumber")
                .addAttribute(android.R.attr.entries, entries)
                .addAttribute(android.R.attr.defaultValue, defaultValue)
                .addAttribute(R.attr.position, "1")
                .build());
        // Adding it to the shown screen gives the list a row for it, which clickPreference needs
        // in order to tap it.
        fragment.getPreferenceScreen().addPreference(preference);
        App.idle();
        return preference;
    }

    @Test
    public void pickedEntryIsPersistedAndCancelKeepsTheOldOne() {
        NumberPickerPreference preference = add("@array/clock_values", "1");

        App.clickPreference(fragment, preference);
        // The picker shows the entries themselves, so its maximum is the entry count minus one:
        // two entries give 1.
        assertArrayEquals(new String[]{"0", "1"}, preference.np.getDisplayedValues());
        assertEquals(1, preference.np.getMaxValue());
        // Moves the picker from 1 to 0 as a user would; the positive button then stores the entry
        // at index 0, "0".
        preference.onValueChange(preference.np, 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", App.prefs().get("pillsNumber", ""));

        App.clickPreference(fragment, preference);
        // Reopening starts on the index of the stored entry.
        assertEquals(0, preference.np.getValue());
        preference.onValueChange(preference.np, 0, 1);
        // The negative button leaves "0" stored even though the picker was moved to 1.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0", App.prefs().get("pillsNumber", ""));
    }

    @Test
    public void longerListsOpenOnTheDefaultEntryAndReachTheLast() {
        NumberPickerPreference preference = add("@array/repeat_intervals_values", "15");

        App.clickPreference(fragment, preference);
        // Four entries give a maximum of 3, and the default "15" sits at index 2.
        assertEquals(3, preference.np.getMaxValue());
        assertEquals(2, preference.np.getValue());
    }
}
