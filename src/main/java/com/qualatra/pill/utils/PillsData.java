package com.qualatra.pill.utils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * One pill of the legacy data file that AppData writes; PillData.copy reads it.
 */
public class PillsData implements Serializable {

    private static final long serialVersionUID = 1L;

    boolean available = true;
    String note = "";
    Calendar tookTime = null;

    public boolean isAvailable() {
        return available;
    }

    public String getNote() {
        return note;
    }

    public Calendar getTookTime() {
        return tookTime;
    }
}
