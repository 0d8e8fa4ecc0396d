/*
 * Edits one picture, whose path is in the static strFileName, by layering a draggable caption
 * label and a single draggable sticker over it. The result is then flattened into a new JPEG and
 * the share page opens. The picture area is the screen width by three quarters of it. Caption text
 * feeds afterTextChanged, the palette buttons recolor the label, and the sticker adapter gets this
 * fragment so it can reach addSticker. nEditMode switches between the text tab and the sticker
 * tab. After the first onCreateView the inflated view is kept in rootView, but the bitmap that a
 * save draws into is made anew on every call.
 */
package com.pellarix.yoka;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import torvito.CallService;
import torvito.DisplaySizeUtil;
import torvito.MultiLineFilter;

public class FragmentGalleryEdit extends Fragment implements View.OnClickListener,TextWatcher
{
	/**
	 * Full path of the picture being edited; it is loaded into the image view and split to build
	 * the saved file's name.
	 */
	public static String strFileName = "";
	public int nId = 0;
	MyLabel mTextLabel = null;
	ImageView mBtText,mBtSticker;
	ImageView mStickerUse = null;
	MayaViewPager mv;
	MyEditText mEditCaption;
	FrameLayout mFrameEdit;
	Bitmap mBmpTemp;
	Canvas mBMPCanvas;
	/**
	 * Index into nColor chosen by the palette buttons; a newly created label also starts with this
	 * color.
	 */
	int mColorId = 0;
	/**
	 * Background color of whichever mode button is active.
	 */
	int nBTColor = 0xffff1b8b;
	/**
	 * Eight colors that match the tags 0 to 7 set on the palette buttons.
	 */
	int nColor[] = 
	{
		0xff000000,
		0xff4d4e4a,
		0xffffffff,
		0xffdecfa6,
		0xffffd2e6,
		0xffff1b8b,
		0xff0076bb,
		0xff39a139
	};
	
	int nEditMode = 0;   // 0 = Text Edit , 1 = Sticker Edit
	View mTabTextEdit = null;
	View mTabStickerEdit = null;
	/**
	 * Once true, onCreateView returns the kept rootView, with its label, sticker and mode, instead
	 * of inflating again.
	 */
	boolean bInit = false;
	View rootView = null;
	int nCurrentResId = -1;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{		
		int sx = DisplaySizeUtil.ScreenX(getActivity());
		// Gives a 4:3 area; for example, a 1080-pixel-wide screen gives 1080 by 810.
		int sy = (sx/4)*3;
		// Made before the bInit check, so each creation has a bitmap that an earlier save has not
		// recycled.
		mBmpTemp = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
		mBMPCanvas = new Canvas(mBmpTemp);
		
		((MainActivity) getActivity()).ProcessMainMenu(MainActivity.page_gallery_edit, "Gallery");
		if(bInit)
		{
			return rootView;
		}
		else
		{	
			bInit = true;
			rootView = inflater.inflate(R.layout.fragment_gallery_edit, container, false);
			mFrameEdit = (FrameLayout)rootView.findViewById(R.id.frame_edit);
			ImageView imgUse = (ImageView)rootView.findViewById(R.id.edit_piture);
			mBtText = (ImageView)rootView.findViewById(R.id.bt_text);
			mBtSticker = (ImageView)rootView.findViewById(R.id.bt_sticker);
			mEditCaption = (MyEditText)rootView.findViewById(R.id.edit_caption);
			
			rootView.findViewById(R.id.color_palette_1).setOnClickListener(this);
			rootView.findViewById(R.id.color_palette_2).setOnClickListener(this);
			rootView.findViewById(R.id.color_palette_3).setOnClickListener(this);
			rootView.findViewById(R.id.color_palette_4).setOnClickListener(this);
			rootView.findViewById(R.id.color_palette_5).setOnClickListener(this);
			rootView.findViewById(R.id.color_palette_6).setOnClickListener(this);
			rootView.findViewById(R.id.color_palette_7).setOnClickListener(this);
			rootView.findViewById(R.id.color_palette_8).setOnClickListener(this);
			
			// Each tag is the index into nColor that onClick reads back for these buttons.
			rootView.findViewById(R.id.color_palette_1).setTag(0);
			rootView.findViewById(R.id.color_palette_2).setTag(1);
			rootView.findViewById(R.id.color_palette_3).setTag(2);
			rootView.findViewById(R.id.color_palette_4).setTag(3);
			rootView.findViewById(R.id.color_palette_5).setTag(4);
			rootView.findViewById(R.id.color_palette_6).setTag(5);
			rootView.findViewById(R.id.color_palette_7).setTag(6);
			rootView.findViewById(R.id.color_palette_8).setTag(7);
			
			final Button btFin = (Button) rootView.findViewById(R.id.bt_edit_finish);
			btFin.setTypeface(MyLabel.GetFont(getActivity(), "CSPraJad_bold"));
			btFin.setOnClickListener(this);
			
			mTabTextEdit = rootView.findViewById(R.id.tab_text_edit);
			mTabStickerEdit = rootView.findViewById(R.id.tab_sticker_edit);
			mTabStickerEdit.setVisibility(View.GONE);
						
			mBtText.setOnClickListener(this);
			mBtSticker.setOnClickListener(this);
			mEditCaption.addTextChangedListener(this);
			
			MultiLineFilter filter = new MultiLineFilter(2);
			mEditCaption.setFilters( new InputFilter[]{ filter } );
			
	        // The image and the edit frame get the same size as mBmpTemp, so the frame's drawing
	        // cache fits the bitmap when it is drawn at 0,0 on save.
	        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams)imgUse.getLayoutParams();
	        fp.width = sx;
	        fp.height = sy;
	        imgUse.setLayoutParams(fp);
	        
	        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mFrameEdit.getLayoutParams();
	        lp.width = sx;
	        lp.height = sy;
	        mFrameEdit.setLayoutParams(lp);
	        // Picasso scales and center-crops the file to fill sx by sy, so a picture of another
	        // shape is cut at its edges.
	        Picasso.with(getActivity())
	        	   .load(new File(strFileName))
	        	   .resize(sx, sy)
	        	   .centerCrop()
	        	   .into(imgUse);

	        mv = (MayaViewPager)rootView.findViewById(R.id.stickerPager);
			AdapterSticker adapterStickerUse = new AdapterSticker(getActivity());
			// Gives the adapter this fragment, so it can call back into it.
			adapterStickerUse.fm = this;
			mv.setAdapter(adapterStickerUse);
			
	        // Edit Mode
			if(nEditMode == 1)
			{
				mBtSticker.setImageResource(R.drawable.gallery_sticker_);
				mBtText.setImageResource(R.drawable.gallery_text);
				mBtSticker.setBackgroundColor(nBTColor);
				mBtText.setBackgroundColor(Color.WHITE);
				
				mTabStickerEdit.setVisibility(View.VISIBLE);
				mTabTextEdit.setVisibility(View.GONE);
			}
			else if(nEditMode == 0)
			{
				mBtSticker.setImageResource(R.drawable.gallery_sticker);
				mBtText.setImageResource(R.drawable.gallery_text_);
				mBtSticker.setBackgroundColor(Color.WHITE);
				mBtText.setBackgroundColor(nBTColor);
				
				mTabStickerEdit.setVisibility(View.GONE);
				mTabTextEdit.setVisibility(View.VISIBLE);
			}
			
			// Tutorial
			PlayerData.playTutorPage = 2;
			if(PlayerData.ShowTutorial())
			{
				Intent intent = new Intent(getActivity(),CoachMarkActivity.class);
				getActivity().startActivity(intent);
				PlayerData.saveTutorial(getActivity());
			}
	        return rootView;
		}
			
	}
	
	/**
	 * Flattens the edit frame into mBmpTemp and writes it as a JPEG at quality 70. The name is the
	 * first two '_' parts of strFileName's own name plus HHmmss, so "/d_e/a_b_c.jpg" saved at
	 * 14:25:30 becomes "/d_e/a_b_142530.jpg". Two saves within the same second write to the same file.
	 * Returns false, with an error shown, when the file can't be written.
	 */
	boolean SaveEditedImage()
	{
		mFrameEdit.setDrawingCacheEnabled(true);
		mBMPCanvas.drawBitmap(mFrameEdit.getDrawingCache(), 0, 0, new Paint());
		mFrameEdit.setDrawingCacheEnabled(false);
		// The lookahead matches each '_' with no '/' after it, so only underscores in the file's
		// own name split, and strFile[0] keeps the directory. The name needs at least one '_' for
		// strFile[1] to exist.
		String[] strFile = strFileName.split("_(?=[^/]*$)");
		Date dateNow = new Date ();
		
		// The pattern holds no date, so a save at the same clock time on another day also reuses
		// the name.
		String timeName = (new SimpleDateFormat("HHmmss", new Locale("th", "TH"))).format(dateNow);
		String outFilePath = ""+strFile[0]+"_"+strFile[1]+"_"+timeName+".jpg";
		File pictureFile = new File(outFilePath);
		if (pictureFile == null) 
		{
	         return false;
	    }
	    else
	    {
	    	// The share page receives this path before the write; onClick opens it only when the
	    	// write succeeds.
	    	FragmentGalleryShare.strFileName = pictureFile.getAbsolutePath();
	    	BitmapFactory.Options bfo = new BitmapFactory.Options();
	    	bfo.inSampleSize = 2;
	    	
	    	 ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	 // The JPEG is compressed fully into memory first, so the file is opened only once its
	    	 // bytes are ready.
	    	 mBmpTemp.compress(Bitmap.CompressFormat.JPEG, 70, bos);
	    	 try{
	             FileOutputStream fos = new FileOutputStream(pictureFile);
	             try {
	                 fos.write(bos.toByteArray());
	             } finally {
	                 // Closes even when write throws; that IOException then reaches the catch
	                 // below.
	                 fos.close();
	             }
	         	}
	    	 catch (FileNotFoundException e) 
	         {
	             Log.d("TAG", "File not found: " + e.getMessage());
	             CallService.ShowDialog(getActivity(), "Error", e.getMessage(), null);
	             return false;
	         } catch (IOException e)
	         {
	             Log.d("TAG", "Error accessing file: " + e.getMessage());
	             CallService.ShowDialog(getActivity(), "Error", e.getMessage(), null);
	             return false;
	         }
	    	 // The bitmap cannot be drawn on again after this, so another save needs onCreateView
	    	 // to run first. A failed write keeps it, for another try.
	    	 mBmpTemp.recycle();
	    }
	    return true;
	}
	
	public void onClick(View v) 
	{
		if(v.getId() == R.id.bt_edit_finish)
		{
			if(SaveEditedImage())
				((MainActivity) getActivity()).ShowSharePage();
		}
		else if(v.getId() == R.id.bt_sticker)
		{
			if(nEditMode == 0)
			{
				nEditMode = 1;
				mBtSticker.setImageResource(R.drawable.gallery_sticker_);
				mBtText.setImageResource(R.drawable.gallery_text);
				mBtSticker.setBackgroundColor(nBTColor);
				mBtText.setBackgroundColor(Color.WHITE);
				mTabStickerEdit.setVisibility(View.VISIBLE);
				mTabTextEdit.setVisibility(View.GONE);
			}
		}
		else if(v.getId() == R.id.bt_text)
		{
			if(nEditMode == 1)
			{
				nEditMode = 0;
				mBtSticker.setImageResource(R.drawable.gallery_sticker);
				mBtText.setImageResource(R.drawable.gallery_text_);
				mBtSticker.setBackgroundColor(Color.WHITE);
				mBtText.setBackgroundColor(nBTColor);
				mTabStickerEdit.setVisibility(View.GONE);
				mTabTextEdit.setVisibility(View.VISIBLE);
			}	
		}
		else if(v.getTag() != null)
		{
			// Only the palette buttons reach this branch, with tags 0 to 7, and the range check
			// keeps nColor indexing in bounds. Before a label exists, only mColorId changes, and
			// afterTextChanged applies it when the label is created.
			mColorId = Integer.parseInt(v.getTag().toString());
			if((mColorId > -1)&&(mColorId < nColor.length))
			{
				if(mTextLabel != null)
					mTextLabel.setTextColor(nColor[mColorId]);
			}
		}
		
	}
	/**
	 * Creates the sticker view once, a square one third of the screen wide placed in the frame,
	 * and then reuses it. A new resId swaps the image and shows it, while the same resId toggles
	 * it hidden or shown. Afterwards each pager cell tagged with a sticker id gets the highlight
	 * box only if it matches nCurrentResId.
	 */
	public void addSticker(int resId)
	{
		if(mStickerUse == null)
		{
			int nWidth = DisplaySizeUtil.ScreenX(getActivity())/3;
			mStickerUse = new ImageView(getActivity());
			mStickerUse.setLayoutParams(new FrameLayout.LayoutParams(nWidth,nWidth));
			mFrameEdit.addView(mStickerUse);
			
			mStickerUse.setOnTouchListener(new View.OnTouchListener() 
			  		   	 {
			  							@Override
			  							public boolean onTouch(View v, MotionEvent event) 
			  							{
			  								drag(v,event);
			  								return true;
			  							}
			  		   	 });
			
		}
		
		// Tapping the current sticker again toggles its visibility
		if(nCurrentResId == resId)
		{
			if(mStickerUse.getVisibility() == View.VISIBLE)
			{
				// -1 clears the highlight below, and the next tap on any sticker goes to the else
				// branch, which shows it again.
				nCurrentResId = -1;
				mStickerUse.setVisibility(View.GONE);
			}
			else if(mStickerUse.getVisibility() == View.GONE)
			{
				 nCurrentResId = resId;
				 mStickerUse.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			nCurrentResId = resId;
			mStickerUse.setVisibility(View.VISIBLE);
			mStickerUse.setImageResource(resId);
		}
		
		for(int i = 0; i < AdapterSticker.resStickerId.length; i++)
		{
			// Cells the pager has not built return null and are skipped.
			View vUse = mv.findViewWithTag(AdapterSticker.resStickerId[i]);
			if(vUse != null)
			{
				if(nCurrentResId == AdapterSticker.resStickerId[i])
					vUse.setBackgroundResource(R.drawable.box_shape_2);
				else
					vUse.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
	}
	@Override
	public void afterTextChanged(Editable s) 
	{
		// The label is made on the first text change, placed in the frame with the color chosen so
		// far, and later changes only update its text. Clearing the field leaves the label in
		// place with empty text.
		if(mTextLabel == null)
		{
			mTextLabel = new MyLabel(getActivity());
			mTextLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT));
			mTextLabel.setLinkTextColor(Color.TRANSPARENT);
			mTextLabel.setTextSize(35);
			mTextLabel.setTextColor(nColor[mColorId]);
			mTextLabel.setTextIsSelectable(false);
			mTextLabel.setSelected(false);
			mFrameEdit.addView(mTextLabel);
			mTextLabel.setOnTouchListener(new View.OnTouchListener() 
					   	 {
										@Override
										public boolean onTouch(View v, MotionEvent event) 
										{
											drag(v,event);
											return true;
										}
					   	 });
			
			mTextLabel.setText(s.toString());
		}
		else
		{
			mTextLabel.setText(s.toString());
		}
	}
	
	
	
	/**
	 * Offset from the touch point to the view's corner, taken on ACTION_DOWN and reused on each
	 * move, for both the label and the sticker.
	 */
	float dX;
	float dY;
	
	public void drag(View v, MotionEvent event)
	{
		switch (event.getAction() )
		{
	        case MotionEvent.ACTION_DOWN:
	    	        // For example, a view at x 100 touched at raw x 250 gives dX -150, so moving
	    	        // the finger to 300 places the view at 150 and keeps the grab point under the
	    	        // finger.
	    	        dX = v.getX() - event.getRawX();
	    	        dY = v.getY() - event.getRawY();
	    	        break;

	        case MotionEvent.ACTION_MOVE:

	    			v.animate()
	                .x( event.getRawX() + dX )
	                .y( event.getRawY() + dY )
	                .setDuration(0)
	                .start();
	        		break;
	        default:
	    	        return;
		}	  
		
	}
}
