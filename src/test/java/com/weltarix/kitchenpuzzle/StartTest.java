package com.weltarix.kitchenpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import wj.utils.ShadowWJUtils;
import wj.utils.WJChartBoost;
import wj.utils.WJUtils;

/** The start, and the game's entries into the bridge. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves every test in the class; start returns at once if it is already
		// running.
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Before
	public void clearCalls() {
		ShadowWJUtils.calls().clear();
	}

	@Test
	public void startsTheBridge() throws Exception {
		MainActivity activity = GameTestSupport.start();

		assertTrue(hasLog("MobileAds", "initialized with app id ca-app-pub-placeholder~app"));
		assertTrue(hasLog("AppLovinSdk", "initialized for com.weltarix.kitchenpuzzle"));
		assertTrue(WJChartBoost.isStarted());
		// the advertising id comes in the background
		GameTestSupport.waitFor(() -> !WJUtils.cpp_retstring(105, "").isEmpty());
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), WJUtils.cpp_retstring(105, ""));
	}

	@Test
	public void actionsReachTheBridgeAndCallTheGameBack() throws Exception {
		GameTestSupport.start();

		WJUtils.cpp_actionvoid(9, "Please wait");
		GameTestSupport.idle();
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("Please wait", shadowOf(wait).getMessage().toString());
		WJUtils.cpp_actionvoid(10, null);
		GameTestSupport.idle();
		assertFalse(wait.isShowing());

		// more-game data: the action passes onHandleMessage, the fetch reaches the stand-in server
		WJUtils.cpp_actionvoid(21, "1,2,3");
		GameTestSupport.waitFor(() -> !ShadowWJUtils.calls().isEmpty());
		assertEquals("26|0|{\"devicetype\":\"GooglePlay\",\"games\":[]}", ShadowWJUtils.calls().get(0));
	}

	@Test
	public void answersTheGame() throws Exception {
		GameTestSupport.start();
		GameTestSupport.waitFor(() -> !WJUtils.cpp_retstring(105, "").isEmpty());

		assertEquals("N", WJUtils.cpp_retstring(36, ""));
		assertEquals("google", WJUtils.cpp_retstring(22, ""));
		assertEquals("googleplay", WJUtils.cpp_retstring(23, ""));
		assertEquals(WJUtils.cpp_retstring(105, ""), WJUtils.cpp_retstring(24, ""));
		assertEquals("1", WJUtils.cpp_retstring(25, ""));
		String openUdid = WJUtils.cpp_retstring(112, "");
		assertFalse(openUdid.isEmpty());
		// The id is kept after its first query, so asking again gives the same string.
		assertEquals(openUdid, WJUtils.cpp_retstring(112, ""));
		// An unknown query number answers an empty string.
		assertEquals("", WJUtils.cpp_retstring(999, ""));
	}

	/**
	 * Needs an exact message match, unlike countLogs in OfflineAdsTest, which matches prefixes.
	 */
	private static boolean hasLog(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}
}
