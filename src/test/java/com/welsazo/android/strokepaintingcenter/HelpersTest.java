/*
 * Checks the app's helper classes under Robolectric: JSON binding, the skey hash, toasts, view
 * animations, the device id, scans of local samples and works, the download queue, preferences and
 * the ad odds. Each test gets a newly built MainActivity to serve as Context and to supply views.
 * Tests that use storage or the static download queue clear them first, because this class does
 * not use Host's setup.
 */
package com.welsazo.android.strokepaintingcenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.*;

import com.welsazo.android.framework.json.JsonUtils;
import com.welsazo.android.framework.util.*;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.model.*;
import com.welsazo.android.strokepaintingcenter.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/**
	 * JUnit makes a new instance for each test method, so every test builds its own activity.
	 */
	private final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void jsonBindsModelListAndEnvelope() {
		// A numeric id binds as the string "7" and the unknown key x is ignored; malformed JSON
		// gives null instead of throwing.
		OnlineObj obj = JsonUtils.bindData("{\"id\":7,\"title\":\"猫\",\"x\":1}", OnlineObj.class);
		assertEquals("7" + "猫", obj.getId() + obj.getTitle());
		assertNull(JsonUtils.bindData("{id:", OnlineObj.class));
		// The envelope comes back as a map whose data element binds to a list; an envelope with no
		// data gives null.
		Map<?, ?> envelope = JsonUtils.bindDataToModel("{\"code\":\"1\",\"message\":\"ok\",\"data\":[{\"id\":\"1\"},{\"id\":\"2\"}]}");
		assertEquals("1", envelope.get("code"));
		List<OnlineObj> list = JsonUtils.bindDataList(envelope.get("data"), OnlineObj.class);
		assertEquals("2", list.get(1).getId());
		assertNull(JsonUtils.bindDataToModel("{\"code\":\"1\",\"message\":\"ok\"}"));
		// Key lookup ignores case and returns the number as a string; a top-level array gives
		// null.
		assertEquals("1", JsonUtils.getValue("{\"Code\":1}", "code"));
		assertNull(JsonUtils.getValue("[{\"code\":1}]", "code"));
	}

	@Test
	public void skeyIsTheMd5OfUkeySeedPwdKeptForTheSameCredentials() {
		String md5 = "9c89dda11473549d8f6692b118f6956f";
		// The same credentials give the same hash on a second call, and other credentials give a
		// different one.
		assertEquals(md5, SkeyUtil.getSkey("u", "p"));
		assertEquals(md5, SkeyUtil.getSkey("u", "p"));
		assertEquals("4b579d9da6c0378ecf64d751d12a3278", SkeyUtil.getSkey("v", "q"));
	}

	private static void awaitToast(String text) throws Exception {
		// Tries up to 100 times at 20 ms each, about two seconds, idling the main looper each time
		// so a toast posted from another thread can appear.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toastAskedFromAnyThreadReusesOneToast() throws Exception {
		// The message is asked for from a background thread; the string-resource message after it
		// must reuse the same Toast object.
		new Thread(() -> ToastUtil.showMessage(main, "下载出错了")).start();
		awaitToast("下载出错了");
		Object toast = ShadowToast.getLatestToast();
		ToastUtil.showMessage(main, R.string.buy_dialog_toast_null);
		awaitToast(main.getString(R.string.buy_dialog_toast_null));
		assertSame(toast, ShadowToast.getLatestToast());
	}

	/**
	 * Asserts that the view holds an animation of the given type, 300 ms long, with the given
	 * repeat count.
	 */
	private static Animation started(View view, Class<?> type, int repeats) {
		Animation a = view.getAnimation();
		assertTrue(type.isInstance(a) && a.getDuration() == 300 && a.getRepeatCount() == repeats);
		return a;
	}

	/** A right rotation starts at 0 degrees, a left one at 350. */
	private static boolean startsUpright(Animation a) {
		Transformation t = new Transformation();
		// Initialising with sizes of 10 and sampling at time 0 gives the starting matrix; identity
		// means the view is not yet turned.
		a.initialize(10, 10, 10, 10);
		a.getTransformation(0, t);
		return t.getMatrix().isIdentity();
	}

	@Test
	public void animationsStartOnTheView() {
		View view = main.findViewById(R.id.about);
		// A left rotation must start turned away from identity, and a right one at identity.
		AnimationUtil.rotateView(view, AnimationUtil.RORATE_LEFT, 300);
		assertFalse(startsUpright(started(view, RotateAnimation.class, 0)));
		AnimationUtil.rotateView(view, AnimationUtil.RORATE_RIGHT, 300);
		assertTrue(startsUpright(started(view, RotateAnimation.class, 0)));
		AnimationUtil.translateView(view, 0, 20, 0, 20, 300, 2);
		started(view, TranslateAnimation.class, 2);
		AnimationUtil.alphaView(view, 1, 0, 300, 3);
		started(view, AlphaAnimation.class, 3);
		AnimationUtil.scaleView(view, 1, 2, 1, 2, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f, 300, 4);
		started(view, ScaleAnimation.class, 4);
	}

	@Test
	public void imeiIsTheDeviceIdOrZero() {
		ShadowTelephonyManager phone = shadowOf(main.getSystemService(TelephonyManager.class));
		phone.setDeviceId("42");
		assertEquals("42", IMEIUtil.getImei(main));
		// Without the phone-state permission the result falls back to "0".
		phone.setReadPhoneStatePermission(false);
		assertEquals("0", IMEIUtil.getImei(main));
	}

	private static File touch(File dir, String... names) throws Exception {
		dir.mkdirs();
		for (String name : names) {
			new File(dir, name).createNewFile();
		}
		return dir;
	}

	@Test
	public void samplesScanStatePerParentAndDeleteLeavesLostMarker() throws Exception {
		FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_PAINTING);
		// Folder 12 holds one title file plus two pictures with thumbnails, giving two samples, a
		// and b.
		File cat = touch(new File(Config.FILE_LOCAL_PAINTING, "12"), "猫.t", "a.bm", "a.thum.bm", "b.bm", "b.thum.bm");
		List<LocalObj> objs = LocalObjUtil.getLocalObjs(true);
		// Scan order is not assumed, so a is picked by its id; its name is the title followed by
		// the base name.
		LocalObj a = objs.get("a".equals(objs.get(0).getId()) ? 0 : 1);
		assertEquals("猫a", a.getName());
		assertTrue(a.getPicPath().endsWith("painting/12/a.bm"));
		assertEquals(LocalObjUtil.STATE_OK, LocalObjUtil.getObjStateByParentId("12"));
		// Folder 13 does not exist, which gives STATE_NULL.
		assertEquals(LocalObjUtil.STATE_NULL, LocalObjUtil.getObjStateByParentId("13"));
		// Deleting removes the picture and its thumbnail and leaves a.bm.lost; after that, the
		// remaining b is marked parent-lost and folder 12 reports STATE_LOST.
		LocalObjUtil.deleteLocalObj(a);
		assertFalse(new File(cat, "a.bm").exists() || new File(cat, "a.thum.bm").exists());
		assertTrue(new File(cat, "a.bm.lost").exists());
		objs = LocalObjUtil.getLocalObjs(true);
		assertTrue(objs.get(0).isParentLost());
		assertEquals(LocalObjUtil.STATE_LOST, LocalObjUtil.getObjStateByParentId("12"));
	}

	@Test
	public void worksByNameNeighboursAndDelete() throws Exception {
		FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_WORK);
		// Folder 0202090000 is found by the display name "02/02 09:00", as checked further down.
		for (String dir : new String[] { "0101080000", "0202090000", "0303100000" }) {
			touch(new File(Config.FILE_LOCAL_WORK, dir), "p.bm", "t.bm");
		}
		List<WorkObj> works = WorkObjUtil.getWorkObjs(true);
		assertEquals(3, works.size());
		// With three works, the first has no previous work, the last has no next, and both
		// neighbour the middle one.
		String first = works.get(0).getName(), last = works.get(2).getName();
		assertNull(WorkObjUtil.getPrevObj(first));
		assertSame(works.get(1), WorkObjUtil.getNextObj(first));
		assertSame(works.get(1), WorkObjUtil.getPrevObj(last));
		assertNull(WorkObjUtil.getNextObj(last));
		assertTrue(WorkObjUtil.getObjByName("02/02 09:00").getPicPath().endsWith("work/0202090000/p.bm"));
		WorkObjUtil.deleteWorkObj("0202090000");
		assertFalse(new File(Config.FILE_LOCAL_WORK, "0202090000").exists());
		assertEquals(2, WorkObjUtil.getWorkObjs(true).size());
	}

	@Test
	public void downloadQueueKeepsEachIdOnceInOrder() {
		// Empties the static queue, which may still hold items from other tests.
		while (DownloadHelper.getFirstObj() != null) {
			DownloadHelper.removeFirstObj();
		}
		// Adding id 1 a second time keeps a single entry at its first place, giving 1, 2, 3;
		// removing 2 then leaves 1 followed by 3.
		for (String id : new String[] { "1", "2", "1", "3" }) {
			OnlineObj obj = new OnlineObj();
			obj.setId(id);
			DownloadHelper.addObj(obj);
		}
		assertEquals(3, DownloadHelper.getCount());
		DownloadHelper.removeObjById("2");
		assertEquals("1", DownloadHelper.getFirstObj().getId());
		DownloadHelper.removeFirstObj();
		assertEquals("3", DownloadHelper.getFirstObj().getId());
	}

	@Test
	public void preferenceFlagsAndAdOdds() {
		// With fresh preferences nothing is paid, no free points have been taken, and showing all
		// items is on.
		assertFalse(PreferenceUtil.hasPay(main) || PreferenceUtil.hasGetFreePoints(main));
		assertTrue(PreferenceUtil.isShowAllItem(main));
		PreferenceUtil.markGetFreePoints(main);
		PreferenceUtil.setShowAllItemFlag(main, false);
		assertTrue(PreferenceUtil.hasGetFreePoints(main));
		assertFalse(PreferenceUtil.isShowAllItem(main));
		int shown = 0;
		// A result of 850 to 1150 out of 4000 fits odds near one in four: 1000 expected, with a
		// standard deviation of about 27, so about 5.5 deviations either side.
		for (int i = 0; i < 4000; i++) {
			shown += RandomUtil.shouldShowAd() ? 1 : 0;
		}
		assertTrue(shown + " of 4000", shown > 850 && shown < 1150);
	}
}
