/*
 * Lets the signed-in user change their password. The three fields are checked locally first, then
 * the token and both passwords go to the server as JSON under a "change_password" command.
 * onCreateView binds the fields and the save button, and onClick routes to DoChangePassword.
 * DoChangePassword calls CallService.apiCall only after CheckEditText passes. A reply with status
 * "0" shows the server's message. Any other status reloads PlayerData from the returned user
 * details and, once the user confirms, pops this page off the back stack.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import torvito.CallBackMayaDLG;
import torvito.CallBackService;
import torvito.CallService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangePassword extends Fragment implements View.OnClickListener {

	 MyEditText mEditCurrent;
	 MyEditText mEditNew;
	 MyEditText mEditConfirmNew;
	    
	/**
	 * Sets the main menu to this page and its title before inflating; the casts and the listener
	 * below assume fragment_change_password holds the three MyEditText fields and bt_save.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
        ((MainActivity) getActivity()).ProcessMainMenu(MainActivity.page_change_password, "เปลี่ยนรหัสผ่าน");
    	View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
    	
    	mEditCurrent = (MyEditText)rootView.findViewById(R.id.edit_old_pass);
    	mEditNew = (MyEditText)rootView.findViewById(R.id.edit_new_pass);
    	mEditConfirmNew = (MyEditText)rootView.findViewById(R.id.edit_confirm_pass);
    	rootView.findViewById(R.id.bt_save).setOnClickListener(this);
    	return rootView;
    }
	
	public void onClick(View v) 
	{
		if(v.getId() == R.id.bt_save)
		{
			DoChangePassword();
		}
	}
	
	/**
	 * Checks in order and stops at the first failure, so only one dialog shows: empty current
	 * password, then empty new password, then a confirmation that differs from the new one.
	 * Equality is exact, so "abc " and "abc" count as a mismatch.
	 */
	boolean CheckEditText()
	{
		boolean bResult = false;
		if(mEditCurrent.getText().toString().equals(""))
		{
			CallService.ShowDialog(getActivity(), "", "กรุณาพิมพ์รหัสผ่านเดิม", "ตกลง", "", false, null);
		}
		else
		if(mEditNew.getText().toString().equals(""))
		{
			CallService.ShowDialog(getActivity(), "", "กรุณาพิมพ์รหัสผ่านใหม่", "ตกลง", "", false, null);
		}
		else
		if(!mEditConfirmNew.getText().toString().equals(mEditNew.getText().toString()))
		{
			CallService.ShowDialog(getActivity(), "", "รหัสผ่านใหม่ไม่ตรงกัน", "ตกลง", "", false, null);
		}
		else
		{
			bResult = true;
		}
		return bResult;
	}
	
	void DoChangePassword()
	{
		if(CheckEditText())
		{
			// The request is two form pairs: "cmd" names the action and "data" carries the JSON
			// text built below.
			List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
			JSONObject jSon = new JSONObject();
			
			try 
			{
		         jSon.put("token", PlayerData.strToken);
		         jSon.put("old_password", mEditCurrent.getText().toString());
		         jSon.put("new_password", mEditNew.getText().toString());
		    } 
		    catch (JSONException e) 
		    {
		        // A failed put is only logged, and the request is still sent with whatever keys
		        // were added.
		        e.printStackTrace();
		    }
			String strData = jSon.toString();
			strNameValuePairs.add(new BasicNameValuePair("cmd", "change_password"));
        	strNameValuePairs.add(new BasicNameValuePair("data", strData));
        	// The reply may come after this page was left, when getActivity() is null.
        	final Activity ac = getActivity();

        	CallService.apiCall(
        						strNameValuePairs, 
        						ac,
        						new CallBackService(){

									@Override
									public void onSuccess(Object obj) 
									{
										// The reply arrives as a raw string; text that isn't JSON
										// or lacks "status" lands in the catch below, which shows
										// an error dialog.
										String strResult = (String)obj;
										try 
										{
											JSONObject jsResult = new JSONObject(strResult);
											// Request Error
											if(jsResult.getString("status").equals("0"))
											{
												final String strMsg = jsResult.getString("friendly_msg_th");
												// The dialog is posted to the UI thread, and it is
												// skipped when getView() is null because the page's
												// view is gone.
												ac.runOnUiThread(new Runnable() {
										      		@Override
										      		public void run() 
										      		{
										      			if(getView() == null) return;
										      			CallService.ShowDialog(getActivity(), "", strMsg, "ตกลง", "", false, null);
										      		}
										      	});
											}
											else
											{
												// PlayerData is updated before the success dialog,
												// so the new details hold even if the view is gone
												// by the time the dialog would show.
												PlayerData.LoadFromJsonData(jsResult.getJSONObject("data").getJSONObject("user_details"));
												ac.runOnUiThread(new Runnable() {
									      		@Override
									      		public void run() 
									      		{
									      			if(getView() == null) return;
									      			CallService.ShowDialog(getActivity(), 
									      									"", 
									      									"เปลี่ยนรหัสผ่านเรียบร้อยแล้ว",
									      									"ตกลง", 
									      									"", 
									      									false, 
									      									new CallBackMayaDLG(){

																				@Override
																				public void onOK(Object obj) 
																				{
																					getFragmentManager().popBackStack();																					
																				}

																				@Override
																				public void onCancel(Object err) {
																				}
																			
																			});
									      		}
									      	});
												
												
											}
										} 
										catch (JSONException e){e.printStackTrace();CallService.ShowErrorDialog(ac, e.getMessage());}
									}
									// Server and network failures show an error, and the fields
									// keep what was typed.
									@Override
											public void onServerError(Object obj) 
									{	CallService.ShowErrorDialog(ac, "" + obj);	}
									@Override
											public void onError(String err) 
									{	CallService.ShowErrorDialog(ac, err);	}
        			
        						});
	
		}
	}
}
