/*
 * Starts the game with two meta-data keys removed. It checks that Chartboost stays off and shows a
 * dialog asking for its settings, and that no GCM registration is started.
 */
package com.weltarix.kitchenpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wj.utils.WJChartBoost;

/** A start without the Chartboost signature and the GCM sender id. */
@RunWith(RobolectricTestRunner.class)
public class MissingSettingsTest {

	@Before
	public void removeSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// The mutable package info is what the app's PackageManager reads, so getMetaData sees the
		// removal.
		Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		metaData.remove("CHART_BOOST_SIGNATURE");
		metaData.remove("GCM_SENDER_ID");
	}

	@Test
	public void chartboostAsksForItsSettings() {
		GameTestSupport.start();
		assertFalse(WJChartBoost.isStarted());
		assertEquals("Please put chartboost settings in meta-data.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void noGcmRegistrationWithoutSenderId() {
		MainActivity activity = GameTestSupport.start();
		// Drains every service the launch started; none of them may be a registration request.
		for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
			assertNotEquals("com.google.android.c2dm.intent.REGISTRATION", started.getAction());
		}
	}
}
