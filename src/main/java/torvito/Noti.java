/*
 * Registers the device for GCM push and sends its registration to a push-settings endpoint.
 * setNoti starts a background thread that polls checkGCMRegistrar once a second until a non-empty
 * id is stored in the static regId. The thread then builds DataFileNoti from that id, the version
 * code and the open flag, and on the UI thread posts the device fields to web. The static
 * notiSend, check and regId are shared by every call, so a new setNoti interrupts the previous
 * thread before starting its own.
 */
package torvito;

import android.app.Activity;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Noti 
{
	public static final int bDev = 0;
	public static String web = "http://api.push-service.example/services/push_set.php";	
	
	
	private static Thread notiSend = null;
	private static boolean check = false;
	private static String regId = "";
	
	
	
	/**
	 * Any exception from starting the thread is printed and swallowed, so callers never see a
	 * failure here.
	 */
	public static void setNoti(final Activity ac, final boolean isOpenNoti) {
		try{						
			create(ac, isOpenNoti);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Must run after regId is set. The posted fields are uid and deviceid, both holding the value
	 * from CallService.getIMEI, plus platform=android, bDev=0, and opennoti=1 when isOpenNoti is
	 * true or 0 otherwise.
	 */
	private static void CallserviceNoti(Activity ac, boolean isOpenNoti) {
		
		ArrayList<NameValuePair> arrPair = new ArrayList<NameValuePair>();
		final String uid = CallService.getIMEI(ac);
		arrPair.add(new BasicNameValuePair("uid", uid));										
		arrPair.add(new BasicNameValuePair("deviceid", uid));
		arrPair.add(new BasicNameValuePair("pushtoken", regId));
		arrPair.add(new BasicNameValuePair("platform", "android"));
		arrPair.add(new BasicNameValuePair("bDev", "" + bDev));
		arrPair.add(new BasicNameValuePair("opennoti", isOpenNoti ? "1" : "0"));
		// Each callback only logs the outcome, and nothing is retried.
		CallService.apiPushSet(Noti.web, arrPair, ac, new CallBackService() {
			
			@Override
			public void onSuccess(Object obj) {
				Log.e("CallserviceNoti", "result = " + obj.toString());
			}
			
			@Override
			public void onServerError(Object obj) {
				Log.e("CallserviceNoti", "result = " + obj.toString());
			}
			
			@Override
			public void onError(String strError) {
				Log.e("CallserviceNoti", "result = " + strError);
			}
		});
	}
	
	
	
	private static void create(final Activity ac, final boolean isOpenNoti) {
		
		// Stops any earlier polling thread so only the latest call registers. An interrupt during
		// its sleep ends that thread, and only that one, through the catch block.
		if(notiSend != null){
			notiSend.interrupt();
			notiSend = null;
		}
		
		notiSend = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					int vc = 0;
					
					// Reset because check is static and a thread that finished earlier leaves it
					// true.
					check = false;
					
					// Poll once a second until a GCM registration id is available
					while(check == false){						
						
						check = checkGCMRegistrar(ac);
						
						// An interrupt that arrives while checkGCMRegistrar is running sets the
						// thread's flag, and this sleep then throws at once, so an old thread
						// still stops here.
						Thread.sleep(1000);					
					}
					
					vc = CallService.getVersionCode(ac);
					new DataFileNoti(regId, vc, isOpenNoti);
					
					ac.runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							CallserviceNoti(ac, isOpenNoti);
						}
					});
					
				}catch(Exception e){
					e.printStackTrace();
					check = false;
					try{						
						Thread.currentThread().interrupt();
					}catch(Exception e2){
						e2.printStackTrace();
					}										
				}
			}
		});
		
		notiSend.start();
	}
	
	
	private static boolean checkGCMRegistrar(Activity ac) {
		boolean bRet = false;		
		String strSenderID = "111111";
		checkNotNull(strSenderID, "SENDER_ID");
		
		// --------------
		GCMRegistrar.checkDevice(ac);
		// An exception from either check reaches the polling thread's catch block and ends that
		// thread without registering.
		GCMRegistrar.checkManifest(ac);
		
		regId = GCMRegistrar.getRegistrationId(ac);
		// register starts registration asynchronously, so the id read right after it may still be
		// empty. The one-second poll keeps retrying until the id appears.
		if (regId.equals("")) { 				
			GCMRegistrar.register(ac, strSenderID);				
			regId = GCMRegistrar.getRegistrationId(ac);					
		}				
		// --------------
		
		regId = "" + regId;
		
		if(regId.trim().length() == 0){
			Log.e("apiPushSet", "checkGCMRegistrar false ");	
		}
		else {
			bRet = true;				
			Log.e("apiPushSet", "checkGCMRegistrar true " + regId);
		}		
		
		return bRet;
	}
		
	/**
	 * Throws NullPointerException with the message "error" when reference is null.
	 */
	private static void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException("error");
		}
	}
	
}
