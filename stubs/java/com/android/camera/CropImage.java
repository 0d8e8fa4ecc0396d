// Stand-in for the crop library's crop screen (com.android.camera.CropImage; not served by any
// registry here): decodes the source image, centre-crops it to the aspect of outputX by outputY,
// scales it to that size and writes it as a JPEG to the save Uri (a file Uri, as FragmentProfileEdit
// gives) with RESULT_OK; RESULT_CANCELED when the source can't be read.
package com.android.camera;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

public class CropImage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uriSource = getIntent().getData();
		int nOutX = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_X, 0);
		int nOutY = getIntent().getIntExtra(CropImageIntentBuilder.EXTRA_OUTPUT_Y, 0);
		Uri uriSave = getIntent().getParcelableExtra(CropImageIntentBuilder.EXTRA_SAVE_URI);
		try {
			Bitmap bSource = LoadBitmap(uriSource);
			if (bSource == null) {
				setResult(RESULT_CANCELED);
			}
			else {
				SaveJpeg(CropAndScale(bSource, nOutX, nOutY), uriSave);
				setResult(RESULT_OK);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	Bitmap LoadBitmap(Uri uriSource) throws IOException {
		InputStream is = getContentResolver().openInputStream(uriSource);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}

	// Takes the largest centred part with the output's aspect, then scales it to the output size.
	static Bitmap CropAndScale(Bitmap bSource, int nOutX, int nOutY) {
		int nW = bSource.getWidth();
		int nH = bSource.getHeight();
		int nCropW = nW;
		int nCropH = nW * nOutY / nOutX;
		if (nCropH > nH) {
			nCropH = nH;
			nCropW = nH * nOutX / nOutY;
		}
		Bitmap bCrop = Bitmap.createBitmap(bSource, (nW - nCropW) / 2, (nH - nCropH) / 2, nCropW, nCropH);
		return Bitmap.createScaledBitmap(bCrop, nOutX, nOutY, true);
	}

	void SaveJpeg(Bitmap bOut, Uri uriSave) throws IOException {
		OutputStream os = new FileOutputStream(uriSave.getPath());
		try {
			bOut.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} finally {
			os.close();
		}
	}
}
