// Stand-in for the app's back-end server (the API at CallService.strDefaultURL, also used by
// HttpMultipartProfile) and for its push-registration endpoint (Noti.web). Own code written from
// the app's callers; it keeps everything in memory and listens on 127.0.0.1 only.
package backend;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs an in-memory HTTP server on 127.0.0.1. GET /terms returns a fixed HTML page, and any other
 * GET path returns an image stored earlier by change_user_image. POST /push_set records the form
 * fields, while POST /services/ parses the "data" field as JSON and DoCommand branches on "cmd".
 * The commands initial, register, login, login_fb and forgot_password need no token; the commands
 * in arrTokenCmd look the user up in mapToken. Each register or login adds a new token there, and
 * tokens are never removed. Replies are wrapped by Success (status "1", data) or Refuse (status
 * "0", message), and data that is not valid JSON also gives status "0". Because serve is
 * synchronized, the plain HashMaps are touched by one request at a time, and the public lists can
 * be read from outside.
 */
public class BackEndServer extends NanoHTTPD {

	static class User {
		String strUserName, strPassword, strFirstName, strLastName, strGender, strWeight, strHeight;
		long nBirthDate;
		String strImage = "";
		String strFbid = "0";
	}

	/** Form fields of every push registration: uid, deviceid, pushtoken, platform, bDev, opennoti. */
	public final List<Map<String, String>> arrPushDevices = new CopyOnWriteArrayList<Map<String, String>>();
	/** One entry per logs_* command: cmd, username, data (the JSON text sent). */
	public final List<Map<String, String>> arrLogs = new CopyOnWriteArrayList<Map<String, String>>();
	/** Usernames of the forgot_password requests. */
	public final List<String> arrForgotPassword = new CopyOnWriteArrayList<String>();

	static final List<String> arrTokenCmd = Arrays.asList("login_token", "change_password", "change_user_profile",
			"change_user_image", "mapping_fbinfo", "logs_active_user", "logs_user_play_action", "logs_share");

	final int nVersionCode;
	final int nForceVersionCode;
	final Map<String, User> mapUser = new HashMap<String, User>();
	final Map<String, User> mapToken = new HashMap<String, User>();
	final Map<String, byte[]> mapImage = new HashMap<String, byte[]>();

	public BackEndServer(int nPort, int nVersionCode, int nForceVersionCode) {
		super("127.0.0.1", nPort);
		this.nVersionCode = nVersionCode;
		this.nForceVersionCode = nForceVersionCode;
	}

	public String getURL() {
		return "http://127.0.0.1:" + getListeningPort() + "/services/";
	}

	public String getPushURL() {
		return "http://127.0.0.1:" + getListeningPort() + "/push_set";
	}

	String getBaseURL() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		String strUri = session.getUri();
		try {
			if (session.getMethod() == Method.GET) {
				if (strUri.equals("/terms")) {
					return Reply("text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"></head><body>"
							+ "<h3>ข้อตกลงและเงื่อนไขการใช้งาน MTL Fit</h3>"
							+ "<p>เงื่อนไขการใช้งานแอปพลิเคชัน (หน้าทดสอบของเซิร์ฟเวอร์จำลอง)</p></body></html>");
				}
				byte[] bImage = mapImage.get(strUri);
				if (bImage != null) {
					return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(strUri), new ByteArrayInputStream(bImage), bImage.length);
				}
			} else if (session.getMethod() == Method.POST) {
				Map<String, String> mapFiles = new HashMap<String, String>();
				session.parseBody(mapFiles);
				Map<String, String> mapParms = session.getParms();
				if (strUri.equals("/push_set")) {
					arrPushDevices.add(new HashMap<String, String>(mapParms));
					return Reply("application/json", "{\"status\":\"1\"}");
				}
				if (strUri.equals("/services/")) {
					return Reply("application/json", DoCommand(Field(mapParms, mapFiles, "cmd"), Field(mapParms, mapFiles, "data"), mapParms.get("image_user"), mapFiles.get("image_user")).toString());
				}
			}
		} catch (JSONException e) {
			// data is not JSON, or lacks a field the command needs.
			return Reply("application/json", "{\"status\":\"0\",\"friendly_msg_th\":\"ข้อมูลที่ส่งมาไม่ถูกต้อง\"}");
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "" + e);
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
	}

	/**
	 * NanoHTTPD keeps a multipart part that has its own Content-Type (as HttpMultipartProfile's
	 * text parts have) as a temp file, like an upload; such a part is read back as UTF-8 text.
	 */
	String Field(Map<String, String> mapParms, Map<String, String> mapFiles, String strName) throws Exception {
		if (mapParms.get(strName) == null && mapFiles.get(strName) != null) {
			return new String(Files.readAllBytes(new File(mapFiles.get(strName)).toPath()), StandardCharsets.UTF_8);
		}
		return mapParms.get(strName);
	}

	Response Reply(String strMime, String strBody) {
		byte[] bBody = strBody.getBytes(StandardCharsets.UTF_8);
		return newFixedLengthResponse(Response.Status.OK, strMime + (strMime.contains("charset") ? "" : "; charset=UTF-8"), new ByteArrayInputStream(bBody), bBody.length);
	}

	JSONObject DoCommand(String strCmd, String strData, String strImageName, String strImageFile) throws Exception {
		JSONObject jsData = new JSONObject(strData);
		if ("initial".equals(strCmd)) {
			JSONObject jsVersion = new JSONObject();
			jsVersion.put("version_code", nVersionCode);
			jsVersion.put("force_version_code", nForceVersionCode);
			jsVersion.put("title", "มีเวอร์ชันใหม่");
			jsVersion.put("message", "กรุณาอัปเดตแอปพลิเคชันเป็นเวอร์ชันล่าสุด");
			JSONObject jsResult = new JSONObject();
			jsResult.put("agreement_link_th", getBaseURL() + "/terms");
			jsResult.put("hashtag", "#MTLFitChallenge\n#ออกกำลังกาย");
			jsResult.put("version", jsVersion);
			return Success(jsResult);
		}
		if ("register".equals(strCmd)) {
			String strUserName = jsData.getString("username");
			if (mapUser.containsKey(strUserName)) {
				return Refuse("ชื่อผู้ใช้นี้มีในระบบแล้ว");
			}
			User user = new User();
			user.strUserName = strUserName;
			user.strPassword = jsData.getString("password");
			user.strFirstName = jsData.getString("firstname");
			user.strLastName = jsData.getString("lastname");
			user.strGender = jsData.getString("gender");
			user.strWeight = jsData.getString("weight");
			user.strHeight = jsData.getString("height");
			user.nBirthDate = jsData.getLong("birthdate");
			if (!jsData.optString("fbid").isEmpty()) {
				user.strFbid = jsData.getString("fbid");
			}
			mapUser.put(strUserName, user);
			return TokenReply(user, NewToken(user));
		}
		if ("login".equals(strCmd)) {
			User user = mapUser.get(jsData.getString("username"));
			if (user == null || !user.strPassword.equals(jsData.getString("password"))) {
				return Refuse("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง");
			}
			return TokenReply(user, NewToken(user));
		}
		if ("login_fb".equals(strCmd)) {
			String strFbid = jsData.getString("fbid");
			for (User user : mapUser.values()) {
				if (user.strFbid.equals(strFbid)) {
					JSONObject jsResult = TokenReply(user, NewToken(user));
					jsResult.getJSONObject("data").put("found_account", "1");
					return jsResult;
				}
			}
			JSONObject jsResult = new JSONObject();
			jsResult.put("found_account", "0");
			return Success(jsResult);
		}
		if ("forgot_password".equals(strCmd)) {
			String strUserName = jsData.getString("username");
			if (!mapUser.containsKey(strUserName)) {
				return Refuse("ไม่พบชื่อผู้ใช้นี้ในระบบ");
			}
			arrForgotPassword.add(strUserName);
			JSONObject jsResult = new JSONObject();
			jsResult.put("username", strUserName);
			return Success(jsResult);
		}
		if (!arrTokenCmd.contains(strCmd)) {
			return Refuse("ไม่รู้จักคำสั่งนี้");
		}
		// Every command below takes a token.
		String strToken = jsData.optString("token");
		User user = mapToken.get(strToken);
		if (user == null) {
			return Refuse("กรุณาเข้าสู่ระบบใหม่อีกครั้ง");
		}
		if ("login_token".equals(strCmd)) {
			return TokenReply(user, strToken);
		}
		if ("change_password".equals(strCmd)) {
			if (!user.strPassword.equals(jsData.getString("old_password"))) {
				return Refuse("รหัสผ่านเดิมไม่ถูกต้อง");
			}
			user.strPassword = jsData.getString("new_password");
		} else if ("change_user_profile".equals(strCmd)) {
			user.strFirstName = jsData.getString("firstname");
			user.strLastName = jsData.getString("lastname");
			user.strGender = jsData.getString("gender");
			user.strWeight = jsData.getString("weight");
			user.strHeight = jsData.getString("height");
			if (jsData.getLong("birthdate") != 0) {
				user.nBirthDate = jsData.getLong("birthdate");
			}
		} else if ("change_user_image".equals(strCmd)) {
			if (strImageFile != null) {
				String strPath = "/images/" + (mapImage.size() + 1) + (strImageName != null && strImageName.contains(".") ? strImageName.substring(strImageName.lastIndexOf('.')) : ".png");
				mapImage.put(strPath, Files.readAllBytes(new File(strImageFile).toPath()));
				user.strImage = getBaseURL() + strPath;
			}
		} else if ("mapping_fbinfo".equals(strCmd)) {
			JSONObject jsFb = jsData.optJSONObject("fb_info");
			if (jsFb == null) {
				user.strFbid = "0";
			} else {
				String strFbid = jsFb.getString("id");
				for (User other : mapUser.values()) {
					if (other != user && other.strFbid.equals(strFbid)) {
						return Refuse("บัญชี Facebook นี้เชื่อมกับผู้ใช้อื่นแล้ว");
					}
				}
				user.strFbid = strFbid;
			}
		} else {
			Map<String, String> mapLog = new HashMap<String, String>();
			mapLog.put("cmd", strCmd);
			mapLog.put("username", user.strUserName);
			mapLog.put("data", strData);
			arrLogs.add(mapLog);
			return Success(new JSONObject());
		}
		JSONObject jsResult = new JSONObject();
		jsResult.put("user_details", UserDetails(user));
		return Success(jsResult);
	}

	String NewToken(User user) {
		String strToken = UUID.randomUUID().toString().replace("-", "");
		mapToken.put(strToken, user);
		return strToken;
	}

	JSONObject TokenReply(User user, String strToken) throws JSONException {
		JSONObject jsResult = new JSONObject();
		jsResult.put("token", strToken);
		jsResult.put("user_details", UserDetails(user));
		return Success(jsResult);
	}

	JSONObject UserDetails(User user) throws JSONException {
		JSONObject jsUser = new JSONObject();
		jsUser.put("username", user.strUserName);
		jsUser.put("firstname", user.strFirstName);
		jsUser.put("lastname", user.strLastName);
		jsUser.put("gender", user.strGender.equals("1") ? "1" : "0");
		jsUser.put("weight", user.strWeight);
		jsUser.put("height", user.strHeight);
		jsUser.put("birthdate", user.nBirthDate);
		jsUser.put("image", user.strImage);
		jsUser.put("fbid", user.strFbid);
		return jsUser;
	}

	JSONObject Success(JSONObject jsData) throws JSONException {
		JSONObject jsResult = new JSONObject();
		jsResult.put("status", "1");
		jsResult.put("data", jsData);
		return jsResult;
	}

	JSONObject Refuse(String strMsg) throws JSONException {
		JSONObject jsResult = new JSONObject();
		jsResult.put("status", "0");
		jsResult.put("friendly_msg_th", strMsg);
		return jsResult;
	}

	public static void main(String[] args) throws Exception {
		BackEndServer server = new BackEndServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, 1, 1);
		// Not a daemon thread, so the server runs until the process is killed.
		server.start(SOCKET_READ_TIMEOUT, false);
		System.out.println("BackEndServer: " + server.getURL() + " push: " + server.getPushURL());
	}
}
