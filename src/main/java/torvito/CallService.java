/*
 * Static helpers for an Android app. They send form pairs to a URL through
 * HttpConnection.httpConnection on a new thread and report the outcome to a CallBackService. They
 * also read device and telephony details and build AlertDialogs. Threads differ by callback:
 * onSuccess and onError run on the worker thread, onServerError runs on the Activity's UI thread,
 * and the early onError for a null Activity runs on the caller's thread. apiCall can show a
 * non-cancelable progress dialog around the request, while apiPushSet shows none.
 */
package torvito;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

public class CallService {
	
	/**
	 * The endpoint used by the apiCall overloads that take no URL.
	 */
	public static String strDefaultURL = "https://services.example/services_v1/";
	
	/**
	 * Same as the full apiCall with the progress dialog shown.
	 */
	public static void apiCall(final String  urlUse,final  List<NameValuePair> nameValuePairs , final Activity ac,final CallBackService cb) {
		apiCall(urlUse, nameValuePairs, ac, true, cb);
	}
	
	public static void apiCall(final  List<NameValuePair> nameValuePairs , final Activity ac,final CallBackService cb) {
		apiCall(strDefaultURL, nameValuePairs, ac, true, cb);
	}

	/**
	 * Uses the default URL and lets the caller choose whether the progress dialog appears.
	 */
	public static void apiCall(final  List<NameValuePair> nameValuePairs , final Activity ac, final boolean  bShowProgress, final CallBackService cb) {
		apiCall(strDefaultURL, nameValuePairs, ac, bShowProgress, cb);
	}
	
	
	/**
	 * If cb is null, nothing happens and no request is made. If ac is null, onError("Activity
	 * null") is called at once on the caller's thread. Otherwise the request runs on a new thread
	 * and this method returns before any result arrives.
	 */
	public static void apiCall(final String  urlUse,final   List<NameValuePair> nameValuePairs, final Activity ac,final boolean  bShowProgress, final CallBackService cb) {
		if (cb != null) {
			if (ac == null) {
				cb.onError("Activity null");
				return;
			}else{
				// Created on the caller's thread but shown and dismissed only through
				// runOnUiThread. Because it is not cancelable, the user cannot close it while the
				// request runs.
				final ProgressDialog p = new ProgressDialog(ac);
				p.setMessage("Loading . . .");
				p.setCancelable(false);
				Thread send = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							// The worker thread cannot touch views, so show is queued to the UI
							// thread. The dismiss posted later goes into the same queue and
							// therefore runs after it.
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(bShowProgress){
										p.show();
									}
								}
							});
							// Blocks this worker thread until the response or an exception
							// arrives. Connect and socket timeouts are caught separately below.
							String result = HttpConnection.httpConnection(urlUse, nameValuePairs);
							Log.e("apiConfig", "result = " + result);
							// This inner try also covers cb.onSuccess, so an exception thrown by
							// the callback is reported through cb.onError, and a second dismiss is
							// queued.
							try {
								ac.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(bShowProgress){
											p.dismiss();
										}
									}
								});
								
								// Called on the worker thread. A callback that updates views must
								// post that work to the UI thread itself.
								cb.onSuccess(result);
							} catch (Exception e) {
								e.printStackTrace();
								ac.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if(bShowProgress){
											p.dismiss();
										}
									}
								});
								cb.onError("Error apiConfig = " + e.getMessage());
							}
						}catch(ConnectTimeoutException e){
							e.printStackTrace();
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(bShowProgress){
										p.dismiss();
									}
									cb.onServerError("timeout");
								}
							});
						}catch(SocketTimeoutException e){
							e.printStackTrace();
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(bShowProgress){
										p.dismiss();
									}
									cb.onServerError("timeout");
								}
							});
						}catch(Exception e){
							e.printStackTrace();
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if(bShowProgress){
										p.dismiss();
									}
								}
							});
							cb.onError("Error apiConfig = " + e.getMessage());
						}

					}
				});
				send.start();
			}
		}
	}
	
	/**
	 * The same request flow as apiCall without a progress dialog: the dialog is built but never
	 * shown. onSuccess and onError run on the worker thread and onServerError("timeout") on the UI
	 * thread.
	 */
	public static void apiPushSet(final String urlUse, final List<NameValuePair> nameValuePairs, final Activity ac,final CallBackService cb) {
		if (cb != null) {
			if (ac == null) {
				cb.onError("Activity null");
				return;
			}else{
				final ProgressDialog p = new ProgressDialog(ac);
				p.setMessage("Loading . . .");
				p.setCancelable(false);
				Thread send = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								}
							});
							String result = HttpConnection.httpConnection(urlUse, nameValuePairs);
							Log.e("apiConfig", "result = " + result);
							try {
								ac.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
									}
								});
								
								cb.onSuccess(result);
							} catch (Exception e) {
								e.printStackTrace();
								ac.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
									}
								});
								cb.onError("Error apiConfig = " + e.getMessage());
							}
						}catch(ConnectTimeoutException e){
							e.printStackTrace();
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									cb.onServerError("timeout");
								}
							});
						}catch(SocketTimeoutException e){
							e.printStackTrace();
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									cb.onServerError("timeout");
								}
							});
						}catch(Exception e){
							e.printStackTrace();
							ac.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								}
							});
							cb.onError("Error apiConfig = " + e.getMessage());
						}

					}
				});
				send.start();
			}
		}	
	}

	
	/**
	 * Returns what TelephonyManager reports, which may be null or empty. On Android this read
	 * needs phone-state permission, and a SecurityException is not caught here.
	 */
	public static  String getPhoneNumber(Context ac) {
	    TelephonyManager telephonyManager = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
	    String phonenumber = telephonyManager.getLine1Number();
	    return phonenumber;
	}
	/**
	 * Any exception, including a missing-permission SecurityException, is swallowed and "" is
	 * returned. A null from getDeviceId is passed through as null.
	 */
	public static     String getIMEI(Context ac){
	     String s = "";
	     try
	     {
	    	 TelephonyManager tm = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
	    	 s = tm.getDeviceId();
	     }catch (Exception localException){}
	     return s;
    }  
	/**
	 * Returns -1 when the package manager does not know this app's own package name.
	 */
	public static int getVersionCode(Context ac){
		int i = -1;
		try {
			i = ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
		}
		return i;
	}
	/**
	 * Only the manufacturer is capitalized. For example, manufacturer "acme" and model "x1" give
	 * "Acme x1".
	 */
	public static   String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		return capitalize(manufacturer) + " " + model;
	}
	 /**
	  * A null or empty string gives "". Only the first character may change, so "aBC" becomes
	  * "ABC" and "Abc" is returned as is.
	  */
	 private static  String capitalize(String s) { if ((s == null) || (s.length() == 0)) { return ""; }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    } 
	}
	public static  String getCarrier(Context ct) {
	    TelephonyManager telephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
	    String operatorName = telephonyManager.getNetworkOperatorName();
	    return operatorName;
	}
	
	/**
	 * An alert with a single "OK" button that calls cb.onOK(null).
	 */
	public static void ShowDialog(Context ct, String strHeader, String strText, CallBackMayaDLG cb){
		ShowDialog(ct, strHeader, strText, false, cb);
	}
	
	/**
	 * Dismisses the dialog first and then calls the callback with null. The negative button and
	 * btNegative are used only when bCancel is true. Like the other builders, it shows the dialog
	 * at once and so expects the UI thread; ShowErrorDialog is the wrapper that posts to that
	 * thread.
	 */
	public static void ShowDialog(Context ct, String strHeader, String strText, final String btPositive, final String btNegative, final boolean bCancel, final CallBackMayaDLG cb){
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle(strHeader)
			   .setMessage(strText)
			   .setIcon(android.R.drawable.ic_dialog_alert)
			   .setPositiveButton(btPositive, new DialogInterface.OnClickListener() {
				 @Override
		         public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 if(cb!= null){
						 cb.onOK(null);
					 }
		         }
		      });
		 
		 if(bCancel){
				builder.setNegativeButton(btNegative, new DialogInterface.OnClickListener() {
		               @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();
			            	if(cb!= null){
			   					 cb.onCancel(null);
			   				}
			          }
			     });
			}
			AlertDialog alert = builder.create();
			alert.show();
			  
	}
	
	/**
	 * An "Error" dialog with only an OK button, posted to ac's UI thread, so any thread may call it.
	 */
	public static void ShowErrorDialog(final Activity ac, final String strText){
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShowDialog(ac, "Error", strText, null);
			}
		});
	}
	
	/**
	 * Unlike the seven-argument overload, this calls the callback before dismissing. The dialog
	 * keeps the builder's default cancelable setting, so the back key closes it without calling
	 * cb.
	 */
	public static void ShowDialog(Context ct, String strHeader, String strText, final boolean bCancel, final CallBackMayaDLG cb){
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		builder.setTitle(strHeader)
			   .setMessage(strText)
			   .setIcon(android.R.drawable.ic_dialog_alert)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 @Override
		         public void onClick(DialogInterface dialog, int which) {
					 if(cb!= null){
						 cb.onOK(null);
					 }
					 dialog.dismiss();
		         }
		      });
		 
		 if(bCancel){
				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
		               @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	if(cb!= null){
			   					 cb.onCancel(null);
			   				}
			            	dialog.dismiss();
			          }
			     });
			}
			AlertDialog alert = builder.create();
			alert.show();
			  
	}
	
	/**
	 * Adds an EditText to the dialog. OK passes the typed text to onOK, possibly "", and CANCEL
	 * passes null to onCancel.
	 */
	public static void ShowForgetPassDialog(Context ct, String strHeader, String strText, final boolean bCancel, final CallBackMayaDLG cb){
		AlertDialog.Builder builder = new AlertDialog.Builder(ct);
		
		final EditText input = new EditText(ct);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		input.setLayoutParams(lp);
		
		builder.setTitle(strHeader)
			   .setMessage(strText)
			   .setIcon(android.R.drawable.ic_dialog_alert)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				 @Override
		         public void onClick(DialogInterface dialog, int which) {
					 if(cb!= null){
						 cb.onOK(input.getText().toString());
					 }
					 dialog.dismiss();
		         }
		      });
		 
		 if(bCancel){
				builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
		               @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	if(cb!= null){
			   					 cb.onCancel(null);
			   				}
			            	dialog.dismiss();
			          }
			     });
			}
			AlertDialog alert = builder.create();
			// The input view is set on the created dialog before show so that it appears in the
			// dialog body.
			alert.setView(input);
			alert.show();
			  
	}
	

	/**
	 * Does nothing with ct.
	 */
	public static void TrackEvent(Context ct) {
	}

}
