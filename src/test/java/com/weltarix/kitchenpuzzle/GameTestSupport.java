package com.weltarix.kitchenpuzzle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** Starts the game's activity and waits for the bridge's background work. */
final class GameTestSupport {

	static MainActivity start() {
		// setup runs create, start and resume, so the bridge is started.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		// Runs only the tasks due now; it does not move the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// 15 s in nanoseconds.
		long deadline = System.nanoTime() + 15_000_000_000L;
		while (true) {
			// Background threads post results to the main looper, which runs only when idled.
			idle();
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a last pass still counts.
			assertTrue("timed out", System.nanoTime() < deadline);
			// Gives background threads real time to progress.
			Thread.sleep(20);
		}
	}
}
