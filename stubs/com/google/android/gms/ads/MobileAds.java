package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: it reaches no ad
 * network. An ad request is filled while the device is online and the request has its app id and
 * ad unit; each answer reaches the listener on the main looper.
 */
public class MobileAds {
	private static String appId = null;
	private static RewardedVideoAd rewardedVideoAd = null;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void initialize(Context context, String applicationId) {
		appId = applicationId;
		Log.i("MobileAds", "initialized with app id " + applicationId);
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null) {
			rewardedVideoAd = new RewardedVideoAd(context);
		}
		return rewardedVideoAd;
	}

	/** Stand-in only: -1 when the request gets an ad, else the AdRequest error code. */
	public static int requestError(Context context, String adUnitId) {
		if (appId == null || appId.isEmpty() || adUnitId == null || adUnitId.isEmpty()) {
			return AdRequest.ERROR_CODE_INVALID_REQUEST;
		}
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected() ? -1 : AdRequest.ERROR_CODE_NETWORK_ERROR;
	}

	/** Stand-in only: runs an SDK callback on the main looper. */
	public static void report(Runnable callback) {
		MAIN.post(callback);
	}
}
