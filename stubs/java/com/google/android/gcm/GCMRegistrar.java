// Stand-in for the GCM client library (not served by any registry here): GCMRegistrar, as torvito.Noti
// and GCMIntentService call it. register stands in for the push service: it gives this device a new
// registration id at once and saves it, so the next getRegistrationId finds it.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {
	static final String strPrefs = "gcm_stand_in";
	static final String strKeyRegId = "regId";

	private GCMRegistrar() {
	}

	// Every device here can take pushes.
	public static void checkDevice(Context ct) {
	}

	// The manifest is checked by the build, not at run time.
	public static void checkManifest(Context ct) {
	}

	// The saved id, "" before register.
	public static String getRegistrationId(Context ct) {
		return GetPrefs(ct).getString(strKeyRegId, "");
	}

	public static void register(Context ct, String... strSenderIds) {
		String strRegId = UUID.randomUUID().toString();
		GetPrefs(ct).edit().putString(strKeyRegId, strRegId).commit();
	}

	// The app never tells the registrar that its server holds the id, so this is always false.
	public static boolean isRegisteredOnServer(Context ct) {
		return false;
	}

	static SharedPreferences GetPrefs(Context ct) {
		return ct.getSharedPreferences(strPrefs, Context.MODE_PRIVATE);
	}
}
