/*
 * Uploads a profile picture and a token as one multipart POST on a background thread, while a
 * horizontal progress dialog counts the bytes sent. onPreExecute shows the dialog on the UI
 * thread. doInBackground builds and sends the request and reports the outcome through
 * CallBackService, and onPostExecute dismisses the dialog. The dialog's Cancel button sets
 * isCancel, which doInBackground checks between steps; when it is set, doInBackground returns an
 * empty string without calling cb. After the request has run, a cancel only suppresses onSuccess.
 */
package torvito;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.pellarix.yoka.PlayerData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** Updating Profile */
public class HttpMultipartProfile extends AsyncTask<HttpResponse, Integer, String> {
	
	private String msg = "Uploading Picture...";
	private Activity ac;
	private ProgressDialog pd;
	private Bitmap bmp;
	/**
	 * Notified when the user presses Cancel in the dialog.
	 */
	private CallBackCancel cancel;	
	private HttpMultipartProfile main = null;
	
	public HttpMultipartProfile(Activity ac, Bitmap bmp, CallBackCancel cancel, CallBackService cb) {
		this.ac = ac;		
		this.cb = cb;
		main = this;
		this.cancel = cancel;
		this.bmp = bmp;		
	}
	
	/**
	 * Written on the UI thread by the Cancel button and read by doInBackground between steps, so a
	 * step already under way runs to its end.
	 */
	private boolean isCancel = false;
	/**
	 * Byte length of the whole multipart body, set before sending so the progress callback can
	 * scale against it.
	 */
	public long totalSize;
	
	private CallBackService cb;
	
	public void dismissProgressDialog() {
		try {
			if (pd != null)
				pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(ac);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
		pd.setMessage(msg);		
		// setCancelable(false) below stops the back key from closing the dialog, so this button is
		// how the user cancels.
		pd.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isCancel = true;
				dismissProgressDialog();
				cancel.onCancel();
			}
		});		
		pd.setCancelable(false);						
				
		// A failure to show is only logged, and the background step still runs.
		try {
			pd.show();			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public String doInBackground(HttpResponse... params) {
				
		// Creating Client
		if(isCancel) return "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(CallService.strDefaultURL);
		if(isCancel) return "";
		
		// User Datas				
		JSONObject data = new JSONObject();
		JSONObject param = new JSONObject();

		String serverResponse = null;
		
		try {
			
			// Sending Photo 							
			
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				@Override
                public void transferred(long num) { 
                	
                	// Called while execute writes the body, with the running byte count. The count
                	// goes straight to the dialog, whose max is also in bytes, and it is posted to
                	// the UI thread because the dialog must be touched there.
                	Log.d("serverResponse", "progess : " +  num);
                	
                	final int numByte = (int)num;
                	final int total = (int) totalSize;
                	// For 5,000 of 20,000 bytes this gives 5000*100/20000 = 25. The percent is
                	// only logged.
                	final int nPercent = numByte*100/total;
                	
                	ac.runOnUiThread(new Runnable() {								
						@Override
						public void run() {
							pd.setProgress(numByte);
		                	Log.d("progess", "transferred " + nPercent);
						}
					});                    	
                	
                }
                                            
            });
			
			if(isCancel) return "";
				
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 2;			
			
			// Without a bitmap, the request carries only the data and cmd parts.
			if(bmp != null) {				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 60 has no effect. The whole encoded
				// image is held in memory as one byte array.
				bmp.compress(Bitmap.CompressFormat.PNG, 60, bos);
				byte[] byteImage = bos.toByteArray();				
				multipartContent.addPart(new FormBodyPart("image_user", new ByteArrayBody(byteImage, "image/png", "test.png")));				
			} 
			
			if(isCancel) return "";
			
			System.gc();
			
			if(isCancel) return "";
			
			// Extra parameters if you want to pass to server
			try {
				// If this throws, cb.onError is called, but the upload still goes on with whatever
				// data holds.
				data.put("token", PlayerData.strToken);				
				param.put("data", data);								
			} catch (JSONException e) {
				e.printStackTrace();
				cb.onError(e.getMessage());
			}
			
			if(isCancel) return "";
						
			// Sends data's JSON text, for example {"token":<PlayerData.strToken>}.
			multipartContent.addPart("data", new StringBody(data.toString(), Charset.forName("UTF-8")));
			multipartContent.addPart("cmd", new StringBody("change_user_image"));
					
			// Measured after every part has been added, so the total covers the whole body and
			// matches the byte counts the listener reports.
			totalSize = multipartContent.getContentLength();
			pd.setMax((int) totalSize);
			
			if(isCancel) return "";
			
				
			// Finally
			httpPost.setEntity(multipartContent);
			
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			
			// Reads the whole response body into a String, using the entity's charset or the
			// library default when none is given.
			serverResponse = EntityUtils.toString(response.getEntity());
			Log.d("serverResponse", serverResponse);
			
			if(isCancel) return "";
			
			cb.onSuccess(serverResponse);
			
		} catch (Exception e) {
			// Any failure passes its message to cb.onError and makes the task result "error". The
			// client is still shut down in finally.
			e.printStackTrace();
			cb.onError(e.getMessage());
			serverResponse = "error";
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return serverResponse;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Only the first value is used, as the bar position in bytes.
		pd.setProgress(progress[0]);		
	    Log.d("progess", "progress[0] " +  progress[0]);
	}

	@Override
	protected void onPostExecute(String result) {		
		try {
		// A failed dismiss is logged and not rethrown.
		pd.dismiss(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
