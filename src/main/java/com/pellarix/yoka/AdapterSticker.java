/*
 * Pages through a fixed set of sixteen sticker drawables, eight per page, and passes the drawable
 * id of a tapped sticker to the FragmentGalleryEdit held in fm. Each page inflates sticker_pager,
 * fills its eight ImageViews in order and tags each with its drawable id, which onClick reads
 * back.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterSticker extends PagerAdapter  implements View.OnClickListener
{
    Context mContext;
    LayoutInflater mLayoutInflater;
    
    /**
     * The length must stay a multiple of eight, because getCount divides it by 8 and
     * instantiateItem reads eight entries per page. The current 16 entries give two pages, indices
     * 0–7 and 8–15.
     */
    public static int[] resStickerId = new int[]{
    	  R.drawable.stick01 , 
	      R.drawable.stick02 ,
	      R.drawable.stick03 ,
	      R.drawable.stick04 ,
	      R.drawable.stick05 ,
	      R.drawable.stick06 ,
	      R.drawable.stick07 ,
	      R.drawable.stick08 ,
	      R.drawable.stick09 ,
	      R.drawable.stick10 ,
	      R.drawable.stick11 ,
	      R.drawable.stick12 ,
	      R.drawable.stick13 ,
	      R.drawable.stick14 ,
	      R.drawable.stick15 ,
	      R.drawable.stick16  };
    public FragmentGalleryEdit fm = null;
    public AdapterSticker( Context context)
    {
       super();
       mContext = context;
       mLayoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );     
    }
    public void InitData( JSONArray jsArrBanner,JSONObject jsPriv )
    {       
    }
	int nSelId = -1;
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View itemView = mLayoutInflater.inflate(R.layout.sticker_pager, container, false);
        int resId[] = new int[]{
        	R.id.sticker_1,
        	R.id.sticker_2,
        	R.id.sticker_3,
        	R.id.sticker_4,
        	R.id.sticker_5,
        	R.id.sticker_6,
        	R.id.sticker_7,
        	R.id.sticker_8 };
        for(int i=0; i<8;i++)
        {
	        ImageView img = (ImageView) itemView.findViewById(resId[i]);
	        // Slot i of page p shows entry p*8+i; for example, slot 3 of page 1 is index 11.
	        img.setImageResource(resStickerId[ (position*8)+i]  );
	        img.setTag( resStickerId[ (position*8)+i]  );
	        img.setOnClickListener(this);
        }
        container.addView(itemView);
        itemView.setBackgroundColor( Color.WHITE );
        return itemView;
    }
    int w = 10, h = 10;
    @Override
    public int getItemPosition(Object object) {
    	// Every page is rebuilt on notifyDataSetChanged.
    	return POSITION_NONE;
    }
    
	@Override
	public void onClick(View v) {		
		// The tag holds the boxed drawable id, so parsing its text gives the id back. fm must be
		// set before any sticker is tapped.
		nSelId =  Integer.parseInt( v.getTag().toString());
		fm.addSticker( nSelId );
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // The cast requires the root of sticker_pager to be a FrameLayout.
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getCount()
    {        
        return resStickerId.length/8;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((View) object);
    }
}
