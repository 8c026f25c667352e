/*
 * Starts PillService with a new intent that carries every extra of the received broadcast.
 */
package com.qualatra.pill.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualatra.pill.service.PillService;

public class PillBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, PillService.class);
		i.putExtras(intent.getExtras());
		context.startService(i);
	}
}
