// Stand-in for Google Play services location (not served by any registry here; on a device it is a
// separate program): the API MainActivity adds to its GoogleApiClient.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api();

	private LocationServices() {
	}
}
