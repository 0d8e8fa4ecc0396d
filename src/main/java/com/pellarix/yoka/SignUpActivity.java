/*
 * Runs the sign-up screen: it collects name, birth date, gender, weight, height, email and
 * password, and registers the account with the server. The birthday label opens a date picker. Its
 * listener is rebuilt on each click by ShowDatePicker and stores the accepted date in
 * nDateOfBirth. The sign-up button runs CheckAllDetail, which stops at the first bad field. Only
 * if every check passes does DoSignUp send a "register" command through CallService.apiCall. On
 * success the reply's token and user details go into PlayerData, MainActivity opens and this
 * screen finishes with RESULT_OK. The back key and a press on the menu icon close any active
 * Facebook session.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;

import com.facebook.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torvito.CallBackMayaDLG;
import torvito.CallBackService;
import torvito.CallService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends FragmentActivity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Points at the most recently created instance, until that one is destroyed.
	 */
	static public SignUpActivity	ac=null;
	MyEditText		editName,editSurName,editWeight,editHeight,editEmail,editPassword,editPasswordConfirm;
	MyLabel			labelBirth,labelAge;
	CheckBox		checkMale,checkFemale,checkConfirm;
	/**
	 * Recreated on every birthday click, so each dialog opens at the current date and time.
	 */
	Calendar 		myCalendar;
	DatePickerDialog.OnDateSetListener date ;
	Context 		mCon;
	/**
	 * Seconds since the epoch. It stays 0 until a date giving an age of at least 13 is accepted,
	 * and it is sent as "birthdate".
	 */
	long			nDateOfBirth=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ac=this;
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		
		mCon=this;
		
    	labelBirth= (MyLabel)findViewById(R.id.edit_birthday);
    	labelAge= (MyLabel)findViewById(R.id.label_age);
		editName= (MyEditText)findViewById(R.id.edit_firstname);
		editSurName= (MyEditText)findViewById(R.id.edit_lastname);
		editWeight= (MyEditText)findViewById(R.id.edit_weight);
		editHeight= (MyEditText)findViewById(R.id.edit_height);
		editEmail= (MyEditText)findViewById(R.id.edit_email);
		editPassword=(MyEditText)findViewById(R.id.edit_password);
		editPasswordConfirm=(MyEditText)findViewById(R.id.edit_password_confirm);
		checkMale= (CheckBox)findViewById(R.id.checkMale);
		checkFemale= (CheckBox)findViewById(R.id.checkFemale);
		checkConfirm= (CheckBox)findViewById(R.id.checkConfirm);

		checkConfirm.setTypeface(MyLabel.GetFont(this,"CSPraJad_bold"));
		
		this.findViewById(R.id.bt_signup).setOnClickListener(this);
		this.findViewById(R.id.linkTerms).setOnClickListener(this);
		labelBirth.setOnClickListener(this);
		// Checking one gender box clears the other, so at most one stays checked. Both can still
		// be unchecked, which CheckAllDetail rejects.
		checkMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					checkFemale.setChecked(false);
				}
				
			}
		});
		checkFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					checkMale.setChecked(false);
				}
				
			}
		});
		
		// Prefills the names already held in PlayerData, leaving the fields as laid out when those
		// values are empty.
		if(!PlayerData.strDisplayName.equals(""))
			editName.setText(PlayerData.strDisplayName);

		if(!PlayerData.strDisplayLastName.equals(""))
			editSurName.setText(PlayerData.strDisplayLastName);
		
		((MyLabel)findViewById(R.id.header_text)).setText("ลงทะเบียน");
		findViewById(R.id.icon_menu).setOnTouchListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.edit_birthday)
		{
			// Must run before the dialog is built, because it creates myCalendar and the date
			// listener; on the first click both are still null.
			ShowDatePicker();
			DatePickerDialog dlgDate=new DatePickerDialog(this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
		            myCalendar.get(Calendar.DAY_OF_MONTH));
			// Shows spinners only, without the calendar grid.
			dlgDate.getDatePicker().setCalendarViewShown(false);
			dlgDate.getDatePicker().setSpinnersShown(true);
			dlgDate.show();
		}
		// The birthday test above is a separate if, so this chain is evaluated for every click.
		if (v.getId()==R.id.bt_signup)
		{
			DoSignUp();
		}
		else if(v.getId()==R.id.linkTerms)
		{
			DoShowTerm();
		}
		else if(v.getId()==R.id.bt_back)
		{
			DoShowTerm();
		}
	}
	
	void DoShowTerm()
	{
		Intent it=new Intent(this,ActivityTerms.class);
		// Passes NOCONFIRM="YES" to ActivityTerms; this activity does not wait for a result from
		// it.
		it.putExtra("NOCONFIRM", "YES");
		startActivity(it);
	}
	
	void ShowDatePicker()
	{
	    myCalendar = Calendar.getInstance();
		date = new DatePickerDialog.OnDateSetListener() {

		        @SuppressWarnings("deprecation")
				@Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear,
		                int dayOfMonth) {
					Locale current = getResources().getConfiguration().locale;
		        	myCalendar.set(Calendar.YEAR, year);
		        	myCalendar.set(Calendar.MONTH, monthOfYear);
		        	myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		    		String myFormat = "dd MMMM yyyy";
		    	    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, new Locale("th", "TH"));
		    	    sdf.setTimeZone(TimeZone.getTimeZone("GMT+7"));
		    	    
		        	// Age is computed from the true picked year, before the display offset below
		        	// changes myCalendar.
		        	String strAge=PlayerData.getAge(myCalendar);
		        	
		        	// Under 13 shows a warning and leaves nDateOfBirth and both labels as they
		        	// were, so an earlier accepted date stays in place.
		        	if(Integer.parseInt(strAge)<13)
		        	{
		        		String strWarning="การใช้แอพพลิเคชั่น MTL Fit นี้ จัดให้แก่บุคคลซึ่งมีอายุไม่ต่ำกว่า 13 ปีเท่านั้น";		
		    			CallService.ShowDialog(mCon, "", strWarning, "ตกลง", "", false, new CallBackMayaDLG (){
		    				public void onOK(Object obj) {}

		    				public void onCancel(Object err) {}
		    			});
		        	}
		        	else{
			        	// Taken before the year offset, so the server gets the real date. The time
			        	// of day is whatever Calendar.getInstance() held when the birthday was
			        	// clicked.
			        	nDateOfBirth=myCalendar.getTimeInMillis()/1000;
			        	// shown year is offset to the Buddhist era, except on a th_TH device
			        	int	nTimeplus=0;
			        	// Compares the locale's string form, so only exactly "th_TH" skips the
			        	// offset; for example, 2000 picked on an en_US device shows as 2543.
			        	if(!current.toString().equals("th_TH"))
			        	{
			        		nTimeplus=543;
			        	}
			        	myCalendar.set(Calendar.YEAR, year+nTimeplus);
			        	myCalendar.set(Calendar.MONTH, monthOfYear);
			        	myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);		        
			            // The formatter uses a Thai locale and GMT+7, so the month name is Thai
			            // whatever the device locale.
			            labelBirth.setText(sdf.format((myCalendar.getTime())));

			            labelAge.setText(strAge);
		        	}
		    }

		};		
	}
	
	boolean CheckAllDetail()
	{
		// Checks run in a fixed order, and only the first failing one shows a dialog; weight and
		// height are never checked.
		boolean bRet=false;
		if(editName.getText().toString().isEmpty())
		{
			CallService.ShowDialog(mCon, "", "กรุณาระบุชื่อจริง", "ตกลง","",false, null);
		}
		else if(editSurName.getText().toString().isEmpty())
		{
			CallService.ShowDialog(mCon, "", "กรุณาระบุนามสกุล", "ตกลง","",false, null);	
		}
		else if(labelBirth.getText().toString().isEmpty())
		{
			CallService.ShowDialog(mCon, "", "กรุณาระบุวันเกิด", "ตกลง","",false, null);			
		}
		else if(checkFemale.isChecked()==false&&checkMale.isChecked()==false)
		{
			CallService.ShowDialog(mCon, "", "กรุณาระบุเพศ", "ตกลง","",false, null);			
		}
		else if(isEmailValid(editEmail.getText().toString())==false)
		{
			CallService.ShowDialog(mCon, "", "Email ไม่ถูกต้อง", "ตกลง","",false, null);			
		}
		else if(editPassword.getText().toString().isEmpty())
		{
			CallService.ShowDialog(mCon, "", "กรุณาระบุรหัสผ่าน", "ตกลง","",false, null);			
		}
		else if(editPassword.getText().toString().length()<6)
		{
			// Only lengths below 6 are rejected here.
			CallService.ShowDialog(mCon, "", "รหัสผ่านต้องมีความยาว 6 - 20 ตัว", "ตกลง","",false, null);							
		}
		else if(editPasswordConfirm.getText().toString().isEmpty()||!editPasswordConfirm.getText().toString().equals(editPassword.getText().toString()))
		{
			CallService.ShowDialog(mCon, "", "รหัสผ่านไม่ตรงกัน", "ตกลง","",false, null);										
		}
		else if(checkConfirm.isChecked()==false)
		{
			CallService.ShowDialog(mCon, "", "กรุณาอ่าน และยอมรับข้อตกลงและเงื่อนไขการใช้แอพพลิเคชั่น", "ตกลง","",false, null);											
		}
		else
		{
			bRet=true;
		}
		
		return bRet;
	}
	
	public boolean isEmailValid(String email) {
	    boolean isValid = false;

	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(email);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
	
	void DoSignUp()
	{
		if(CheckAllDetail())
		{
			List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
			JSONObject jSon=new JSONObject();
			// Validation guarantees one box is checked, so 0 here means female.
			int gender=0;
			if(checkMale.isChecked())
			{
				gender=1;
			}
			// A JSONException is only printed, and the request is still sent with whatever keys
			// were already added.
			try {
				jSon.put("fbid",PlayerData.strFbid);
				jSon.put("username",editEmail.getText().toString());
				jSon.put("password",editPassword.getText().toString());
				jSon.put("firstname",editName.getText().toString());
				jSon.put("lastname",editSurName.getText().toString());
				jSon.put("gender",gender);
				jSon.put("weight",editWeight.getText().toString());				
				jSon.put("height",editHeight.getText().toString());
				jSon.put("birthdate",nDateOfBirth);				
				jSon.put("mobile",CallService.getPhoneNumber(mCon));				
				jSon.put("platform","Android");				
				// Coordinates are always sent as the string "0".
				jSon.put("create_gps_lat","0");				
				jSon.put("create_gps_lon","0");				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String strData=jSon.toString();
        	strNameValuePairs.add(new BasicNameValuePair("cmd", "register"));
        	strNameValuePairs.add(new BasicNameValuePair("data",strData));
        	// onServerError and onError do nothing, so on those paths the form stays open with no
        	// message.
        	CallService.apiCall(strNameValuePairs, this, new CallBackService (){

				@Override
				public void onServerError(Object obj) {}

				@Override
				public void onSuccess(Object obj) {
					final String strResult=(String)obj; 
					try {
						JSONObject jsResult=new JSONObject(strResult);
						// Status "0" shows the server message, and any other status is treated as
						// success. A missing key throws JSONException, which shows an error dialog.
						if(jsResult.getString("status").equals("0"))
						{
							final String strMsg=jsResult.getString("friendly_msg_th");
				            ((Activity) mCon).runOnUiThread(new Runnable() {
				                public void run() {
				                	CallService.ShowDialog(mCon, "", strMsg, "ตกลง","",false, null);
				                }
				            });
						}
						else
						{
							// The token and user details are stored and FinishLogIn runs before
							// the UI switches to MainActivity.
							PlayerData.strToken=jsResult.getJSONObject("data").getString("token");
							PlayerData.LoadFromJsonData(jsResult.getJSONObject("data").getJSONObject("user_details"));
							PlayerData.FinishLogIn(mCon);
				            ((Activity) mCon).runOnUiThread(new Runnable() {
				                public void run() {
				                    // Terms state is reset and the disclaimer flag set before
				                    // MainActivity starts.
				                    PlayerData.ResetTerms(mCon);
        		        			PlayerData.bDisclaim=true;
			                		Intent it=new Intent(mCon,MainActivity.class);
			                		startActivity(it);
			                		// RESULT_OK tells the caller that sign-up completed.
			                		setResult(RESULT_OK);
			                		SignUpActivity.this.finish();								    
				                }
				            });
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CallService.ShowErrorDialog(SignUpActivity.this, e.getMessage());
					}
				}

				@Override
				public void onError(String err) {}
        		
        	});
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points here, so destroying an older
		// instance does not drop a newer one.
		if(ac==this) ac=null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
	    // The session is cleared first; the default handling that follows then closes the screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Session session = Session.getActiveSession();
	    	if(session != null){
	    		session.closeAndClearTokenInformation();
	    	}
	    }

	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch( event.getAction() ) {
	   		// A press alone closes the session and finishes; returning false leaves the event
	   		// unconsumed.
	   		case MotionEvent.ACTION_DOWN:
		    	Session session = Session.getActiveSession();
		    	if(session != null){
		    		session.closeAndClearTokenInformation();
		    	}

				finish();
	   			break;
		    case MotionEvent.ACTION_UP:
	   			break;
	   		}
		return false;
	}
}
