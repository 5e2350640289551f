/*
 * Keeps static per-location cache sets and posts each delegate callback to the main looper, so a
 * test must idle the looper to see any result.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK, an ad service that is not rebuilt here: it reaches no ad
 * network. A location's ad is cached while the device is online and the session has an app id;
 * each answer reaches the delegate on the main looper. A shown interstitial stays on screen until
 * the back key closes it; a reward video plays through and gives 10.
 */
public class Chartboost {
	private static final int REWARD_AMOUNT = 10;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final Set<String> cachedInterstitials = Collections.synchronizedSet(new HashSet<String>());
	private static final Set<String> cachedRewardedVideos = Collections.synchronizedSet(new HashSet<String>());
	private static Activity hostActivity = null;
	private static String appId = null;
	private static ChartboostDelegate delegate = null;
	private static String shownInterstitial = null;

	public static void startWithAppId(Activity activity, String id, String signature) {
		hostActivity = activity;
		appId = id;
	}

	/**
	 * Ignores the level in this stub, unlike Chartboost, which sets its log level.
	 */
	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
		hostActivity = activity;
	}

	public static void onStart(Activity activity) {
		hostActivity = activity;
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	/** True when an ad on screen took the back key, and closes it. */
	public static boolean onBackPressed() {
		final String location = shownInterstitial;
		if (location == null) {
			return false;
		}
		shownInterstitial = null;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				delegate.didDismissInterstitial(location);
				delegate.didCloseInterstitial(location);
			}
		});
		return true;
	}

	public static void cacheInterstitial(final String location) {
		final CBError.CBImpressionError error = requestError();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					delegate.didFailToLoadInterstitial(location, error);
				} else {
					cachedInterstitials.add(location);
					delegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return cachedInterstitials.contains(location);
	}

	public static void showInterstitial(final String location) {
		if (!cachedInterstitials.remove(location)) {
			return;
		}
		shownInterstitial = location;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				delegate.didDisplayInterstitial(location);
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		final CBError.CBImpressionError error = requestError();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					delegate.didFailToLoadRewardedVideo(location, error);
				} else {
					cachedRewardedVideos.add(location);
					delegate.didCacheRewardedVideo(location);
				}
			}
		});
	}

	public static boolean hasRewardedVideo(String location) {
		return cachedRewardedVideos.contains(location);
	}

	/**
	 * This stub never asks delegate.shouldDisplayRewardedVideo, unlike Chartboost, which shows the
	 * video only when the delegate returns true.
	 */
	public static void showRewardedVideo(final String location) {
		if (!cachedRewardedVideos.remove(location)) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				delegate.didDisplayRewardedVideo(location);
				delegate.didCompleteRewardedVideo(location, REWARD_AMOUNT);
				delegate.didCloseRewardedVideo(location);
			}
		});
	}

	private static CBError.CBImpressionError requestError() {
		if (appId == null || appId.isEmpty()) {
			return CBError.CBImpressionError.SESSION_NOT_STARTED;
		}
		NetworkInfo network = ((ConnectivityManager) hostActivity.getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected() ? null : CBError.CBImpressionError.INTERNET_UNAVAILABLE;
	}
}
