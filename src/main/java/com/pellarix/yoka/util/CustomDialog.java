package com.pellarix.yoka.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellarix.yoka.R;

/**
 * Asks where the profile picture comes from: camera, gallery or cancel. Each button is handed to
 * mClickListenner, which dismisses the dialog.
 */
public class CustomDialog extends DialogFragment {

	public View.OnClickListener mClickListenner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.dialog_custom, container, false);
		rootView.findViewById(R.id.btCropFromCam).setOnClickListener(mClickListenner);
		rootView.findViewById(R.id.btCropFromGal).setOnClickListener(mClickListenner);
		rootView.findViewById(R.id.btCropCancel).setOnClickListener(mClickListenner);
		return rootView;
	}
}
