/*
 * Logs a warning, then starts OnBootService with the INTENT_FROM_UPDATE extra set to true.
 */
package com.qualatra.pill.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualatra.pill.service.OnBootService;
import com.qualatra.pill.utils.Constants;
import com.qualatra.pill.utils.TLog;

public class OnUpdateBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TLog.w("PACKAGE UPDATED");
		Intent i = new Intent(context, OnBootService.class);
		i.putExtra(Constants.INTENT_FROM_UPDATE, true);
		context.startService(i);
	}

}
