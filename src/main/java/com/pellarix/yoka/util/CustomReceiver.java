/*
 * Receives broadcasts it is registered for and ignores them, because onReceive is empty.
 */
package com.pellarix.yoka.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CustomReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
