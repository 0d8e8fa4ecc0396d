/*
 * A Serializable holder for a notification on/off flag, a registration id and a version code, all
 * public fields set by the single constructor.
 */
package torvito;

import java.io.Serializable;

public class DataFileNoti implements Serializable {

	private static final long serialVersionUID = 1L;
	public boolean isOpenNoti = true;
	public String regisId = "";
	public int version_code = 0;

	public DataFileNoti(String regisId1, int version_code1, boolean isOpen) {
		isOpenNoti = isOpen;
		regisId = regisId1;
		version_code = version_code1;
	}
}
