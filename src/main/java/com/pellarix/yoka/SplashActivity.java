/*
 * Runs the startup screen. It loads saved player data, applies the stored notification setting and
 * sends an "initial" command carrying the current epoch seconds. With the reply it loads shared
 * initial data and checks the version. A forced update sends the user to the store and closes. An
 * optional update lets the user choose the store or carry on. Otherwise it logs in again with the
 * stored token through "login_token", which opens MainActivity on success or LogInActivity when
 * the server reports status "0". A missing connection, a failed call or an unreadable reply ends
 * in a dialog whose OK starts again from InitialData.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import torvito.CallBackMayaDLG;
import torvito.CallBackService;
import torvito.CallService;
import torvito.Connectivity;
import torvito.KeyHash;
import torvito.Noti;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	Context mContex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window flags and features are set before content is added, as Android requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		KeyHash.getKey(this);
		
		setContentView(R.layout.activity_splash);
		// Must come before SendNoti and LogInToken, which read strNoti and strToken from
		// PlayerData.
		PlayerData.LoadFromDevice(this);
		SendNoti();
		// Set before InitialData because the server callbacks use it for dialogs and intents.
		mContex=this;
		InitialData();
	    // Volume keys on this screen adjust the music stream.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);	
	}
	
	void InitialData()
	{
    	if(!Connectivity.isConnected(this)){
  		  // OK calls InitialData again and checks the connection anew. Cancel does nothing and
  		  // leaves the splash screen showing.
  		  CallService.ShowDialog(this, "No Internet Connection", "Please try again", new CallBackMayaDLG() {
				@Override
				public void onOK(Object obj) {
					InitialData();
				}
				@Override
				public void onCancel(Object err) {
				}
			});
    		
    	}
    	else
    	{
    		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
    		JSONObject jSon=new JSONObject();
			try {
				// Current time in whole seconds since the epoch.
				jSon.put("time1970",System.currentTimeMillis()/1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		String strData=jSon.toString();
        	strNameValuePairs.add(new BasicNameValuePair("cmd", "initial"));
        	strNameValuePairs.add(new BasicNameValuePair("data",strData));
    		CallService.apiCall(strNameValuePairs, this, new CallBackService (){
				@Override
				public void onServerError(Object obj) {
					ShowRetry();
				}

				@Override
				public void onSuccess(Object obj) {
					String strResult=(String)obj;
					try {
						JSONObject jsResult=new JSONObject(strResult);
						// Status "0" shows the server's message with no retry, so the screen stays
						// here.
						if(jsResult.getString("status").equals("0"))
						{
							final String strMsg=jsResult.getString("friendly_msg_th");
				            runOnUiThread(new Runnable() {
				                public void run() {
				                	CallService.ShowDialog(mContex, "", strMsg, null);
				                }
				            });
						}
						else
						{
							// Must run before the version checks, which read
							// PlayerData.sInitialDat.
							PlayerData.LoadInitialData(jsResult.getJSONObject("data"));
							runOnUiThread(new Runnable() {
								public void run() {
									// A forced update is checked first, so it wins when both
									// checks would hold.
									if(PlayerData.sInitialDat.versionData.IsForceUpdate(mContex))
									{
										CallService.ShowDialog(mContex,PlayerData.sInitialDat.versionData.strTitle, 
												PlayerData.sInitialDat.versionData.strMessage,false,new CallBackMayaDLG() {

											@Override
											public void onOK(Object obj) {
								                final String appPackageName = getPackageName();
								                try {
								                    // Tries the store app's market URI first; if no app
								                    // handles it, the web store page opens instead, and
								                    // the screen then finishes.
								                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								                } catch (ActivityNotFoundException anfe) {
								                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
								                }
												finish();
											}

											@Override
											public void onCancel(Object err) {
											}
											
										});
										
									}
									else if(PlayerData.sInitialDat.versionData.IsHaveUpdate(mContex))
									{
										CallService.ShowDialog(mContex,PlayerData.sInitialDat.versionData.strTitle, 
												PlayerData.sInitialDat.versionData.strMessage,true,new CallBackMayaDLG() {

											@Override
											public void onOK(Object obj) {
								                final String appPackageName = getPackageName();
								                try {
								                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								                } catch (ActivityNotFoundException anfe) {
								                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
								                }
												finish();
											}

											@Override
											public void onCancel(Object err) {
												// Declining an optional update continues to the
												// token login.
												LogInToken();
											}
							
										});
									}
									else
										LogInToken();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ShowRetry();
					}
				}
				@Override
				public void onError(String err) {
					ShowRetry();
				}
        		
        	});
    	}
	}
	
	void LogInToken()
	{
		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
		JSONObject jSon=new JSONObject();
		try {
			// Sends whatever token LoadFromDevice restored.
			jSon.put("token",PlayerData.strToken);				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String strData=jSon.toString();
    	strNameValuePairs.add(new BasicNameValuePair("cmd", "login_token"));
    	strNameValuePairs.add(new BasicNameValuePair("data",strData));
    	CallService.apiCall(strNameValuePairs, this, new CallBackService (){

			@Override
			public void onServerError(Object obj) {
				ShowRetry();
			}

			@Override
			public void onSuccess(Object obj) {
				String strResult=(String)obj;
				try {
					JSONObject jsResult=new JSONObject(strResult);
					if(jsResult.getString("status").equals("0"))
					{
						// The message itself is unused, but reading it throws when the key is
						// missing, which leads to the retry dialog instead of the login screen.
						jsResult.getString("friendly_msg_th");
			            runOnUiThread(new Runnable() {
			                public void run() {
			                	Intent intent=new Intent(mContex,LogInActivity.class);
								startActivity(intent);	
								finish();
			                }
			            });
					}
					else
					{
						JSONObject jsUser=jsResult.getJSONObject("data");
						// The reply's token replaces the stored one before login is completed.
						PlayerData.strToken=jsUser.getString("token");	
						PlayerData.LoadFromJsonData(jsUser.getJSONObject("user_details"));
						PlayerData.FinishLogIn(mContex);
			            runOnUiThread(new Runnable() {
			                public void run() {
		                		Intent i=new Intent(mContex,MainActivity.class);
		                		startActivity(i);
		                		finish();
			                }
			            });
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowRetry();
				}
			}

			@Override
			public void onError(String err) {
				ShowRetry();
			}
    		
    	});
	}
	
	/**
	 * A failed call or an unreadable reply offers the same retry as a missing connection, from the
	 * initial call on.
	 */
	void ShowRetry()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				CallService.ShowDialog(mContex, "", "Please try again", new CallBackMayaDLG() {
					@Override
					public void onOK(Object obj) {
						InitialData();
					}
					@Override
					public void onCancel(Object err) {
					}
				});
			}
		});
	}
	
	void SendNoti()
	{
		// Only the exact strings "TRUE" and "FALSE" change the setting; any other value leaves it
		// alone.
		if(PlayerData.strNoti.equals("TRUE"))
		{
			Noti.setNoti(this, true);
		}
		else if(PlayerData.strNoti.equals("FALSE"))
		{
			Noti.setNoti(this, false);
		}

	}
	
}
