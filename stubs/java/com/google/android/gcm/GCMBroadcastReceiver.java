// Stand-in for the GCM client library (not served by any registry here): GCMBroadcastReceiver, the
// receiver that the manifest registers for the push service's broadcasts. It hands each received
// intent, action and extras unchanged, to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ct, Intent it) {
		ct.startService(new Intent(it).setClassName(ct, ct.getPackageName() + ".GCMIntentService"));
	}
}
