/*
 * Draws a tiled bookshelf behind the grid's items, then lets the grid draw its children on top.
 * Each shelf row is one child height tall and follows the first child's position, so the shelves
 * scroll with the items.
 */
package com.welsazo.android.strokepaintingcenter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

import com.welsazo.android.strokepaintingcenter.R;

public class MyGridView extends GridView {
	/**
	 * Field initializers decode all three shelf bitmaps once for each view instance, before the
	 * constructor body runs.
	 */
	private Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_layer_center);
	private Bitmap backgroundL = BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_layer_left);
	private Bitmap backgroundR = BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_layer_right);

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int top = 0;
		int y = 0;
		
		if(getChildCount() > 0) {
			// The first child's top may be negative when scrolled, so tiling starts above the
			// view.
			top = getChildAt(0).getTop();
		}
		
		int w1 = background.getWidth();
		int h1 = background.getHeight();
		int w2 = backgroundL.getWidth();
		int h2 = backgroundL.getHeight();
		int w3 = backgroundR.getWidth();
		int h3 = backgroundR.getHeight();

		int w = getWidth();
		int h = getHeight();
		// With no children, rh stays 0 and the loop below is skipped, since a step of 0 would
		// never end.
		int rh = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;

		// Tile the shelf background row by row, one row per child height
		if (rh > 0) {
			for (y = top; y < h; y = y + rh)
			{
				// The centre is stretched to the full width, then the side pieces are drawn over
				// it at their own width; with w=480 and w3=40, the right piece covers x 440 to
				// 480.
				canvas.drawBitmap(background, new Rect(0, 0, w1, h1), new Rect(0, y, w, y + rh), null);
				canvas.drawBitmap(backgroundL, new Rect(0, 0, w2, h2), new Rect(0, y, w2, y + rh), null);
				canvas.drawBitmap(backgroundR, new Rect(0, 0, w3, h3), new Rect(w - w3, y, w, y + rh), null);
			}
		}

		// Called last so the items appear above the shelves.
		super.dispatchDraw(canvas);
	}
}
