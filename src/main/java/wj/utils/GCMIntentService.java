/*
 * Receives Google Cloud Messaging callbacks and turns incoming pushes into a status-bar
 * notification. The sender ID comes from the GCM_SENDER_ID manifest meta-data, read through the
 * activity handed to initGCMIntentService and cached in a static field, so that init call has to
 * happen before the service asks for sender IDs. Registration and unregistration are forwarded to
 * ServerUtilities. Message and deleted-message callbacks both end in generateNotification, whose
 * notification opens the app's launcher activity when tapped.
 */
package wj.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import wj.utils.java.google.R;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCM";
	
	/**
	 * Once this holds any non-null value, even an empty one, getGCMSenderId returns it without
	 * reading the manifest again.
	 */
	private static String senderId = null;
	static private WJUtilsInterface wjif = null;
	
	public static void initGCMIntentService(WJUtilsInterface wj) {
		wjif = wj;
	}

	@Override
	protected String[] getSenderIds(Context context) {
		// Dereferences wjif, so initGCMIntentService must have run earlier in this process.
		return new String[] {getGCMSenderId(wjif.getActivity())} ;
	}
	public static String getGCMSenderId(Activity activity) {
		if (senderId != null) return senderId;
		//AndroidManifest.xml: <meta-data android:name="GCM_SENDER_ID" android:value="ID:xxxxx"/> 
		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {}
		if (appInfo != null && appInfo.metaData != null) {
			senderId = appInfo.metaData.getString("GCM_SENDER_ID");
		}
		// A missing or empty value logs a hint and yields an empty string. A value such as
		// "ID:12345" is stored as "12345", so the prefix is stripped once and the cached value is
		// returned bare afterwards.
		if (senderId == null || senderId.equals("")) {
			WJLog.LOGD("Please put GCM SenderID in meta-data.");
			return "";
		}
		else if (senderId.startsWith("ID:")) {
			senderId = senderId.substring(3);
		}
		return senderId;
	}
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
        ServerUtilities.register(context, registrationId);
		
	}
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
        // Tells the server to drop the ID only when GCMRegistrar recorded a successful server-side
        // registration.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
		
	}
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
        // Expects the push to carry its text in the "message" extra.
        String message = intent.getExtras().getString("message");
        generateNotification(context, message);
		
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
        // total is the count of deleted messages the service reports, formatted into the
        // gcm_deleted string.
        String message = getString(R.string.gcm_deleted, total);
        generateNotification(context, message);
		
	}
	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
		
	}

	 @SuppressWarnings("deprecation")
	 private void generateNotification(Context context, String message) {
		 int icon = context.getApplicationInfo().icon;
		 long when = System.currentTimeMillis();
		 NotificationManager notificationManager = (NotificationManager) context
		 .getSystemService(Context.NOTIFICATION_SERVICE);
		 String title = context.getString(R.string.app_name);
		 String packageName = context.getPackageName();
		 
          // The tap target is the launcher activity, found by resolving the package's launch
          // intent to a class by name.
          Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
          ComponentName component = intent.getComponent();
          String classname = component.getClassName();
          Class<?> mainClass  = null;
           try {
				mainClass = Class.forName(classname);
			} catch (ClassNotFoundException e) { }
         
         Intent notificationIntent = new Intent(context, mainClass);
		 // CLEAR_TOP with SINGLE_TOP brings a running instance of that activity forward instead of
		 // stacking a new one.
		 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
		 Intent.FLAG_ACTIVITY_SINGLE_TOP);
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		 notificationIntent, 0);
		  
		  Notification notification = null;
		  Notification.Builder builder = new Notification.Builder(context);
		  builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), icon)); 
		  builder.setSmallIcon(icon);
		  builder.setContentText(message);
		  builder.setContentTitle(title);
		  builder.setContentIntent(contentIntent);
		  // build() exists from API 16, so on API 11 to 15 getNotification() is used instead.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)   
		  notification = builder.build();  
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)   
		  notification = builder.getNotification();
		  if (notification != null) { 
			  notification.flags |= Notification.FLAG_AUTO_CANCEL;  
		  }   
		   // The fixed ID 0 makes each new notification replace the previous one rather than add
		   // another.
		   notificationManager.notify(0, notification); 
	 }
	
	
	
}
