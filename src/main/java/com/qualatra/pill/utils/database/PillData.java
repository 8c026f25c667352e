/*
 * Holds one pill record: whether it is still available, when it was taken, its scheduled date, a
 * note and a demo flag. While available is true, the taken-time getters return null or -1, so
 * setAvailability decides whether a stored taken time is visible. setNote stores the text and then
 * notifies an optional listener. copy pulls availability, taken time and note from a PillsData
 * object.
 */
package com.qualatra.pill.utils.database;

import android.util.Log;

import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.PillsData;

import java.util.Calendar;

public class PillData {

    private int id;
    private boolean available = true;
    private Calendar tookTime = null;
    private Calendar pillTime = null;
    String note = "";

    private boolean demoPill = false;
    OnAddNoteListener onAddNoteListener;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailability(boolean available) {
        this.available = available;
    }

    public String toString() {
        return available + "";
    }

    public Calendar getTookTime() {
        // The taken time stays hidden while the pill is still available, even if tookTime has been
        // set.
        return isAvailable() ? null : tookTime;
    }

    public long getTookTimeInMillis() {
        return isAvailable() || tookTime == null ? -1 : tookTime.getTimeInMillis();
    }


    public void setTookTime(Calendar tookTime) {
        this.tookTime = tookTime;

    }

    public String getFormatTime(String format) {

        // This reads tookTime directly rather than through getTookTime, so a stored time is
        // formatted even while the pill is available.
        if (tookTime == null)
            return "";

        else {

            Log.i("format", format);
            return DateUtils.getFormatDateAddValuesToCalendar(format, tookTime, 0, 0, 0);
        }
    }

    public int getTookTimeInMinutes() {
        // Gives minutes since midnight, for example 14:30 gives 14*60+30 = 870, and -1 when there
        // is no visible taken time.
        return getTookTime() == null ? -1 : getTookTime().get(Calendar.HOUR_OF_DAY) * 60 + getTookTime().get(Calendar.MINUTE);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
        // The listener fires after the note is stored, so it can read the new value.
        if (onAddNoteListener != null)
            onAddNoteListener.onAddNoteListener();
    }

    public Calendar getPillTime() {
        return pillTime;
    }

    @Override
    public boolean equals(Object o) {
        // Only the taken time and availability are compared; id, note and pill date do not affect
        // equality.
        return (((PillData) o).getTookTime() == null ? getTookTime() == null : ((PillData) o).getTookTime().equals(getTookTime())) && (((PillData) o).isAvailable() == isAvailable());
    }

    public String getFormatPillDate() {
        return pillTime != null ? DateUtils.getFormatDateAddValuesToCalendar("yyyy-MM-dd", pillTime, 0, 0, 0) : "";
    }

    public void setPillDate(Calendar date) {
        // A fresh Calendar with the same instant is stored, so later changes to the caller's date
        // do not move pillTime.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date.getTimeInMillis());
        this.pillTime = c;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isDemoPill() {
        return demoPill;
    }

    public void setIsDemoPill(boolean b) {
        demoPill = b;
    }

    public void setOnAddNoteListener(OnAddNoteListener listener) {
        onAddNoteListener = listener;
    }

    public interface OnAddNoteListener {
        void onAddNoteListener();
    }

    /**
     * id, pillTime, the demo flag and the listener are left unchanged, and the note is assigned
     * directly, so the note listener is not fired.
     */
    public void copy(PillsData fromFileData) {
        available = fromFileData.isAvailable();
        tookTime = fromFileData.getTookTime();
        note = fromFileData.getNote();
    }
}
