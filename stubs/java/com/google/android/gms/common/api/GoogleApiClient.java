// Stand-in for Google Play services (not served by any registry here; on a device it is a separate
// program): GoogleApiClient as MainActivity builds and uses it. connect always succeeds and reports
// onConnected(null) to the callbacks, so the failed listeners are never called.
package com.google.android.gms.common.api;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle bConnectionHint);

		void onConnectionSuspended(int nCause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		final List<ConnectionCallbacks> lstCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context ct) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks cb) {
			lstCallbacks.add(cb);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(lstCallbacks);
		}
	}

	final List<ConnectionCallbacks> lstCallbacks;

	GoogleApiClient(List<ConnectionCallbacks> lstCallbacks) {
		this.lstCallbacks = new ArrayList<ConnectionCallbacks>(lstCallbacks);
	}

	public void connect() {
		for (ConnectionCallbacks cb : lstCallbacks) {
			cb.onConnected(null);
		}
	}

	public void disconnect() {
	}
}
