/*
 * End-to-end Robolectric tests of the album, the board and the sample shelf, working on files
 * under Config.FILE_LOCAL_ROOT. clean wipes that folder and the shared save flag before each test.
 * Helpers launch the app through the splash screen, feed touch sequences, list saved work folders
 * and write sample folders. The tests cover drawing, saving and reopening, the prompt on leaving
 * unsaved strokes, a failed save, skipping a work that lacks a thumbnail, and choosing and
 * dragging a sample.
 */
package com.welsazo.android.strokepaintingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsazo.android.framework.util.FileUtil;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.widget.PaintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlbumPaintTest {

	@Before
	public void clean() {
		FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_ROOT);
		// needSaveFlag is static, so strokes from a previous test would otherwise count as unsaved
		// here.
		PaintActivity.needSaveFlag = false;
	}

	static MainActivity album() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.welsazo.android.strokepaintingcenter");
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// Two seconds of main-looper time are run before the activity the splash started is built
		// as the album.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return Host.next(splash, MainActivity.class).get();
	}

	static void stroke(View v, float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair is the down, the last pair is the up, and any pairs between are
			// moves. For example 10,10,40,60,80,90 gives down, move, up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
		}
	}

	static File[] works() {
		File[] works = Config.FILE_LOCAL_WORK.listFiles();
		// listFiles gives null when the work folder does not exist, as it does right after clean.
		return works == null ? new File[0] : works;
	}

	@Test
	public void boardOpensFromAlbumWithItsControls() {
		// The static pen still holds width 24 here; the board must put it back to 5 when it opens.
		PaintView.mPaint.setStrokeWidth(24); // left so by an earlier board
		MainActivity album = album();
		album.findViewById(R.id.func).performClick();
		PaintActivity board = Host.next(album, PaintActivity.class).get();
		assertEquals("画板", ((TextView) board.findViewById(R.id.title)).getText().toString());
		for (int id : new int[] { R.id.back, R.id.func, R.id.paint, R.id.eraser, R.id.save, R.id.line }) {
			assertTrue(board.findViewById(id).isShown());
		}
		PaintView paintView = (PaintView) board.findViewById(R.id.paintview);
		// A bitmap as wide as the view shows that onSizeChanged ran during setup.
		assertEquals(paintView.getWidth(), paintView.getBitmap().getWidth());
		assertEquals(5f, PaintView.mPaint.getStrokeWidth(), 0f);
	}

	@Test
	public void drawSaveAndReopenKeepsOneWork() {
		MainActivity album = album();
		album.findViewById(R.id.func).performClick();
		PaintActivity board = Host.next(album, PaintActivity.class).get();
		View paintView = board.findViewById(R.id.paintview);
		stroke(paintView, 10, 10, 40, 60, 80, 90);
		assertTrue(PaintActivity.needSaveFlag);
		String drawn = shadowOf(((PaintView) paintView).getBitmap()).getDescription();
		// "draw color -1" is the white fill, since Color.WHITE is -1; the LINE_TO at 80,90 is the
		// stroke's up point.
		assertTrue(drawn, drawn.contains("draw color -1") && drawn.contains("Point(80.0,90.0,LINE_TO)"));
		((Spinner) board.findViewById(R.id.line)).setSelection(7);
		// The spinner's selection is delivered through the looper, so the looper is run before the
		// width is read; position 7 is expected to give width 10.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10f, PaintView.mPaint.getStrokeWidth(), 0f);
		board.findViewById(R.id.eraser).performClick();
		// The eraser is the same shared pen turned white, and the paint button turns it back to
		// black.
		assertEquals(Color.WHITE, PaintView.mPaint.getColor());
		stroke(paintView, 20, 20, 50, 50);
		board.findViewById(R.id.paint).performClick();
		assertEquals(Color.BLACK, PaintView.mPaint.getColor());
		board.findViewById(R.id.save).performClick();
		// Saving clears the flag and leaves exactly one work folder.
		assertFalse(PaintActivity.needSaveFlag);
		assertEquals(1, works().length);
		File work = works()[0];
		BitmapFactory.Options size = new BitmapFactory.Options();
		BitmapFactory.decodeFile(new File(work, "t.bm").getPath(), size);
		// Only the bounds of the thumbnail t.bm are decoded, and they must be 100 by 100 pixels.
		assertEquals(100, size.outWidth);
		assertEquals(100, size.outHeight);
		board.findViewById(R.id.back).performClick();
		assertTrue(board.isFinishing());

		// back on the album: the work is listed and opens the board on its picture
		shadowOf(album).getNextStartedActivity();
		// Called by hand so that the album reloads and lists the new work.
		album.onResume();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.icon);
		assertEquals(100, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// A folder named MMddhhmmss is shown as MM/dd hh:mm with the seconds dropped, so
		// 0312154530 becomes 03/12 15:45.
		assertEquals(work.getName().replaceAll("(..)(..)(..)(..)..", "$1/$2 $3:$4"),
				((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(album).peekNextStartedActivity();
		// The grid click passes the work's p.bm as the picture for the board to start from.
		assertEquals(new File(work, "p.bm").getAbsolutePath(), open.getStringExtra("picPath"));
		PaintActivity reopened = Host.next(album, PaintActivity.class).get();
		PaintView reopenedView = (PaintView) reopened.findViewById(R.id.paintview);
		// The reopened bitmap's description names the work folder, showing that the saved picture
		// was drawn in.
		assertTrue(shadowOf(reopenedView.getBitmap()).getDescription().contains(work.getName()));

		// a save replaces the folder of the work it was opened on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		reopened.findViewById(R.id.save).performClick();
		assertEquals(1, works().length);
	}

	@Test
	public void backAfterDrawingAsksToSave() {
		MainActivity album = album();
		// The positive answer saves and closes the board; the negative answer closes it without
		// saving.
		for (int answer : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			FileUtil.recursiveRemoveDir(Config.FILE_LOCAL_ROOT);
			album.findViewById(R.id.func).performClick();
			PaintActivity board = Host.next(album, PaintActivity.class).get();
			stroke(board.findViewById(R.id.paintview), 10, 10, 60, 60);
			board.findViewById(R.id.back).performClick();
			// With unsaved strokes, back only opens the prompt and does not finish the board.
			assertFalse(board.isFinishing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(answer).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(board.isFinishing());
			// One work after saving, none after discarding; the folder was wiped at the start of
			// each round.
			assertEquals(answer == DialogInterface.BUTTON_POSITIVE ? 1 : 0, works().length);
			// Reset by hand, since the next round opens a new board while the static flag would
			// still be set.
			PaintActivity.needSaveFlag = false;
		}
	}

	@Test
	public void failedSaveSaysSoAndKeepsTheDrawing() throws Exception {
		MainActivity album = album();
		album.findViewById(R.id.func).performClick();
		PaintActivity board = Host.next(album, PaintActivity.class).get();
		stroke(board.findViewById(R.id.paintview), 10, 10, 60, 60);
		Config.FILE_LOCAL_ROOT.mkdirs();
		// A plain file where the work folder belongs makes creating the folder fail.
		Config.FILE_LOCAL_WORK.createNewFile(); // no folder can be made for the work
		board.findViewById(R.id.save).performClick();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		// The strokes still count as unsaved after the failure.
		assertTrue(PaintActivity.needSaveFlag);
		board.findViewById(R.id.back).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Choosing save on the back prompt fails again, so the board stays open with its drawing.
		assertFalse(board.isFinishing());
	}

	@Test
	public void workWithoutThumbnailIsPassedOver() throws Exception {
		for (String name : new String[] { "0101010101", "0202020202", "0303030303" }) {
			File dir = new File(Config.FILE_LOCAL_WORK, name);
			dir.mkdirs();
			new File(dir, "p.bm").createNewFile();
			// Only the 02 folder lacks t.bm. The album lists the other two, and a lookup by
			// display name finds 03 but not 02.
			if (!name.startsWith("02")) {
				new File(dir, "t.bm").createNewFile();
			}
		}
		MainActivity album = album();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		assertNull(com.welsazo.android.strokepaintingcenter.util.WorkObjUtil.getObjByName("02/02 02:02"));
		assertNotNull(com.welsazo.android.strokepaintingcenter.util.WorkObjUtil.getObjByName("03/03 03:03"));
	}

	static void sample(String id, String title, String name) throws Exception {
		File dir = new File(Config.FILE_LOCAL_PAINTING, id);
		dir.mkdirs();
		// A sample folder holds an empty file named after its title with a .t suffix, plus the
		// picture and its .thum.bm thumbnail, both written as 60 by 40 PNGs.
		new File(dir, title + ".t").createNewFile();
		for (String file : new String[] { name + ".bm", name + ".thum.bm" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, file));
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	static void drag(View v, int dx, int dy) {
		// A single down, move and up from (100,100), so the whole offset arrives as one move.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
	}

	@Test
	public void sampleFromShelfShowsOverBoardAndDragsWithinIt() throws Exception {
		sample("11", "小猫", "cat");
		sample("12", "房子", "house");
		MainActivity album = album();
		album.findViewById(R.id.func).performClick();
		PaintActivity board = Host.next(album, PaintActivity.class).get();
		board.findViewById(R.id.func).performClick();
		// The board's func button asks for the shelf with request code SELECT_DEMO.
		ShadowActivity.IntentForResult request = shadowOf(board).peekNextStartedActivityForResult();
		assertEquals(PaintActivity.SELECT_DEMO, request.requestCode);
		PaintshelfActivity shelf = Host.next(board, PaintshelfActivity.class).get();
		GridView grid = (GridView) shelf.findViewById(R.id.gridview);
		// Both sample folders show up on the shelf.
		assertEquals(2, grid.getAdapter().getCount());
		shelf.findViewById(R.id.func).performClick();
		assertEquals(PaintdownloadActivity.class.getName(),
				shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());

		// The grid order is not fixed, so the house's row is found by its title.
		int index = ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString().startsWith("房子") ? 0 : 1;
		grid.performItemClick(null, index, 0);
		assertTrue(shelf.isFinishing());
		assertEquals(PaintActivity.SELECT_DEMO, shadowOf(shelf).getResultCode());
		Intent result = shadowOf(shelf).getResultIntent();
		String picPath = new File(Config.FILE_LOCAL_PAINTING, "12/house.bm").getAbsolutePath();
		assertEquals(picPath, result.getStringExtra("demopicpath"));

		// The shelf's result is handed to the board by hand, as the system would do on return.
		shadowOf(board).receiveResult(request.intent, PaintActivity.SELECT_DEMO, result);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ImageView demo = (ImageView) board.findViewById(R.id.demoview);
		View hide = board.findViewById(R.id.demoview_hide);
		assertEquals(View.VISIBLE, demo.getVisibility());
		assertEquals(View.VISIBLE, hide.getVisibility());
		// The sample is laid over the board at alpha 200 with its hide button shown.
		assertEquals(200, demo.getImageAlpha());
		assertTrue(shadowOf(((BitmapDrawable) demo.getDrawable()).getBitmap()).getDescription().contains(picPath));

		// dragged past an edge, 30 px of the sample stay on the board, and the hide button follows
		View board1 = board.findViewById(R.id.paintview);
		// Dragging far past the top-left edge stops with 30 px still on the board, so the right
		// and bottom edges end at 30.
		drag(demo, -5000, -5000);
		assertEquals(30, demo.getRight());
		assertEquals(30, demo.getBottom());
		assertEquals(demo.getLeft(), hide.getLeft());
		// Dragging past the bottom-right edge stops the left and top edges 30 px short of the
		// board's width and height.
		drag(demo, 5000, 5000);
		assertEquals(board1.getWidth() - 30, demo.getLeft());
		assertEquals(board1.getHeight() - 30, demo.getTop());
		assertEquals(demo.getTop(), hide.getTop());
		// A small drag after that moves freely: the left edge goes from width minus 30 to width
		// minus 40.
		drag(demo, -10, -10);
		assertEquals(board1.getWidth() - 40, demo.getLeft());

		// The hide button hides both the sample and itself.
		hide.performClick();
		assertEquals(View.INVISIBLE, demo.getVisibility());
		assertEquals(View.INVISIBLE, hide.getVisibility());
	}
}
