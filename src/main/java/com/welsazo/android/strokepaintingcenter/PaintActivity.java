/*
 * Drawing-board screen around a PaintView. The pen and eraser buttons set the color of the static
 * PaintView.mPaint, and the spinner sets its stroke width. The save button writes the canvas into
 * a timestamp-named work folder. The func button opens PaintshelfActivity for a result;
 * onActivityResult keeps the returned sample path and posts SELECT_DEMO, and onHandleMessage then
 * shows that sample as a semi-transparent overlay the user can drag. The static needSaveFlag
 * decides whether the back button asks to save before finishing.
 */
package com.welsazo.android.strokepaintingcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welsazo.android.framework.activity.BaseActivity;
import com.welsazo.android.framework.util.ResourceUtil;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.util.StringUtils;
import com.welsazo.android.strokepaintingcenter.util.WorkObjUtil;
import com.welsazo.android.strokepaintingcenter.widget.PaintView;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 画板
 */
public class PaintActivity extends BaseActivity {

	ImageButton btn_paint;
	ImageButton btn_eraser;
	ImageButton btn_save;

	private final String Tag = "PaintActivity";
	private ImageView demoView;
	private ImageView demoViewHide;

	/** 启动指定样板的标识 */
	public static final int SELECT_DEMO = 2000;

	/** 记录之前的图片 */
	private String oldPicPath = "";
	/** 用于记录之前图片在关闭之前的文件名称 */
	private String oldPath = "";
	/** 记录样板图片路径 */
	private String demoPicPath = "";

	/** 退出时是否需要保存全局变量 */
	public static boolean needSaveFlag = false;

	protected Button mFunc = null;

	/**
	 * Shared by the pen, eraser, save and func buttons and told apart by view id. Pen and eraser
	 * only change the color of the static paint, so the eraser draws in white rather than clearing
	 * pixels.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 单击动作
			final int id = v.getId();
			if (id == R.id.paint) {// 画笔被选中
				PaintView.mPaint.setColor(Color.BLACK);
				Toast.makeText(PaintActivity.this, "画笔被选中", Toast.LENGTH_SHORT)
						.show();
			} else if (id == R.id.eraser) {// 橡皮被选中
				PaintView.mPaint.setColor(Color.WHITE);
				Toast.makeText(PaintActivity.this, "橡皮被选中", Toast.LENGTH_SHORT)
						.show();
			} else if (id == R.id.save) {// 保存图片到本地
				// needSaveFlag is cleared only when savePicture reports success, so a failed save
				// still triggers the prompt on back.
				if (savePicture()) {
					PaintActivity.needSaveFlag = false;
				}
			} else if (id == R.id.func) {
				// 点击后，选择样板类型
				Intent intent = new Intent(PaintActivity.this,
						PaintshelfActivity.class);
				// SELECT_DEMO is used here as the request code, but onActivityResult compares it
				// with the result code, so the shelf must answer with that same value.
				startActivityForResult(intent, SELECT_DEMO);
			}
		}

	};

	private PaintView mPaintView;

	private Spinner spinner;

	/**
	 * Parallel to lines_num: label i describes width i, so both arrays must keep the same length
	 * and order, e.g. position 6 shows "8像素" and sets width 8.
	 */
	private static final String lines[] = { "1像素", "2像素", "3像素", "4像素",
			"5像素", "6像素", "8像素", "10像素", "12像素", "24像素" };

	private static final int lines_num[] = { 1, 2, 3, 4, 5, 6, 8, 10, 12, 24 };

	class SpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// 下拉选择框选择事件
			if (position >= 0 && position < lines_num.length) {
				// The range check keeps a position outside lines_num from indexing past either
				// array.
				PaintView.mPaint.setStrokeWidth(lines_num[position]);

				Toast.makeText(PaintActivity.this,
						"画笔设为" + lines[position] + "宽", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * 作品照片保存方法，保存一张图片到本地
	 * Returns false when the picture could not be written, so the drawing stays unsaved.
	 */
	private boolean savePicture() {
		// Ten digits, month, day, hour, minute, second, e.g. "0315013005", used as the folder name
		// of the work.
		SimpleDateFormat df = new SimpleDateFormat("MMddhhmmss");

		String nowTime = df.format(new Date());
		boolean saved;
		// If a folder was saved or opened earlier, it is deleted before writing, so each save
		// replaces the previous work rather than adding one; otherwise both branches do the same.
		if (!StringUtils.isNull(oldPath)) {
			WorkObjUtil.deleteWorkObj(oldPath);
			saved = !StringUtils.isNull(storeInSD(nowTime));
			// oldPath moves to the new name even when the write failed, so the next save deletes
			// that folder instead.
			oldPath = nowTime;
			Toast.makeText(PaintActivity.this, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT)
					.show();
		} else {
			saved = !StringUtils.isNull(storeInSD(nowTime));
			oldPath = nowTime;
			Toast.makeText(PaintActivity.this, saved ? "保存成功" : "保存失败", Toast.LENGTH_SHORT)
					.show();
		}
		return saved;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paintlayout);

		// 获取启动该activity对应的intent对象
		Intent intent = getIntent();
		if (intent != null) {
			// picPath names an existing picture file; its parent folder name becomes oldPath
			// below.
			oldPicPath = this.getIntent().getStringExtra("picPath");
		}

		// Views found by name through ResourceUtil may be absent from the layout, hence each null
		// check.
		mBack = (ImageView) findViewById(ResourceUtil.getId(this, "back"));
		mFunc = (Button) findViewById(ResourceUtil.getId(this, "func"));
		mTitle = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		if (mTitle != null) {
			mTitle.setText("画板");
			mTitle.setVisibility(View.VISIBLE);
		}
		if (mFunc != null) {
			mFunc.setOnClickListener(mOnClickListener);
		}
		if (mBack != null) {
			mBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 如果全局变量needSaveFlag为false，就直接返回上个页面
					if (PaintActivity.needSaveFlag == false) {
						finish();
					} else {
						// 如果全局变量needSaveFlag为true，提示用户是否需要在退出前保存图片
						new AlertDialog.Builder(
								PaintActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("提示")
								.setMessage(
										"您没有保存您的作品，是否在返回之前先保存下您的作品？")
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// If the save fails the dialog and activity stay, so
												// the user can retry or choose cancel.
												if (savePicture()) {
													dialog.dismiss();
													finish();
												}
											}
										})
								.setNegativeButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Cancel discards the unsaved drawing and leaves.
												dialog.dismiss();
												finish();
											}
										}).show();
					}
				}
			});
		}

		mPaintView = (PaintView) this.findViewById(R.id.paintview);
		if (!StringUtils.isNull(oldPicPath)) {
			File oldPicFile = new File(oldPicPath);
			// Parent folder name matches the <name>/p.bm layout written by storeInSD, so the next
			// save deletes the opened work's folder.
			oldPath = oldPicFile.getParentFile().getName();
			if (oldPicFile.exists() && oldPicFile.isFile()) {
				mPaintView.setBitmapPath(oldPicFile.getAbsolutePath());
			}
		}

		demoView = (ImageView) this.findViewById(R.id.demoview);
		demoViewHide = (ImageView) this.findViewById(R.id.demoview_hide);

		// 画笔按钮，用于切换画笔状态
		btn_paint = (ImageButton) findViewById(R.id.paint);
		btn_paint.setOnClickListener(mOnClickListener);

		// 橡皮按钮
		btn_eraser = (ImageButton) findViewById(R.id.eraser);
		btn_eraser.setOnClickListener(mOnClickListener);

		// 保存按钮
		btn_save = (ImageButton) findViewById(R.id.save);
		btn_save.setOnClickListener(mOnClickListener);

		// 初始化下拉菜单
		spinner = (Spinner) findViewById(R.id.line);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.myspinner, lines);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// Index 4 is "5像素"; the listener is set first, so this default width reaches the paint and
		// shows a toast.
		spinner.setSelection(4, true);
		spinner.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		// Reached after onActivityResult posts the message. Nothing happens unless a path came
		// back and the file exists.
		case SELECT_DEMO: {
			if (demoView != null && !StringUtils.isNull(demoPicPath)) {
				File demoPicFile = new File(demoPicPath);
				if (demoPicFile.exists()) {
					demoView.setVisibility(View.VISIBLE);
					demoViewHide.setVisibility(View.VISIBLE);
					// A new listener per selection measures the paint view at construction; if it
					// is not laid out yet, ACTION_DOWN measures again.
					mTouchListener = new TouchListener();

					Bitmap bm = BitmapFactory.decodeFile(demoPicPath);
					demoView.setImageBitmap(bm);
					// ImageView.setAlpha(int) takes 0 to 255, so 200 leaves the sample about 78%
					// opaque.
					demoView.setAlpha(200);
					demoViewHide.setAlpha(200);
					// 设置触摸事件
					demoView.setOnTouchListener(mTouchListener);
					demoViewHide.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Hiding keeps the loaded bitmap; the next selection shows both views
							// again.
							demoViewHide.setVisibility(View.INVISIBLE);
							demoView.setVisibility(View.INVISIBLE);
						}

					});
				}
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == SELECT_DEMO && data != null) {
			demoPicPath = data.getStringExtra("demopicpath");
			sendMessage(SELECT_DEMO);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 存储处理好的图片 到本地文件，同时返回该图片存储路径
	 */
	private String storeInSD(String fileName) {// 生成图像文件
		// Layout is FILE_LOCAL_WORK/<fileName>/p.bm for the full image and t.bm for the thumbnail;
		// on full success the folder path is returned.
		File workObj = new File(Config.FILE_LOCAL_WORK, fileName);
		File file = new File(workObj, "p.bm");
		File fileThumbnail = new File(workObj, "t.bm");
		file.getParentFile().mkdirs();

		Bitmap bitmap = mPaintView.getBitmap();
		// If p.bm already exists, nothing is written, not even the thumbnail, and the existing
		// file path is returned. A write that fails returns "", which savePicture reports.
		if (file.exists()) {
			return file.getAbsolutePath();
		}else{
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
	
				// PNG is lossless and ignores the quality 90. A false return is turned into an
				// exception so the catch returns "".
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
					throw new IOException();
				}
	
				fOut.flush();
				fOut.close();
	
			} catch (Exception e) {
				return "";
			} finally{
				if(fOut != null){
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// An existing t.bm makes this return the thumbnail path instead of the folder; savePicture
		// only checks that the result is non-empty.
		if (fileThumbnail.exists()) {
			return fileThumbnail.getAbsolutePath();
		}else{
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(fileThumbnail);
				// The thumbnail is forced to 100x100 whatever the canvas aspect ratio.
				Bitmap thumbnailBitmap = resizeBitmap(bitmap, 100, 100);
				if (!thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
					throw new IOException();
				}
	
				fOut.flush();
				fOut.close();
	
			} catch (Exception e) {
				return "";
			} finally{
				if(fOut != null){
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return workObj.getAbsolutePath();
	}

	/**
	 * 缩小图像函数
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Width and height scale separately, e.g. 800x600 to 100x100 gives 0.125 and about 0.167,
		// stretching the image.
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);

	}

	/** 以下是针对样板图片添加拖动的触摸监听 */
	private TouchListener mTouchListener;

	/**
	 * Drags the view it is attached to, keeps at least space pixels of it inside the paint board,
	 * and moves demoViewHide to the same top-left corner.
	 */
	class TouchListener implements OnTouchListener {
		/** 记录上次触摸时x的坐标 */
		int lastX;
		/** 记录上次触摸时y的坐标 */
		int lastY;

		/** 画板宽度 */
		int screenWidth = 0;
		/** 画板高度 */
		int screenHeight = 0;

		/** 未移出屏幕空间 */
		int space = 30;

		public TouchListener() {
			super();
			initScreenWH();
		}

		public void initScreenWH() {
			// Measuring is retried while either size is unknown; anything under 1 resets both to
			// 0.
			if (screenWidth <= 0 || screenHeight <= 0) {
				if (mPaintView != null) {
					screenWidth = mPaintView.getRight() - mPaintView.getLeft();
					screenHeight = mPaintView.getBottom()
							- mPaintView.getTop();
				}
				if (screenWidth < 1 || screenHeight < 1) {
					screenWidth = 0;
					screenHeight = 0;
				}
			}
		}

		public void updateView(View v, int left, int top, int right,
				int bottom) {
			// With screenWidth 480 and space 30, left 470 becomes 450 and right becomes 450 plus
			// the view width. Each edge check keeps the width or height by moving the opposite
			// side.
			if (left > screenWidth - space) {
				left = screenWidth - space;
				right = left + v.getWidth();
			}
			if (right < space) {
				right = space;
				left = right - v.getWidth();
			}
			if (top > screenHeight - space) {
				top = screenHeight - space;
				bottom = top + v.getHeight();
			}
			if (bottom < space) {
				bottom = space;
				top = bottom - v.getHeight();
			}
			v.layout(left, top, right, bottom);
			if (demoViewHide != null) {
				demoViewHide.layout(left, top, left
						+ demoViewHide.getWidth(), top
						+ demoViewHide.getHeight());
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates keep deltas independent of the view moving under the
				// finger.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				initScreenWH();
				Log.d(Tag, "down x=" + lastX + ", y=" + lastY);
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				Log.d(Tag, "move dx=" + dx + ",  dy=" + dy);

				int left = v.getLeft() + dx;
				int top = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;

				updateView(v, left, top, right, bottom);

				// Resetting to the current point makes each move event apply only its own delta.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// Applies the edge limits once more at the final position.
				updateView(v, v.getLeft(), v.getTop(), v.getRight(),
						v.getBottom());
				break;
			}

			// Returning true consumes the down event, so the following moves keep arriving here.
			return true;
		}
	};


}
