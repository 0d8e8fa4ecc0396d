/*
 * Receives push events for the app and turns each incoming message into a tap-to-open
 * notification. onMessage stores the context and passes the message's "message" and "ext" extras
 * to sendNotification. That method builds an Intent for SplashActivity carrying them, posts the
 * notification and briefly wakes the screen. Registration, unregistration and error events are
 * only logged.
 */
package com.pellarix.yoka;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "===GCMIntentService===";
    /**
     * Every notification uses this one id, so a new message replaces the one already shown.
     */
    public static final int id = 1;

    NotificationCompat.Builder builder;

    Context ctx;

    public GCMIntentService() {
        super("111111");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "unregistered = " + registrationId);
        Log.i(TAG, "Device unregistered");
        if (GCMRegistrar.isRegisteredOnServer(context)) {

        } else {
            Log.i(TAG, "Ignoring unregister callback");

        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // sendNotification uses ctx for every system service, so it must be stored before that
        // call.
        ctx = context;
        Log.i(TAG, "new message= " + intent.getExtras().toString());
        sendNotification(intent.getExtras().getString("message"), intent.getExtras().getString("ext"));
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    private NotificationManager mNotificationManager;

    // Put the message into a notification and post it.
    @SuppressWarnings("deprecation")
    private void sendNotification(String msg, String strExt) {
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent i = new Intent(ctx, SplashActivity.class);
        i.putExtra("ext",strExt);
        i.putExtra("msg",msg);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and puts the latest ext
        // and msg into it.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("MTL Fit").setDefaults(Notification.DEFAULT_SOUND)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(id, mBuilder.build());

        // Wake the screen briefly
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "TAG");
        // The timeout releases the wake lock by itself after 15000 ms, so nothing else has to
        // release it.
        wl.acquire(15000);

    }

}
