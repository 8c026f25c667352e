/*
 * Writes two legacy PillsData records to a temporary file, reads them back and copies each one
 * into a PillData to check its availability, note and taken time. The first record is changed on
 * every field; the second is left as constructed, so it shows the defaults of true and an empty
 * note.
 */
package com.qualatra.pill.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualatra.pill.utils.database.PillData;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Test
    public void legacyFileRoundTripsIntoPillData() throws Exception {
        PillsData taken = new PillsData();
        taken.available = false;
        taken.note = "old note";
        taken.tookTime = Calendar.getInstance();
        // A fresh temporary file keeps runs apart; only its path is passed to AppData.
        String path = File.createTempFile("pillsdata", ".dat").getPath();

        AppData.saveData(path, new PillsData[]{taken, new PillsData()});
        PillsData[] loaded = AppData.loadData(path);

        assertEquals(2, loaded.length);
        PillData pill = new PillData();
        pill.copy(loaded[0]);
        assertFalse(pill.isAvailable());
        assertEquals("old note", pill.getNote());
        assertEquals(taken.tookTime.getTimeInMillis(), pill.getTookTimeInMillis());
        // The same PillData is reused, so this copy must replace the values from the first record.
        pill.copy(loaded[1]);
        assertTrue(pill.isAvailable());
        assertEquals("", pill.getNote());
    }
}
