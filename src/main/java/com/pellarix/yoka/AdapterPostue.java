/*
 * Pages through the pose images of the current play item, PlayerData.playId, with one ImageView
 * per page. The page count and image names come from PlayerData.sYoka, and each name is turned
 * into a drawable id by reflection over R.drawable. nOldSize and nSize set the start and end of a
 * short scale animation. Callers change them and call notifyDataSetChanged, and getItemPosition
 * then makes every page rebuild and replay the animation.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterPostue extends PagerAdapter 
{
    Context mContext;
    LayoutInflater mLayoutInflater;
    
    /**
     * Scale steps: 0 is full size, 1 is 95% and 2 is 90%. Any other value leaves that end of the
     * animation at 100%.
     */
    public int nSize = 0;
    public int nOldSize = 0;
    ArrayList<View> arrVuse;
    public AdapterPostue( Context context)
    {
       super();
       mContext = context;
       mLayoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );     
       arrVuse = new ArrayList<View>();
       nSize = 0;
    }
    public void InitData( JSONArray jsArrBanner,JSONObject jsPriv )
    {       
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View itemView;
       
            itemView = mLayoutInflater.inflate( R.layout.postue_item, container, false );
            container.addView(itemView);
            ImageView iv = (ImageView) itemView.findViewById(R.id.imgContent);
            
            // The image depends on both playId and the page position, so a change to playId shows
            // only after notifyDataSetChanged.
            int resourceId = GetResId(PlayerData.sYoka.getStrImg(PlayerData.playId,position) );
            		
            iv.setImageResource(resourceId);
            iv.setTag("img"+position);            
            ChangeImageSize(300, iv);
        return itemView;
    }
    @Override
    public int getItemPosition(Object object) {
    	// Every page is rebuilt on notifyDataSetChanged, so a new nSize takes effect on pages
    	// already shown.
    	return POSITION_NONE;
    }
    
    
    public void ChangeImageSize(int duration  , View vUse ) {
        Animation anim = null;
        float fFrom = 1f, fTo = 1f;

        if (nOldSize == 0)
        {
                fFrom = 1f;
        }else if (nOldSize == 1)
        {
                fFrom = 0.95f;
        }else if (nOldSize == 2)
        {
                fFrom = 0.9f;
        }

        if (nSize == 0)        {
                fTo = 1f;
               
        }else if (nSize == 1)
        {
                fTo = 0.95f;
              
        }else if (nSize == 2)
        {
                fTo = 0.9f;
               
        }        
        // The pivot is at the horizontal centre and the bottom edge, so the image shrinks toward
        // its base. For example, nOldSize 0 and nSize 2 scale from 1.0 to 0.9 over the given
        // number of milliseconds, and fillAfter keeps 0.9 once it ends.
        anim = new ScaleAnimation(fFrom, fTo, fFrom, fTo,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f);
        anim.setDuration( duration );
        anim.setFillAfter(true);
        	vUse.startAnimation(anim);
        

}
    // Looks up a drawable resource id by its name, -1 if none exists
    int GetResId( String strID)
    {
    	int nRes = -1;
    	
    	try
    	{
    		// Names are lowercased to match the resource field names. Any failure, such as a
    		// missing field, is swallowed and leaves -1.
    		Class res = R.drawable.class;
        	Field field = res.getField(strID.toLowerCase() );
        	nRes = field.getInt(null);
    	}catch(Exception e){
    		
    	}
    	
    	return nRes;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast requires the root of postue_item to be a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount()
    {        
        return PlayerData.sYoka.getNumCount( PlayerData.playId );
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((View) object);
    }        
}
