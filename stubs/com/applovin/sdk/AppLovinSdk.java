package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the AppLovin SDK, an ad service that is not rebuilt here: it reaches no ad network. */
public class AppLovinSdk {
	public static void initializeSdk(Context context) {
		Log.i("AppLovinSdk", "initialized for " + context.getPackageName());
	}
}
