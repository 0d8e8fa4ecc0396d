// Stand-in for the GCM client library (not served by any registry here): GCMBaseIntentService, the
// IntentService that GCMIntentService extends. It hands a RECEIVE intent to onMessage and a
// REGISTRATION intent to onRegistered, onUnregistered or onError by its extras.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService(String... strSenderIds) {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent it) {
		String strAction = it.getAction();
		if (ACTION_RECEIVE.equals(strAction)) {
			onMessage(this, it);
		}
		else if (ACTION_REGISTRATION.equals(strAction)) {
			String strRegId = it.getStringExtra("registration_id");
			String strUnreg = it.getStringExtra("unregistered");
			String strError = it.getStringExtra("error");
			if (strError != null) {
				onError(this, strError);
			}
			else if (strUnreg != null) {
				onUnregistered(this, strUnreg);
			}
			else if (strRegId != null) {
				onRegistered(this, strRegId);
			}
		}
	}

	protected abstract void onRegistered(Context ct, String strRegId);

	protected abstract void onUnregistered(Context ct, String strRegId);

	protected abstract void onMessage(Context ct, Intent it);

	protected abstract void onError(Context ct, String strErrorId);
}
