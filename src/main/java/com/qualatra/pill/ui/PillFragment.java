/*
 * Shows one pill pack as a grid of check boxes, tracks which pills were taken, and keeps reminder
 * notifications, alarms and the local database in step with that state. onCreate reads the start
 * date, notification time and demo-pill count from preferences into the shared Data object, then
 * derives currentPillByDate from the start date. onActivityCreated fills Data.pills from the
 * database, or starts a fresh pack on first run, and draws the pack; onResume refreshes everything
 * that settings may have changed and attaches the button listeners. A tap on a pill opens a note
 * dialog, and confirming it goes through pillClickAction, which flips the taken state, updates
 * notifications and saves the pill. A new start date, whether from the date picker, the new-pack
 * button or a settings result, always passes through changePackDate, which clears the stored rows,
 * rebuilds every pill and redraws.
 */
package com.qualatra.pill.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.qualatra.pill.PillApplication;
import com.qualatra.pill.R;
import com.qualatra.pill.adapters.TwoLineWithIconAdapter;
import com.qualatra.pill.components.PillPack;
import com.qualatra.pill.dialogs.PillCalendarDialog;
import com.qualatra.pill.pickers.PillDatePickerDialog;
import com.qualatra.pill.ui.preference.SettingsActivity;
import com.qualatra.pill.utils.Alarms;
import com.qualatra.pill.utils.Constants;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.Notifications;
import com.qualatra.pill.utils.Preferences;
import com.qualatra.pill.utils.TLog;
import com.qualatra.pill.utils.database.DbHelper;
import com.qualatra.pill.utils.database.PillData;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class PillFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Passed to pack.setPillPointer in place of a pill index when one of its two index arguments
     * should point at no pill.
     */
    private static final int NO_PILL = -1;
    /**
     * Size of the pack and of Data.pills; currentPillByDate can go past it once the pack is
     * finished.
     */
    public final static int PILLS_NUM = 28;
    /**
     * Registered as a test device on the first ad request built in onActivityCreated.
     */
    public static final String EMULATOR_MD5 = "E0CC10DB60D7F361F530B4872EEE6D66";
    public static final int NUM_TO_ADD = 1;
    static final String TAG = PillFragment.class.getSimpleName();
    /**
     * Created in onCreate and read by almost every method, so no other method may run before
     * onCreate.
     */
    protected Preferences prefs;
    /**
     * The most recent tour overlay; stays null until a posted runnable builds one, which is why
     * hideShowCase checks for null.
     */
    ShowcaseView showcaseView;
    /**
     * Step of the first-start tour: a click at 0 moves the highlight to the settings button, and a
     * click at 1 hides the tour.
     */
    int showcaseCounter = 0;
    /**
     * Zero-based index of today's pill, counted from the pack start date; it reaches PILLS_NUM or
     * more once the pack is over.
     */
    int currentPillByDate;
    /**
     * Opened and closed around each load; initValues reopens it and closes it only after every
     * background save has reported back.
     */
    DbHelper dbHelper;
    /**
     * The first time settings flag for first time startup.
     */
    boolean isFirstTimeSettings;
    /**
     * Shares its screen position with mNewPillPack: setNewPillPackButtonVisibility always shows
     * exactly one of the two.
     */
    Button mCalendarButton;
    Button mNewPillPack;
    /**
     * The pack view holding the pill buttons.
     */
    PillPack pack;
    private String FILE_PATH = null;
    /**
     * Set from the fragment arguments; when true, onActivityCreated re-posts the matching
     * notification and highlights the pill or button it refers to.
     */
    private boolean startFromNotification;
    /**
     * The General Data class for saving and loading the data.
     */
    private Data data = new Data();

    /**
     * The INFORMATION button.
     */
    private CheckBox mInfoCheckbox;

    /**
     * The NOTIFICATION button.
     */
    private CheckBox mNotificationCheckbox;
    /**
     * Built in onActivityCreated; closing the ad opens the settings screen, so settings are
     * reached after the ad is dismissed.
     */
    private InterstitialAd mInterstitialAd;
    private Notifications notifications;
    private Alarms alarms;
    /**
     * Set to -1 by every pillClickAction and raised to 0 by displayInterstitial when today's pill
     * is marked as taken.
     */
    private int showAdsCounter = -1;

    /**
     * The A pill dialog with the note.
     */
    private AlertDialog mDialogWithNote;

    /**
     * Handles the calendar picker. A valid date different from the current start date resets the
     * whole pack through changePackDate, while the same date does nothing, so picking it again
     * keeps all taken pills and notes. A date rejected by DateUtils.checkDate only shows a toast.
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String tempDate = DateUtils.getFormatDateFromValues(DateUtils.DD_MM_YYYY, year, month, day);
            if (DateUtils.checkDate(year, month, day)) {
                if (!data.startDate.equals(tempDate))
                    changePackDate(tempDate);
            } else
                Toast.makeText(getActivity(), getString(R.string.toast_invalid_date), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switched off again at the end of onActivityCreated, once the pack has been drawn.
        getActivity().setProgressBarIndeterminateVisibility(true);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            startFromNotification = bundle.getBoolean(Constants.START_FROM_NOTIFICATION, false);
            Log.i("pillFragment", startFromNotification + "");
        }
        // Later steps depend on this order: prefs, notifications and alarms must exist before the
        // migration steps below call them.
        dbHelper = new DbHelper(getActivity());
        FILE_PATH = getActivity().getFilesDir().getPath() + "/" + Constants.DATA_FILE_NAME;
        prefs = new Preferences(getActivity(), getResources().getString(R.string.PREFS_NAME));
        notifications = new Notifications(getActivity(), prefs);
        alarms = new Alarms(getActivity(), prefs);
        data.notificationTime = prefs.get(getResources().getString(
                R.string.PREFS_NOTIFICATION_TIME), getResources().getString(R.string.DEFAULT_NOTIFY_TIME));
        // The count is stored as a string, so it goes through Integer.valueOf; a missing value
        // gives 7 demo pills.
        data.demoPills = Integer.valueOf(prefs.get(getResources().getString(R.string.PREFS_DEMO_PILLS), "7"));
        // With no stored start date the pack is taken to start today, so currentPillByDate comes
        // out as 0.
        data.startDate = prefs.get(getResources().getString(R.string.PREFS_START_DATE), DateUtils.getFormatToday());
        isFirstTimeSettings = prefs.get(getResources().getString(R.string.PREFS_IS_FIRST_TIME_SETTINGS), true);

        // A fresh install gets default settings and never runs the one-time steps in the else
        // branch, because both of their flags are cleared here.
        if (isFirstTimeSettings) {
            setFirstTimePreferences();
            prefs.set(Constants.FIRST_TIME_SETTINGS_VERSION1_23_5, false);
        } else {
            // Existing installs run each of the next two steps once: the flag starts as true, and
            // the step clears it after running.
            boolean isFirstTimeNewVersion1_23_5 = prefs.get(Constants.FIRST_TIME_SETTINGS_VERSION1_23_5, true);
            if (isFirstTimeNewVersion1_23_5) {
                prefs.set("com.qualatra.pill.timezone", TimeZone.getDefault().getID());
                prefs.set(Constants.FIRST_TIME_SETTINGS_VERSION1_23_5, false);
            }

            boolean isFirstTimeNewVersion1_23_51 = prefs.get(Constants.FIRST_TIME_SETTINGS_VERSION1_23_51, true);
            // Drops both shown notifications and schedules the alarm for the current pill, so the
            // reminders are rebuilt once from the current state.
            if (isFirstTimeNewVersion1_23_51) {
                notifications.removePillNotification();
                notifications.removeNewPackNotification();
                alarms.createCurrentPillNotificationAlarm();
                prefs.set(Constants.FIRST_TIME_SETTINGS_VERSION1_23_51, false);
            }
        }
        // Must run after data.startDate has been read above, because the pill index is derived
        // from it.
        setCurrentPillByDate();

        // Counts significant events for the rating prompt; pillClickAction passes one each time
        // today's pill is taken, as long as PREFS_SHOW_RATE_LIB allows it.
        AppRate.with(getActivity()).setEventsTimes(5)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        // Rating or "remind later" sets rateLib to false, which stops
                        // pillClickAction from passing further significant events.
                        if (which == DialogInterface.BUTTON_POSITIVE || which == DialogInterface.BUTTON_NEGATIVE)
                            prefs.set(Constants.PREFS_SHOW_RATE_LIB, false);
                        // Each of the three dialog buttons is reported to analytics under its own
                        // label.
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                analyticsEvent("ratingDialog", "cancel");
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                analyticsEvent("ratingDialog", "remindLater");
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                analyticsEvent("ratingDialog", "rating");
                                break;
                        }
                    }
                }).monitor();
        // Fallback stored when the package lookup fails and pInfo stays null.
        int versionCode = 17;
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null)
            versionCode = pInfo.versionCode;
        prefs.set(Constants.PREFS_VERSION_CODE, versionCode);
    }

    /**
     * Seeds defaults for a fresh install: the device time zone, the system notification sound,
     * theme "0" and the notification texts from string resources. It also clears both one-time
     * flags, so later launches skip the steps in onCreate's else branch.
     */
    private void setFirstTimePreferences() {
        prefs.set("com.qualatra.pill.timezone", TimeZone.getDefault().getID());
        prefs.set(getResources().getString(
                R.string.PREFS_NOTIFICATION_SOUND), Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        prefs.set(getResources().getString(R.string.PREFS_THEME), "0");
        prefs.set(getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE),
                getString(R.string.notifications_time_to_take_pill));
        prefs.set(getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PILL_CONTENT),
                getString(R.string.notifications_will_not_disappear));
        prefs.set(getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PACK_TITLE),
                getString(R.string.preference_start_new_pills_pack));
        prefs.set(getResources().getString(R.string.PREFS_NOTIFICATION_TEXT_PACK_CONTENT),
                getString(R.string.notifications_click_on_start_new_pack_icon));
        prefs.set(Constants.FIRST_TIME_SETTINGS_VERSION1_23_51, false);
        prefs.set(Constants.FIRST_TIME_SETTINGS_VERSION1_23_5, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only finds and wires the views; the pills are drawn later by drawInterface, once
        // Data.pills has been filled.
        View v = inflater.inflate(R.layout.fragment_pill_theme2, container, false);

        mInfoCheckbox = (CheckBox) v.findViewById(R.id.infoButton);
        mNotificationCheckbox = (CheckBox) v.findViewById(R.id.notificationCheckbox);
        mNewPillPack = (Button) v.findViewById(R.id.newPackButton);
        mCalendarButton = (Button) v.findViewById(R.id.calendarButton);
        pack = ((PillPack) v.findViewById(R.id.pack));
        // Each pill view reports to onClick and onLongClick, which read the pill index from the
        // view's tag.
        pack.setClickListener(this);
        pack.setLongClickListener(this);

        return v;
    }

    /**
     * Data must be loaded here, after onCreateView, because drawInterface needs both the views and
     * Data.pills. On first run the first-time preference is cleared and a new pack starting today
     * is built. Otherwise the pills are loaded for the stored start date, and a failed load
     * rebuilds them with initValues.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (isFirstTimeSettings) {
            prefs.set(getResources().getString(R.string.PREFS_IS_FIRST_TIME_SETTINGS), false);
            startNewPackAction();
        } else {
            dbHelper.open();
            try {
                data.pills = dbHelper.loadDataFromDb(DateUtils.getCalendarFromStringDate(data.startDate));
            } catch (SQLException e) {
                initValues();
                e.printStackTrace();
            }
            dbHelper.close();
        }
        // Runs in both branches, after data.pills has been filled.
        drawInterface();

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Showing the interstitial before settings relies on this listener to open the settings
        // screen afterwards.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startSettingsActivity();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(EMULATOR_MD5).setGender(AdRequest.GENDER_FEMALE).build();
        mInterstitialAd.loadAd(adRequest);

        // isFirstTimeSettings stays true until onPause, so the first session shows the tour
        // instead of the ads.
        if (isFirstTimeSettings)
            showcaseViewFirstStart();
        else
            ((MainActivity) getActivity()).showAds();

        // Opened from a notification: a finished pack (for example currentPillByDate 28)
        // highlights the new-pack button, and any other day highlights today's pill; on Lollipop
        // and later the matching notification is posted again.
        if (startFromNotification) {
            View v;
            if (currentPillByDate >= PILLS_NUM) {
                v = mNewPillPack;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    notifications.createNewPackNotification(true, true);
            } else {
                v = pack.getPillView(currentPillByDate);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    notifications.createPillNotification(true, true);
            }
            showcaseView(v);
        }
        getActivity().setProgressBarIndeterminateVisibility(false);
    }


    /**
     * The day may have changed while paused, so the pill index is recomputed before anything is
     * drawn. A changed demo-pill count from settings needs a full redraw, and the cheaper
     * refreshes follow. The listeners are set again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        Tracker t = PillApplication.getTracker();
        t.setScreenName(getString(R.string.ANALYTICS_MAIN));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        setCurrentPillByDate();
        int newDemoPills = Integer.valueOf(prefs.get(getResources().getString(R.string.PREFS_DEMO_PILLS), "7"));
        if (newDemoPills != data.demoPills) {
            data.demoPills = newDemoPills;
            drawInterface();
        }
        drawInterfaceButtons();
        setInformationVisibility(prefs.get(getResources().getString(
                R.string.PREFS_INFORMATION), true), false);
        // setClockFormat reports whether the format changed, and only then are the labels and the
        // average redrawn.
        boolean clockFormatChanged = pack.setClockFormat(getClockFormat(true));
        if (clockFormatChanged) {
            pack.changeLabelsText(data);
            setTimeAverage();
        }
        // Skipped on first run because startNewPackAction has already called
        // checkNotificationChange.
        if (!isFirstTimeSettings)
            checkNotificationChange();

        mNotificationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the new switch state first, then lets checkNotificationChange add or
                // remove the notifications and the alarm.
                String str;
                if (mNotificationCheckbox.isChecked())
                    str = getResources().getString(R.string.pill_fragment_notifications_on);
                else
                    str = getResources().getString(R.string.pill_fragment_notifications_off);
                prefs.set(getString(R.string.PREFS_NOTIFICATION), mNotificationCheckbox.isChecked());
                checkNotificationChange();
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }
        });

        mInfoCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.set(getResources().getString(R.string.PREFS_INFORMATION), mInfoCheckbox.isChecked());
                setInformationVisibility(mInfoCheckbox.isChecked(), true);
            }
        });

        // This button lives in the activity's layout, not the fragment's, so it is looked up
        // through getActivity.
        CheckBox mSettingsButton = (CheckBox) getActivity().findViewById(R.id.settingsButton);
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowCase();
                startSettingsActivityWithInterstitial();
            }
        });

        mNewPillPack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShowCase();
                startNewPackAction();
            }
        });

        mCalendarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker opens on the current start date; onDateSetListener decides whether
                // the pack changes.
                PillDatePickerDialog datePickerDialog = new PillDatePickerDialog(getActivity(), onDateSetListener, data.startDate);
                datePickerDialog.setIcon(R.mipmap.ic_launcher);
                datePickerDialog.show();
            }
        });

        // Moves the pointer to today's pill; currentPillByDate - 1 is passed as the previous day's
        // index.
        pack.setPillPointer(data, getCurrentPill(), currentPillByDate, currentPillByDate - 1);
    }

    /**
     * Shows or hides the pill labels and fades the average-time text to fully visible or fully
     * hidden. The fade lasts 200 ms after a tap and 0 ms on resume, so the saved state applies at
     * once.
     */
    private void setInformationVisibility(boolean b, boolean performAnimation) {
        pack.setLabelsVisibility(b, performAnimation);
        float value;
        if (b)
            value = 1;
        else
            value = 0;
        TextView timeAverage = (TextView) getActivity().findViewById(R.id.informationText);
        if (performAnimation)
            timeAverage.animate().alpha(value).setDuration(200);
        else
            timeAverage.animate().alpha(value).setDuration(0);
    }

    /**
     * On first run, or while no ad is loaded, settings open directly; otherwise the ad is shown
     * and settings open from onAdClosed.
     */
    private void showInterstitialForSettings() {
        if (!isFirstTimeSettings) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                return;
            }
        }
        startSettingsActivity();
    }

    public void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void startSettingsActivityWithInterstitial() {
        showInterstitialForSettings();
    }

    /**
     * Requests a new ad when none is loading or loaded, so a later visit can show one. The result
     * code lets onActivityResult start a new pack when settings return RESULT_OK.
     */
    public void startSettingsActivity() {
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
        Intent s = new Intent(getActivity(), SettingsActivity.class);
        startActivityForResult(s, Constants.RESULT_NEW_PACK);
    }

    /**
     * A null start date counts as day 0.
     */
    public void setCurrentPillByDate() {
        if (data.startDate != null) {
            currentPillByDate = DateUtils.getPillNumFromDate(data.startDate);
        } else {
            currentPillByDate = 0;
        }
    }

    /**
     * Only advances showAdsCounter and logs it.
     */
    private void displayInterstitial() {
        this.showAdsCounter++;
        Log.i("showAdsCounter", showAdsCounter + "");
    }

    /**
     * A repeat interval of 0 cancels the repeat alarm. With notifications on, a changed time or a
     * missing pill notification stores the new time, clears both notifications and schedules the
     * alarm for getCurrentPill. With notifications off, both notifications and the pill alarm are
     * removed. Notifications on, the same time and a running notification leave everything as it
     * is.
     */
    private void checkNotificationChange() {
        String newNotificationTime = prefs.get(getResources().getString(
                R.string.PREFS_NOTIFICATION_TIME), getResources().getString(R.string.DEFAULT_NOTIFY_TIME));
        int newRepeatInterval = Integer.valueOf(prefs.get(getResources().getString(R.string
                .PREFS_NOTIFICATION_REPEAT_INTERVAL), getString(R.string.prefs_default_repeat_interval)));

        if (newRepeatInterval == 0)
            alarms.repeatAlarms().cancelAlarm();

        if (notifications.isNotificationEnabled() &&
                (!data.notificationTime.equals(newNotificationTime) || !notifications.isPillNotificationRunning())) {
            data.notificationTime = newNotificationTime;
            notifications.removePillNotification();
            notifications.removeNewPackNotification();
            alarms.createPillNotificationAlarm(getCurrentPill());
        } else if (!notifications.isNotificationEnabled()) {
            notifications.removePillNotification();
            notifications.removeNewPackNotification();
            alarms.removePillNotificationAlarm();
        }
    }

    /**
     * From here on the fragment no longer counts as a first run, so later resumes check the
     * notifications and settings may show the interstitial.
     */
    @Override
    public void onPause() {
        super.onPause();
        isFirstTimeSettings = false;
    }

    /**
     * Past pills and today's pill open a dialog that can take or untake the pill; future pills
     * open a note dialog showing their date. Either way the taken state changes only through
     * pillClickAction.
     */
    @Override
    public void onClick(View v) {
        final int index = (Integer) v.getTag();
        hideShowCase();
        final CheckBox pill = (CheckBox) v;
        debug(-1);
        setNewPillPackButtonVisibility();
        // A CheckBox toggles itself when clicked; flipping it back keeps the old state on screen,
        // and pillClickAction flips it for real only after OK.
        pill.setChecked(!pill.isChecked());
        // Index at or before today. A taken pill asks whether it was forgotten, an untaken one
        // asks whether it was taken, and the message shows the 1-based number (index 4 gives pill
        // 5).
        if (currentPillByDate >= index) {
            String strFormat, strMsg;
            if (pill.isChecked())
                strFormat = getResources().getString(R.string.pill_fragment_you_forgot_the_pill);
            else
                strFormat = getResources().getString(R.string.pill_fragment_you_take_the_pill);
            strMsg = String.format(strFormat, index + 1);
            AlertDialog.Builder builder = pillDialogWithNote(data.pills[index], getString(R.string.pill_fragment_you_take_the_pill_title), strMsg);
            // Saves only the note; the taken state stays unchanged.
            builder.setNeutralButton(getString(R.string.dialog_add_note), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.editText);
                    data.pills[index].setNote(editText.getText().toString());
                    try {
                        dbHelper.savePillToDb(data.pills[index]);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Replaces the OK handler set in pillDialogWithNote, so OK here stores the note and
            // then toggles the pill; pillClickAction also saves it.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.editText);
                    data.pills[index].setNote(editText.getText().toString());
                    pillClickAction(pill, index);
                }
            });

            mDialogWithNote = builder.show();
        } else {
            // Future pill: with today at index 10 and a tap on index 13, the date shown is three
            // days from now.
            String format;
            // US locales get month-first dates; all others get day-first dates.
            if (Locale.getDefault().getCountry().equals("US"))
                format = "EEEE, MM/dd/yyyy";
            else
                format = "EEEE, dd/MM/yyyy";
            String strFormat = getResources().getString(R.string.pill_fragment_future_pill);
            // The pill's date is counted from today, relative to the current pill
            String strMsg = String.format(strFormat, DateUtils.getFormatDateAddValuesToNow(format, 0, 0, index - currentPillByDate));
            AlertDialog.Builder builder = pillDialogWithNote(data.pills[index], getString(R.string.add_a_note), strMsg);
            mDialogWithNote = builder.show();
        }
        debug(index);
    }

    /**
     * Builds the note dialog for one pill; callers may replace its OK button. The change-time
     * button is hidden while the pill is still untaken. The picker starts from the pill's recorded
     * time, or, when that is negative, from the notification time: "21:30" gives 1290 minutes,
     * shown as 21 and 30.
     */
    private AlertDialog.Builder pillDialogWithNote(final PillData pill, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setIcon(R.mipmap.ic_launcher);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pill_add_note, null);
        TextView text = ((TextView) content.findViewById(android.R.id.message));
        text.setText(message);
        int clock_type = Integer.valueOf(prefs.get(getResources().getString(R.string
                .PREFS_INFORMATION_24_CLOCK), "0"));
        // Stored type 0 means a 24-hour clock, the same rule getClockFormat uses.
        final boolean is24HourClock = (clock_type == 0);

        Button mChangeTakingTime = (Button) content.findViewById(R.id.changeTakingTime);
        if (pill.isAvailable())
            mChangeTakingTime.setVisibility(View.GONE);
        int timeInMinutes = pill.getTookTimeInMinutes();
        if (timeInMinutes < 0)
            timeInMinutes = (Integer.valueOf(data.notificationTime.split(":")[0]) * 60) + Integer.valueOf(data.notificationTime.split(":")[1]);
        final int tempTime = timeInMinutes;

        mChangeTakingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note dialog closes first, so only the time picker is on screen.
                if (mDialogWithNote != null)
                    mDialogWithNote.dismiss();
                final TimePicker timePicker = new TimePicker(getActivity());
                timePicker.setIs24HourView(is24HourClock);
                timePicker.setCurrentHour(tempTime / 60);
                timePicker.setCurrentMinute(tempTime % 60);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ThemeHoloLightDialogAlert);
                builder.setView(timePicker);
                builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Keeps the pill's day: it starts from the pill time, falls back to the
                        // took time, and uses now when both are null, then replaces only the hour
                        // and the minute.
                        Calendar cal = Calendar.getInstance();
                        if (pill.getPillTime() == null) {
                            if (pill.getTookTime() != null) {
                                cal.setTimeInMillis(pill.getTookTime().getTimeInMillis());
                            }
                        } else
                            cal.setTimeInMillis(pill.getPillTime().getTimeInMillis());
                        cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        pill.setTookTime(cal);
                        try {
                            dbHelper.savePillToDb(pill);
                            Log.i("savingTime", timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // Redraws the edited pill's label and the average so the new time shows at
                        // once.
                        pack.updatePillLabel(data, pill.getId(), currentPillByDate);
                        setTimeAverage();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        });
        builder.setView(content);
        final EditText editText = (EditText) content.findViewById(R.id.editText);
        editText.setText(pill.getNote());
        // Default OK: stores the edited note and saves the pill.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pill.setNote(editText.getText().toString());
                try {
                    dbHelper.savePillToDb(pill);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder;
    }

    /**
     * Turns a Unicode code point into a string; code points above 0xFFFF, such as 0x1F600, give a
     * two-char surrogate pair.
     */
    public String getEmijoByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /**
     * Applies the taken or untaken toggle confirmed for one pill; "available" means not taken, so
     * it is the inverse of the check state. Only today's pill touches reminders: taking it stamps
     * the current time, removes its notification and counts a rating event, and untaking it clears
     * the time, moves the pointer back and schedules its alarm again. Past pills change only their
     * availability. Every path redraws the average and label and saves the pill.
     */
    private void pillClickAction(CheckBox pill, int index) {
        showAdsCounter = -1;
        // Second flip, paired with the one in onClick, so the box finally shows the confirmed
        // state.
        pill.setChecked(!pill.isChecked());
        data.pills[index].setAvailability(!pill.isChecked());
        pack.setPillPointer(data, getCurrentPill(), NO_PILL, index);
        setNewPillPackButtonVisibility();
        if (index == currentPillByDate && pill.isChecked()) {
            data.pills[index].setTookTime(new GregorianCalendar());
            notifications.removePillNotification();
            analyticsEvent("checkCurrentPill", "" + index);
            TLog.w("check current pill");
            if (prefs.get(Constants.PREFS_SHOW_RATE_LIB, true))
                AppRate.passSignificantEvent(getActivity());
            this.displayInterstitial();
        } else if (index == currentPillByDate && !pill.isChecked()) {
            data.pills[index].setTookTime(null);
            pack.setPillPointer(data, getCurrentPill(), index, NO_PILL);
            alarms.createPillNotificationAlarm(currentPillByDate);
        }
        setTimeAverage();
        pack.drawPillLabel(data, index, currentPillByDate);
        DbHelper dbHelper = new DbHelper(getActivity());
        try {
            dbHelper.savePillToDb(data.pills[index]);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press on a past pill or today's pill toggles it at once, without a dialog. On a
     * future pill the first flip is undone by onClick, which then shows the date dialog. Returning
     * true consumes the press.
     */
    @Override
    public boolean onLongClick(View v) {
        int index = (Integer) v.getTag();
        hideShowCase();
        CheckBox pill = (CheckBox) v;
        if (currentPillByDate >= index) {
            pillClickAction(pill, index);
        } else {
            pill.setChecked(!pill.isChecked());
            onClick(v);
        }
        return true;
    }

    /**
     * Every event goes under the "Pill" category, with the action and label given.
     */
    private void analyticsEvent(String action, String label) {
        Tracker t = PillApplication.getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Pill")
                .setAction(action)
                .setLabel("" + label)
                .build());
    }

    /**
     * Draw whole interface of the pills UI and check the check boxes when old.
     */
    protected void drawInterface() {
        // Full redraw. The pointer is placed on today's pill only while it is untaken
        // (getCurrentPill equals currentPillByDate) and the pack is not finished.
        drawInterfaceButtons();
        pack.drawInterface(data, getCurrentPill(), isInformationEnabled());
        setTimeAverage();
        if (getCurrentPill() < PILLS_NUM && currentPillByDate == getCurrentPill())
            pack.setPillPointer(data, getCurrentPill(), getCurrentPill(), NO_PILL);
        debug(-1);
    }

    public void setTimeAverage() {
        // Needs the fragment's view, so it works only after onCreateView.
        TextView informationText = (TextView) getView().findViewById(R.id.informationText);
        String str = getTimeAverage();
        // The label is added only when there is an average, so an empty pack shows empty text.
        if (!str.equals(""))
            str = getString(R.string.information_average_took_time) + " " + str;
        informationText.setText(str);
    }

    /**
     * Averages the recorded times of taken pills that have a time, in minutes from midnight. Times
     * of 480 and 510 give 990 / 2 = 495, formatted as 08:15 on a 24-hour clock. With no such pill
     * it returns "".
     */
    public String getTimeAverage() {
        int averageCounter = 0;
        int sumTime = 0;
        for (int i = 0; i < data.pills.length; i++)
            if (!data.pills[i].isAvailable() && data.pills[i].getTookTime() != null) {
                sumTime += data.pills[i].getTookTimeInMinutes();
                averageCounter++;
            }
        String str = "";
        if (averageCounter > 0) {
            double average = sumTime / averageCounter;
            // Uses the non-pack clock format, so 12-hour output carries an AM/PM marker.
            str = DateUtils.getFormatTime(getClockFormat(false), (int) (average / 60), (int) (average % 60));
        }
        return str;
    }

    /**
     * Draw interface buttons.
     */
    private void drawInterfaceButtons() {
        // Both switches default to on when nothing is stored.
        mNotificationCheckbox.setChecked(prefs.get(getResources().getString(
                R.string.PREFS_NOTIFICATION), true));
        mInfoCheckbox.setChecked(prefs.get(getResources().getString(R.string.PREFS_INFORMATION), true));
        setNewPillPackButtonVisibility();
    }

    /**
     * Initialize the Pills values.
     */
    private void initValues() {
        // The counter restarts at zero so the save listener below can count exactly PILLS_NUM
        // finished saves before closing the database.
        dbHelper.resetCounter();
        dbHelper.open();
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(DateUtils.getCalendarFromStringDate(data.startDate).getTimeInMillis());
        // Rebuilds every pill: pills before today count as taken, dates run one day apart from the
        // start date, ids match the array index, and the last demoPills pills are demo pills. With
        // 28 pills and 7 demo pills, i from 21 to 27 gives 28 - i <= 7.
        for (int i = 0; i < data.pills.length; i++) {
            data.pills[i] = new PillData();
            if (i < currentPillByDate)
                data.pills[i].setAvailability(false);
            else
                data.pills[i].setAvailability(true);
            data.pills[i].setTookTime(null);
            data.pills[i].setPillDate(startDate);
            data.pills[i].setNote("");
            data.pills[i].setId(i);
            if ((data.pills.length - i) <= data.demoPills)
                data.pills[i].setIsDemoPill(true);
            dbHelper.saveDataToDbInBackground(data.pills[i]);
            startDate.add(Calendar.DATE, 1);
        }
        dbHelper.setOnSaveDataListener(new DbHelper.OnSaveDataListener() {
            @Override
            public void finish() {
                dbHelper.incCounter();
                if (dbHelper.getCounter() == data.pills.length)
                    dbHelper.close();
            }
        });
        // Cleared here as well, so a failed load during first run does not leave the fresh-install
        // path active.
        prefs.set(getResources().getString(R.string.PREFS_IS_FIRST_TIME_SETTINGS), false);
    }

    /**
     * If all the regular pills were taken then show the Start New Pill Pack button.
     */
    private void setNewPillPackButtonVisibility() {
        // With 28 pills and 7 demo pills the new-pack button shows once getCurrentPill reaches 21,
        // that is, after the 21st regular pill is taken, and it replaces the calendar button.
        if (getCurrentPill() < (PILLS_NUM - data.demoPills)) {
            mNewPillPack.setVisibility(View.INVISIBLE);
            mCalendarButton.setVisibility(View.VISIBLE);
        } else {
            mNewPillPack.setVisibility(View.VISIBLE);
            mCalendarButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Start new pill pack, change the date and show Toast.
     */
    private void startNewPackAction() {
        // Starts a pack today. checkNotificationChange runs after changePackDate, so the alarm is
        // built from the new pack's current pill. The toast shows today's notification time in the
        // user's clock format.
        notifications.removePillNotification();
        String newStartDate = DateUtils.getFormatToday();
        changePackDate(newStartDate);
        checkNotificationChange();
        String strFormat = getResources().getString(R.string.pill_fragment_new_pack_toast);
        String notificationTime = DateUtils.getFormatDateAddValuesToCalendar(getClockFormat(false),
                DateUtils.setTimeForCalendar(Calendar.getInstance(), data.notificationTime), 0, 0, 0);
        String strMsg = String.format(strFormat, notificationTime);
        Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
        analyticsEvent("startNewPillPack", newStartDate);
        TLog.w("start new pill pack");
        notifications.removeNewPackNotification();
    }

    /**
     * Change pack date, reset the pills values and redraw the interface.
     * @param date the new start date of the pack
     */
    private void changePackDate(String date) {
        // currentPillByDate must be set before initValues, which uses it to mark the earlier pills
        // as taken.
        currentPillByDate = DateUtils.getPillNumFromDate(date);
        data.startDate = date;
        prefs.set(getResources().getString(R.string.PREFS_START_DATE), data.startDate);
        try {
            // Stored rows for the new date are removed before initValues writes a fresh set.
            dbHelper.deleteRelevantValues(DateUtils.getCalendarFromStringDate(date));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        initValues();
        drawInterface();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings are opened with this request code; RESULT_OK means a new pack was asked for.
        if (requestCode == Constants.RESULT_NEW_PACK) {
            if (resultCode == Activity.RESULT_OK) {
                startNewPackAction();
            }
        }
    }

    private void debug(int index) {
        Log.i("values", "CurrentPill:" + currentPillByDate + " Data.startDate:" + data.startDate + " Index:" + index);
    }

    private boolean isInformationEnabled() {
        return mInfoCheckbox.isChecked();
    }

    /**
     * Index of the next pill to take: today's pill if it is untaken, otherwise the one after it
     * (today 5, taken, gives 6). A finished pack returns currentPillByDate unchanged, for example
     * 30.
     */
    public int getCurrentPill() {
        if (currentPillByDate < PILLS_NUM) {
            if (!data.pills[currentPillByDate].isAvailable())
                return currentPillByDate + 1;
            else
                return currentPillByDate;
        } else
            return currentPillByDate;
    }

    /**
     * Adds the calendar dialog fragment over the container with a fade and puts it on the back
     * stack, so Back removes it.
     */
    public void showPillsCalendarDialog() {
        PillCalendarDialog view = new PillCalendarDialog();
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.container, view).addToBackStack(null).commit();
    }

    /**
     * Two-step first-run tour: the calendar button first, then the settings button, then it hides.
     * It is built in a posted runnable so the target view has been laid out.
     */
    private void showcaseViewFirstStart() {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (showcaseCounter) {
                    case 0:
                        showcaseView.setShowcase(new ViewTarget(getActivity().findViewById(R.id.settingsButton)), true);
                        showcaseView.setContentTitle(getString(R.string.showcase_settings_title));
                        showcaseView.setContentText(getString(R.string.showcase_settings_text));
                        showcaseView.setButtonText(getString(R.string.showcase_close));
                        break;
                    case 1:
                        hideShowCase();
                        break;
                }
                showcaseCounter++;
            }
        };
        mCalendarButton.post(new Runnable() {
            @Override
            public void run() {
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(new ViewTarget(mCalendarButton))
                        .setContentTitle(getString(R.string.showcase_welcome_to_pill_title))
                        .setContentText(getString(R.string.showcase_welcome_to_pill_text))
                        .setStyle(R.style.CustomShowcaseTheme)
                        .setOnClickListener(listener)
                        .build();
                showcaseView.setButtonText(getString(R.string.showcase_next));
            }
        });
    }

    /**
     * Highlights v, either the new-pack button or today's pill; each case uses its own single-shot
     * id.
     */
    private void showcaseView(final View v) {
        v.post(new Runnable() {
            @Override
            public void run() {
                String title, text;
                int shotId;
                if (currentPillByDate >= PILLS_NUM) {
                    title = getString(R.string.showcase_start_new_pills_pack_title);
                    text = getString(R.string.showcase_start_new_pills_pack_text);
                    shotId = 1;
                } else {
                    title = getString(R.string.showcase_time_to_take_pill_title);
                    text = getString(R.string.showcase_time_to_take_pill_text);
                    shotId = 2;
                }
                showcaseView = new ShowcaseView.Builder(getActivity(), true)
                        .setTarget(new ViewTarget(v))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .singleShot(shotId)
                        .build();
                showcaseView.setButtonText(getString(R.string.showcase_close));
            }
        });
    }

    /**
     * Also brings the ads back, since the first run shows the tour in their place.
     */
    private void hideShowCase() {
        if (showcaseView != null)
            showcaseView.hide();
        ((MainActivity) getActivity()).showAds();
    }

    /**
     * Lists every pill with its date, counted from today (today 10 and i 12 gives two days ahead),
     * its taken time and note, and a comment icon for untaken pills that have text. The list
     * scrolls to the current pill while it is inside the pack. The header shows the average, the
     * 1-based current pill and, when it applies, the days left to the demo pills.
     */
    public void showInformationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
        String format = getClockFormat(false);
        for (int i = 0; i < data.pills.length; i++) {
            String date = DateUtils.getFormatDateAddValuesToNow("dd/MM/yy", 0, 0, (currentPillByDate * -1) + i);
            String summary = "";
            String icon = "ic_done_black_18dp";
            if (!data.pills[i].getFormatTime(format).equals(""))
                summary = getString(R.string.taken_at) + " " + data.pills[i].getFormatTime(format);
            if (!data.pills[i].getNote().equals("")) {
                if (!summary.equals(""))
                    summary += ", ";
                summary += data.pills[i].getNote();
            }
            if (data.pills[i].isAvailable() && !summary.equals(""))
                icon = "ic_comment_black_18dp";
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("PILL_DETAILS", getString(R.string.pill) + " #" + (i + 1) + ", " + date);
            hashMap.put("TAKING_TIME", summary);
            hashMap.put("ICON", icon);
            hashMap.put("TAKEN", "" + !data.pills[i].isAvailable());
            dataList.add(hashMap);
        }

        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pill_information, null);
        ListView list = (ListView) content.findViewById(R.id.list);

        TwoLineWithIconAdapter notes = new TwoLineWithIconAdapter(
                getActivity(), dataList,
                new String[]{"PILL_DETAILS", "TAKING_TIME", "ICON", "TAKEN"},
                new int[]{android.R.id.text1, android.R.id.text2, android.R.id.icon}, getCurrentPill());
        list.setAdapter(notes);
        // A finished pack gives a current pill of 28 or more, which has no row, so no row is
        // selected.
        if (getCurrentPill() < dataList.size())
            list.setSelection(getCurrentPill());
        String informationText = "";
        String tookTime = getTimeAverage();
        if (!tookTime.equals(""))
            informationText += getString(R.string.information_average_took_time) + " " + this.getTimeAverage() + "\n";
        informationText += getString(R.string.information_dialog_current_pill_is) + " " + (getCurrentPill() + 1) + "\n";
        // Shown only while more than one day is left before the demo pills. With 28 pills, 7 demo
        // pills and current pill 15, the check is 20 > 15, and the line reads 6.
        if (data.demoPills > 0 && (data.pills.length - data.demoPills - 1) > getCurrentPill())
            informationText += (data.pills.length - data.demoPills - getCurrentPill()) + " " +
                    getString(R.string.information_dialog_days_to_demo_pills);
        TextView text = (TextView) content.findViewById(android.R.id.message);
        text.setText(informationText);

        builder.setTitle(R.string.drawer_pills_information);
        builder.setView(content).setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
    }

    /**
     * Stored type 0 gives "HH:mm". Any other type gives "hh:mm" for the pack labels and "hh:mma"
     * elsewhere, adding an AM/PM marker.
     */
    private String getClockFormat(boolean forPack) {
        int clock_type = Integer.valueOf(prefs.get(getResources().getString(
                R.string.PREFS_INFORMATION_24_CLOCK), "0"));
        String format = "hh:mm";
        if (!forPack)
            format += "a";
        if (clock_type == 0)
            format = "HH:mm";
        return format;
    }

    /**
     * This class describe the general data of the activity.
     */
    public static class Data {
        /**
         * Filled by loadDataFromDb or initValues before any drawing; index i is the pill for start
         * date plus i days.
         */
        public PillData[] pills = new PillData[PILLS_NUM]; // An array that holds the pills data
        /**
         * The number of demo pills at the end of the pack.
         */
        public int demoPills;
        /**
         * Replaced in onCreate by the stored value or today's date, in the DateUtils.DD_MM_YYYY
         * format.
         */
        public String startDate = "";
        /**
         * "HH:mm" text; pillDialogWithNote splits it on ':' into hours and minutes.
         */
        public String notificationTime;

        @Override
        public boolean equals(Object o) {
            // Two Data objects are equal when the demo count, start date, notification time and
            // each pill match pairwise.
            return (demoPills == ((Data) o).demoPills
                    && startDate.equals(((Data) o).startDate)
                    && notificationTime.equals(((Data) o).notificationTime)
                    && Arrays.equals(pills, ((Data) o).pills));
        }
    }

}
