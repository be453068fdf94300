/*
 * Robolectric tests of BaseStoryActivity's two modes and of its split checker thread. The @Before
 * step registers three sound assets, lasting 3000, 1000 and 1000 ms, with the shadow media player.
 * It maps each asset's descriptor offset back to its name, so the player reports which asset it
 * was given, and it keeps the latest created player for assertions. Pictures are told apart by the
 * colour of their top-left pixel.
 */
package com.welsazo.android.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.welsazo.android.framework.activity.BaseStoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

	/** A caller's story: picks its mode in doInit. */
	public static class Story extends BaseStoryActivity {
		@Override
		protected void doInit() {
			// Falls back to the activity's own mode when the intent carries none.
			mode = getIntent().getIntExtra("mode", mode);
		}
	}

	private ShadowMediaPlayer player;
	private BaseStoryActivity story;

	/** The host's part: each sound's duration, by its asset's name. */
	@Before
	public void sounds() throws Exception {
		Map<Long, String> names = new HashMap<Long, String>();
		// Durations in ms for a.wav, b.wav and c.wav, in that order.
		int[] millis = { 3000, 1000, 1000 };
		for (int i = 0; i < 3; i++) {
			String name = "sound/" + "abc".charAt(i) + ".wav";
			AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(name);
			names.put(fd.getStartOffset(), name);
			fd.close();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(name), new ShadowMediaPlayer.MediaInfo(millis[i], 0));
		}
		// A player opened from an asset descriptor sees only an offset, so the offset-to-name map
		// turns it back into the asset's data source.
		DataSource.setFileDescriptorTransform((fd, offset) -> names.get(offset));
		// Each new player replaces the kept one, so assertions always look at the most recent
		// sound.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = shadow);
	}

	private void start(int mode) {
		// setup runs the activity through create, start and resume, so the first picture and sound
		// are already showing.
		story = Robolectric.buildActivity(Story.class, new Intent().putExtra("mode", mode)).setup().get();
	}

	private int shown() {
		// Reads pixel (0,0) of the picture view's bitmap to tell which picture is on screen.
		return ((BitmapDrawable) ((ImageView) story.findViewById(R.id.pic)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	private void assertShows(int colour, String sound) {
		assertEquals(colour, shown());
		assertEquals(DataSource.toDataSource(sound), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void eachSoundEndingShowsTheNextPictureUntilTheEnd() {
		// a.wav lasts 3000 ms, so idling that long moves on to green and b.wav. From green, one
		// shwPrev goes back to red, and a second leaves red in place.
		start(BaseStoryActivity.MODE_ONESOUNDONEPIC);
		assertShows(Color.RED, "sound/a.wav");
		idle(3000);
		assertShows(Color.GREEN, "sound/b.wav");
		story.shwPrev();
		assertShows(Color.RED, "sound/a.wav");
		story.shwPrev();
		assertShows(Color.RED, "sound/a.wav");
		// 4000 ms covers a (3000) and b (1000) and reaches blue with c.wav. c's 1000 ms ending
		// then finishes the activity.
		idle(4000);
		assertShows(Color.BLUE, "sound/c.wav");
		assertFalse(story.isFinishing());
		idle(1000);
		assertTrue(story.isFinishing());
	}

	@Test
	public void splitTimesMovePicturesWhileOneSoundPlays() throws Exception {
		start(BaseStoryActivity.MODE_ONESOUNDMANYPIC);
		for (int colour : new int[] { Color.GREEN, Color.BLUE }) {
			// Split timing runs on a real thread, so each round sleeps in real time and then
			// drains the looper, giving up after 100 rounds.
			for (int i = 0; i < 100 && shown() != colour; i++) {
				Thread.sleep(150);
				idle(50);
			}
			assertShows(colour, "sound/a.wav");
		}
		// One sound plays throughout; once its 3000 ms have passed the story finishes.
		idle(3000);
		assertTrue(story.isFinishing());
	}

	/** Split checkers alive, once a stopped one has had time to see it. */
	private static int checkers() throws InterruptedException {
		// The wait gives a checker that was told to stop enough time to exit before the stacks are
		// scanned.
		Thread.sleep(300);
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// A thread counts once if any frame of its stack belongs to a PlayDurationChecker
				// class.
				if (frame.getClassName().endsWith("$PlayDurationChecker")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void pausingStopsTheSplitCheckerAndResumingStartsOne() throws Exception {
		ActivityController<Story> controller = Robolectric.buildActivity(Story.class,
				new Intent().putExtra("mode", BaseStoryActivity.MODE_ONESOUNDMANYPIC)).setup();
		// After two pause and resume cycles exactly one checker must remain, so each pause has
		// stopped the checker the previous resume started.
		controller.pause().resume().pause().resume();
		assertEquals(1, checkers());
		controller.pause();
		assertEquals(0, checkers());
	}
}
