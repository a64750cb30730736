/*
 * Receives push broadcasts and forwards each intent, under a wake lock, to a service in this app
 * whose class name a subclass supplies. That service must release the wake lock through
 * completeWakefulIntent.
 */
package de.cyreno.android.libs.clientbackend.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public abstract class AbstractPushMessageReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("push", "received push");
		// The component uses this app's package, so the name must be a class in it.
		ComponentName comp = new ComponentName(context.getPackageName(), getPushMessageServiceName());
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
	
	protected abstract String getPushMessageServiceName();

}
