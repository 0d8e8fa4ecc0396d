/*
 * A TextView that loads its typeface from the app's font assets and caches each one in a static
 * five-slot array shared by all MyLabel and MyEditText instances, so each slot's asset is read
 * once. Layout attribute index 0 names the style, which maps to a slot, and ChangeFont or the
 * static GetFont overloads pick a slot at run time.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyLabel extends TextView {

	/**
	 * Indexed by style 0 to 4, filled lazily by GetFont and never cleared.
	 */
	private static Typeface []tfFont=new Typeface[5];
	public MyLabel(Context context) {
		super(context);
		init();
	}
	
	private static MyLabel s_lb=null;
	public MyLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public MyLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}

	public int sStyle = 0;
	private void init(Context ct,AttributeSet attrs) {
		  TypedArray typed = ct.obtainStyledAttributes(attrs, R.styleable.MyLabel, 0, 0);
		  try {
			  String styleS = typed.getString(0);
			  if (styleS!=null) {
				  // Each check overwrites sStyle only on a match: CSPraJad_bold gives 4, True
				  // Light 3, True Bold 2 and CSPraJad 0; any other name keeps 0.
				  sStyle=(styleS.equals("CSPraJad_bold"))?4:sStyle;
				  sStyle=(styleS.equals("True Light"))?3:sStyle;
				  sStyle=(styleS.equals("True Bold"))?2:sStyle;
				  sStyle=(styleS.equals("CSPraJad"))?0:sStyle;
			  }
		  } catch(Exception e) {
		  }
		  init();
		  typed.recycle();
	}
	
	/**
	 * type must be 0 to 4, or the array access throws. Slots 0 to 3 all load CSPraJad.otf and slot
	 * 4 loads CSPraJad_bold.otf; each Typeface is created on the first request for its slot and
	 * reused after that.
	 */
	public static Typeface GetFont(Context ct,int type) {
		if (tfFont[type]==null) {
			if (type==0) tfFont[type]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");				
			if (type==1) tfFont[type]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");				
			if (type==2) tfFont[type]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");				
			if (type==3) tfFont[type]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");
			if (type==4) tfFont[type]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad_bold.otf");
		}
		
		return tfFont[type];
	}
	/**
	 * Maps CSPraJad_bold to slot 4, CSPraJad to 3 and any other name to 0, then loads and caches
	 * like the int overload.
	 */
	public static Typeface GetFont(Context ct,String type) {
		int nUse=0;
		if (type.equals("CSPraJad_bold")) nUse=4;
		else if (type.equals("CSPraJad")) nUse=3;
		else if (type.equals("CSPraJad")) nUse=2;
		else if (type.equals("CSPraJad")) nUse=0;
		if (tfFont[nUse]==null) {
			if (nUse==0) tfFont[nUse]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");				
			if (nUse==1) tfFont[nUse]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");				
			if (nUse==2) tfFont[nUse]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");				
			if (nUse==3) tfFont[nUse]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad.otf");
			if (nUse==4) tfFont[nUse]=Typeface.createFromAsset(ct.getAssets(), "fonts/CSPraJad_bold.otf");
		}
		
		return tfFont[nUse];
	}
	
	/**
	 * Applies the cached face for sStyle with the NORMAL style, so no synthetic bold or italic is
	 * added.
	 */
	private void init() { 
		Typeface tf=GetFont(getContext(),sStyle);
		setTypeface(tf, Typeface.NORMAL);
	}
	public void ChangeFont(int nType,int unused) {
		if (!isInEditMode()) {
			Typeface tf=GetFont(getContext(),nType);
			setTypeface(tf,Typeface.NORMAL);
		}
		
	}
	
}
