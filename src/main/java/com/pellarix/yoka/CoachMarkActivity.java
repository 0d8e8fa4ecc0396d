/*
 * Shows a short series of full-screen tutorial images chosen by PlayerData.playTutorPage. Page 0
 * gives four images in sensor landscape, and pages 1 and 2 give two each. Each tap on the image
 * shows the next one, and a tap on the last one finishes the activity.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class CoachMarkActivity extends Activity implements View.OnClickListener{
	
	int[] nIdTutorial ;
	ImageView vCoach;
	int nTutorCount = 0;
	Context mContex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and the no-title feature are set before super.onCreate and setContentView,
		// as requestWindowFeature requires.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		mContex = this;
		
		setContentView(R.layout.activity_coach_mark);
		
		if(PlayerData.playTutorPage==0)
		{
			nIdTutorial = new int[4]; 
			nIdTutorial[0] = R.drawable.cm_05;
			nIdTutorial[1] = R.drawable.cm_06;
			nIdTutorial[2] = R.drawable.cm_07;
			nIdTutorial[3] = R.drawable.cm_08;
			nTutorCount = 0;
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else if(PlayerData.playTutorPage==1)
		{
			nIdTutorial = new int[2]; 
			nIdTutorial[0] = R.drawable.cm_03;
			nIdTutorial[1] = R.drawable.cm_04;
			nTutorCount = 0;
		}
		else if(PlayerData.playTutorPage==2)
		{
			nIdTutorial = new int[2]; 
			nIdTutorial[0] = R.drawable.cm_01;
			nIdTutorial[1] = R.drawable.cm_02;
			nTutorCount = 0;
		}
		
		
		vCoach = (ImageView) findViewById(R.id.imgCoach);
		vCoach.setBackgroundResource(nIdTutorial[nTutorCount]);
		vCoach.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// nTutorCount indexes nIdTutorial. With four images, taps move it from 0 to 3, and the
		// fourth tap finishes.
		if(nTutorCount>=(nIdTutorial.length-1))
		{
			finish();
		}
		else 
		{
			nTutorCount++;
			vCoach.setBackgroundResource(nIdTutorial[nTutorCount]);
		}
	}
	

}
