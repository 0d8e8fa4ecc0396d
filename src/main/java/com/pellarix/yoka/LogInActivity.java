/*
 * Login screen that collects a username and password, or a Facebook identity, and sends it through
 * CallService.apiCall as a cmd pair plus a JSON data pair. On success it fills PlayerData and
 * moves on to MainActivity. Button clicks route through onClick to the password login, the
 * forgot-password dialog, the Facebook activity or the sign-up activity. The last two report back
 * through onActivityResult, where a good Facebook result starts the login_fb request and a good
 * sign-up closes this screen. UI work from network callbacks is posted with runOnUiThread.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.List;

import torvito.CallBackMayaDLG;
import torvito.CallBackService;
import torvito.CallService;
import torvito.utilFacebookActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points at this instance, so an older screen being destroyed cannot wipe a newer
	 * screen's handle.
	 */
	public static LogInActivity ac = null;
	Context mCon;
	MyEditText userNameView,passwordView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ac = this;
		MainActivity.TrackScreenName(this,"Login");
        // Window features must be requested before any content is added, so this has to come
        // before setContentView; Android throws if the order is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_in);
		
		mCon = this;
		userNameView = (MyEditText)findViewById(R.id.edit_username);
		passwordView = (MyEditText)findViewById(R.id.edit_password);
		findViewById(R.id.bt_signin).setOnClickListener(this);
		findViewById(R.id.bt_signin_facebook).setOnClickListener(this);
		findViewById(R.id.bt_signup).setOnClickListener(this);
		findViewById(R.id.bt_forget_password).setOnClickListener(this);
	}
	
	
	/**
	 * Opens the email prompt. The entered text arrives as the onOK object, is cast to String and
	 * is handed to DoForgetPassword on the UI thread; cancelling does nothing.
	 */
	public void ShowForgetPass(){
		String strMsg = "กรุณาระบุอีเมลที่ใช้ลงทะเบียน";
		CallService.ShowForgetPassDialog(this,"ลืมรหัสผ่าน", strMsg,true,new CallBackMayaDLG() {
		
			@Override
			public void onOK(Object obj) {
				final String strMail = (String)obj;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DoForgetPassword(strMail);
						
					}
				});
			}
			
			@Override
			public void onCancel(Object err) {
				
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch(v.getId()){
		case R.id.bt_forget_password:
			ShowForgetPass();
		break;
		case R.id.bt_signin:
			DoLogInProcess();
			break;
		case R.id.bt_signin_facebook:
			i = new Intent(LogInActivity.this,utilFacebookActivity.class);
			i.putExtra("type", 1);
			// Request code 379 is matched in onActivityResult, where only RESULT_OK goes on to
			// DoLogInFacebook; change both places together or Facebook login stops.
			startActivityForResult(i, 379);
			break;
		case R.id.bt_signup:
			i = new Intent(LogInActivity.this,SignUpActivity.class);
			// Sign-up uses request code 555, and an OK result from it finishes this screen in
			// onActivityResult.
			startActivityForResult(i,555);
			break;
		}
		
	}
	void DoLogInProcess(){
		
		// An empty field stops here with a prompt dialog before any network call. Input made only
		// of whitespace is not empty and is sent.
		if(userNameView.getText().toString().isEmpty() == true){
			CallService.ShowDialog(this, "", " กรุณากรอกชื่อผู้ใช้งาน", "ตกลง", "", false, null);
			return;
		}
		if(passwordView.getText().toString().isEmpty() == true){
			CallService.ShowDialog(this, "", " กรุณากรอกรหัสผ่าน", "ตกลง", "", false, null);
			return;
		}
		// The request is two form pairs: cmd names the server action and data carries the JSON
		// body as a string, e.g. cmd=login with data holding username, password, device_name
		// "Android" and the device id as uuid.
		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
		JSONObject jSon = new JSONObject();
		try {
			jSon.put("username", userNameView.getText());
			jSon.put("password", passwordView.getText());
			jSon.put("device_name", "Android");
			jSon.put("uuid", CallService.getIMEI(mCon));
		} catch (JSONException  e) {
			e.printStackTrace();
		}
		String strData = jSon.toString();
		strNameValuePairs.add(new BasicNameValuePair("cmd","login"));
		strNameValuePairs.add(new BasicNameValuePair("data",strData));
		
		CallService.apiCall(strNameValuePairs,this, new CallBackService() {
			@Override
			public void onSuccess(Object obj) {
				String strResult = (String)obj;
				JSONObject jsResult;
				try {
					jsResult = new JSONObject(strResult);
				
					// Only status "0" is handled as a failure and shown as friendly_msg_th in a
					// dialog; any other value, such as "1", takes the success branch. getString
					// also reads a numeric 0 as "0".
					if(jsResult.getString("status").equals("0") == true){
						final String strMsg = jsResult.getString("friendly_msg_th");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CallService.ShowDialog(mCon, "", strMsg, "ตกลง", "", false, null);
								
							}
						});
					}else{
						// A success reply must hold data.token and data.user_details. If either is
						// missing, the JSONException skips FinishLogIn and navigation, and the
						// error dialog appears instead.
						JSONObject jsUser = jsResult.getJSONObject("data");
						PlayerData.strToken  =jsUser.getString("token");
						PlayerData.LoadFromJsonData(jsUser.getJSONObject("user_details"));
						PlayerData.FinishLogIn(mCon);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent i = new Intent(mCon,MainActivity.class);
								startActivity(i);
								// Finishing removes the login screen, so Back from MainActivity
								// does not return here.
								finish();
								
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					CallService.ShowErrorDialog(LogInActivity.this, e.getMessage());
				}
				
				
			}
			
			@Override
			public void onServerError(Object obj) {
			
			}
			
			@Override
			public void onError(String err) {
		
			}
		});
		
	}
	
	void DoForgetPassword(String strUserName){
		
		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
		JSONObject jSon = new JSONObject();
		try {
			// Although the parameter is named for a user name, it carries the text from the email
			// prompt, which is sent under the username key.
			jSon.put("username", strUserName);
		} catch (JSONException  e) {
			e.printStackTrace();
		}
		String strData = jSon.toString();
		strNameValuePairs.add(new BasicNameValuePair("cmd","forgot_password"));
		strNameValuePairs.add(new BasicNameValuePair("data",strData));
		
		CallService.apiCall(strNameValuePairs,this, new CallBackService() {
			@Override
			public void onSuccess(Object obj) {
				String strResult = (String)obj;
				JSONObject jsResult;
				try {
					jsResult = new JSONObject(strResult);
				
					if(jsResult.getString("status").equals("0") == true){
						final String strMsg = jsResult.getString("friendly_msg_th");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CallService.ShowDialog(mCon, "", strMsg, "ตกลง", "", false, null);
								
							}
						});
					}else{
						// A missing "data" object throws and skips the confirmation dialog
						jsResult.getJSONObject("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CallService.ShowDialog(mCon, "", "กรุณาตรวจสอบอีเมล์ของท่าน", "ตกลง", "", false, null);								
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					CallService.ShowErrorDialog(LogInActivity.this, e.getMessage());
				}
				
				
			}
			
			@Override
			public void onServerError(Object obj) {
			
			}
			
			@Override
			public void onError(String err) {
		
			}
		});
		
	}
	
	
	/**
	 * Runs only after utilFacebookActivity returns OK, and it reads that class's static profile.
	 * The fbid it sends comes from that profile, so the profile must be set before this runs.
	 */
	void DoLogInFacebook(){
		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
		JSONObject jSon = new JSONObject();
		try {
			jSon.put("fbid",utilFacebookActivity.profile.getId());
			jSon.put("uuid", CallService.getIMEI(this));
			jSon.put("device_name", "Android");
		} catch (JSONException  e) {
			e.printStackTrace();
		}
		String strData = jSon.toString();
		strNameValuePairs.add(new BasicNameValuePair("cmd","login_fb"));
		strNameValuePairs.add(new BasicNameValuePair("data",strData));
		
		CallService.apiCall(strNameValuePairs,this, new CallBackService() {
			@Override
			public void onSuccess(Object obj) {
				String strResult = (String)obj;
				JSONObject jsResult;
				try {
					jsResult = new JSONObject(strResult);
				
					if(jsResult.getString("status").equals("0") == true){
						final String strMsg = jsResult.getString("friendly_msg_th");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CallService.ShowDialog(mCon, "", strMsg, "ตกลง", "", false, null);
								
							}
						});
					}else{
						
						JSONObject jsUser = jsResult.getJSONObject("data");
						// When found_account is "0", the Facebook id and names are copied into
						// PlayerData and SignUpActivity opens while this screen stays. Any other
						// value is handled like a password login: token, user details,
						// FinishLogIn, then MainActivity.
						if(jsUser.getString("found_account").equals("0") == true){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
				
									// The profile reads are wrapped in their own catch, so a
									// failure here still opens SignUpActivity.
									try{
										PlayerData.strFbid = utilFacebookActivity.profile.getId();
										PlayerData.strDisplayName = utilFacebookActivity.profile.getFirstName();
										PlayerData.strDisplayLastName = utilFacebookActivity.profile.getLastName();
									}catch(Exception e){
										e.printStackTrace();
									}
									// This start has no request code, so its result never reaches
									// the 555 check in onActivityResult and does not finish this
									// screen.
									Intent i = new Intent(mCon,SignUpActivity.class);
									startActivity(i);
									
									
								}
							});
						}else{
							PlayerData.strToken  =jsUser.getString("token");
							PlayerData.LoadFromJsonData(jsUser.getJSONObject("user_details"));
							PlayerData.FinishLogIn(mCon);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent i = new Intent(mCon,MainActivity.class);
									startActivity(i);
									finish();
									
								}
							});
						}
						
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					CallService.ShowErrorDialog(LogInActivity.this, e.getMessage());
				}
				
				
			}
			
			@Override
			public void onServerError(Object obj) {
			
			}
			
			@Override
			public void onError(String err) {
			
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// The static reference must not keep a finished screen alive.
		if(ac == this) ac = null;
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// onActivityResult already runs on the UI thread, so runOnUiThread runs the task at once
		// rather than queueing it.
		if(requestCode == 379 && resultCode == RESULT_OK){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DoLogInFacebook();
				}
			});
		}
		if(requestCode == 555 && resultCode == RESULT_OK) finish();
	}
}
