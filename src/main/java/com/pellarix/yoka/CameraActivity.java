/*
 * Runs a timed exercise session over the camera preview. Each ViewPager page is one action, and a
 * one-second Timer drives YokaPlayState through three phases: a 15-second ready countdown, an
 * action phase that takes three photos, and a wait until the action time ends. When an action
 * ends, the tick logs it to the server and moves the pager on, and the pager's page listener
 * re-arms YokaPlayState for the new page. After the last page the activity finishes with
 * RESULT_OK. The camera and timer exist only between onResume and onPause, while vertical drags or
 * the three size buttons set the adapter's nSize between 0 and 2.
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import torvito.CallBackService;
import torvito.CallService;
import torvito.DisplaySizeUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {

	private Camera mCamera;
	/**
	 * Replaced by a new CameraPreview each time ChangeCamera runs, so it always wraps the camera
	 * opened last.
	 */
	private CameraPreview mPreview=null;
	/**
	 * Holds a facing constant, not a camera index. getCameraInstance treats CAMERA_FACING_BACK as
	 * back and any other value as front.
	 */
	int	m_nCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
	int	m_nCurrentBadgeId = -1;
	
	FrameLayout preview =null;
	FrameLayout mainFrame =null;

	/**
	 * Static, so the last JPEG bytes handed to mPicture stay reachable after this activity ends.
	 */
	static byte []bytePicDat = null;

	
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static Activity camAc = null;	
	MyLabel mTextCount;
	MyLabel mTextReady;
	
	/**
	 * Built in onCreate for the session chosen by PlayerData.playId; every page change re-arms it
	 * through PrepareData.
	 */
	YokaPlayState mYKPlay = null;
	MayaViewPager mV = null;
	
	ImageView mCapture = null;
	
	ImageView mBtBackHome,mBtL,mBtM,mBtS;
	
	float fY1,fY2;
	/**
	 * Drag state for the pager: 0 before any move, 1 once the start height is stored in fY1, and 2
	 * after a size change. State 2 blocks further changes until ACTION_UP resets it to 0.
	 */
	int	nTouchState = 0;
	
	AdapterPostue mAdapter;

	Context mContex;

	/**
	 * Starts at a value that no orientation reading has, so the first reading gets recorded.
	 */
	int mOrientation = 10000;
	
    /**
     * Selects a .jpg or .mp4 name in getOutputMediaFile and getOutputMediaBufferFile; any other
     * value yields null.
     */
    public final static int MEDIA_TYPE_IMAGE = 1;
    public final static int MEDIA_TYPE_VIDEO = 2;

    OrientationEventListener mOrientationEventListener;
    /**
     * A new Timer is created in each onResume and cancelled and cleared in onPause, so ticks run
     * only while the activity is resumed.
     */
    Timer timer ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		camAc = this;
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
			
		setContentView(R.layout.activity_camera);
		
		
		mContex = this;		
		mainFrame = (FrameLayout) findViewById(R.id.camera_main);
		preview = (FrameLayout) findViewById(R.id.camera_preview);
		mCapture = (ImageView) findViewById(R.id.img_capture);
		
		mBtBackHome =(ImageView) findViewById(R.id.bt_back_home);
		mBtS = (ImageView) findViewById(R.id.bt_s);
		mBtM = (ImageView) findViewById(R.id.bt_m);
		mBtL = (ImageView) findViewById(R.id.bt_l);
		
		mBtL.setImageResource(R.drawable.excercise_l_);
		mBtM.setImageResource(R.drawable.excercise_m);
		mBtS.setImageResource(R.drawable.excercise_s);
		
		mBtBackHome.setOnClickListener(this);
		mBtL.setOnClickListener(this);
		mBtM.setOnClickListener(this);
		mBtS.setOnClickListener(this);
		
		// Stretches the preview frame to the full screen size reported by DisplaySizeUtil.
		FrameLayout.LayoutParams lay = (FrameLayout.LayoutParams) preview.getLayoutParams();
		lay.width = DisplaySizeUtil.ScreenX(this);
		lay.height = DisplaySizeUtil.ScreenY(this);
		preview.setLayoutParams(lay);
		
		
		mTextCount = (MyLabel) findViewById(R.id.text_count);
		mTextReady = (MyLabel) findViewById(R.id.text_ready);
		
		
		mV = (MayaViewPager) findViewById(R.id.postuePager);
		mAdapter = new AdapterPostue(mContex);
		mV.setAdapter(mAdapter);
		
		// Must come after the lookups of mTextReady and mTextCount, because PrepareData writes to
		// both labels.
		mYKPlay = new YokaPlayState(PlayerData.sYoka.getDetail(PlayerData.playId));		
		mYKPlay.PrepareData(0);

		
		
		mCapture.setVisibility(View.GONE);

		
		mV.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Restarts the countdown for the newly shown action: PrepareData resets the state
				// machine, and the literal 15 matches nReadyTime.
				mTextReady.setVisibility(View.VISIBLE);
				
				mTextCount.setText("15");
				
				
				mYKPlay.PrepareData(position);
				
			}});	
		
		mV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) 
				{
		        case MotionEvent.ACTION_DOWN:
		            
		            break;
		        case MotionEvent.ACTION_UP:    
		        	nTouchState = 0;
		        	break;
		        case MotionEvent.ACTION_MOVE:
		              
		            // The first move of a gesture only records where it started.
		            if(nTouchState == 0)
		            {
		            	fY1 = event.getY();
		            	nTouchState = 1;
		            }
		            else if(nTouchState ==1)
		            {
		            	
		            	fY2 = event.getY();
		            	// Screen Y grows downward. A drag from y=600 to y=460 gives -140, which is
		            	// past -125 and raises nSize by one. A drag from 600 to 740 gives +140 and
		            	// lowers it.
		            	float fDeltaY = fY2-fY1;
		            	if(fDeltaY<-125)				//Vuot len
		            	{
		            		mAdapter.nOldSize = mAdapter.nSize;
		            		
		            		mAdapter.nSize++;
		            		if(mAdapter.nSize>2) mAdapter.nSize = 2;
		            		
		            		mV.getAdapter().notifyDataSetChanged();
		            		
		            		nTouchState = 2;
		            		
		            		ChangeSizeButton();
		          
		            	}
		            	else if(fDeltaY>125)			// Keo xuong
		            	{		            		
		            		
		            		mAdapter.nOldSize = mAdapter.nSize;
		            		
		            		mAdapter.nSize--;
		            		
		            		if(mAdapter.nSize<0) mAdapter.nSize = 0;
		            		
		            		mV.getAdapter().notifyDataSetChanged();
		            		
		            		nTouchState = 2;
		            		
		            		ChangeSizeButton();
		            	}
		            }
		        	
		        	break;
		        default:
		            break;
				}
				
				// Returning false leaves the event to the ViewPager, so horizontal paging still
				// works while vertical drags are checked.
				return false;
			}});
		
		
		// Page 0 makes CoachMarkActivity show its four-image landscape set.
		PlayerData.playTutorPage = 0;
		if(PlayerData.ShowTutorial())
		{
			Intent i = new Intent(this, CoachMarkActivity.class);
			startActivity(i);
		}

		
	}
	
	/**
	 * Gives the underscore-suffixed drawable to the button that matches nSize: L for 0, M for 1, S
	 * for 2. onClick uses the same mapping, and any other value leaves the images unchanged.
	 */
	void ChangeSizeButton(){
		
		if(mAdapter.nSize == 0){
			mBtL.setImageResource(R.drawable.excercise_l_);
			mBtM.setImageResource(R.drawable.excercise_m);
			mBtS.setImageResource(R.drawable.excercise_s);
		}else if(mAdapter.nSize == 1){
			mBtL.setImageResource(R.drawable.excercise_l);
			mBtM.setImageResource(R.drawable.excercise_m_);
			mBtS.setImageResource(R.drawable.excercise_s);
		}else if(mAdapter.nSize == 2){
			mBtL.setImageResource(R.drawable.excercise_l);
			mBtM.setImageResource(R.drawable.excercise_m);
			mBtS.setImageResource(R.drawable.excercise_s_);
		}
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reopens the camera and rebuilds the preview, since onPause released both.
		ChangeCamera();
		
        timer = new Timer();
        // The first tick fires at once, then one fires every 1000 ms on the timer thread. The body
        // is posted to the UI thread because it touches views and the pager.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	runOnUiThread(new Runnable() {
                public void run() {
                	// Hides the shutter image that the previous tick may have shown, so it stays
                	// visible for about one second after each shot.
                	mCapture.setVisibility(View.GONE);
    				if(!mYKPlay.IsShowReady()) mTextReady.setVisibility(View.GONE);
    				
    					// Shows the text from the previous tick's Process call, so the label lags
    					// the state machine by one tick.
    					mTextCount.setText(mYKPlay.strCount);
    				
    				// Process returns 2 when the ready countdown reaches GO, 0 when the action
    				// time has run out, and 1 otherwise.
    				int	nState = mYKPlay.Process(1);
    				if(nState == 2)
    				{
    					PlaySound(R.raw.start);
    				}
    				if(nState == 0)
					{
    					// Logged before the pager moves, so the ID sent is the one for the action
    					// just finished.
    					LogPlayAction(mV.getCurrentItem());
    					// On the last page the session ends with RESULT_OK. Otherwise, moving the
    					// pager fires onPageSelected, which calls PrepareData for the next action.
    					if(mV.getCurrentItem()>=mYKPlay.getNumPage()-1)
    					{
    						CameraActivity.this.setResult(RESULT_OK);
    						CameraActivity.this.finish();
    					}
    					else mV.setCurrentItem(mV.getCurrentItem()+1);
					}
    				
              
                }
            });
            }
        }, 0, 1000);
        
        // Built once and kept across resumes; onPause only disables it.
        if(mOrientationEventListener==null)
        {
        	mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL ) 
        	{
        		@Override
        		public void onOrientationChanged(int orientation) 
        		{
        			// Without an open camera there is nothing to rotate, so readings are ignored.
        			if(mCamera!=null)
        			{
    					Camera.Parameters parameters = mCamera.getParameters();
    					int nRo = DisplaySizeUtil.getScreenOrientation(mContex);
    					// Rotation changes only when the screen reading changes. Reverse landscape
    					// flips both the saved JPEG and the preview by 180 degrees, and landscape
    					// resets both. Other readings are stored but change nothing.
    					if(mOrientation!= nRo)
    					{
    						mOrientation = nRo;
    						if(nRo == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
    						{								
    							parameters.setRotation(180);								
    							mCamera.setParameters(parameters);
    							mCamera.setDisplayOrientation(180);
    						}
    						else if(nRo == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
    						{
    							parameters.setRotation(0);								
    							mCamera.setParameters(parameters);
    							mCamera.setDisplayOrientation(0);
    						}
    					}
        			}
        		}
        	};
        }
        // When no orientation sensor is usable, the listener stays disabled and no rotation is
        // applied.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        } 
	}
	
	/**
	 * Sends a fire-and-forget log entry for one finished action to the server through CallService.
	 */
	void LogPlayAction(int nActionID)
	{
		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();			
		JSONObject jSon = new JSONObject();
		try
		{
    		jSon.put("token", PlayerData.strToken);
    		// The server's fitness_id is playId plus one, so playId 0 sends 1.
    		jSon.put("fitness_id", PlayerData.playId+1);
    		// nActionID indexes mListActionID, the same list that getYogaID reads for photo names.
    		jSon.put("action_id", PlayerData.sYoka.getDetail(PlayerData.playId).mListActionID.get(nActionID));
		}
    	catch(JSONException ex)
    	{
    		// The object is still sent after a failure, with whatever fields were put before it.
    		ex.printStackTrace();
    	}
		
		String strData = jSon.toString();
		strNameValuePairs.add(new BasicNameValuePair("cmd", "logs_user_play_action"));			
		strNameValuePairs.add(new BasicNameValuePair("data", strData));
		
		// All three callbacks ignore the outcome, so a failed log does not interrupt the session.
		CallService.apiCall(strNameValuePairs, this, false, new CallBackService(){
			@Override
			public void onSuccess(Object o) {
		   }
			
			@Override
			public void onError(String err) {
				return ;
			}

			@Override
			public void onServerError(Object o) {
				return ;
			}});		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops the session clock while paused; onResume starts a fresh timer.
		if(timer!=null)		{
			timer.cancel();
			timer = null;
		}
		
		
		mOrientationEventListener.disable();
		
		// The camera is held only while resumed. Setting it to null lets ChangeCamera and
		// Process's null check see it is gone.
		if(mCamera!=null)
		{
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
	}

	@Override
	protected void onDestroy() {
		// Cleared only when it still points here, so a newer instance that set camAc in its own
		// onCreate keeps its value.
		if(camAc == this) camAc = null;
		super.onDestroy();
	}

	/**
	 * True when the package manager reports the FEATURE_CAMERA system feature.
	 */
	private boolean checkCameraHardware(Context context) {
	    if (context.getPackageManager().hasSystemFeature(
	            PackageManager.FEATURE_CAMERA)) {
	      // this device has a camera
	    	
	        return true;
	    } else {
	      // no camera on this device
	        return false;
	    }
	}
	
	
	/**
	 * Drops the current camera and preview, then opens the camera for m_nCurrentCameraId. The new
	 * CameraPreview receives the result even when no camera could be opened and the result is
	 * null.
	 */
	void ChangeCamera()
	{
		
		if(mCamera!=null)
		{
			mCamera.stopPreview();
			mCamera.release();
		}
		mCamera = getCameraInstance(m_nCurrentCameraId);		
		if(mPreview!=null)
		{
			// The old preview is removed first so the frame holds only one preview.
			preview.removeView(mPreview);	
			mPreview=null;
		}
		
		mPreview = new CameraPreview(this, mCamera);
		preview.addView(mPreview);
	}
	
	/** A safe way to get an instance of the Camera object. */
	public static Camera getCameraInstance(int	camP){
	    try 
	    {
	    	// Scans every camera index and opens the first one with the requested facing that
	    	// opens without a RuntimeException. A failed open moves on to the next match.
	    	if(camP == Camera.CameraInfo.CAMERA_FACING_BACK)
	    	{
	    		Camera.CameraInfo cameraInfo = new Camera.CameraInfo(); 
	    	    int cameraCount = Camera.getNumberOfCameras();
	    	    for ( int camIdx = 0; camIdx < cameraCount; camIdx++ )
	    	    {
	    	        Camera.getCameraInfo( camIdx, cameraInfo );
		    	    if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) 
		    	    {
			    	    try 
			    	    {
			    	        return Camera.open( camIdx );
			    	    } 
			    	    catch (RuntimeException e) 
			    	    {
			    	    }
		    	    }
	    	    }
	    	}
	    	else
	    	{
	    		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	    		for (int cameraIndex = 0; cameraIndex < Camera.getNumberOfCameras(); cameraIndex++) 
	    		{
	    		  Camera.getCameraInfo(cameraIndex, cameraInfo);
	    		  if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
	    		  {
	    		      try
	    		      {
	    		       return Camera.open(cameraIndex);
	    		      } 
	    		      catch (RuntimeException e) 
	    		      {
	    		          e.printStackTrace();
	    		      }
	    		  }
	    		}
	    	}
	    	
	    }
	    catch (Exception e){
	    }
	    
	    return null; // returns null if camera is unavailable
	}
	
	/**
	 * Toggles between back and front, then reopens through ChangeCamera.
	 */
	void	SwapCamera()
	{
		
		if(m_nCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK)
		{
			m_nCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
		else
		{
			m_nCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		
		ChangeCamera();
	}

	/**
	 * Builds a new MediaPlayer on the UI thread for every call, released when it has played.
	 */
	void PlaySound(final int nResId)
	{
		 ((Activity) mContex).runOnUiThread(new Runnable() {
	            public void run() {
	            	
	            	MediaPlayer mp = MediaPlayer.create(mContex, nResId);
	            	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            		public void onCompletion(MediaPlayer mpDone) {
	            			mpDone.release();
	            		}
	            	});
	            	mp.start();
	            }
	        });

		
	}
	
	/**
	 * Runs when takePicture delivers the JPEG. The file name uses the action ID of the page shown
	 * at that moment.
	 */
	public Camera.PictureCallback mPicture = new Camera.PictureCallback() {

	    @Override
	    public void onPictureTaken(byte[] data, Camera camera) {

	            bytePicDat = data;

	            File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE,mYKPlay.getYogaID(mV.getCurrentItem()));
	            if (pictureFile == null){
	                return;
	            }

	            try {
	                FileOutputStream fos = new FileOutputStream(pictureFile);
	                // The inner finally closes the stream even when the write fails; the outer
	                // catches then log the error and show it in a dialog.
	                try {
	                	fos.write(bytePicDat);
	                } finally {
	                	fos.close();
	                }
	            } catch (FileNotFoundException e) {
	                Log.d("TAG", "File not found: " + e.getMessage());
	                
	                CallService.ShowDialog(mContex, "Error", e.getMessage(), null);
	            } catch (IOException e) {
	                Log.d("TAG", "Error accessing file: " + e.getMessage());
	                
	                CallService.ShowDialog(mContex, "Error", e.getMessage(), null);
	            }
	        // Android halts the preview after a capture, so it is restarted here.
	        mCamera.startPreview();
	    }
	};


	/** Create a file Uri for saving an image or video */
	public static Uri getOutputMediaFileUri(int type){
	      // Passes an empty mark, so the image name holds two underscores in a row, such as
	      // IMG__140509.jpg.
	      return Uri.fromFile(getOutputMediaFile(type,""));
	}
	
	/** Create a File for saving an image or video */
	public static File getOutputMediaFile(int type,String strFileMark){
	
		File mediaFile = null;
		// One Date feeds both the day folder and the HHmmss stamp, so the two agree even across
		// midnight.
		Date dateNow = new Date();
		
	    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd");	    
	    String	timeFolder = format.format(dateNow);	    
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MTLFit/"+PlayerData.strUserName+"/"+timeFolder);

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        // mkdirs also creates missing parents such as the per-user folder; if it fails, null
	        // is returned.
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("MyCameraApp", "failed to create directory");
	            return mediaFile;
	        }
	    }
	    
	    
	    
	    format = new SimpleDateFormat( "HHmmss");
	    // Create a media file name
	    String timeStamp = format.format(dateNow);
	    // At 14:05:09 with mark a3, the image name is IMG_a3_140509.jpg inside the user's day
	    // folder; video names ignore the mark.
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_"+strFileMark+"_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + ".mp4");
	    } else {
	        return null;
	    }

	    return mediaFile;
	}
	
	/**
	 * Names files the same way as getOutputMediaFile, but in a flat Pictures/temp folder and with
	 * a year prefix on the stamp.
	 */
	public static File getOutputMediaBufferFile(int type,String strFileMark){
	
		File mediaFile = null;
		Date dateNow = new Date();
		
	    SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd");	    
	    String	timeFolder = format.format(dateNow);	    
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "temp");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            Log.d("MyCameraApp", "failed to create directory");
	            return mediaFile;
	        }
	    }
	    
	    
	    
	    // SimpleDateFormat prints a three-letter year field as the full numeric year, so the stamp
	    // is the year followed by HHmmss.
	    format = new SimpleDateFormat( "yyyHHmmss");
	    // Create a media file name
	    String timeStamp = format.format(dateNow);
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_"+strFileMark+"_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "VID_"+ timeStamp + ".mp4");
	    } else {
	        return null;
	    }

	    return mediaFile;
	}

	/**
	 * Required by Animation.AnimationListener; all three callbacks do nothing.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Per-action state machine advanced once per tick. State 0 counts down nReadyTime seconds,
	 * state 1 runs the action and fires three shots, and state 2 waits out the rest of the action
	 * time. As an inner class, it writes directly to the activity's labels, shutter image and
	 * camera.
	 */
	class YokaPlayState	
	{
		public String strCount;
		
		int	nState = 0;
		int	nTime = 0;
		int	nMaxTime = 0;
		
		int nReadyTime = 15;
		/**
		 * Shot thresholds in remaining seconds, rebuilt by PrepareData for each action.
		 */
		int	nShot[] = {5,5,5};
		int	nShotId = 0;
		YokaData.YokaDetail yd ;
		
		boolean bShoot = false;
		
		public YokaPlayState(YokaData.YokaDetail y)
		{
			yd = y;	
		}
		
		public	int	getNumPage()
		{
			return yd.mListActionTime.size();
		}
		
		public boolean IsShowReady()
		{
			return nState ==0;
		}
		
		/**
		 * Reports a pending shot once: it returns true and clears bShoot, so a second call before
		 * the next shot returns false.
		 */
		public boolean IsTakePhoto()
		{
			boolean bTake = false;
			if(bShoot)
			{
				bTake = true;
				bShoot =false;
			}
			return bTake;
		}
		
		public	String	getYogaID(int nId)
		{
			return yd.mListActionID.get(nId);
		}
		
		public void	PrepareData(int nId)
		{
			bShoot = false;
			nState = 0;
			nTime = 0;
			
			// Action time in seconds, parsed from text; a non-numeric entry throws
			// NumberFormatException.
			nMaxTime = Integer.parseInt(yd.mListActionTime.get(nId));
			
			// For a 30-second action the thresholds are 25, 15 and 5.
			nShot[0] = nMaxTime-5;
			nShot[1] = nMaxTime/2;
			nShot[2] = 5;
			strCount =""+nReadyTime;
			
			mTextReady.setVisibility(View.VISIBLE);
		    mTextCount.setText(strCount);
		}
		
		int	Process(int nSec)
		{	
			if(nState==0)
			{

				nTime+= nSec;
				
				int	nTimeUse = nReadyTime-nTime;		
				// A leading space pads single digits, so 9 remaining becomes a space followed by
				// 9.
				if(nTimeUse<10) strCount = " "+nTimeUse;
				else strCount = ""+nTimeUse;
				
				// After 15 one-second ticks this returns 2 and resets nTime, so the action phase
				// counts from zero.
				if(nTime>=nReadyTime)
				{
					strCount = "GO";
					nTime = 0;
					nState = 1;
					nShotId = 0;
					return 2;
				}
			}
			else if(nState==1)
			{
				nTime+= nSec;
				strCount = ""+(nMaxTime-nTime);
				// At most one shot fires per call. With 30 seconds, nTime 6 leaves 24, below 25,
				// for shot 0; nTime 16 leaves 14 for shot 1; nTime 26 leaves 4 for shot 2, and the
				// state moves to 2.
				if((nMaxTime-nTime)<nShot[nShotId])
				{						
					bShoot =true;
					mCapture.setVisibility(View.VISIBLE);
					PlaySound(R.raw.camera_click);
					// No camera could be opened: the shot time passes without a photo.
					if(mCamera != null) mCamera.takePicture(null, null, mPicture);
					// Overwrites the fired threshold with a large value, so that entry cannot
					// trigger again.
					nShot[nShotId] = 5*60*1000;
					nShotId++;
					if(nShotId>=3) 
					{
						nState = 2;
					}
				}
			}
			else if(nState == 2)
			{
				nTime+= nSec;
				strCount = ""+(nMaxTime-nTime);
				// nTime carries over from state 1, so with 30 seconds this returns 0 at nTime 31,
				// after queuing the end sound.
				if(nTime>nMaxTime)
				{
					PlaySound(R.raw.end);
					return 0;
				}
			}
			return 1;
		}
		
		
		
	}



	@Override
	public void onClick(View v) {
		// Each size button sets nSize directly and keeps the previous value in nOldSize, as the
		// drag path does. It also sets nTouchState to 2, so a drag already under way cannot change
		// the size again before ACTION_UP.
		switch (v.getId()) {
		case R.id.bt_back_home:
			
			// Finishes without setting a result, unlike the end of the last action.
			finish();
			
			break;
		case R.id.bt_s:
			
			mAdapter.nOldSize = mAdapter.nSize;
    		
    		mAdapter.nSize =2;
    		
    		mV.getAdapter().notifyDataSetChanged();
    		
    		nTouchState = 2;
    		
    		ChangeSizeButton();		
			break;
		case R.id.bt_m:
			
			mAdapter.nOldSize = mAdapter.nSize;
    		
    		mAdapter.nSize = 1;
    		
    		mV.getAdapter().notifyDataSetChanged();
    		
    		nTouchState = 2;
    		
    		ChangeSizeButton();		
			break;
			
		case R.id.bt_l:
			
			mAdapter.nOldSize = mAdapter.nSize;
    		
    		mAdapter.nSize = 0;
    		
    		mV.getAdapter().notifyDataSetChanged();
    		
    		nTouchState = 2;
    		
    		ChangeSizeButton();		
			break;
		default:
			break;
		}
		
	}



}
