/*
 * Shows the server's list of reference drawings, lets the user queue one for download from its
 * row, and shows its progress live. The request result fills mOriObjects. doFilterDownloadedStory
 * copies into mObjects the entries not yet stored locally, sorted by title, and MyAdapter renders
 * mObjects. DownloadService broadcasts are turned by DownloadReceiver into a stored id and
 * percentage plus a handler message, and onHandleMessage then patches the visible row or refreshes
 * the list. Row icons come from a local file cache, and a missing icon is fetched in the
 * background and then triggers a list refresh.
 */
package com.welsazo.android.strokepaintingcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welsazo.android.framework.activity.BaseActivity;
import com.welsazo.android.framework.encryption.md5.MD5Util;
import com.welsazo.android.framework.json.JsonUtils;
import com.welsazo.android.framework.log.LogDebugger;
import com.welsazo.android.framework.network.HttpConnecter;
import com.welsazo.android.framework.network.Request;
import com.welsazo.android.framework.network.RequestExecutor;
import com.welsazo.android.framework.util.ToastUtil;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.env.RequestUrls;
import com.welsazo.android.strokepaintingcenter.model.OnlineObj;
import com.welsazo.android.strokepaintingcenter.util.DownloadHelper;
import com.welsazo.android.strokepaintingcenter.util.LocalObjUtil;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PaintdownloadActivity extends BaseActivity {

	/**
	 * Codes handled by onHandleMessage; these four come from the list request, icon downloads and
	 * download broadcasts.
	 */
	private static final int MSG_REFRESH = 1000;
	private static final int DOWN_REFRESH = 1001;
	private static final int DOWN_REFRESH_FINISH = 1002;
	private static final int DOWN_REFRESH_START = 1003;

	/**
	 * Show and hide the centered spinner around the list request.
	 */
	private static final int SHOW_PROGRESS = 1;
	private static final int REMOVE_PROGRESS = 2;

	private LayoutInflater mLayoutInflater;
	private AdapterView<?> mAdapterView;
	private MyAdapter mAdapter;

	/**
	 * mOriObjects is the full server list, replaced on each successful request; mObjects is the
	 * filtered, sorted subset the adapter reads, cleared and refilled in place so the adapter
	 * keeps the same list.
	 */
	private List<OnlineObj> mObjects = new ArrayList<OnlineObj>(1);
	private List<OnlineObj> mOriObjects = new ArrayList<OnlineObj>(1);

	/**
	 * Id from the latest download broadcast or the head of the download queue; downloadingIndex
	 * caches its row in mObjects, with -1 meaning not yet resolved.
	 */
	private String downloadingStoryId = null;
	private int downloadingIndex = -1;
	/**
	 * Static, so one value is shared by every instance of the activity; set to -1 after an error
	 * and to 0 after a success.
	 */
	private static int downloadingStoryPercentage = -1;
	private DownloadReceiver receiver = new DownloadReceiver();
	private ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		super.initNavigator();

		// Spinner laid over the content, centered, and hidden until SHOW_PROGRESS.
		mProgressBar = new ProgressBar(this);
		FrameLayout.LayoutParams lpFrameLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lpFrameLayout.gravity = Gravity.CENTER;
		addContentView(mProgressBar, lpFrameLayout);
		mProgressBar.setVisibility(View.INVISIBLE);

		if (mTitle != null) {
			mTitle.setText("参考画下载");
			mTitle.setVisibility(View.VISIBLE);
		}

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapterView = (ListView) findViewById(R.id.listview);
		mAdapterView.setOnItemClickListener(new MyItemClickListener());
		mAdapter = new MyAdapter();
		((AbsListView) mAdapterView).setAdapter(mAdapter);

		// The list is fetched once per creation; onResume does not refetch it.
		doRequestStoryOnline();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadService.BROADCAST_DOWNLOAD_START);
		filter.addAction(DownloadService.BROADCAST_DOWNLOAD_SUCCESS);
		filter.addAction(DownloadService.BROADCAST_DOWNLOAD_ERROR);
		filter.addAction(DownloadService.BROADCAST_DOWNLOAD_PERCENTAGE);
		// Download broadcasts are received only between onResume and onPause. On resume the
		// downloading id is taken again from the queue, and its row looked up afresh, so it can be
		// matched even if broadcasts were missed.
		registerReceiver(receiver, filter);
		// The list may have changed while paused, so the cached row is dropped and DOWN_REFRESH
		// resolves it again on demand.
		downloadingIndex = -1;
		StatService.onResume(this);
		updateDownloadingStoryId();
	}

	/**
	 * Fills the id only when none is set, so an id from a broadcast is kept; with an empty queue
	 * it stays null.
	 */
	public void updateDownloadingStoryId() {
		if (downloadingStoryId == null
				&& DownloadHelper.getFirstObj() != null) {
			downloadingStoryId = DownloadHelper.getFirstObj().getId();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		StatService.onPause(this);
	}

	private void doRequestStoryOnline() {
		// Both request callbacks send REMOVE_PROGRESS, so the spinner is hidden on success and on
		// failure.
		sendMessage(SHOW_PROGRESS);
		RequestExecutor.doAsync(new Request(
				RequestUrls.getOnlineStrokepaintingList()) {
			protected void onSuccess(final Map<?, ?> map) {
				// Binds the response's "data" entry to OnlineObj objects, replacing the previous
				// full list.
				mOriObjects = JsonUtils.bindDataList(
						map.get("data"), OnlineObj.class);
				doFilterDownloadedStory();
				sendMessage(REMOVE_PROGRESS);
				sendMessage(MSG_REFRESH);
			}

			protected void onFailure(final Map<?, ?> map) {
				sendMessage(REMOVE_PROGRESS);
				ToastUtil.showMessage(PaintdownloadActivity.this,
						"网络请求失败了。请检查您的网络连接，或者稍后再试。",
						Toast.LENGTH_LONG);
			}
		});
	}

	private boolean isShowAllItem = false;

	/**
	 * By default drops entries whose local state is STATE_OK, i.e. already downloaded; with
	 * isShowAllItem set every entry is kept. The result is sorted by title.
	 */
	private void doFilterDownloadedStory() {
		mObjects.clear();
		if (!isShowAllItem) {
			for (OnlineObj current : mOriObjects) {
				int state = LocalObjUtil.getObjStateByParentId(current.getId());
				if (state != LocalObjUtil.STATE_OK) {
					mObjects.add(current);
				}
			}
		} else {
			for (OnlineObj current : mOriObjects) {
				mObjects.add(current);
			}
		}

		Collections.sort(mObjects, new PinyinSimpleComparator());
	}

	/**
	 * Returns the cached icon or null. The cache file is named by the MD5 of the URL; when it is
	 * absent a DownloadIcon job starts and null is returned now, and the later MSG_REFRESH makes
	 * getView call this again and find the file. A null or blank URL returns null with no
	 * download.
	 */
	private Bitmap getBitmap(String url) {
		if (url == null || url.trim().length() == 0)
			return null;
		String fileName = MD5Util.md5(url);
		File file = new File(Config.FILE_LOCAL_CACHE, fileName);
		Bitmap bitmap = null;

		if (file.exists() && file.isFile()) {

			try {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (OutOfMemoryError e) {
				LogDebugger.exception(e.getMessage());
			}
			// When decoding produced nothing, a garbage collection is requested and the thread
			// waits 300 ms before null is returned.
			if (bitmap == null) {
				System.gc();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			}
		} else {
			RequestExecutor.doAsync(new DownloadIcon(file, url));
		}

		return bitmap;
	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	/**
	 * Queuing in DownloadHelper before starting the service makes isInList true, so the next
	 * getView shows progress instead of the button.
	 */
	private void doDownloadObj(final OnlineObj obj) {
		DownloadHelper.addObj(obj);
		DownloadService.actionStart(this, obj);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (msg.what == MSG_REFRESH) {
			mAdapter.notifyDataSetChanged();
		} else if (msg.what == DOWN_REFRESH_START) {
			// A new download started, so its row is looked up afresh from the current id.
			downloadingIndex = -1;
			updateDownloadingStoryId();
			if (downloadingStoryId != null) {
				downloadingIndex = mAdapter.getIndexById(downloadingStoryId);
			}
		} else if (msg.what == DOWN_REFRESH) {
			updateDownloadingStoryId();
			// Resolves the row lazily when a progress update arrives before any start message.
			if (downloadingIndex == -1 && downloadingStoryId != null) {
				downloadingIndex = mAdapter.getIndexById(downloadingStoryId);
			}
			if (downloadingIndex != -1) {
				// Only an on-screen row is patched: the child index is the list position minus the
				// first visible position, so row 7 with row 5 at the top is child 2. This avoids
				// rebuilding every row on each percentage.
				int start = mAdapterView.getFirstVisiblePosition();
				if (downloadingIndex >= start) {
					View v = mAdapterView.getChildAt(downloadingIndex - start);
					if (v != null) {
						TextView tv = (TextView) v
								.findViewById(R.id.down_percentage);
						ProgressBar bar = (ProgressBar) v
								.findViewById(R.id.progress);
						tv.setText(downloadingStoryPercentage + "%" + " 已下载");
						bar.setProgress(downloadingStoryPercentage);
						tv.invalidate();
						bar.invalidate();
					}
				}
			}
		} else if (msg.what == DOWN_REFRESH_FINISH) {
			// Refiltering removes the finished entry from the list.
			downloadingIndex = -1;
			ToastUtil.showMessage(PaintdownloadActivity.this,
					"下载完成，已放入\"简笔画\"中。");
			doFilterDownloadedStory();
			mAdapter.notifyDataSetChanged();
		} else if (msg.what == SHOW_PROGRESS) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else if (msg.what == REMOVE_PROGRESS) {
			// Dropping a queued SHOW_PROGRESS keeps a late show from making the spinner reappear
			// after it was hidden.
			removeMessages(SHOW_PROGRESS);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs on RequestExecutor, downloading uri into file; success sends MSG_REFRESH so rows reload
	 * their icons, and any exception is only printed.
	 */
	public class DownloadIcon implements Runnable {
		private File file;
		private String uri;

		public DownloadIcon(File file, String uri) {
			this.file = file;
			this.uri = uri;
		}

		@Override
		public void run() {
			try {
				boolean isDownloaded = HttpConnecter.download(file, uri);
				if (isDownloaded) {
					sendMessage(MSG_REFRESH);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class PinyinSimpleComparator implements Comparator<OnlineObj> {

		@Override
		public int compare(OnlineObj lhs, OnlineObj rhs) {
			// Compares titles with a Chinese-locale Collator rather than by raw character codes.
			Comparator<Object> cp = Collator.getInstance(Locale.CHINESE);
			return cp.compare(lhs.getTitle(), rhs.getTitle());
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		public ImageView icon;
		public TextView name;
		public ImageView down;
		public TextView size;
		public TextView percentage;
		public ProgressBar bar;
	}

	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals(DownloadService.BROADCAST_DOWNLOAD_START)) {
				// Each action carries the item id in the "id" extra; it is recorded before the
				// handler is told.
				downloadingStoryId = intent.getStringExtra("id");
				sendMessage(DOWN_REFRESH_START);
			} else if (intent
					.getAction()
					.equals(DownloadService.BROADCAST_DOWNLOAD_SUCCESS)) {
				downloadingStoryId = intent.getStringExtra("id");
				// Reloads local state so the finished item reads as STATE_OK, then refilters
				// before the handler refreshes the list.
				downloadingStoryPercentage = 0;
				LocalObjUtil.updateLocalObjs();
				doFilterDownloadedStory();
				sendMessage(DOWN_REFRESH_FINISH);
			} else if (intent
					.getAction()
					.equals(DownloadService.BROADCAST_DOWNLOAD_ERROR)) {
				downloadingStoryId = intent.getStringExtra("id");
				// -1 marks a failed download; MSG_REFRESH redraws all rows.
				downloadingStoryPercentage = -1;
				ToastUtil.showMessage(PaintdownloadActivity.this, "下载出错了，请稍后再试。");
				sendMessage(MSG_REFRESH);
			} else if (intent
					.getAction()
					.equals(DownloadService.BROADCAST_DOWNLOAD_PERCENTAGE)) {
				downloadingStoryId = intent.getStringExtra("id");
				// A missing "percentage" extra counts as 0.
				downloadingStoryPercentage = intent.getIntExtra(
						"percentage", 0);
				sendMessage(DOWN_REFRESH);
			}
		}
	};

	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			return null == mObjects ? 0 : mObjects.size();
		}

		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return mObjects.size() > position ? mObjects.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (position >= getCount()) {
				return null;
			}

			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_download,
						null, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.down = (ImageView) convertView
						.findViewById(R.id.download);
				holder.percentage = (TextView) convertView
						.findViewById(R.id.down_percentage);
				holder.bar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OnlineObj obj = mObjects.get(position);
			holder.icon.setImageBitmap(getBitmap(obj.getIcon()));
			holder.size.setText("大小：" + obj.getExt1());
			holder.name.setText(obj.getTitle());
			// Three cases: already downloaded hides every control; not queued shows the download
			// button; queued shows progress, the real percentage only for the current download and
			// 0% for the others waiting.
			int state = LocalObjUtil.getObjStateByParentId(obj.getId());
			if (state == LocalObjUtil.STATE_OK) {
				holder.down.setVisibility(View.INVISIBLE);
				holder.percentage.setVisibility(View.INVISIBLE);
				holder.bar.setVisibility(View.INVISIBLE);
			} else if (!DownloadHelper.isInList(obj.getId())) {
				holder.percentage.setVisibility(View.INVISIBLE);
				holder.bar.setVisibility(View.INVISIBLE);
				holder.down.setVisibility(View.VISIBLE);

				final ViewHolder holder1 = holder;
				// The listener is set again on each bind because rows are recycled; a click
				// switches the row to 0% at once without waiting for a broadcast.
				holder.down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doDownloadObj(obj);
						holder1.down.setVisibility(View.INVISIBLE);
						holder1.percentage.setText("0%" + " 已下载");
						holder1.percentage.setVisibility(View.VISIBLE);
						holder1.bar.setProgress(0);
						holder1.bar.setVisibility(View.VISIBLE);
					}
				});
			} else {
				holder.down.setVisibility(View.INVISIBLE);
				if (obj.getId().equals(downloadingStoryId)) {
					holder.percentage.setText(downloadingStoryPercentage + "%"
							+ " 已下载");
					holder.bar.setProgress(downloadingStoryPercentage);
				} else {
					holder.percentage.setText("0%" + " 已下载");
					holder.bar.setProgress(0);
				}
				holder.percentage.setVisibility(View.VISIBLE);
				holder.bar.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Linear search of mObjects by id, returning -1 when absent; id must be non-null, which
		 * the callers check before calling.
		 */
		public int getIndexById(String id) {
			if (mObjects == null)
				return -1;
			int size = mObjects.size();
			for (int i = 0; i < size; i++) {
				OnlineObj story = mObjects.get(i);
				if (id.equals(story.getId())) {
					return i;
				}
			}
			return -1;
		}

	}
}
