/*
 * Single activity that hosts its screens as fragments swapped into the R.id.pager container, with
 * a shared menu bar whose icons and labels change per page. Navigation goes through ShowPage or
 * the Show* methods, which fill the shared transaction field ft and commit it, and through
 * ProcessMainMenu, which records the page in m_nCurrentPage; onTouch reads that field to decide
 * what a menu tap does. Results for request codes 50016 and 120 come back through onActivityResult
 * and open the matching page. A Google API client for location connects in onResume and
 * disconnects in onStop, and onCreate also reports the app as active to the server.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import torvito.CallBackService;
import torvito.CallService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import us.pinguo.edit.sdk.PGEditImageLoader;
import us.pinguo.edit.sdk.base.PGEditResult;
import us.pinguo.edit.sdk.base.PGEditSDK;

public class MainActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks, 
		GoogleApiClient.OnConnectionFailedListener, OnTouchListener { 
	/**
	 * Static, and reassigned on each onCreate to that instance's support fragment manager; every
	 * page transaction in this class begins from it.
	 */
	public static FragmentManager fragmentManager;
	MayaViewPager pager;
	public static String PACKAGE_NAME;
	/**
	 * Transaction under construction: PrepareTransition or ShowPage begins it, and the caller must
	 * replace and commit it before the next begin overwrites it.
	 */
	FragmentTransaction ft;
	GoogleApiClient mGoogleApiClient;
	/**
	 * Page id of the screen shown, one of the page_* constants. It starts at -1 so the first
	 * ShowPage call always runs.
	 */
	int m_nCurrentPage=-1;	
	/**
	 * Page ids 0 to 6 shared by ShowPage, ProcessMainMenu and onTouch; ShowPage builds fragments
	 * only for ids 0 to 3.
	 */
	public static final int page_home=0;
	public static final int page_gallery=1;
	public static final int page_gallery_edit=2;
	public static final int page_gallery_share=3;
	public static final int page_profile=4;
	public static final int page_profile_edit=5;	
	public static final int page_change_password=6;
	public static Tracker tAnalytic=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// Fullscreen and no-title are requested before setContentView adds content, because
		// requestWindowFeature throws once content exists.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
        super.onCreate(savedInstanceState);     
        PlayerData.sYoka.Initial();
        PACKAGE_NAME = getApplicationContext().getPackageName();
        OkHttpClient okHttpClient = new OkHttpClient();
        // Adds the X-TOKEN header to every image request made by Picasso
        okHttpClient.interceptors().add(new Interceptor() {
			
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request subsequentRequest = chain.request().newBuilder()
			    		  .addHeader("X-TOKEN", "VAL")
			    		  .build();
				return chain.proceed(subsequentRequest);				
			}
		});
        new Picasso.Builder(this).downloader(new OkHttpDownloader(okHttpClient)).build();        
        setContentView(R.layout.activity_main);
		
        fragmentManager = getSupportFragmentManager(); 
        buildGoogleApiClient();
        PGEditImageLoader.initImageLoader(getApplication());
        PGEditSDK.instance().initSDK(getApplication());
        // Runs after setContentView and the fragmentManager assignment, since it needs the
        // R.id.pager container, the main_menu views and the manager to begin its transaction.
        ShowPage(page_home);
       setVolumeControlStream(AudioManager.STREAM_MUSIC);
       LogActiveApp();
       // The home page is already committed, so the terms screen opens on top of it when the terms
       // have not been accepted.
       if (PlayerData.isAcceptTerm(this)==false) {
    	   	Intent in = new Intent(this, ActivityTerms.class);        
        	startActivity(in);
       }
    } 
	
	/**
	 * Begins a transaction with enter, exit and pop animations and puts it on the back stack, so
	 * Back or popBackStack reverses it with the slide-from-left pair. Callers then replace into
	 * R.id.pager and commit ft.
	 */
	void PrepareTransition() {
		ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
    			R.anim.slide_in_from_left, R.anim.slide_out_to_right);  
		ft.addToBackStack(null);
	}
    public void ShowPage(int nPage) {
    	ShowPage(nPage, false);    	
    }
    
    /**
     * A call for the page already shown does nothing. With bStack false the change is not put on
     * the back stack, so Back cannot return from it. Example: from home, ShowPage(page_gallery)
     * sees 0 != 1, builds a tagged FragmentGallery, sets the header to Gallery and commits with no
     * back stack entry.
     */
    public void ShowPage(int nPage,boolean bStack) { 
    	    	
    	if (m_nCurrentPage!=nPage) {
    		if (bStack) PrepareTransition();    		
    		else {
    			ft = fragmentManager.beginTransaction();
    			ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    		}
	    	
	    	m_nCurrentPage=nPage;
	    	Fragment fUse=null;
	    	String strFragmentTag="";
	    	if (nPage==page_home) {
	    		fUse=new FragmentHome();
	    		ProcessMainMenu(nPage, "Home");
	    		strFragmentTag="FragmentHome";	    		
	    	}
	    	else if (nPage==page_gallery) {	    		
				fUse=new FragmentGallery();	
				ProcessMainMenu(nPage, "Gallery");
				strFragmentTag="FragmentGallery";
			}
	    	else if (nPage==page_gallery_edit) {	    		
				fUse=new FragmentGalleryEdit();	
				ProcessMainMenu(nPage, "Gallery");
			}
	    	else if (nPage==page_gallery_share) {	    		
				fUse=new FragmentGalleryShare();	
				ProcessMainMenu(nPage, "Social Sharing");
			}
	    	// Only home and gallery get tags, which onTouch needs for findFragmentByTag; the edit
	    	// and share pages are added untagged.
	    	if (strFragmentTag.isEmpty())
	    		ft.replace(R.id.pager, fUse);
	    	else
	    		ft.replace(R.id.pager, fUse, strFragmentTag);
	    	ft.commit();
    	}
    }
    /**
     * The Show* methods always push onto the back stack, skip ShowPage's same-page check and leave
     * the menu bar unchanged. The tag here lets onTouch find the gallery fragment when the menu
     * text is tapped.
     */
    public void ShowGalleryPage() {
    	PrepareTransition();
    	m_nCurrentPage=page_gallery;
    	FragmentGallery fUse=new FragmentGallery();    		
		ft.replace(R.id.pager, fUse,"FragmentGallery");
		ft.commit();
    }
    public void ShowEditPage() {
    	PrepareTransition();
    	m_nCurrentPage=page_gallery_edit;
    	FragmentGalleryEdit fUse=new FragmentGalleryEdit();    		
		ft.replace(R.id.pager, fUse);
		ft.commit();
    }
    public void ShowSharePage() {
    	PrepareTransition();
    	m_nCurrentPage=page_gallery_share;
    	FragmentGalleryShare fUse=new FragmentGalleryShare();    		
		ft.replace(R.id.pager, fUse);
		ft.commit();
    }
    public void ShowProfile() {
    	PrepareTransition();
    	m_nCurrentPage=page_profile;
    	FragmentProfile fUse=new FragmentProfile();    		
		ft.replace(R.id.pager, fUse,"FragmentProfile");
		ft.commit();
    }
    public void ShowProfileEdit() {
    	PrepareTransition();
    	m_nCurrentPage=page_profile_edit;
    	FragmentProfileEdit fUse=new FragmentProfileEdit();    		
		ft.replace(R.id.pager, fUse);
		ft.commit();
    }
    public void ShowChangePassword() {
    	PrepareTransition();
    	m_nCurrentPage=page_change_password;
    	FragmentChangePassword fUse=new FragmentChangePassword();    		
		ft.replace(R.id.pager, fUse,"FragmentChangePassword");
		ft.commit();
    }

    public void ProcessMainMenu(int nPage) {
    	ProcessMainMenu(nPage, "");
    }
    /**
     * First sets every menu bar item visible, then hides or relabels items for nPage, so each page
     * starts from the same state whatever was shown before. It also sets m_nCurrentPage and binds
     * this activity as the touch listener of the menu text, left icon and right header image. The
     * one-argument overload leaves the header text empty.
     */
    public void ProcessMainMenu(int nPage,String strHeader) {
    	m_nCurrentPage=nPage;
    	View vMenu=findViewById(R.id.main_menu);
    	ImageView imgIcon=(ImageView) vMenu.findViewById(R.id.icon_menu);
    	ImageView imgHeaderL=(ImageView) vMenu.findViewById(R.id.header_menu);
    	ImageView imgHeaderR=(ImageView) vMenu.findViewById(R.id.header_menu_right);
    	MyLabel textHeaders = (MyLabel) vMenu.findViewById(R.id.header_text);
    	MyLabel textMenu = (MyLabel) vMenu.findViewById(R.id.menuText);
    	
    	
    	textMenu.setOnTouchListener(this);
    	imgIcon.setOnTouchListener(this);
    	imgHeaderR.setOnTouchListener(this);
    	vMenu.setVisibility(View.VISIBLE);
    	textMenu.setVisibility(View.VISIBLE);
    	imgHeaderR.setVisibility(View.VISIBLE);
    	imgIcon.setTag("menu");
    	// Home shows the profile icon on the left and the gallery button on the right, and it is
    	// the only page where header_menu_right stays visible.
    	if (nPage==page_home) {
    		imgIcon.setImageResource(R.drawable.profile_icon);
    		imgHeaderR.setImageResource(R.drawable.home_gal);
    		textMenu.setVisibility(View.GONE);
    	}
    	else if (nPage==page_gallery) {
    		imgIcon.setImageResource(R.drawable.general_home);
    		imgHeaderR.setVisibility(View.GONE);
    		textMenu.setText("เลือกรูปภาพ");
    	}
    	else if (nPage==page_gallery_edit) {    		
    		imgIcon.setImageResource(R.drawable.general_back);
    		imgHeaderR.setVisibility(View.GONE);
    		textMenu.setVisibility(View.GONE);
    	}
    	else if (nPage==page_gallery_share) {
    		imgIcon.setImageResource(R.drawable.general_back);
    		imgHeaderR.setVisibility(View.GONE);
    		textMenu.setVisibility(View.GONE);
    	}
    	else if (nPage==page_profile) {
    		imgIcon.setImageResource(R.drawable.general_home);
    		imgHeaderR.setVisibility(View.GONE);
    		textMenu.setText("แก้ไข");
    	}
    	else if (nPage==page_profile_edit) {    		
    		imgIcon.setImageResource(R.drawable.general_back);
    		imgHeaderR.setVisibility(View.GONE);
    		textMenu.setVisibility(View.GONE);
    	}
    	else if (nPage==page_change_password) {    		
    		imgIcon.setImageResource(R.drawable.general_back);
    		imgHeaderR.setVisibility(View.GONE);
    		textMenu.setVisibility(View.GONE);
    	}
    	
    	textHeaders.setText(strHeader);
    }
    
	void SetMenuTextActive(View v) {
	}
	
	public void onMenuClick(View v) {
	}
	
	/**
	 * Registers this activity for both connection callbacks. The client is only built here;
	 * onResume connects it.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
    }
	
    @Override
    public void onConnected(Bundle arg0) {
    }
 
    @Override
    public void onConnectionSuspended(int arg0) {
    }

	/**
	 * True while a resolution or error dialog is pending. onResume does not connect while it is
	 * set, and onDialogDismissed or the resolution's result clears it.
	 */
	private boolean mResolvingError=false;
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	// While a resolution or error dialog is pending, further failures are ignored. The flag is
    	// set before the resolution starts and is cleared in onActivityResult for request code
    	// 1001. If the intent cannot be sent, connect is retried directly.
    	if (!mResolvingError) {
	    	if (result.hasResolution()){
				 	try {
				 		mResolvingError = true;
				        result.startResolutionForResult(this,1001);
				    } catch (IntentSender.SendIntentException e) {
				    	mGoogleApiClient.connect();
				    }
			 }
			 else {
					// Without a resolution, an error dialog is shown instead, and the flag stays
					// set until onDialogDismissed.
					showErrorDialog(result.getErrorCode());
	                mResolvingError = true;
			 }
    	}
    }
	 @Override
	    protected void onStop() {
	        mGoogleApiClient.disconnect();
	        super.onStop();
	    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Reconnects on every resume unless a resolution or error dialog is pending; pairs with
    	// the disconnect in onStop.
    	if (!mResolvingError) {
    		mGoogleApiClient.connect();	
    	}    	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);		
		// The resolution started in onConnectionFailed is over, so onResume connects again.
		if (requestCode==1001) mResolvingError = false;
		// The returned photo path is stored in the static FragmentGalleryEdit.strFileName before
		// the edit page is pushed, so it is already set when the new fragment is created. A result
		// code of 2 opens the edit page without changing the path.
		if (requestCode==50016 && resultCode == RESULT_OK) {
			PGEditResult result = PGEditSDK.instance().handleEditResult(data);
			FragmentGalleryEdit.strFileName = result.getReturnPhotoPath();
			ShowEditPage();
		}
		if (requestCode==50016 && resultCode == 2) {
			ShowEditPage();
		}
		
		// Request code 120 with RESULT_OK opens the gallery through a back-stacked transaction.
		if (requestCode==120 && resultCode == RESULT_OK) {
			ShowGalleryPage();
		}
	}
    
    public static void TrackScreenName(Context ct,String strScreen) {
    }
    
    
    private void showErrorDialog(int errorCode) {
    	// Create a fragment for the error dialog
    	ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
    	// Pass the error that should be displayed
    	Bundle args = new Bundle();
    	// The error code travels in the fragment arguments under dialog_error. The dialog uses the
    	// platform fragment manager, not the support one used for pages.
    	args.putInt("dialog_error", errorCode);
    	dialogFragment.setArguments(args);
    	dialogFragment.show(getFragmentManager(), "errordialog");
    }
     
     /**
      * Clears the pending flag so the next onResume connects the client again.
      */
     public void onDialogDismissed() {
    	mResolvingError = false;
     }
   
    @Override
    public void onStart() {
        super.onStart();
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_DOWN and always returns false, so the touch is not consumed and the
		// view's own handling still follows.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:	
			if (v.getId()==R.id.menuText) { 
				if (m_nCurrentPage==page_gallery) {
					// Assumes the gallery fragment is attached under the FragmentGallery tag,
					// which both ShowPage and ShowGalleryPage give it. The label follows mMode as
					// read after ChangeMode: 0 restores the label ProcessMainMenu sets for the
					// gallery, and any other value shows the cancel label.
					Fragment fm=getSupportFragmentManager().findFragmentByTag("FragmentGallery");
					((FragmentGallery)fm).ChangeMode();
					MyLabel textMenu = (MyLabel) findViewById(R.id.menuText);
					if (((FragmentGallery)fm).mMode==0) {
						textMenu.setText("เลือกรูปภาพ");
					}
					else {
						textMenu.setText("ยกเลิก");
					}
				}
				else if (m_nCurrentPage==page_profile) {
					ShowProfileEdit();
				}
			}
			else if (v.getId()==R.id.header_menu_right) {
				ShowGalleryPage();
			}
			else if (v.getId()==R.id.icon_menu) {
				
				// On a visible home page, the left icon opens the profile. Elsewhere it acts as
				// Back: it pops the latest stacked transaction if there is one; otherwise, on a
				// gallery reached through unstacked ShowPage, it shows home. Example: going from
				// home to ShowPage(page_gallery) leaves zero entries, so the tap calls
				// ShowPage(page_home).
				Fragment fm=getSupportFragmentManager().findFragmentByTag("FragmentHome");
				if ((fm!=null)&&(fm.isVisible())) {
					ShowProfile();
				}
				else {
					if (getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
						   getSupportFragmentManager().popBackStack();
						} 
					else if (m_nCurrentPage==page_gallery) { 
						ShowPage(page_home);
					}
					
				}
			}
		} 
		return false;
	}
	/**
	 * Upper-cases only the manufacturer when the model does not already start with it; the
	 * startsWith check is case-sensitive. Example: manufacturer abc with model x1 gives ABC x1,
	 * and model abc x1 gives ABC X1.
	 */
	public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
        	return manufacturer.toUpperCase() + " " + model;
        }
    }
    
    /**
     * Sends the token, the device id from CallService.getIMEI, the device name, and Android as
     * both agent and platform, as one JSON string in the data field with cmd logs_active_user. A
     * JSONException is only printed, so the request still goes out with the fields put before the
     * failure. Every callback is empty, so the outcome is ignored.
     */
    void LogActiveApp() {
    	List<NameValuePair>  strNameValuePairs=new ArrayList<NameValuePair>();
		JSONObject jSon=new JSONObject();
		try {
			jSon.put("token",PlayerData.strToken);
			jSon.put("uuid", CallService.getIMEI(this));
			jSon.put("device_name", getDeviceName()); 
			jSon.put("agent", "Android");
			jSon.put("platform", "Android");
		} catch (JSONException e) {		
			e.printStackTrace();
		}
		String strData=jSon.toString();
		strNameValuePairs.add(new BasicNameValuePair("cmd","logs_active_user"));
		strNameValuePairs.add(new BasicNameValuePair("data", strData));
		CallService.apiCall(strNameValuePairs, MainActivity.this, new CallBackService(){
			
			@Override
			public void onSuccess(Object obj) {				
			}
			
			@Override
			public void onServerError(Object obj) {
			}
			
			@Override
			public void onError(String err) {				
				
			}
		});
    }
}
