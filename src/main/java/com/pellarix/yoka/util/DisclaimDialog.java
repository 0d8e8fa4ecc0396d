package com.pellarix.yoka.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellarix.yoka.R;

/**
 * The safety note shown before the first workout. Its accept button calls mClickListenner, which
 * dismisses the dialog.
 */
public class DisclaimDialog extends DialogFragment {

	public View.OnClickListener mClickListenner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.dialog_disclaim, container, false);
		rootView.findViewById(R.id.bt_accept).setOnClickListener(mClickListenner);
		return rootView;
	}
}
