// Stand-in for the PinGuo photo-editor SDK (not served by any registry here): the result of an edit,
// the path of the photo the editor wrote.
package us.pinguo.edit.sdk.base;

public class PGEditResult {
	final String strPhotoPath;

	public PGEditResult(String strPhotoPath) {
		this.strPhotoPath = strPhotoPath;
	}

	public String getReturnPhotoPath() {
		return strPhotoPath;
	}
}
