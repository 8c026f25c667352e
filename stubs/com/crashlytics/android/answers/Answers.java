/*
 * Stand-in for Fabric's Answers kit, which no registry serves: it writes each custom event to the
 * log instead of sending it.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    /**
     * The instance started through Fabric.with, or null when Fabric was not started.
     */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
