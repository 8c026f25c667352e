/*
 * Supplies the fragments for the main ViewPager. getCount reports one page, so in practice only
 * position 0 is requested, and it receives a PillFragment. That fragment's arguments carry the
 * startFromNotification flag. The flag is read only when getItem builds a fragment, so
 * setStartFromNotification has to run before the pager first asks for page 0.
 */
package com.qualatra.pill.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.qualatra.pill.ui.DebugFragment;
import com.qualatra.pill.ui.PillFragment;
import com.qualatra.pill.utils.Constants;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class MainSectionsPagerAdapter extends FragmentPagerAdapter {

    protected Context mContext;
    /**
     * Stays false unless setStartFromNotification changes it, so a PillFragment built without that
     * call is told it was not opened from a notification.
     */
    private boolean startFromNotification = false;

    public MainSectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        Fragment fragment;
        // Position 1 would give the debug screen and any higher position a plain PillFragment
        // without arguments, but neither is reached while getCount returns 1.
        switch (position){
            case 0:
                fragment = getPillFragment();
                break;
            case 1:
                fragment = new DebugFragment();
                break;
            default:
                fragment = new PillFragment();
                break;
        }
        return fragment;
    }

    public PillFragment getPillFragment(){
        Bundle bundle = new Bundle();
        // The flag is copied into the bundle now, so later calls to setStartFromNotification do
        // not reach a fragment already built.
        bundle.putBoolean(Constants.START_FROM_NOTIFICATION, startFromNotification);
        PillFragment fragment = new PillFragment();
        fragment.setArguments(bundle);
        Log.i("pagerAdapter", ""+startFromNotification);
        return fragment;

    }

    @Override
    public int getCount() {
        // One page only; raising this count exposes the DebugFragment at position 1.
        return 1;
    }

    public void setStartFromNotification(boolean bool){
        this.startFromNotification = bool;
    }

}
