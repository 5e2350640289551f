/*
 * Takes the device offline, starts the game and lets ten minutes of main-looper time pass so each
 * failed ad load and its delayed retries run, then counts the failure logs of each ad service. It
 * then restores the network, keeps the activity paused and checks that bridge answer 52 moves from
 * "0" to "1".
 */
package com.weltarix.kitchenpuzzle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import wj.utils.WJUtils;

/** Failed ad loads and their retries, with the device offline. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdsTest {

	@Test
	public void failedVideoLoadsRetryWithinTheirLimits() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the second half can put the same network back.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, the ad stubs answer each load with a network error.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		// Advancing the looper clock runs each retry that was posted with a delay inside those ten
		// minutes.
		ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
		// AdMob: the first load and five retries, 10 s apart; Chartboost: the first load and one retry
		assertEquals(6, countLogs("WJUtils", "admob video failed to load"));
		assertEquals(2, countLogs("WJUtils_J", "chartboost DID FAIL TO LOAD REWARDED VIDEO"));
		assertEquals("0", WJUtils.cpp_retstring(52, ""));

		// a resume after more than 30 s paused loads again
		shadowOf(connectivity).setActiveNetworkInfo(online);
		controller.pause();
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		controller.resume();
		// Runs the load callbacks that the ad stubs posted to the main looper on resume.
		ShadowLooper.idleMainLooper();
		assertEquals("1", WJUtils.cpp_retstring(52, ""));
	}

	/**
	 * Matches by prefix, so any text after it does not matter; a tag with no logs gives 0.
	 */
	private static int countLogs(String tag, String prefix) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}
}
