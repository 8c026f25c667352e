package com.qualatra.pill.ui;

import android.support.v4.app.Fragment;

/**
 * Page 1 of the pager, which getCount() == 1 never shows.
 */
public class DebugFragment extends Fragment {
}
