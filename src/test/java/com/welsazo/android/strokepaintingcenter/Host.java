package com.welsazo.android.strokepaintingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welsazo.android.framework.util.FileUtil;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.env.RequestUrls;
import com.welsazo.android.strokepaintingcenter.util.DownloadHelper;
import com.welsazo.android.strokepaintingcenter.util.LocalObjUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.SampleServer;

/** The host's part in the tests: the server stand-in over a copy of its samples, app storage emptied. */
class Host {
	static File samples;
	static SampleServer server;

	static void start() throws IOException {
		FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_ROOT);
		LocalObjUtil.updateLocalObjs();
		while (DownloadHelper.getCount() > 0) {
			DownloadHelper.removeFirstObj();
		}
		samples = Files.createTempDirectory("samples").toFile();
		copy(new File("stubs/server/samples"), samples);
		server = new SampleServer(0, samples);
		RequestUrls.server = "http://localhost:" + server.getPort();
	}

	static void stop() {
		server.stop();
		FileUtil.recursiveRemoveDir(samples);
	}

	static void copy(File from, File to) throws IOException {
		to.mkdirs();
		for (File f : from.listFiles()) {
			if (f.isDirectory()) {
				copy(f, new File(to, f.getName()));
			} else {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath());
			}
		}
	}

	/** The activity of class cls that from started, as the system starts it. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> next = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return next;
	}

	/** The service the app asked for, as the system runs it (not by startCommand, which idles the looper). */
	static void runService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, intent).create().get().onStartCommand(intent, 0, 1);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void pollToast(String text) throws InterruptedException {
		poll(() -> text.equals(toast()));
	}

	/** Runs the main looper one task at a time until done, so each state on the way is seen. */
	static void poll(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				Thread.sleep(5);
			} else {
				looper.runOneTask();
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
