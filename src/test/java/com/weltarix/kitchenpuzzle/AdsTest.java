/*
 * Drives the ad actions the way the game does, through cpp_actionvoid and cpp_retstring, then
 * idles the main looper so the posted actions run. It checks the banner's layout parameters in
 * pixels, the cached Chartboost locations and the callbacks that ShadowWJUtils records. Each test
 * starts a fresh MainActivity, and the screen qualifiers fix every pixel value below.
 */
package com.weltarix.kitchenpuzzle;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import wj.utils.ShadowWJUtils;
import wj.utils.WJAdmob;
import wj.utils.WJChartBoost;
import wj.utils.WJUtils;

/** Ads on their stand-ins, on a 720x1280 px screen at density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest {

	@Before
	public void setUp() {
		// the app reads the wall clock, as on a device
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The callback record is static, so it is emptied before each test and holds only that
		// test's callbacks.
		ShadowWJUtils.calls().clear();
	}

	@Test
	public void bannerShowsHidesAndIsRemoved() {
		MainActivity activity = GameTestSupport.start();
		RelativeLayout layout = activity.getLayout();

		// size 1 (320x50 dp), its own size, centred, at the bottom
		WJUtils.cpp_actionvoid(12, "1,-2,-2,0,0,0,0,0");
		GameTestSupport.idle();
		AdView banner = (AdView) layout.getChildAt(0);
		// 320x50 dp at density 2 is 640x100 px; centring gives x = (720 - 640) / 2 = 40, and
		// placing at the bottom gives y = 1280 - 100 = 1180.
		assertBanner(banner, 640, 100, 40, 1180);
		assertEquals("Y", WJUtils.cpp_retstring(36, ""));
		assertEquals("Y", WJUtils.cpp_retstring(57, ""));
		assertEquals("{640,100}", WJUtils.cpp_retstring(102, "1"));

		WJUtils.cpp_actionvoid(13, null);
		GameTestSupport.idle();
		assertEquals(0, layout.getChildCount());
		assertEquals("N", WJUtils.cpp_retstring(36, ""));

		// Showing again after 35 builds a new AdView instead of reusing the old one, and a lone 35
		// leaves the layout empty.
		WJUtils.cpp_actionvoid(35, null);
		WJUtils.cpp_actionvoid(12, "1,-2,-2,0,0,0,0,0");
		GameTestSupport.idle();
		assertNotSame(banner, layout.getChildAt(0));
		WJUtils.cpp_actionvoid(35, null);
		GameTestSupport.idle();
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void bannerSizeAndPlace() {
		MainActivity activity = GameTestSupport.start();

		// size 3 (468x60 dp), full width, its own height, centred and bottom, then moved by 5,-3
		WJUtils.cpp_actionvoid(12, "3,-2,-2,-1,0,0,5,-3");
		GameTestSupport.idle();
		AdView banner = (AdView) activity.getLayout().getChildAt(0);
		// 468x60 dp is 936x120 px; full width makes it 720 wide, x = 0 + 5, and y = 1280 - 120 - 3
		// = 1157.
		assertBanner(banner, 720, 120, 5, 1157);
		// size 2 (300x250 dp), its own width, full height, left and top
		WJUtils.cpp_actionvoid(12, "2,-1,-1,0,-1,0,0,0");
		GameTestSupport.idle();
		// The same view is reused: 300 dp becomes 600 px, full height fills 1280 px, and left-top
		// placement puts it at 0,0.
		assertBanner(banner, 600, 1280, 0, 0);
		// explicit size and place
		WJUtils.cpp_actionvoid(12, "4,10,20,300,40,0,0,0");
		GameTestSupport.idle();
		// Explicit numbers are used as pixel values unchanged.
		assertBanner(banner, 300, 40, 10, 20);
		WJUtils.cpp_actionvoid(35, null);
		GameTestSupport.idle();

		// size 5: the widest of 728, 468 and 320 dp that fits the screen
		assertEquals("{640,100}", WJUtils.cpp_retstring(102, "5"));
		RuntimeEnvironment.setQualifiers("+w500dp");
		// At 500 dp, 468x60 dp fits and gives 936x120 px.
		assertEquals("{936,120}", WJUtils.cpp_retstring(102, "5"));
		RuntimeEnvironment.setQualifiers("+w800dp");
		// At 800 dp, 728x90 dp fits and gives 1456x180 px.
		assertEquals("{1456,180}", WJUtils.cpp_retstring(102, "5"));
		RuntimeEnvironment.setQualifiers("+w300dp");
		// At 300 dp none of the widths fits, and the smallest, 320 dp, is still returned.
		assertEquals("{640,100}", WJUtils.cpp_retstring(102, "5"));
	}

	@Test
	public void admobInterstitialShowsAndTheNextLoads() {
		GameTestSupport.start();
		GameTestSupport.idle();
		assertEquals("1", WJUtils.cpp_retstring(118, ""));

		WJUtils.cpp_actionvoid(42, null);
		GameTestSupport.idle();
		assertEquals(asList("119|0|", "120|0|"), ShadowWJUtils.calls());
		assertTrue(WJAdmob.isAdmobInterstitialReady());
	}

	@Test
	public void interstitialByPriorityAtMostOnceIn45Seconds() {
		GameTestSupport.start();
		GameTestSupport.idle();

		// Right after start no interstitial has been shown yet, so type 2 shows the Home Screen ad
		// and AdMob stays silent.
		WJUtils.cpp_actionvoid(31, "2");
		GameTestSupport.idle();
		assertFalse(Chartboost.hasInterstitial("Home Screen"));
		assertTrue(ShadowWJUtils.calls().isEmpty());

		// Exactly 45 s later is not yet past the interval, so type 1 leaves Startup cached.
		ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
		WJUtils.cpp_actionvoid(31, "1");
		GameTestSupport.idle();
		assertTrue(Chartboost.hasInterstitial("Startup"));

		// past 45 s, with no Chartboost ad for the type, AdMob's shows
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		WJUtils.cpp_actionvoid(31, "2");
		GameTestSupport.idle();
		assertEquals(asList("119|0|", "120|0|"), ShadowWJUtils.calls());
	}

	@Test
	public void chartboostCachesFourLocationsShowsByTypeAndTakesTheBackKey() {
		GameTestSupport.start();
		GameTestSupport.idle();
		for (String location : asList("Default", "Startup", "Home Screen", "Level Complete")) {
			assertTrue(location, Chartboost.hasInterstitial(location));
		}
		assertTrue(WJChartBoost.isRewardVideoCached());

		WJUtils.cpp_actionvoid(31, "3");
		GameTestSupport.idle();
		assertFalse(Chartboost.hasInterstitial("Level Complete"));
		assertTrue(Chartboost.hasInterstitial("Default"));
		// Answers 1 right after the show and 0 once the looper has run the pending work.
		assertEquals("1", WJUtils.cpp_retstring(32, ""));
		GameTestSupport.idle();
		assertEquals("0", WJUtils.cpp_retstring(32, ""));

		// any other type is the default location
		ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
		// Waiting 46 s clears the 45 s interval from the type 3 show, so only the choice of
		// location is under test here.
		WJUtils.cpp_actionvoid(31, "9");
		GameTestSupport.idle();
		assertFalse(Chartboost.hasInterstitial("Default"));
	}

	@Test
	public void rewardedVideoPlaysRewardsAndTheNextLoads() {
		GameTestSupport.start();
		GameTestSupport.idle();
		assertEquals("1", WJUtils.cpp_retstring(52, ""));

		WJUtils.cpp_actionvoid(51, "");
		GameTestSupport.idle();
		// The video sends 54, then 53 with the value 10, then 55, in that order; 52 answers 0
		// until the next video has loaded a second later.
		assertEquals(asList("54|0|", "53|10|", "55|0|"), ShadowWJUtils.calls());
		assertEquals("0", WJUtils.cpp_retstring(52, ""));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("1", WJUtils.cpp_retstring(52, ""));
	}

	@Test
	public void chartboostShowInterstitialFallsBackToAdmob() {
		GameTestSupport.start();
		GameTestSupport.idle();

		// The first call uses the cached Startup ad; the second, made with no wait, finds none and
		// shows AdMob's, so this direct call is not held back by the interval.
		WJChartBoost.showInterstitial("1");
		GameTestSupport.idle();
		assertFalse(Chartboost.hasInterstitial("Startup"));
		assertTrue(ShadowWJUtils.calls().isEmpty());

		WJChartBoost.showInterstitial("1");
		GameTestSupport.idle();
		assertEquals(asList("119|0|", "120|0|"), ShadowWJUtils.calls());
	}

	private static void assertBanner(AdView banner, int width, int height, int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// Compares as lists so that a failure shows all four values at once.
		assertEquals(asList(width, height, x, y), asList(params.width, params.height, params.leftMargin, params.topMargin));
	}
}
