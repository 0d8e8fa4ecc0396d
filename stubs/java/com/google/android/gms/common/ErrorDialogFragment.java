// Stand-in for Google Play services (not served by any registry here; on a device it is a separate
// program): the dialog MainActivity shows for a connection error (a platform DialogFragment).
package com.google.android.gms.common;

import android.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {
	public ErrorDialogFragment() {
	}
}
