/*
 * A ViewPager whose drag paging can be turned off with setPagingEnabled, starting enabled. When
 * disabled, both touch hooks return false without calling the ViewPager handlers, so drags neither
 * change the page nor get intercepted from child views.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MayaViewPager extends ViewPager {

	public MayaViewPager(Context context) {
		super(context); 
	}

	public MayaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private boolean SwipeEnabled = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	  if (SwipeEnabled) {
	    return super.onTouchEvent(event);
	  }
	  return false;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	  if (SwipeEnabled) {
	    return super.onInterceptTouchEvent(event);
	  }
	  return false;
	}
	public void setPagingEnabled(boolean enabled) { this.SwipeEnabled = enabled; }

}
