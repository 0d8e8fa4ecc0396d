// Stand-in for the PinGuo photo-editor SDK (not served by any registry here): the entry point that
// MainActivity and ImageSelectActivity call. startEdit opens the editor activity for a result with
// request code 50016 (the code MainActivity checks; ImageSelectActivity passes the result on).
package us.pinguo.edit.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class PGEditSDK {
	public static final int REQUEST_EDIT = 50016;
	public static final String EXTRA_IN_PATH = "pg_in_path";
	public static final String EXTRA_OUT_PATH = "pg_out_path";

	static final PGEditSDK sdk = new PGEditSDK();

	private PGEditSDK() {
	}

	public static PGEditSDK instance() {
		return sdk;
	}

	// The stand-in needs no set-up.
	public void initSDK(Context ct) {
	}

	public void startEdit(Activity ac, Class<?> clsEditor, String strIn, String strOut) {
		Intent it = new Intent(ac, clsEditor);
		it.putExtra(EXTRA_IN_PATH, strIn);
		it.putExtra(EXTRA_OUT_PATH, strOut);
		ac.startActivityForResult(it, REQUEST_EDIT);
	}

	// The editor's result intent holds the written photo's path.
	public PGEditResult handleEditResult(Intent data) {
		return new PGEditResult(data.getStringExtra(EXTRA_OUT_PATH));
	}
}
