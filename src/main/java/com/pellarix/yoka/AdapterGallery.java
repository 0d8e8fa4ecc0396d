/*
 * Lists the images stored under a per-user folder of the public Pictures directory as rows of up
 * to three square thumbnails, grouped by subfolder. Init scans the disk into GalleryGrid rows held
 * in listGrid, and getView binds each row through a GalleryViewHolder, loading the images with
 * Picasso. A tap either opens ImageSelectActivity for the file (mMode 0) or toggles the FileGrid's
 * selection flag (mMode 1). Those flags drive clearFileSelected and deleteFileSelected, which
 * deletes the files and rescans the disk. They also drive exportFileSelected, which re-encodes
 * each selected file into MediaStore on a background thread behind a progress dialog.
 */
package com.pellarix.yoka;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellarix.yoka.GalleryGrid.FileGrid;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import torvito.DisplaySizeUtil;

public class AdapterGallery extends BaseAdapter {

	LayoutInflater mInflater;
    Context context;
    ArrayList<GalleryGrid> listGrid;
	/**
	 * In mode 0 a tap opens the image in ImageSelectActivity, and in mode 1 it toggles the image's
	 * selection. With any other value a tap only stores the file path in
	 * FragmentGalleryEdit.strFileName.
	 */
	public int mMode = 0;
	Drawable selection;
	Handler handler = new Handler();
	ProgressDialog pd;
	/**
	 * This is one third of the screen width and is set at the end of Init. Each cell's size and
	 * margins come from it, and Picasso decodes at half of it.
	 */
	int sizeImg;
	
    public AdapterGallery(Context c)
    {
    	context = c;

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        	selection = c.getResources().getDrawable(R.drawable.box_shape_2, c.getTheme() );
        }else{
        	selection = c.getResources().getDrawable(R.drawable.box_shape_2);
        }
         Init();
    }
    /**
     * Replaces listGrid with a fresh scan of the disk, so callers must then call
     * notifyDataSetChanged for the list to show the new rows.
     */
    public void Init()
    {
    	listGrid = new ArrayList<GalleryGrid>();
        

    	 File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
    	            Environment.DIRECTORY_PICTURES), "MTLFit/"+PlayerData.strUserName );
    	 
    	 if (! mediaStorageDir.exists()){
    	        if (! mediaStorageDir.mkdirs()){
    	            Log.d("MyCameraApp", "failed to create directory");
    	            
    	        }
    	    }
		 // A folder that can't be made or read lists null, which shows no rows.
		 File[] arrFile = mediaStorageDir.listFiles();
		 int nSize = arrFile == null ? 0 : arrFile.length;
		// Entries are walked from last to first as listFiles returns them, so groups appear in the
		// reverse of that order. Only subfolders make groups, and plain files at this level are
		// skipped.
		for( int x = nSize-1 ; x > -1;  x-- ){
			
			File fileUse = arrFile[x];
			if( fileUse.isDirectory() ) 
			{
				
				// Each subfolder gets a one-byte .nomedia file if it has none, which tells the
				// media scanner to skip that folder. A failed write is only printed, and the scan
				// below skips this file by name.
				String strUse = fileUse.getAbsolutePath() + "/.nomedia";
				File fNomedia = new File(strUse);							
				if (!fNomedia.exists()) {							
					FileOutputStream outStream;
					try {
						outStream = new FileOutputStream(strUse);
						outStream.write(1);
						outStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {							
						e.printStackTrace();
					}
				}				
				int nCount =0;
				GalleryGrid gg=null;
				boolean bFirst = true;
				// Files are split into rows of three: nCount cycles through 0, 1 and 2, and each 0
				// starts a new GalleryGrid, so 7 images give rows of 3, 3 and 1. Only a folder's
				// first row gets the folder name as its header, and a folder that holds only
				// .nomedia adds no row.
				for( int k = fileUse.listFiles().length-1 ; k >-1 ; k-- ){
					File fCurrentF = fileUse.listFiles()[k];
					if( fCurrentF.getName().equals(".nomedia") )
						continue;
					
					if( nCount==0 ){
						gg = new GalleryGrid();
						listGrid.add( gg );
					}
					if( bFirst )
					{
						bFirst = false;
						gg.strHeader = fileUse.getName() ;
					}
					gg.addFile( fCurrentF );
					nCount++;
					if( nCount > 2  )
						nCount = 0;
				}				
			}
		}
		// Only the last row of the whole list shows the footer.
		if( listGrid.size() > 0 )
			listGrid.get( listGrid.size()-1 ).bFooter = true;	
		sizeImg = DisplaySizeUtil.ScreenX(context)/3;
    }
	
	@Override
	public int getCount() {			
		return listGrid.size();
	}

	@Override
	public Object getItem(int position) {		
		return listGrid.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  GalleryViewHolder viewHolder;
          // Listeners are attached once per inflated view and read the FileGrid from the view's
          // tag at click time. A recycled view therefore only needs its tags refreshed during
          // binding.
          if (convertView == null) {
                  convertView = mInflater.inflate(R.layout.gallery_content_view, null);
                  viewHolder = new GalleryViewHolder(
                		  										convertView.findViewById(R.id.textHeader) ,
                                                                convertView.findViewById(R.id.content_1),
                                                                convertView.findViewById(R.id.content_2),
                                                                convertView.findViewById(R.id.content_3) ,
                                                                convertView.findViewById(R.id.footer) 
                                                                );
                  
                  for( int i=0; i< viewHolder.gView.length ; i++ ){                	  
                	  viewHolder.gView[i].setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if( v.getTag() != null )
								{
									FileGrid fUse = (FileGrid)v.getTag();									
									FragmentGalleryEdit.strFileName = fUse.fileUse.getAbsolutePath();							
									if( mMode == 0 ){
										// The result returns to MainActivity with request code
										// 50016, so the context must be a MainActivity here.
										Intent i = new Intent(context, ImageSelectActivity.class);
										i.putExtra("path", FragmentGalleryEdit.strFileName);
										((MainActivity)context).startActivityForResult(i, 50016);
									}else
									if( mMode == 1 )
									{
										// The selection is kept on the FileGrid, not on the view,
										// so it survives recycling. The background is updated at
										// once, so no rebind is needed.
										fUse.bSelected = !fUse.bSelected ;
										if( fUse.bSelected )
										{
											v.setBackgroundResource(R.drawable.box_shape_2);
										}else
										{
											v.setBackgroundColor( Color.TRANSPARENT );
										}
									}
								}
							}
                	  });
                  }
                  
                  convertView.setTag(viewHolder);
          } else {
                  viewHolder = (GalleryViewHolder) convertView.getTag();
          }
          
          // Clearing first stops a recycled view from showing the previous row's images while
          // Picasso loads the new ones.
          viewHolder.clearView();
          GalleryGrid gv = listGrid.get(position);
          if( gv.strHeader.equals("") )
        	  viewHolder.labelView.setVisibility(View.GONE);
        	  else{
        		  viewHolder.labelView.setVisibility(View.VISIBLE);
        		  viewHolder.labelView.setText(gv.strHeader);
        	  }
          if( gv.bFooter )
        	  viewHolder.vfooter.setVisibility(View.VISIBLE);
        	  else
        		  viewHolder.vfooter.setVisibility(View.GONE);
          
          // Slots past the row's file count get a null tag, which the click listener ignores, and
          // a transparent background.
          for( int i=0; i< 3 ; i++ )
          {
        	  if( i < gv.getCount() )
        	  {
        		  FileGrid fUse = gv.getItem(i);
        		  
        		  Picasso.with(context).load(fUse.fileUse).resize(sizeImg/2, sizeImg/2).centerCrop().placeholder(R.drawable.gallery_c1).into(viewHolder.gView[i] );
        		  if( fUse.bSelected )
        		  {
        			  viewHolder.gView[i].setBackgroundResource(R.drawable.box_shape_2);
        		  }else{
        			  viewHolder.gView[i].setBackgroundColor( Color.TRANSPARENT );
        		  }
        		  viewHolder.gView[i].setTag(fUse);
        	  }
        	  else{
        		  viewHolder.gView[i].setBackgroundColor( Color.TRANSPARENT );
        		  viewHolder.gView[i].setTag(null);
        	  }
          }

          return convertView;
	}

	class GalleryViewHolder
    {
            public ImageView gView[] = new ImageView[3];
            public View vfooter;
            public MyLabel labelView;
            public GalleryViewHolder( View label , View v ,  View v1 ,  View v2 , View footer)
            {
            	labelView = (MyLabel)label;
                    gView[0] = (ImageView) v;
                    gView[1] = (ImageView) v1;
                    gView[2] = (ImageView) v2;
                    vfooter = footer;
                    
                    // Each cell is a square of 90% of sizeImg with a margin of 5% on every side,
                    // so three cells span the screen. For example, a 1080 px width gives a sizeImg
                    // of 360, cells of 324 px and margins of 18 px. The layout's cell params must
                    // be LinearLayout.LayoutParams for this cast.
                    float fScaleImage = 0.9f;
                    float fMargin = 0.1f;
                    
                    float fSizeScaleX = sizeImg * fScaleImage;
                    float fSizeMarginX = (sizeImg *fMargin)*0.5f;
                    
                    for( int i=0; i<gView.length;i++ ){                    	  
                    	
                    	  android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) gView[i].getLayoutParams();
                    	  lp.width = (int)fSizeScaleX ;
                    	  lp.height = (int)fSizeScaleX ;
                    	  
                    	  lp.setMargins( (int)fSizeMarginX , (int)fSizeMarginX , (int)fSizeMarginX, (int)fSizeMarginX );
                    	  gView[i].setLayoutParams(lp);
                    }
            }
            public void clearView()
            {
                    for( int i=0; i<gView.length;i++ ){
                            gView[i].setImageBitmap(null);
                    }
            }
    }
	public void clearFileSelected() {
		for( GalleryGrid g : listGrid )
		{
			for( FileGrid f : g.listFile )
			{
				f.bSelected = false;
				this.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Stepping i back after a removal keeps the element that slides into slot i from being
	 * skipped. Init then rebuilds every row from what is left on disk, so a file whose delete
	 * failed shows up again.
	 */
	public void deleteFileSelected() {
		for( GalleryGrid g : listGrid )
		{
			for( int i =0 ; i< g.listFile.size() ; i++ )
			{
				FileGrid f = g.listFile.get(i);
				if( f.bSelected )
				{
					f.fileUse.delete();
					g.listFile.remove(f);
					i--;
				}
			}
		}

		Init();
		this.notifyDataSetChanged();
	}
	/**
	 * Sets the bar's maximum to the number of files to export. It runs on the caller's thread
	 * before the export thread starts.
	 */
	protected void onPreExecute(int nNumProgress) {
	     pd = new ProgressDialog(context);
	     pd.setTitle("Exporting");
	     pd.setMessage("Exporting");
	     pd.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
	     pd.setProgress( 0 );
	     pd.setMax( nNumProgress );
	     pd.show();
	}
	public void exportFileSelected(){		
		int nNumProgress = 0 ;
		for( GalleryGrid g : listGrid )
		{
			for( FileGrid f : g.listFile )
			{
				if( f.bSelected )
					nNumProgress++;
			}
		}
		onPreExecute(nNumProgress ) ;
		// The thread reads the selection flags again and counts the same files as above. A failed
		// copy is printed and still counted, so the bar reaches its maximum before the dialog is
		// dismissed.
		Thread mThread = new Thread()
		{
			@Override
			public void run()
			{
				int nCount =0;
				for( GalleryGrid g : listGrid )
				{
					for( FileGrid f : g.listFile )
					{
						if( f.bSelected )
						{
							try {
								copyFileToCameraRoll(f.fileUse);
							} catch (IOException e) {
								e.printStackTrace();
							}
							nCount++;
							pd.setProgress(nCount);
						}
					}
				}
			 
			pd.dismiss();
			}
		};
		
		mThread.start();
	}


	
	/**
	 * Inserts a new MediaStore image row and writes the decoded bitmap into it as a quality-100
	 * JPEG. The result is a re-encoded image, not a byte copy. A row that can't be made or a file
	 * that can't be decoded throws IOException.
	 */
	private void copyFileToCameraRoll(File file) throws IOException {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		
		
		values.put( Images.Media.TITLE, "MTLFit");
		values.put( Images.ImageColumns.DISPLAY_NAME, "MTLFit");
		values.put( Images.ImageColumns.DESCRIPTION, "MTLFit");
		values.put( Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put( Images.ImageColumns.DATE_ADDED , System.currentTimeMillis());
		values.put( Images.ImageColumns.DATE_TAKEN , System.currentTimeMillis());
		
		Uri uri = cr.insert( Images.Media.EXTERNAL_CONTENT_URI , values );		
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		Bitmap bitmap = BitmapFactory.decodeFile( file.getAbsolutePath(), bmOptions);
		if (uri == null || bitmap == null) throw new IOException("Cannot export " + file);
		
		
		FileInputStream fis = new FileInputStream(file);
		
		OutputStream imageOut = cr.openOutputStream(uri);

		try{
			// The stream is closed even if compress throws, and the bitmap is recycled only when
			// no exception occurs.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);    
		} finally {
			imageOut.close();
			fis.close();
		}		
		bitmap.recycle();
	}

}
