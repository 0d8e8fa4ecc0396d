/*
 * Shows the user's profile from PlayerData and handles password change, Facebook link or unlink,
 * logout and terms. Linking starts utilFacebookActivity for request 379; on RESULT_OK,
 * DoConnectFacebook(true) sends the Facebook profile to the server with cmd "mapping_fbinfo".
 * Unlinking sends an empty fb_info straight away. On success, the server's user_details are loaded
 * into PlayerData and the button background is redrawn. fbConnectMode carries the link or unlink
 * choice from the request into its callback.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.Session;
import com.squareup.picasso.Picasso;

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

public class FragmentProfile extends Fragment implements View.OnClickListener {

	/**
	 * Its background, not an image, shows whether the account is linked to Facebook.
	 */
	Button imgFacebook = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity)getActivity()).ProcessMainMenu(MainActivity.page_profile, "ประวัติผู้ใช้งาน");

		View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
		
		rootView.findViewById(R.id.bt_change_pass).setOnClickListener(this);
		imgFacebook = ((Button)rootView.findViewById(R.id.bt_facebook));
		imgFacebook.setOnClickListener(this);
		rootView.findViewById(R.id.bt_exit).setOnClickListener(this);
		rootView.findViewById(R.id.label_term).setOnClickListener(this);
		
		final ImageView ivProfile = (ImageView)rootView.findViewById(R.id.image_profile);
		
		MyLabel lbD = (MyLabel)rootView.findViewById(R.id.label_displayname);
		MyLabel lbB = (MyLabel)rootView.findViewById(R.id.edit_birthday);
		MyLabel lbA = (MyLabel)rootView.findViewById(R.id.label_age);
		MyLabel lbG = (MyLabel)rootView.findViewById(R.id.label_gender);
		MyLabel lbW = (MyLabel)rootView.findViewById(R.id.edit_weight);
		MyLabel lbH = (MyLabel)rootView.findViewById(R.id.edit_height);
		lbD.setText(PlayerData.strDisplayName+" "+PlayerData.strDisplayLastName); 
		lbB.setText(PlayerData.getBirthText());
		lbA.setText(PlayerData.getAge(null));
		lbG.setText(PlayerData.getGenderText());
		lbW.setText(PlayerData.strWeight);
		lbH.setText(PlayerData.strHeight);
		
		// The pre-draw listener waits until the view is measured so its width is known, then
		// removes itself so the load runs once.
		if( !PlayerData.strImageProfile .isEmpty())
		{
			getResources().getDrawable(R.drawable.profile_non_user);
			ViewTreeObserver vto = ivProfile.getViewTreeObserver();
	        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

	        	@Override
	        	public boolean onPreDraw() {
	        		ivProfile.getViewTreeObserver().removeOnPreDrawListener(this);
	        		int w =  ivProfile.getMeasuredWidth( );
	        		// Both w and h come from the measured width, so the image is resized to a
	        		// w-by-w square.
	        		int h =  ivProfile.getMeasuredWidth( );
	        		Picasso.with(getActivity()).load(PlayerData.strImageProfile).resize(w, h).into(ivProfile);
	        		 return true;
	        		}
	        	});
		}
		
	
		UpdateFacebookBTN();
		
		return rootView;
		
	}
	
	void UpdateFacebookBTN()
	{
		// An account counts as linked when strFbid is neither "" nor "0".
		if( !PlayerData.strFbid.equals("") && !PlayerData.strFbid.equals("0") )
		{
			imgFacebook.setBackgroundResource(R.drawable.disconnectface);
		}
		else
		{
			imgFacebook.setBackgroundResource(R.drawable.connectface);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_change_pass: DoChangePass(); break;
		case R.id.bt_facebook: MappingFacebook(); break;
		case R.id.bt_exit: DoLogOut(); break;
		case R.id.label_term: DoShowTerm();
		default: break;
		}
	}

	
	void MappingFacebook()
	{
		// An already linked account is unlinked directly, without opening the Facebook activity.
		if( !PlayerData.strFbid.equals("0") && !PlayerData.strFbid.equals("") )
		{
			DoConnectFacebook(false);
			return;
		}
		
		
		Intent i = new Intent(getActivity(), utilFacebookActivity.class );
		i.putExtra("type", 1 );
		startActivityForResult(i, 379);
			
	}
	
	void DoChangePass()
	{
		((MainActivity)getActivity()).ShowChangePassword();
	}
	
	/**
	 * Set just before each request and read in its callback; a second call before the first reply
	 * overwrites it.
	 */
	int fbConnectMode = 0; // 0 = connect, 1 = disconnect
	void DoConnectFacebook( boolean bMap )
	{
		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();

		JSONObject jSon = new JSONObject();
		try {
			jSon.put("token", PlayerData.strToken);
			if( bMap )
			{
				fbConnectMode = 0;
				// Reads the static profile of utilFacebookActivity, so that profile must be set
				// before DoConnectFacebook(true) runs.
				jSon.put("fb_info", utilFacebookActivity.profile.getInnerJSONObject());
			}
			else
			{
				fbConnectMode = 1;
				jSon.put("fb_info", "");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		String strData = jSon.toString();
		strNameValuePairs.add(new BasicNameValuePair("cmd", "mapping_fbinfo"));
		strNameValuePairs.add(new BasicNameValuePair("data", strData));
		CallService.apiCall(strNameValuePairs,getActivity(),new CallBackService() {

			@Override
			public void onSuccess(Object obj) {
				final String strResult = (String) obj;
				JSONObject jsResult;

				try {
					jsResult = new JSONObject(strResult);
					
					// Status "0" shows the server's friendly_msg_th and leaves PlayerData and the
					// button unchanged.
					if( jsResult.getString("status").equals("0") )
					{
						final String strMsg = jsResult.getString("friendly_msg_th");
						// Dialogs and button updates are posted with runOnUiThread, since the
						// callback's thread is not assumed to be the UI thread.
						getActivity().runOnUiThread(new Runnable() {

							public void run() {
								CallService.ShowDialog(getActivity(), "", strMsg,null);
							}
						});
					}
					else
					{
						PlayerData.LoadFromJsonData(jsResult.getJSONObject("data").getJSONObject("user_details"));
						// After a successful unlink, the local Facebook session is closed and its
						// token cleared as well.
						if( fbConnectMode==1 )
	                	{
	                		Session session = Session.getActiveSession();
			                if (session != null) {
			                	session.closeAndClearTokenInformation();
			                }
	                	}
						// update status
						getActivity().runOnUiThread(new Runnable() {

							public void run() {
								UpdateFacebookBTN();
							}
						});
						
					}
				
					
				} catch (JSONException e) {
					// A malformed reply is only printed; the button keeps its old state.
					e.printStackTrace();
				}
				
			}

			@Override
			public void onError(String err) {

			}

			@Override
			public void onServerError(Object obj) {

			}
		});

	}
	
	void DoLogOut()
	{
		CallService.ShowDialog(getActivity(),
				"",
				"ยืนยันการออกจากระบบ",
				"ตกลง",
				"ยกเลิก", true,
				new CallBackMayaDLG() {

					@Override
					public void onOK(Object obj) {
						
						// PlayerData is cleared and the whole back stack popped before the login
						// screen starts and this activity finishes.
						PlayerData.LogOut(getActivity());
						
						getFragmentManager().popBackStack(null, 
								FragmentManager.POP_BACK_STACK_INCLUSIVE);

									
						Session session = Session.getActiveSession();
		                if (session != null) {
		                	session.closeAndClearTokenInformation();
		                }
		                
		                Intent it = new Intent(getActivity(), LogInActivity.class);
						getActivity().startActivity(it);

						getActivity().finish();
					}

					@Override
					public void onCancel(Object err) {
					}

					

				});
		
	}
	
	void DoShowTerm()
	{
		Intent it = new Intent(getActivity(), ActivityTerms.class);
		it.putExtra("NOCONFIRM", "YES");
		getActivity().startActivity(it);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only an OK result from request 379 starts the mapping call.
		if( requestCode==379 &&  resultCode == Activity.RESULT_OK )
		{
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					DoConnectFacebook(true);
				}
			});
			
		}
		
	}
	
}
