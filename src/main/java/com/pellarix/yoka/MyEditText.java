/*
 * An EditText that applies one of the MyLabel fonts, reading a style name from the MyLabel
 * styleable attributes in the layout. The name picks a slot in MyLabel.GetFont's shared cache, and
 * ChangeFont can switch the slot later.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
		init();
	}
	
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);
	}
	
	public int sStyle = 0;	
	/**
	 * Reads attribute index 0 as a style name: CSPraJad_bold gives 4, CSPraJad gives 3, and a
	 * missing or other name keeps 0. Read errors are swallowed, and the font is applied before the
	 * TypedArray is recycled.
	 */
	private void init(Context ct,AttributeSet attrs) {
		  TypedArray typed = ct.obtainStyledAttributes(attrs, R.styleable.MyLabel, 0, 0);
		  try {
			  String styleS = typed.getString(0);
			  if (styleS!=null) {
				  if (styleS.equals("CSPraJad_bold")) sStyle=4;
				  else if (styleS.equals("CSPraJad")) sStyle=3;
				  else if (styleS.equals("CSPraJad")) sStyle=2;
				  else if (styleS.equals("CSPraJad")) sStyle=0;
			  }
		  } catch(Exception e) {
		  }
		  init();
		  typed.recycle();
	}
	private void init() {
		Typeface tf=MyLabel.GetFont(getContext(),sStyle);
		setTypeface(tf);
	}
	
	/**
	 * Does nothing in edit mode. nType must be 0 to 4 for GetFont, and the second argument is not
	 * read.
	 */
	public void ChangeFont(int nType,int unused) {
		if (!isInEditMode()) { 
			Typeface tf=MyLabel.GetFont(getContext(),nType);
			setTypeface(tf);
		}
		
	}
}
