/*
 * Fragment subclass holding a public integer nId that starts at 0; onCreateView returns null, so
 * the fragment supplies no view.
 */
package com.pellarix.yoka;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomFragment extends Fragment {

    public int   nId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	return null;
    }

}
