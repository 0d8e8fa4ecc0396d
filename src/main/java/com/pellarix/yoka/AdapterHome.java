/*
 * Feeds a list with one text row per entry of PlayerData.sYoka.sArrYokaDetail. It reads that
 * shared static data on every call, so the count and titles follow whatever is loaded there. Rows
 * are recycled through a ViewHolder that holds the text_menu_item label.
 */
package com.pellarix.yoka;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AdapterHome  extends BaseAdapter implements View.OnClickListener
{

	LayoutInflater mLayoutInflater;
    Context mContext;

    public AdapterHome( Context context) {
       super();
       mContext = context;
       mLayoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );       
    }

    @Override
    public int getCount() {
        return PlayerData.sYoka.sArrYokaDetail.size();
    }

    @Override
    public Object getItem(int position) {
        return PlayerData.sYoka.sArrYokaDetail.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder vUse;

        // A new row is inflated only when no recycled view is given. The title is set on every
        // bind, so a reused row shows the text for its new position.
        if( view==null )
        {
        	view = mLayoutInflater.inflate( R.layout.home_item , null );
        	vUse =  new ViewHolder( view.findViewById(R.id.text_menu_item) );
        	view.setTag(vUse);
        	
        }else
        	vUse = (ViewHolder)view.getTag();
        vUse.mLabel.setText(PlayerData.sYoka.getTitle(position));
        
        
        return view;
    }

    class ViewHolder
    {
    	public MyLabel mLabel;
    	
        public ViewHolder( View v )
        {
        	mLabel = (MyLabel)v;        	
        }
    }

    @Override
    public void onClick(View view) {
          
    }

}
