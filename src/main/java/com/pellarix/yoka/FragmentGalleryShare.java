/*
 * Shows a captured picture at screen width in 4:3 with a recommended hashtag, and shares it to
 * Facebook or Instagram. The static strFileName must be set before the view is created, because
 * onCreateView and LogPlayAction both read it. For Facebook, a confirm dialog leads to
 * sharePicToFacebook, which starts utilFacebookActivity for request 421; onActivityResult then
 * logs the share. For Instagram, openIG writes a 512x512 letterboxed JPEG and sends it with
 * ACTION_SEND for request 23567. Both share paths read the bitmap back from imgUse, and
 * LogPlayAction reports each share with cmd "logs_share".
 */
package com.pellarix.yoka;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import torvito.CallBackMayaDLG;
import torvito.CallBackService;
import torvito.CallService;
import torvito.DisplaySizeUtil;
import torvito.utilFacebookActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGalleryShare extends Fragment implements View.OnClickListener{

	public int nId=0;
	/**
	 * Path of the picture being shared, held statically so it can be set before the fragment is
	 * created; new File(null) in onCreateView would throw if it were unset.
	 */
	public static String strFileName;

	String strShare = "";
	ImageView imgFace;
	ImageView imgIG;
	ImageView imgUse;
	/**
	 * May hold several lines; openIG uses only the first.
	 */
	String strHashUse = "";
    /**
     * File Uri of the shown picture, replaced in openIG by the Uri of the Instagram buffer file.
     */
    Uri uriUse;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		((MainActivity)getActivity()).ProcessMainMenu(MainActivity.page_gallery_share, "Social Sharing");

		View rootView = inflater.inflate(R.layout.fragment_gallery_share, container, false);

		imgUse = (ImageView)rootView.findViewById(R.id.edit_piture);
		Button btFin = (Button)rootView.findViewById(R.id.bt_back);
		btFin.setTypeface(MyLabel.GetFont(getActivity(), "CSPraJad_bold"));
		btFin.setOnClickListener(this);
		MyLabel labelUse = (MyLabel)rootView.findViewById(R.id.label_hash);
		strHashUse = PlayerData.getHashText();
		labelUse.setText("#Recommended Hashtag\n"+strHashUse );
		
		int sx=DisplaySizeUtil.ScreenX(getActivity());
		// Integer division runs first, so sx=1080 gives 270*3=810, and sx=1081 also gives 810.
		int sy = sx/4*3;
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) imgUse.getLayoutParams();
		fp.width =  sx;
		fp.height = sy;
		imgUse.setLayoutParams(fp);
		
			File fPic = new File(strFileName);
			uriUse = Uri.fromFile(fPic);
			// centerInside fits the whole picture within sx by sy without cropping; both share
			// paths take this resized bitmap from imgUse, not the file itself.
			Picasso.with(getActivity()).load(fPic).resize(sx, sy).centerInside().into(imgUse);
			
			
		imgFace = (ImageView)rootView.findViewById(R.id.bt_fb);

		imgIG = (ImageView)rootView.findViewById(R.id.bt_in);
		
		// Without the Instagram package the button is dimmed and disabled; openIG checks again
		// before doing anything.
		if ( !appInstalledOrNot()) {
			imgIG.setEnabled(false);
			imgIG.setAlpha(0.3f);
		}
		
		
		imgFace.setOnClickListener(this);
		imgIG.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if( v.getId()==R.id.bt_back )
		{
			// A null name with INCLUSIVE pops every back-stack entry before the gallery page is shown.
			getFragmentManager().popBackStack(null, 
					FragmentManager.POP_BACK_STACK_INCLUSIVE);

			((MainActivity)getActivity()).ShowPage(MainActivity.page_gallery);
		}
		
		if (v.getId() == R.id.bt_in) {
			openIG();
			// The Instagram share is logged as soon as openIG returns, launched or not. The
			// Facebook share is logged only after RESULT_OK for request 421.
			LogPlayAction("IG");
		}
		
		if ( v.getId() == R.id.bt_fb ){
			
			// The Facebook path asks for confirmation first; only onOK goes on to the share, and
			// cancel does nothing.
			CallService.ShowDialog(getActivity(),
					"",
					"ต้องการแชร์รูปภาพนี้",
					"ตกลง",
					"ยกเลิก", true,
					new CallBackMayaDLG() {

						@Override
						public void onOK(Object obj) {
							sharePicToFacebook();
						}

						@Override
						public void onCancel(Object err) {
						}

						

					});
			
			
		}
		
	}

	
	/**
	 * The ids come from the second "_" piece of the file's own name. For example,
	 * "/p_q/pic_0712.jpg" gives action_id "0712.jpg" and fitness id "07", which parses to 7. The
	 * name needs a "_" followed by two digits, or this throws. The server reply is ignored.
	 */
	void LogPlayAction( String strType )
	{
		
		// The lookahead matches only an underscore with no "/" after it, so underscores in
		// directory names never split; "/a_b/x_12_3.jpg" gives ["/a_b/x", "12", "3.jpg"], and
		// action_id is just "12".
		String[] strFile = FragmentGalleryShare.strFileName.split("_(?=[^/]*$)");
		String strFitnessId = strFile[1].substring(0, 2);
		int n = Integer.parseInt(strFitnessId);
		
		List<NameValuePair> strNameValuePairs = new ArrayList<NameValuePair>();
		

		JSONObject jSon = new JSONObject();
		try {
			jSon.put("token", PlayerData.strToken);
			jSon.put("share_type", strType);
			// Sent as a plain decimal string, so "07" goes out as "7".
			jSon.put("fitness_id", ""+n );
			jSon.put("action_id", strFile[1]);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		String strData = jSon.toString();
		strNameValuePairs.add(new BasicNameValuePair("cmd", "logs_share"));
		strNameValuePairs.add(new BasicNameValuePair("data", strData));
		CallService.apiCall(strNameValuePairs,getActivity(),false, new CallBackService() {

			@Override
			public void onSuccess(Object obj) {
				
			}

			@Override
			public void onError(String err) {

			}

			@Override
			public void onServerError(Object obj) {

			}
		});
	
		
	}
	
	
	private void sharePicToFacebook()
	{
		MyEditText med = (MyEditText) getView().findViewById(R.id.edit_caption);
		strShare = med.getText().toString();
		Intent i = new Intent(getActivity(), utilFacebookActivity.class);

		// The drawable is compressed as JPEG at quality 50 and handed over through the static
		// byteArrayImage field rather than an intent extra; request 421 is matched in
		// onActivityResult.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		((BitmapDrawable)imgUse.getDrawable()).getBitmap()
								.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		
		utilFacebookActivity.byteArrayImage = stream.toByteArray();
		
		i.putExtra("type", 3 );
		i.putExtra("desc_post", strShare );
		startActivityForResult(i, 421);
	}
	
	private boolean appInstalledOrNot() {

		PackageManager pm = getActivity().getPackageManager();
		// getApplicationInfo throws NameNotFoundException when the package is absent, which is the
		// only way this returns false.
		boolean app_installed = false;
		try {
			pm.getApplicationInfo("com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	private void openIG() {
		if (appInstalledOrNot()) {

			MyEditText med = (MyEditText) getView().findViewById(R.id.edit_caption);
			strShare = med.getText().toString();
			
			// Only the first hashtag line gets the fixed tags, and it is appended with no
			// separator: caption "Hi" and hash "#a\n#b" give "Hi#a #muangthailife  #MTLFit".
			String[] strH = strHashUse.split("\n");
			strH[0] += " #muangthailife  #MTLFit";
			
			strShare += strH[0];
			Bitmap bm = ((BitmapDrawable) imgUse.getDrawable()).getBitmap();
			// The source is scaled into a 512x384 band from y=64 to y=448, leaving 64-pixel black
			// bars above and below.
			Bitmap bmpCanvas = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bmpCanvas);
			cv.drawColor(Color.BLACK);
			cv.drawBitmap(bm, new Rect(0, 0, bm.getWidth(), bm.getHeight()), new Rect(
					0, 64, 512, 448), null);

			File pictureFile = CameraActivity.getOutputMediaBufferFile(
					1, "inst");
			uriUse = Uri.fromFile(pictureFile);

			if (pictureFile != null) {
				// Compressed at quality 70 into memory first, then written to the file in one
				// call.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bmpCanvas.compress(Bitmap.CompressFormat.JPEG, 70, bos);

				// A failed write shows an error and shares nothing.
				try {
					FileOutputStream fos = new FileOutputStream(pictureFile);
					try {
						fos.write(bos.toByteArray());
					} finally {
						fos.close();
					}
				} catch (FileNotFoundException e) {
					Log.d("TAG", "File not found: " + e.getMessage());
					CallService.ShowDialog(getActivity(), "Error", e.getMessage(), null);
					return;
				} catch (IOException e) {
					Log.d("TAG", "Error accessing file: " + e.getMessage());
					CallService.ShowDialog(getActivity(), "Error", e.getMessage(), null);
					return;
				}

				Intent shareIntent = new Intent();

				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.setPackage("com.instagram.android");
				try {
					shareIntent.putExtra(Intent.EXTRA_TEXT, strShare);
					shareIntent.putExtra(Intent.EXTRA_STREAM, uriUse);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Recycled only after its bytes are on disk, since the share uses the file and not
				// the bitmap.
				bmpCanvas.recycle();
				startActivityForResult(shareIntent, 23567);

			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK counts as a completed share; each button is then disabled so this screen
		// cannot share the same picture twice.
		if( resultCode== Activity.RESULT_OK )
		{
			if( requestCode == 421)
			{
				LogPlayAction("FB");
				imgFace.setEnabled(false);
				imgFace.setAlpha(0.3f);
				PlayerData.LogInFacebook(getActivity());
				CallService.ShowDialog(getActivity(), "", "แชร์เรียบร้อยแล้ว", "ตกลง", "", false, null);
			}
			else if( requestCode == 23567)
			{
				imgIG.setEnabled(false);
				imgIG.setAlpha(0.3f);
			}
		}
		
		// Checked whatever the request code is, so any child activity returning 58900 shows this
		// message.
		if( resultCode== 58900 )
		{
			CallService.ShowDialog(getActivity(), "", "ไม่สามารถเชื่อมต่อ Facebook ได้", "ตกลง", "", false, null);
		}	
	}
	
}
