/*
 * Shows a 24-hour time picker filled from the stored "HH:mm" string and, on OK, writes the picked
 * time back in the same form. onCreateDialogView builds the picker that onDialogClosed later
 * reads, so the field is set only once the dialog has been created.
 */
package com.qualatra.pill.pickers;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.qualatra.pill.R;

/**
 * A time picker dialog that persists "HH:mm"; cancel keeps the stored time.
 */
public class TimePickerPreference extends DialogPreference {

    private TimePicker timePicker;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);
    }

    @Override
    protected View onCreateDialogView() {
        // Uses the DEFAULT_NOTIFY_TIME string when nothing is stored; split(":") gives hour then
        // minute, so "08:30" becomes 8 and 30 once Integer.valueOf drops the leading zero.
        String[] time = getPersistedString(getContext().getString(R.string.DEFAULT_NOTIFY_TIME)).split(":");
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Integer.valueOf(time[0]));
        timePicker.setCurrentMinute(Integer.valueOf(time[1]));
        return timePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // %02d pads both parts, so 7 and 5 are stored as "07:05", the form the split above reads
        // back.
        if (positiveResult)
            persistString(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
    }
}
