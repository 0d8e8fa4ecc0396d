// Stand-in for Google Play services (not served by any registry here; on a device it is a separate
// program): the result of a failed connection, as MainActivity.onConnectionFailed reads it. The
// stand-in GoogleApiClient never fails, so only a test makes one.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	final int nErrorCode;
	final PendingIntent piResolution;

	public ConnectionResult(int nErrorCode, PendingIntent piResolution) {
		this.nErrorCode = nErrorCode;
		this.piResolution = piResolution;
	}

	public boolean hasResolution() {
		return piResolution != null;
	}

	public void startResolutionForResult(Activity ac, int nRequestCode) throws IntentSender.SendIntentException {
		ac.startIntentSenderForResult(piResolution.getIntentSender(), nRequestCode, null, 0, 0, 0);
	}

	public int getErrorCode() {
		return nErrorCode;
	}
}
