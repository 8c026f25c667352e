/*
 * Keeps pills in SQLite with one row per day, replaced on save when that date already has a row.
 * Saves go through savePillToDb, either directly or from an AsyncTask that afterwards tells the
 * listener. Loads either rebuild one pack by walking Constants.PILLS_NUM consecutive dates from
 * its start, or read every row for the calendar; readPill turns a row back into PillData for both.
 * deleteRelevantValues removes a date and every later row.
 */
package com.qualatra.pill.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.qualatra.pill.dialogs.PillCalendarDialog;
import com.qualatra.pill.utils.Constants;
import com.qualatra.pill.utils.DateUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.sql.SQLException;
import java.util.Calendar;

/**
 * Stores one row a pill, keyed by its date ("yyyy-MM-dd"), so older packs stay for the calendar.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pillsdata.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_PILLS = "pills";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_INDEX = "pill_index";
    private static final String COLUMN_TAKEN = "taken";
    private static final String COLUMN_TOOK_TIME = "took_time";
    private static final String COLUMN_NOTE = "note";
    /**
     * 1 marks a demo pill, which the calendar keeps apart from ordinary untaken pills.
     */
    private static final String COLUMN_DEMO = "demo";

    /**
     * Set, bumped and read only by callers; nothing in this class uses the value.
     */
    private int counter = 0;
    private OnSaveDataListener onSaveDataListener;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The date being the TEXT primary key allows at most one pill per day; taken and demo hold
        // 0 or 1, and took_time holds epoch milliseconds or NULL.
        db.execSQL("CREATE TABLE " + TABLE_PILLS + " (" + COLUMN_DATE + " TEXT PRIMARY KEY, "
                + COLUMN_INDEX + " INTEGER, " + COLUMN_TAKEN + " INTEGER, " + COLUMN_TOOK_TIME + " INTEGER, "
                + COLUMN_NOTE + " TEXT, " + COLUMN_DEMO + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the writable database, creating the table on first use; the other methods open it
     * themselves through getWritableDatabase or getReadableDatabase.
     */
    public void open() {
        getWritableDatabase();
    }

    /**
     * Each call opens the database again if it was closed, so a fresh helper needs no open().
     */
    public void savePillToDb(PillData pill) throws SQLException {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, pill.getFormatPillDate());
        values.put(COLUMN_INDEX, pill.getId());
        // Taken is the inverse of availability: an available pill is stored as 0.
        values.put(COLUMN_TAKEN, pill.isAvailable() ? 0 : 1);
        // NULL when the pill has no taking time, which readPill reads back as an unset tookTime.
        values.put(COLUMN_TOOK_TIME, pill.getTookTime() == null ? null : pill.getTookTime().getTimeInMillis());
        values.put(COLUMN_NOTE, pill.getNote());
        values.put(COLUMN_DEMO, pill.isDemoPill() ? 1 : 0);
        // CONFLICT_REPLACE overwrites the row of the same date, so saving a pill again updates it;
        // insertWithOnConflict returns -1 only when the row could not be written.
        if (getWritableDatabase().insertWithOnConflict(TABLE_PILLS, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1)
            throw new SQLException("Could not save the pill of " + pill.getFormatPillDate());
    }

    /**
     * Writes off the main thread, then calls the listener's finish() on the main thread.
     */
    public void saveDataToDbInBackground(final PillData pill) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    savePillToDb(pill);
                } catch (SQLException e) {
                    // A failed save is only printed, and onPostExecute still calls the listener.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The listener is read when the task ends, so one set after the save started is
                // still called.
                if (onSaveDataListener != null)
                    onSaveDataListener.finish();
            }
        }.execute();
    }

    /**
     * Returns the pills of the pack that starts on startDate; throws when any of them is not
     * stored.
     */
    public PillData[] loadDataFromDb(Calendar startDate) throws SQLException {
        PillData[] pills = new PillData[Constants.PILLS_NUM];
        Calendar date = Calendar.getInstance();
        // Copies the start so the loop's date.add leaves the caller's calendar unchanged.
        date.setTimeInMillis(startDate.getTimeInMillis());
        for (int i = 0; i < pills.length; i++) {
            // Calendar.add rolls over month ends, so a pack starting on the 30th of a 31-day month
            // looks up the 30th, the 31st and then the 1st of the next month.
            Cursor cursor = getReadableDatabase().query(TABLE_PILLS, null, COLUMN_DATE + " = ?",
                    new String[]{DateUtils.getFormatDateAddValuesToCalendar("yyyy-MM-dd", date, 0, 0, 0)}, null, null, null);
            try {
                if (!cursor.moveToFirst())
                    throw new SQLException("Pill " + i + " of the pack is not stored");
                pills[i] = readPill(cursor);
                // The index is taken from the position in the pack, replacing the stored
                // pill_index.
                pills[i].setId(i);
            } finally {
                cursor.close();
            }
            date.add(Calendar.DATE, 1);
        }
        return pills;
    }

    /**
     * Every stored pill as the calendar shows it.
     */
    public PillCalendarDialog.Data loadCalendarData() {
        PillCalendarDialog.Data data = new PillCalendarDialog.Data();
        // Reads every row in no set order; data.data is keyed by the date string, one entry per
        // stored day.
        Cursor cursor = getReadableDatabase().query(TABLE_PILLS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            PillData pill = readPill(cursor);
            CalendarDay day = CalendarDay.from(pill.getPillTime());
            data.data.put(pill.getFormatPillDate(), pill);
            // Taken pills go to takenDates and untaken ordinary pills to availableDates; an
            // untaken demo pill lands in neither, but every demo pill also goes to demoDates.
            if (!pill.isAvailable())
                data.takenDates.add(day);
            else if (!pill.isDemoPill())
                data.availableDates.add(day);
            if (pill.isDemoPill())
                data.demoDates.add(day);
            // Any non-empty note marks its day as an event.
            if (!pill.getNote().equals(""))
                data.eventDates.add(day);
            // A stored pill_index of 0 marks a pack's first day, shown in the calendar as a start
            // date.
            if (cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)) == 0)
                data.startDates.add(day);
        }
        cursor.close();
        return data;
    }

    private PillData readPill(Cursor cursor) {
        PillData pill = new PillData();
        // Splits "yyyy-MM-dd" into year, month and day and rejoins them as "dd/MM/yyyy" for
        // getCalendarFromStringDate.
        String[] date = cursor.getString(cursor.getColumnIndex(COLUMN_DATE)).split("-");
        pill.setPillDate(DateUtils.getCalendarFromStringDate(date[2] + "/" + date[1] + "/" + date[0]));
        pill.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
        pill.setAvailability(cursor.getInt(cursor.getColumnIndex(COLUMN_TAKEN)) == 0);
        if (!cursor.isNull(cursor.getColumnIndex(COLUMN_TOOK_TIME))) {
            Calendar tookTime = Calendar.getInstance();
            tookTime.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(COLUMN_TOOK_TIME)));
            pill.setTookTime(tookTime);
        }
        pill.setNote(cursor.getString(cursor.getColumnIndex(COLUMN_NOTE)));
        pill.setIsDemoPill(cursor.getInt(cursor.getColumnIndex(COLUMN_DEMO)) == 1);
        return pill;
    }

    /**
     * Drops the rows from date on; the packs before it stay.
     */
    public void deleteRelevantValues(Calendar date) throws SQLException {
        // ">=" compares text, which follows date order here because the form is year first and
        // zero-padded.
        getWritableDatabase().delete(TABLE_PILLS, COLUMN_DATE + " >= ?",
                new String[]{DateUtils.getFormatDateAddValuesToCalendar("yyyy-MM-dd", date, 0, 0, 0)});
    }

    public void resetCounter() {
        counter = 0;
    }

    public void incCounter() {
        counter++;
    }

    public int getCounter() {
        return counter;
    }

    public void setOnSaveDataListener(OnSaveDataListener listener) {
        onSaveDataListener = listener;
    }

    public interface OnSaveDataListener {
        void finish();
    }
}
