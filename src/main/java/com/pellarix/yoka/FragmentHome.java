/*
 * Home page: a list from AdapterHome launches CameraActivity, and a toggle turns the tutorial on
 * or off. A tapped row's position becomes PlayerData.playId before CameraActivity starts through
 * the hosting activity for request 120. While PlayerData.bDisclaim is set, the launch waits for
 * the DisclaimDialog button instead.
 */
package com.pellarix.yoka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pellarix.yoka.util.DisclaimDialog;

public class FragmentHome extends Fragment
								implements AdapterView.OnItemClickListener, View.OnClickListener
{
	public int nId=0;
	ImageView btTutor;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity)getActivity()).ProcessMainMenu(MainActivity.page_home, "Home");

		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		
		ListView ls = (ListView) rootView.findViewById(R.id.menu_list);
		ls.setAdapter(new AdapterHome(getActivity()));
		ls.setOnItemClickListener(this);
	
		btTutor = (ImageView)rootView.findViewById(R.id.bt_tutor);
		btTutor.setOnClickListener(this);
		if( PlayerData.bTutorial )
			btTutor.setImageResource(R.drawable.general_activate);
		else
			btTutor.setImageResource(R.drawable.general_activate_);
			
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// A final copy, so the dialog's listener can read the position later.
		final int nPage = position;
		if( PlayerData.bDisclaim )
		{
			final DisclaimDialog dlgDisclaim = new DisclaimDialog();
			
			dlgDisclaim.mClickListenner = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dlgDisclaim.dismiss();

					PlayerData.saveTutorial(getActivity());
					PlayerData.playId = nPage;
					Intent intent = new Intent(getActivity(), CameraActivity.class);
					getActivity().startActivityForResult(intent, 120);
				}
			};
			dlgDisclaim.show(getFragmentManager(), "" );
			// Cleared as soon as the dialog shows, before its button is pressed, so the next tap
			// launches directly even if this one never reached the camera.
			PlayerData.bDisclaim = false;
		}
		else
		{
		
		PlayerData.playId = position;
		Intent intent = new Intent(getActivity(), CameraActivity.class);
		getActivity().startActivityForResult(intent, 120);
		}
	}

	@Override
	public void onClick(View v) {
		
		if ( v.getId() == R.id.bt_tutor )
		{
			if( PlayerData.bTutorial )
			{
				PlayerData.bTutorial = false;
				PlayerData.saveTutorial(getActivity());
			}
			else
			{
				PlayerData.bTutorial = true;
				// Turning the tutorial on also resets its progress before saving; turning it off
				// only saves.
				PlayerData.ResetTutorial();
				PlayerData.saveTutorial(getActivity());
			}
			// The icon is set again from the new flag value.
			if( PlayerData.bTutorial )
				btTutor.setImageResource(R.drawable.general_activate);
			else
				btTutor.setImageResource(R.drawable.general_activate_);
		}
		
	}

	
	
}
