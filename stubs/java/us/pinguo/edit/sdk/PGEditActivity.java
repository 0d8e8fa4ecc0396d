// Stand-in for the PinGuo photo-editor SDK (not served by any registry here): the editor screen. It
// edits nothing: it copies the input photo to the output path and returns RESULT_OK with that path,
// or RESULT_CANCELED when the copy fails.
package us.pinguo.edit.sdk;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import us.pinguo.edit.sdk.base.PGEditSDK;

public class PGEditActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String strIn = getIntent().getStringExtra(PGEditSDK.EXTRA_IN_PATH);
		String strOut = getIntent().getStringExtra(PGEditSDK.EXTRA_OUT_PATH);
		try {
			CopyFile(strIn, strOut);
			Intent it = new Intent();
			it.putExtra(PGEditSDK.EXTRA_OUT_PATH, strOut);
			setResult(RESULT_OK, it);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	static void CopyFile(String strIn, String strOut) throws IOException {
		InputStream is = new FileInputStream(strIn);
		try {
			OutputStream os = new FileOutputStream(strOut);
			try {
				byte[] buf = new byte[8192];
				int nRead;
				while ((nRead = is.read(buf)) > 0) {
					os.write(buf, 0, nRead);
				}
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
}
