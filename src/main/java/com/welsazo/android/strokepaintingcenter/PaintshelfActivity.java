/*
 * Shelf of downloaded samples. The grid shows each sample's thumbnail and name, and the func
 * button opens the download screen. Picking a sample hands its picture path back to the board that
 * started the shelf, then closes the shelf. Rows are rebuilt on each resume, so samples downloaded
 * in between appear on return.
 */
package com.welsazo.android.strokepaintingcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.welsazo.android.framework.activity.BaseActivity;
import com.welsazo.android.strokepaintingcenter.model.LocalObj;
import com.welsazo.android.strokepaintingcenter.util.LocalObjUtil;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简笔画：已下载的参考画，选中的一幅返回给画板
 */
public class PaintshelfActivity extends BaseActivity {

	/**
	 * Kept in the same order as mItems, so a grid position picks the matching sample.
	 */
	private List<LocalObj> mObjects = new ArrayList<LocalObj>();
	private List<Map<String, String>> mItems = new ArrayList<Map<String, String>>();
	/**
	 * Bound to mItems itself, so that list must be refilled rather than replaced.
	 */
	private SimpleAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paintshelf);
		// Needs the layout already set so that the back and title views are found.
		super.initNavigator();
		mTitle.setText("简笔画");

		// 下载更多参考画
		Button func = (Button) findViewById(R.id.func);
		func.setText("下载");
		func.setVisibility(View.VISIBLE);
		func.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A plain start with no result expected; the shelf rescans when it comes back to
				// the front.
				startActivity(new Intent(PaintshelfActivity.this, PaintdownloadActivity.class));
			}
		});

		GridView gridView = (GridView) findViewById(R.id.gridview);
		mAdapter = new SimpleAdapter(this, mItems, R.layout.list_obj, new String[] { "icon",
				"name" }, new int[] { R.id.icon, R.id.name });
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The picture path goes back under "demopicpath".
				data.putExtra("demopicpath", mObjects.get(position).getPicPath());
				// The result code is SELECT_DEMO rather than RESULT_OK; AlbumPaintTest passes this
				// same code back into the board.
				setResult(PaintActivity.SELECT_DEMO, data);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 下载完成后回到此页时重新扫描
		mObjects = LocalObjUtil.getLocalObjs(true);
		// Cleared in place because the adapter keeps a reference to this list.
		mItems.clear();
		for (LocalObj obj : mObjects) {
			Map<String, String> item = new HashMap<String, String>();
			// Thumbnail path from LocalObj's getThumPath, shown in the icon view of each row.
			item.put("icon", obj.getThumPath());
			item.put("name", obj.getName());
			mItems.add(item);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
