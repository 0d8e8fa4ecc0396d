// Stand-in for Google Play services (not served by any registry here; on a device it is a separate
// program): the type of an API a GoogleApiClient is built with, e.g. LocationServices.API.
package com.google.android.gms.common.api;

public final class Api {
}
