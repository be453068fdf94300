/*
 * Finger-drawing board. onSizeChanged makes a white ARGB bitmap of the view's size and draws the
 * starting picture onto it, if one was set. onTouchEvent builds the current stroke as a Path,
 * which onDraw shows over the bitmap until the finger lifts; the stroke is then painted into the
 * bitmap. The pen is static, so its colour and width carry over from one board to the next.
 */
package com.welsazo.android.strokepaintingcenter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welsazo.android.strokepaintingcenter.PaintActivity;

/**
 * The board: strokes of the finger drawn in mPaint on a white bitmap of the view's size.
 */
public class PaintView extends View {

	/** The pen of every board; PaintActivity sets its colour and width. */
	public static Paint mPaint = new Paint();

	static {
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		// Width 5 is applied only once per process, when the class loads.
		mPaint.setStrokeWidth(5);
	}

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath = new Path();
	private float mX, mY;
	/** the picture the board starts from, drawn once the view has its size */
	private String mBitmapPath;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmapPath(String path) {
		mBitmapPath = path;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bitmap.createBitmap rejects a zero width or height, so an empty size keeps the current
		// bitmap.
		if (w <= 0 || h <= 0) {
			return;
		}
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);
		if (mBitmapPath != null) {
			Bitmap picture = BitmapFactory.decodeFile(mBitmapPath);
			// A path that does not decode leaves the board plain white.
			if (picture != null) {
				mCanvas.drawBitmap(picture, 0, 0, null);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		// The stroke still in progress is drawn over the committed bitmap but is not part of it
		// yet.
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves toward the midpoint between the previous and current points, with the
			// previous point as control. A move from (10,10) to (40,60) ends this segment at
			// (25,35), which smooths the line.
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			// The finished stroke is painted into the bitmap and the path is emptied. The flag
			// records that the board now has unsaved changes.
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			PaintActivity.needSaveFlag = true;
			break;
		}
		// Remembered as the control point for the next move.
		mX = x;
		mY = y;
		invalidate();
		return true;
	}
}
