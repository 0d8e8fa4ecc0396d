// Stand-in for Google Play services analytics (not served by any registry here): MainActivity only
// holds a Tracker field, so this is the type alone.
package com.google.android.gms.analytics;

public class Tracker {
}
