/*
 * Drives the sample download screens under Robolectric against the local sample server that Host
 * starts before each test and stops after it. Each test opens the download list and waits with
 * Host.poll until the rows the server listed are shown. It then clicks row buttons, runs the
 * requested DownloadService by hand with Host.runService, and polls again until the list, the
 * DownloadHelper queue and the files under Config's folders have settled. Host.start empties app
 * storage and the queue first, so local samples exist only where a test copies them in.
 */
package com.welsazo.android.strokepaintingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welsazo.android.framework.encryption.md5.MD5Util;
import com.welsazo.android.framework.util.FileUtil;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.model.OnlineObj;
import com.welsazo.android.strokepaintingcenter.util.DownloadHelper;
import com.welsazo.android.strokepaintingcenter.util.LocalObjUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadSamplesTest {

	/**
	 * Each test gets a fresh copy of the samples folder, a new server on a free port and emptied
	 * storage, so a test that deletes a sample folder affects only itself.
	 */
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Builds the download activity through its full lifecycle and returns its list; rows fill in
	 * later from the server's answer, so callers poll before reading them.
	 */
	private static ListView open() {
		return Robolectric.buildActivity(PaintdownloadActivity.class).setup().get().findViewById(R.id.listview);
	}

	/** The titles on the rows shown. */
	private static String rows(ListView list) {
		// Only laid-out child views are read, so the text covers the rows on screen rather than
		// every adapter item; three rows give "大树 房子 小猫".
		return IntStream.range(0, list.getChildCount()).mapToObj(i -> ((TextView) list.getChildAt(i)
				.findViewById(R.id.name)).getText().toString()).collect(Collectors.joining(" "));
	}

	@Test
	public void shelfDownloadsSampleFromServer() throws Exception {
		// a zip over ten 4 KB reads, so the service reports its percentage
		byte[] big = new byte[64 * 1024];
		// The fixed seed gives the same bytes on every run, and random bytes hardly compress, so
		// the zip stays near 64 KB, that is sixteen 4 KB reads.
		new Random(1).nextBytes(big);
		// Placed in sample 2's folder, so the server zips it with that sample and counts it in
		// that sample's ext1 size.
		Files.write(new File(Host.samples, "2/big.bin").toPath(), big);
		// Walks from the main screen to the paint screen, the shelf and then the download list by
		// clicking each screen's func button; Host.next asserts that each started intent names the
		// expected class.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.func).performClick();
		PaintActivity paint = Host.next(main, PaintActivity.class).get();
		paint.findViewById(R.id.func).performClick();
		// The shelf's controller is kept so the test can pause and resume it later to reload its
		// grid.
		ActivityController<PaintshelfActivity> shelf = Host.next(paint, PaintshelfActivity.class);
		shelf.get().findViewById(R.id.func).performClick();
		PaintdownloadActivity down = Host.next(shelf.get(), PaintdownloadActivity.class).get();
		ListView list = down.findViewById(R.id.listview);
		// Rows come as ids 3, 2, 1; waiting until every icon drawable holds a bitmap means all
		// three icons have been fetched.
		Host.poll(() -> rows(list).equals("大树 房子 小猫") && IntStream.range(0, 3).allMatch(
				i -> ((BitmapDrawable) ((ImageView) list.getChildAt(i).findViewById(R.id.icon)).getDrawable())
						.getBitmap() != null));
		for (int i = 0; i < 3; i++) {
			OnlineObj obj = (OnlineObj) list.getItemAtPosition(i);
			assertEquals("大小：" + obj.getExt1(),
					((TextView) list.getChildAt(i).findViewById(R.id.size)).getText().toString());
			// Each icon is cached in Config.FILE_LOCAL_CACHE under the MD5 of its url.
			assertTrue(new File(Config.FILE_LOCAL_CACHE, MD5Util.md5(obj.getIcon())).isFile());
		}

		// Row 1 is sample 2, the one holding the big file; the click only queues it in
		// DownloadHelper, and no service has run yet.
		list.getChildAt(1).findViewById(R.id.download).performClick();
		assertTrue(DownloadHelper.isInList("2"));
		// Robolectric only records the service start, so the test runs the service itself.
		Host.runService();
		Host.poll(() -> rows(list).equals("大树 小猫") && DownloadHelper.getCount() == 0);
		assertTrue(new File(Config.FILE_LOCAL_PAINTING, "2/house.bm").isFile());
		// distinct keeps first-seen order, so repeated percentage broadcasts count once and the
		// list checks start, progress and success in that order.
		assertEquals(Arrays.asList(DownloadService.BROADCAST_DOWNLOAD_START,
				DownloadService.BROADCAST_DOWNLOAD_PERCENTAGE, DownloadService.BROADCAST_DOWNLOAD_SUCCESS),
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
						.map(Intent::getAction).distinct().collect(Collectors.toList()));

		down.finish(); // back on the shelf
		// Resuming the shelf reloads its grid from storage, which now holds only sample 2, named
		// by its title plus its picture's base name.
		shelf.pause().resume();
		GridView grid = shelf.get().findViewById(R.id.gridview);
		assertEquals(1, grid.getCount());
		assertEquals("房子house", ((Map<?, ?>) grid.getItemAtPosition(0)).get("name"));
	}

	@Test
	public void failedDownloadGivesErrorToastAndNextQueuedGoesOn() throws Exception {
		ListView list = open();
		Host.poll(() -> rows(list).equals("大树 房子 小猫"));
		// 大树 leaves the server after the list was sent: its zip url now answers 404
		FileUtil.recursiveRemoveDir(new File(Host.samples, "3"));
		// Row 0 is 大树 (id 3) and row 1 is 房子 (id 2), so id 3 is queued first and fails before id 2
		// is fetched.
		list.getChildAt(0).findViewById(R.id.download).performClick();
		list.getChildAt(1).findViewById(R.id.download).performClick();
		Host.runService();
		// the error toast is seen before the next sample's success toast takes its place
		boolean[] error = { false };
		Host.poll(() -> (error[0] |= "下载出错了，请稍后再试。".equals(Host.toast()))
				&& DownloadHelper.getCount() == 0 && rows(list).equals("大树 小猫"));
		// The failed sample leaves no folder behind, and its row keeps its download button
		// visible.
		assertFalse(new File(Config.FILE_LOCAL_PAINTING, "3").exists());
		assertTrue(new File(Config.FILE_LOCAL_PAINTING, "2/house.bm").isFile());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.download).getVisibility());
	}

	@Test
	public void serverDownGivesNetworkToast() throws Exception {
		// With the server stopped before the list is requested, the request fails, the network
		// toast is shown and the list stays empty.
		Host.server.stop();
		ListView list = open();
		Host.pollToast("网络请求失败了。请检查您的网络连接，或者稍后再试。");
		assertEquals(0, list.getCount());
	}

	@Test
	public void listLeavesOutDownloadedButNotLostSamples() throws Exception {
		// Sample 1 is fully on the device and is left out; sample 2 also carries a .lost marker
		// and stays listed, after 3.
		Host.copy(new File(Host.samples, "1"), new File(Config.FILE_LOCAL_PAINTING, "1"));
		Host.copy(new File(Host.samples, "2"), new File(Config.FILE_LOCAL_PAINTING, "2"));
		new File(Config.FILE_LOCAL_PAINTING, "2/other.bm.lost").createNewFile();
		// Rescans the painting folder so the list sees the copied samples.
		LocalObjUtil.updateLocalObjs();
		ListView list = open();
		Host.poll(() -> list.getCount() == 2);
		assertEquals("3", ((OnlineObj) list.getItemAtPosition(0)).getId());
		assertEquals("2", ((OnlineObj) list.getItemAtPosition(1)).getId());
	}
}
