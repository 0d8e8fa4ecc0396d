/*
 * Lists saved pictures through AdapterGallery and, in mode 1, shows a bottom submenu that deletes
 * or exports the selected pictures after a confirm dialog. ChangeMode copies mMode into the
 * adapter's mMode and slides the submenu in or out. It also clears the selection when returning to
 * mode 0. Opening the page sets the tutorial page to 1 and starts the coach mark screen when
 * PlayerData.ShowTutorial says so.
 */
package com.pellarix.yoka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import torvito.CallBackMayaDLG;
import torvito.CallService;

public class FragmentGallery extends Fragment implements View.OnClickListener
{
	public int nId = 0;
	ListView mGalleryList = null;
	AdapterGallery mGalAdapter;
	/**
	 * 0 hides the submenu and clears the selection; 1 shows the submenu with the bin and export
	 * buttons.
	 */
	int mMode = 0;
	View mSubmenu;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{		
		((MainActivity) getActivity()).ProcessMainMenu(MainActivity.page_gallery, "Gallery");
		View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
		mGalleryList = (ListView)rootView.findViewById(R.id.gallery_list);
		mGalAdapter = new AdapterGallery(getActivity());
		mGalleryList.setAdapter(mGalAdapter);
		
		mSubmenu = rootView.findViewById(R.id.sub_menu);
		
		rootView.findViewById(R.id.bt_bin).setOnClickListener(this);
		rootView.findViewById(R.id.bt_export).setOnClickListener(this);
		
		mSubmenu = rootView.findViewById(R.id.sub_menu);
		// Passes the stored mode rather than -1, so the adapter and submenu match mMode as soon as
		// the view exists, without toggling it.
		ChangeMode(mMode);
		
		// Tutorial
		PlayerData.playTutorPage = 1;
		if(PlayerData.ShowTutorial())
		{
			Intent intent = new Intent(getActivity(),CoachMarkActivity.class);
			getActivity().startActivity(intent);
			PlayerData.saveTutorial(getActivity());
		}
		return rootView;
	}
	
	public void onClick(View v) 
	{
		if(v.getId() == R.id.bt_bin)
		{
        	CallBackMayaDLG dlgCallBack = new CallBackMayaDLG() 
        								{
															@Override
															public void onOK(Object obj) 
															{
																// Runs only after the user confirms; the adapter
																// deletes whatever it holds as selected.
																mGalAdapter.deleteFileSelected();
															}

															@Override
											public void onCancel(Object err) {
											}
        								};			
			CallService.ShowDialog(getActivity(), "", "เลือกลบรูปภาพนี้?", "ตกลง", "ยกเลิก", true, dlgCallBack);
        }
        else 
        if(v.getId() == R.id.bt_export)
		{
        	CallBackMayaDLG dlgCallBack = new CallBackMayaDLG() 
			{
			
				@Override
				public void onOK(Object obj) 
				{
					getActivity().runOnUiThread(new Runnable() {
			      		@Override
			      		public void run() 
			      		{
			      			mGalAdapter.exportFileSelected();
			      		}
			      	});
				}
			
				@Override								
				public void onCancel(Object err)
				{
				}
			};			
			CallService.ShowDialog(
									getActivity(), 
									"", 
									"บันทึกรูปภาพนี้ไว้ในอัลบั้ม?", 
									"ตกลง", 
									"ยกเลิก", 
									true, 
									dlgCallBack);
		}
	}
	
	void ChangeMode()
	{
		ChangeMode(-1);
	}
	
	/**
	 * -1 toggles between 0 and 1, and any other value leaves mMode unchanged, so ChangeMode(0)
	 * while mMode is 1 just reapplies mode 1.
	 */
	void ChangeMode(int mode)
	{
		if(mode == -1)
        {
        	if(mMode == 0)
        		mMode = 1;
        	else
        	if(mMode == 1)
        		mMode = 0;
        }
        
        mGalAdapter.mMode = mMode;
         
        if(mMode == 1)
        {
        	Animation anmIn = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_in_bottom);
	  		anmIn.setDuration(300);
	  		// FillAfter keeps the submenu at the animation's end position once the 300 ms slide
	  		// finishes.
	  		anmIn.setFillAfter(true);
	  		anmIn.setAnimationListener(new Animation.AnimationListener() {
						  	public void onAnimationStart(Animation animation) 
						  	{
						  		
						  	}
						  	public void onAnimationRepeat(Animation animation) 
						  	{
						  	}
						  	public void onAnimationEnd(Animation animation) 
						  	{
						  	}
						 });

	  		mSubmenu.setVisibility(View.VISIBLE);
	  		mSubmenu.startAnimation(anmIn);
        }
        else if(mMode == 0)
        {
        	// Selection is cleared before sliding out, so nothing stays selected once the bin and
        	// export buttons are hidden.
        	mGalAdapter.clearFileSelected();
        	Animation anmOut = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_out_bottom);
	  		anmOut.setDuration(300);
	  		anmOut.setFillAfter(true);
	  		anmOut.setAnimationListener(new Animation.AnimationListener() {
						  	public void onAnimationStart(Animation animation) 
						  	{
						  		
						  	}
						  	public void onAnimationRepeat(Animation animation) 
						  	{
						  	}
						  	public void onAnimationEnd(Animation animation) 
						  	{
						  		// Set to GONE only when the slide-out ends, so the animation can
						  		// play before the view leaves the layout.
						  		mSubmenu.setVisibility(View.GONE);
						  	}
						 });
	  		mSubmenu.startAnimation(anmOut);
        }
	}
	
}
