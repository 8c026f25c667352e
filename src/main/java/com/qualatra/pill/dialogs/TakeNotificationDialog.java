/*
 * Activity whose only job is to show an alert with a title, a message and an OK button. It
 * finishes itself once that alert is cancelled or dismissed.
 */
package com.qualatra.pill.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class TakeNotificationDialog extends AppCompatActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Title")
                .setMessage("Message")
                .setOnCancelListener(this)
                .setOnDismissListener(this)
                .setPositiveButton("ok", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog also dismisses it, so both callbacks can fire. The isFinishing check
        // stops finish from running twice.
        if (!isFinishing())
            finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // OK has a null listener, but tapping it still dismisses the alert and arrives here.
        if (!isFinishing())
            finish();
    }
}
