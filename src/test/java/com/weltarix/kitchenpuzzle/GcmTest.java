/*
 * Checks GCM registration and messages by handing intents straight to GCMIntentService and polling
 * with waitFor for the results that its own thread produces. StandInServer runs for the whole
 * class and answers the register and unregister posts; one test stops it to see a refusal.
 */
package com.weltarix.kitchenpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;
import wj.utils.GCMIntentService;

/** GCM registration with the app's server, and pushed messages. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Test
	public void startRegistersTheDeviceWithGcmAndTheServer() throws Exception {
		MainActivity activity = GameTestSupport.start();

		// The registration request the activity started on launch is replayed into the service,
		// and the test expects the resulting id to end up both stored and on the server.
		deliver(nextRegistrationIntent(activity));
		// ServerUtilities.register sets this flag only after the server answered HTTP 200.
		GameTestSupport.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("standin-"));
		assertTrue(StandInServer.registeredIds().contains(regId));
	}

	@Test
	public void unregistrationWithdrawsTheIdFromTheServer() throws Exception {
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "standin-withdrawn"));
		GameTestSupport.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app));

		// An intent with the unregistered extra leads the app to withdraw the id; the wait ends
		// once the flag is false, which ServerUtilities.unregister sets only after a 200 answer.
		deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
		GameTestSupport.waitFor(() -> !GCMRegistrar.isRegisteredOnServer(app));
		assertFalse(StandInServer.registeredIds().contains("standin-withdrawn"));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void serverThatRefusesMakesTheAppUnregisterFromGcm() throws Exception {
		// With the server down every post fails, so register returns false and the flag stays
		// false.
		StandInServer.stop();
		try {
			// registered with GCM earlier, but the server did not take the id
			deliver(new Intent(REGISTRATION).putExtra("registration_id", "standin-refused"));
			// The id is stored even though the server never took it.
			GameTestSupport.waitFor(() -> "standin-refused".equals(GCMRegistrar.getRegistrationId(app)));
			MainActivity activity = GameTestSupport.start();

			// On the next start the app finds an id that is not registered on the server and asks
			// GCM to unregister, which shows up as a started service with the unregistered extra.
			GameTestSupport.waitFor(() -> {
				Intent intent = shadowOf(activity).getNextStartedService();
				return intent != null && intent.hasExtra("unregistered");
			});
			assertFalse(GCMRegistrar.isRegisteredOnServer(app));
		} finally {
			// Restarted in finally so that the other tests and stopServer find it running, even
			// when this test fails.
			StandInServer.start();
		}
	}

	@Test
	public void messagesPostNotificationsThatOpenTheGame() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Your soup is ready"));
		GameTestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// The title is fixed, the text is the pushed message, and tapping the notification opens
		// MainActivity.
		assertEquals("Kitchen Puzzle", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your soup is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// A deleted_messages push carries a count instead of a message, and its notification text
		// states that count.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
		GameTestSupport.waitFor(() -> {
			List<Notification> all = shadowOf(notifications).getAllNotifications();
			return "The server deleted 3 pending messages.".equals(String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		});
	}

	/**
	 * Drains the started services in order and returns the first registration request, discarding
	 * any started before it.
	 */
	private static Intent nextRegistrationIntent(MainActivity activity) {
		for (Intent started; (started = shadowOf(activity).getNextStartedService()) != null; ) {
			if (REGISTRATION.equals(started.getAction())) {
				return started;
			}
		}
		throw new AssertionError("no registration");
	}

	/** Hands GCM's intent to the app's GCM service, which handles it on its own thread. */
	private static void deliver(Intent intent) {
		// Calls create and then startCommand with flags 0 and start id 1, as the system would when
		// starting the service.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}
}
