package com.weltarix.kitchenpuzzle;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import wj.utils.ShadowWJUtils;
import wj.utils.WJUtils;

/** The game's purchase request (20), through the billing service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Before
	public void bindBillingStandIn() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingStandIn(app));
		// The recorded calls are static, so each test starts from an empty list.
		ShadowWJUtils.calls().clear();
	}

	@After
	public void stopPaying() {
		// Paying is a static flag, so leaving it on would make later purchases pay.
		InAppBillingStandIn.setPaying(false);
	}

	@Test
	public void unpaidPurchaseIsNotBought() {
		purchase("coins_100");
		assertEquals(singletonList("28|0|coins_100"), ShadowWJUtils.calls());
	}

	@Test
	public void paidPurchaseIsBought() {
		InAppBillingStandIn.setPaying(true);
		purchase("coins_100");
		assertEquals(singletonList("27|0|coins_100"), ShadowWJUtils.calls());
	}

	/** Requests the product, runs Google Play's purchase screen and hands its result to the game's activity. */
	private static void purchase(String product) {
		MainActivity activity = GameTestSupport.start();
		WJUtils.cpp_actionvoid(20, product);
		GameTestSupport.idle();

		// The game launched the buy intent's sender for a result, and its request code must go
		// back with that result.
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent screenIntent = shadowOf(activity).getNextStartedActivity();
		// setup runs onCreate, where the screen sets its result and finishes.
		Activity screen = Robolectric.buildActivity(InAppBillingStandIn.PurchaseScreen.class, screenIntent).setup().get();
		activity.onActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}
}
