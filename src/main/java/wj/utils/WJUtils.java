/*
 * Routes the game's requests to Android and its answers back. cpp_actionvoid posts an action to a
 * handler on the main looper, where handleMessage offers it to the subclass's onHandleMessage
 * before trying the built-in wait dialog, purchase and more-game actions. cpp_retstring answers on
 * the caller's thread, again asking the subclass first. start must run before either, because it
 * sets the static instance and activity and the handler they use. The abstract methods are the
 * platform's part: lifecycle steps, purchases, notifications, expansion files and store facts.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Base of the platform bridge between the game's C++ and Android. The game calls
 * cpp_actionvoid (an action, run on the UI thread) and cpp_retstring (an answer), and is called
 * back through the native call_cpp_back.
 */
public abstract class WJUtils implements Handler.Callback {

	/** actions handled here when onHandleMessage leaves them */
	protected static final int ACTION_SHOW_WAIT_DIALOG = 9;
	protected static final int ACTION_CLOSE_WAIT_DIALOG = 10;
	private static final int ACTION_REQUEST_IAP = 20;
	private static final int ACTION_UPDATE_MORE_GAME = 21;
	/** answers given here when onHandleRetStringMessage leaves them */
	private static final int RET_STORE_NAME = 22;
	private static final int RET_PLATFORM_NAME = 23;
	private static final int RET_GAID = 24;
	private static final int RET_CAN_EXIT_GAME = 25;
	/** callback with the more-game data */
	private static final int CALLBACK_MORE_GAME_DATA = 26;

	/**
	 * Static so that static helpers such as getPackageName, getScreenSize and getMetaData(String)
	 * can reach it; each of them throws a NullPointerException before start.
	 */
	protected static Activity activityObj = null;
	private static WJUtils instance = null;

	protected WJUtilsInterface activityInterface = null;
	private Handler handler;
	private ProgressDialog waitDialog;
	/**
	 * Volatile because the fetch thread clears it while the UI thread reads it.
	 */
	private volatile boolean moreGameFetching = false;

	/** The game's native callback. */
	public static native void call_cpp_back(int value, String param, int type);

	/** The game asks for an action; it runs on the UI thread. */
	public static void cpp_actionvoid(int type, String param) {
		// The type becomes the message's what, which handleMessage switches on; sendToTarget
		// queues the message on the main looper whichever thread the game calls from.
		Message msg = instance.handler.obtainMessage(type);
		Bundle data = new Bundle();
		data.putString("param", param);
		msg.setData(data);
		msg.sendToTarget();
	}

	/** The game asks for an answer; it never gets null back. */
	public static String cpp_retstring(int type, String param) {
		// A null answer from the subclass means it does not handle this type.
		String result = instance.onHandleRetStringMessage(type, param);
		if (result == null) {
			switch (type) {
			case RET_STORE_NAME:
				result = instance.getStoreName();
				break;
			case RET_PLATFORM_NAME:
				result = instance.getPlatformName();
				break;
			case RET_GAID:
				result = instance.getGAID(activityObj);
				break;
			case RET_CAN_EXIT_GAME:
				result = instance.canExitGame() ? "1" : "0";
				break;
			}
		}
		// Unknown types and null answers both come back as an empty string.
		return result == null ? "" : result;
	}

	public static WJUtils getInstance() {
		return instance;
	}

	public void start(WJUtilsInterface wuif) {
		activityInterface = wuif;
		activityObj = wuif.getActivity();
		instance = this;
		// Bound to the main looper with this as callback, so every action runs in handleMessage on
		// the UI thread.
		handler = new Handler(Looper.getMainLooper(), this);
		// Called last, so the subclass can already post actions and read activityObj.
		onActivityCreate();
	}

	public Activity getActivity() {
		return activityObj;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// A true result from the subclass means it took the action, and the defaults below are
		// skipped.
		if (onHandleMessage(msg)) {
			return true;
		}
		String param = msg.getData().getString("param");
		switch (msg.what) {
		case ACTION_SHOW_WAIT_DIALOG:
			// Any earlier wait dialog is dismissed first, so at most one is open. The new dialog
			// is indeterminate and cannot be cancelled by the user, so it stays until
			// ACTION_CLOSE_WAIT_DIALOG or the next show.
			closeWaitDialog();
			waitDialog = ProgressDialog.show(activityObj, null, param, true, false);
			break;
		case ACTION_CLOSE_WAIT_DIALOG:
			closeWaitDialog();
			break;
		case ACTION_REQUEST_IAP:
			requestIap(param);
			break;
		case ACTION_UPDATE_MORE_GAME:
			updateMoreGameData(param);
			break;
		default:
			// Returning false leaves an unknown type unhandled.
			return false;
		}
		return true;
	}

	private void closeWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	public void onStart() {
		onActivityStart();
	}

	public void onPause() {
		onActivityPause();
	}

	/**
	 * The base class ignores all three arguments and only calls onActivityResume.
	 */
	public void onResume(int splashId, long splashTime, long fetchTime) {
		onActivityResume();
	}

	public void onStop() {
		onActivityStop();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public String onBackPressed() {
		return onBackKeyPressed();
	}

	/** Fetches the platform's more-game data in the background and hands it to the game. */
	public void updateMoreGameData(String dataurl) {
		// A request that arrives while a fetch is running is dropped, not queued.
		if (moreGameFetching) {
			return;
		}
		moreGameFetching = true;
		final String url = getPlatformMoreGameUrl();
		new Thread() {
			@Override
			public void run() {
				try {
					final String data = readUrl(url);
					// Posted to the main looper so the game receives the data on the UI thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							call_cpp_back(0, data, CALLBACK_MORE_GAME_DATA);
						}
					});
				} catch (IOException e) {
					// On failure the game gets no callback at all.
					WJLog.LOGE("more game data failed: " + e);
				} finally {
					// Cleared in finally so a failed fetch does not block later ones; it may be
					// cleared before the posted callback has run.
					moreGameFetching = false;
				}
			}
		}.start();
	}

	private static String readUrl(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			// The whole body is decoded as UTF-8 only after the stream ends.
			return out.toString("UTF-8");
		}
	}

	/** The application's meta-data value, or null when it is missing. */
	public static String getMetaData(String key) {
		return getMetaData(activityObj, key);
	}

	static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Null both when the application has no meta-data bundle and when the key is absent
			// from it.
			return appInfo.metaData == null ? null : appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static Point getScreenSize() {
		Point size = new Point();
		activityObj.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 25 dp at density 1.5 gives 37.5
		// + 0.5 = 38 px, and 50 dp at density 2 gives 100 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getPackageName() {
		return activityObj.getPackageName();
	}

	public static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete fails on a folder that still holds files;
				// their results are ignored, and only the folder's own delete result is returned.
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/** Shows "title|message" in a dialog on the UI thread. */
	public static void showMsgDialog(final String titleAndMessage) {
		activityObj.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The limit of 2 splits at the first bar only: "Error|a|b" gives the title "Error"
				// and the message "a|b". With no bar, the message is null and only the title
				// shows.
				String[] parts = titleAndMessage.split("\\|", 2);
				new AlertDialog.Builder(activityObj).setTitle(parts[0]).setMessage(parts.length > 1 ? parts[1] : null)
						.setPositiveButton("OK", null).show();
			}
		});
	}

	/**
	 * Return true to take an action away from the defaults in handleMessage.
	 */
	protected abstract boolean onHandleMessage(Message msg);

	/**
	 * Return null to let cpp_retstring fall back to the built-in answers.
	 */
	protected abstract String onHandleRetStringMessage(int type, String param);

	protected abstract void onActivityCreate();

	protected abstract void onActivityStart();

	protected abstract void onActivityPause();

	protected abstract void onActivityResume();

	protected abstract void onActivityStop();

	public abstract String onBackKeyPressed();

	public abstract void registerIap();

	protected abstract void requestIap(String requestData);

	public abstract void unRegisterIap();

	public abstract void registerNotification();

	public abstract void extractObbFile();

	public abstract String getStoreName();

	public abstract String getPlatformName();

	protected abstract String getGAID(Context context);

	protected abstract String getPlatformMoreGameUrl();

	protected abstract boolean canExitGame();
}
