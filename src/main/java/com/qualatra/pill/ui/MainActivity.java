package com.qualatra.pill.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.qualatra.pill.R;
import com.qualatra.pill.adapters.MainSectionsPagerAdapter;
import com.qualatra.pill.utils.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The launcher: the settings button, the pack page in R.id.container and the banner.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MainSectionsPagerAdapter adapter = new MainSectionsPagerAdapter(this, getSupportFragmentManager());
        // Set before the pager first asks for page 0, which copies it into PillFragment.
        adapter.setStartFromNotification(getIntent().getBooleanExtra(Constants.START_FROM_NOTIFICATION, false));
        ((ViewPager) findViewById(R.id.pager)).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
        PillFragment pillFragment = (PillFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        switch (item.getItemId()) {
            case R.id.pillsInformation:
                pillFragment.showInformationDialog();
                return true;
            case R.id.pillsCalendar:
                pillFragment.showPillsCalendarDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the banner and loads an ad into it, once: PillFragment calls this on every tip it
     * hides, so on every pill tap.
     */
    public void showAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        if (Constants.SHOW_ADS && adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder().addTestDevice(Constants.ADS_EMULATOR).build());
        }
    }
}
