package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the GCM client library: Google's push service is not here. Registering gets a new
 * registration id and unregistering withdraws it; both answer through the app's GCM intent
 * service, as GCM does. The id and the on-server flag are kept in the app's preferences.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	/** Every device has the stand-in's push service. */
	public static void checkDevice(Context context) {
	}

	/** Throws unless the manifest declares a service that takes GCM's intents. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			throw new IllegalStateException("No service in the manifest takes " + ACTION_REGISTRATION);
		}
	}

	public static void register(Context context, String... senderIds) {
		// Ignores the sender ids, which GCM's library sends with the request; every call gets a
		// fresh id.
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("registration_id", "standin-" + UUID.randomUUID()));
	}

	public static void unregister(Context context) {
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	private static void deliver(Context context, Intent intent) {
		context.startService(intent.setPackage(context.getPackageName()));
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
