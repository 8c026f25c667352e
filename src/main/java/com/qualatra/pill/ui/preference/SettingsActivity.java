package com.qualatra.pill.ui.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows SettingsFragment; a preference with a fragment, such as MoreOptionsFragment, opens in its
 * place.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, Fragment.instantiate(this, pref.getFragment()))
                .addToBackStack(null).commit();
        return true;
    }

    /**
     * Asks PillFragment (request 6774) for a new pack starting today.
     */
    public void returnResultNewPack() {
        setResult(RESULT_OK);
        finish();
    }
}
