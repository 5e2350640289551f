/*
 * Google Play version of the shared Java utilities. It routes in-app purchases to WJIAPGoogle,
 * supplies store and platform names, and answers two extra string queries: 105 with the
 * advertising id and 112 with an OpenUDID; other codes go to WJUtilsJava. The advertising id is
 * fetched on a background thread when the activity is created and kept in a static field, so a
 * query that arrives before the fetch finishes gets "". It also unpacks an expansion file into app
 * storage and registers for GCM push when a sender id is configured.
 */
package wj.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.java.google.R;

public class WJUtilsGoogle extends WJUtilsJava {
	
	/**
	 * Holds the pending server-registration task; onPostExecute clears it.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Volatile because the fetch thread writes it and other threads read it. It stays null until a
	 * fetch succeeds.
	 */
	private static volatile String mAdvertisingId;
	
	public WJUtilsGoogle() {
		WJLog.LOGD("-- for googleplay --");
	}
	
	@Override
	public void registerIap() {
		WJIAPGoogle.registerObserver(activityInterface);
	}

	@Override
	protected void requestIap(String requestData) {
		WJIAPGoogle.purchaseRequest(requestData);
	}

	@Override
	public void unRegisterIap() {
		WJIAPGoogle.unRegisterObserver(activityInterface);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// iap activity result must handle here
		WJIAPGoogle.onActivityResult(requestCode, resultCode, data);
		
		// WJIAPGoogle sees each result first, and the base class still gets every result
		// afterwards.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on a new thread because getAdvertisingIdInfo blocks. Any of the three exceptions leaves
	 * mAdvertisingId unchanged.
	 */
	public void fetchAdvertisignId() {
		new Thread() {
			@Override
			public void run() {
				// fetch advertising id
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(WJUtils.activityObj);
				} catch (IOException e) {
				} catch (GooglePlayServicesNotAvailableException e) {
				} catch (GooglePlayServicesRepairableException e) {
				}
				if (adInfo != null) {
					mAdvertisingId = adInfo.getId();
				}
			}
		}.start();
	}
	
	@Override
	protected String onHandleRetStringMessage(int type, String param) {
		String result = null;
		switch (type) {
		case 105:
			// for google advertising id
			result = mAdvertisingId;
			// The id is null until the fetch completes, so native code gets "" instead of null.
			if (result == null) {
				result = "";
			}
			break;
		case 112:
			result = OpenUDID_manager.getOpenUDID();
			if(result == null) {
				result = "";
			}
			break;
		default:
			result = super.onHandleRetStringMessage(type, param);
			break;
		}
		return result;
	}
	
	/**
	 * Waits 4 s on its own thread, then checks <external
	 * storage>/Android/obb/<package>/main.1.<package>.obb. If the file exists, it clears the old
	 * output folder, unzips into files/obb and deletes the obb. If there is no obb but the folder
	 * exists, it does nothing. If neither exists, it shows an error dialog.
	 */
	@Override
	public void extractObbFile() {
		new Thread() {
			@Override
			public void run() {
				
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) { }
				
				// check if obb file exists
				StringBuilder obbFileName = new StringBuilder();
				String extStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				obbFileName.append(extStorageDir).append("/Android/obb/").append(WJUtils.getPackageName()).append("/");
				obbFileName.append("main.1.").append(WJUtils.getPackageName()).append(".obb");
				File obbFile = new File(obbFileName.toString());
				
				String unzipFilePath = activityObj.getFilesDir().getAbsolutePath() + "/obb";
				File unzipFile = new File(unzipFilePath);
				
				if(obbFile.exists()) {
					WJLog.LOGD("obb: unzip obb file to:" + unzipFilePath);
					
					WJUtils.cpp_actionvoid(ACTION_SHOW_WAIT_DIALOG, "Extracting expansion files, Please wait a moment...");
					// Earlier output is removed so the new extraction does not mix with stale
					// files.
					if(unzipFile.exists()) {
						WJLog.LOGD("obb: delete previous obb folder.");
						WJUtils.deleteDir(unzipFile);
					}
					
					// unzip obb file
					try {
						ZipUtils.upZipFile(obbFile, unzipFilePath);
					} catch (Exception e) {
						WJLog.LOGD("obb: unzip obb file error.");
						e.printStackTrace();

						// The wait dialog is closed before the error dialog appears. The obb is
						// kept, so the next run tries again.
						WJUtils.cpp_actionvoid(ACTION_CLOSE_WAIT_DIALOG, null);
						WJUtils.showMsgDialog("Error|Extracting expansion files failed.\n\n" + e.getMessage());
						return;
					}
					
					// notify the game that extraction finished
					WJLog.LOGD("obb: unzip obb complete, delete obb file.");
					// Once the obb is deleted, the next launch finds only the folder and skips
					// extraction.
					obbFile.delete();
					WJUtils.cpp_actionvoid(ACTION_CLOSE_WAIT_DIALOG, null);
				} else if (!unzipFile.exists()) {
					WJLog.LOGD("obb: error: obb file not exists...");
					WJUtils.showMsgDialog("Error|Not found expansion file, Please download again from google play.");
				}
				
			}
		}.start();
	}
	@Override
	protected String getGAID(Context context) {
		// Returns the cached value instead of the base class's blocking lookup, so this can be
		// null before the fetch completes. The context argument is ignored.
		return mAdvertisingId;
	}

	@Override
	protected String getPlatformMoreGameUrl() {
		return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
	}

	@Override
	public void registerNotification() {
		GCMIntentService.initGCMIntentService(activityInterface);
		
		String senderId = GCMIntentService.getGCMSenderId(activityObj);
		// An empty sender id means push is not configured, and nothing is registered.
		if("".equals(senderId)) {
			// have not register google gcm
		} else {
			try
			{
				GCMRegistrar.checkDevice(activityObj);
				// If either check throws, registration stops there.
				GCMRegistrar.checkManifest(activityObj);				
			}
			catch(Exception e)
			{
				// not support gcm
				WJLog.LOGD("check gcm error:" + e.getMessage());
				return;
			}
			
			final String regId = GCMRegistrar.getRegistrationId(activityObj);			
			// With no stored registration id, the device asks GCM for one.
			if (regId.equals("")) {
				GCMRegistrar.register(activityObj, senderId);				
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(activityObj)) {
					// Skips registration.
					WJLog.LOGD(activityObj.getString(R.string.already_registered));
				} else {
					// Try to register again, but not in the UI thread.
					final Context context = activityObj;
					// Runs on a background thread. If the app server rejects the id, the device is
					// unregistered from GCM, so a later call starts over with an empty id.
					mRegisterTask = new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							boolean registered = ServerUtilities.register(context, regId);                                   
							// Registering with the app server failed,
							// so unregister the device from GCM.
							if (!registered) {
								GCMRegistrar.unregister(context);
							}
							return null;
						}
						@Override
						protected void onPostExecute(Void result) {
							mRegisterTask = null;
						}
					};
					mRegisterTask.execute(null, null, null);
				}
			}
		}
	}
	
	@Override
	public String getStoreName() {
		return "google";
	}
	
	@Override
	public String getPlatformName() {
		return "googleplay";
	}

	@Override
	protected void onActivityCreate() {
		// Starting the fetch at creation gives it time to finish before native code asks for the
		// id.
		fetchAdvertisignId();
	}

	@Override
	protected void onActivityStart() {
	}

	@Override
	protected void onActivityStop() {
	}

	@Override
	protected void onActivityPause() {
	}

	@Override
	protected void onActivityResume() {

	}

	@Override
	protected boolean canExitGame() {
		return true;
	}

}
