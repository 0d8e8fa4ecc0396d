// Stand-in for the crop library (CropImageIntentBuilder; not served by any registry here): builds the
// intent for its crop screen, com.android.camera.CropImage, as FragmentProfileEdit uses it.
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageIntentBuilder {
	public static final String EXTRA_OUTPUT_X = "outputX";
	public static final String EXTRA_OUTPUT_Y = "outputY";
	public static final String EXTRA_SAVE_URI = "output";

	final int nOutputX;
	final int nOutputY;
	final Uri uriSave;
	Uri uriSource = null;

	public CropImageIntentBuilder(int nOutputX, int nOutputY, Uri uriSave) {
		this.nOutputX = nOutputX;
		this.nOutputY = nOutputY;
		this.uriSave = uriSave;
	}

	public CropImageIntentBuilder setSourceImage(Uri uriSource) {
		this.uriSource = uriSource;
		return this;
	}

	public Intent getIntent(Context ct) {
		Intent it = new Intent(ct, CropImage.class);
		it.setData(uriSource);
		it.putExtra(EXTRA_OUTPUT_X, nOutputX);
		it.putExtra(EXTRA_OUTPUT_Y, nOutputY);
		it.putExtra(EXTRA_SAVE_URI, uriSave);
		return it;
	}
}
