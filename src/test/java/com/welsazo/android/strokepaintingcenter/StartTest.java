/*
 * Finds the app's launcher activity through the package's launch intent, not by class name, and
 * runs it under Robolectric. The test checks that the activity waits two seconds, then starts
 * MainActivity and finishes itself. Robolectric's main looper stays paused until idleFor moves its
 * clock, so the delayed start can run only after the test advances time.
 */
package com.welsazo.android.strokepaintingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensAlbumAfterTwoSeconds() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		ActivityController<Activity> splash = Robolectric.buildActivity(launcher, launch);
		splash.setup();
		// Nothing may start before the delay has passed.
		assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
		// Advancing exactly two seconds is enough for the delayed start to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}
}
