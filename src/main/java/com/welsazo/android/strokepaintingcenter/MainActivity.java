/*
 * Album screen that shows saved works in a grid. onCreate sets up the title bar, a button that
 * opens an empty board, an about button, and a SimpleAdapter bound to mItems. onResume reloads the
 * works and rebuilds the rows. A grid click opens the board on the picture of the work at that
 * position.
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

import com.welsazo.android.framework.activity.BaseMainActivity;
import com.welsazo.android.strokepaintingcenter.model.WorkObj;
import com.welsazo.android.strokepaintingcenter.util.WorkObjUtil;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的画册
 */
public class MainActivity extends BaseMainActivity {

	/**
	 * Parallel to mItems: row n of the grid comes from element n here, so a click position indexes
	 * straight into this list.
	 */
	private List<WorkObj> mObjects = new ArrayList<WorkObj>();
	private List<Map<String, String>> mItems = new ArrayList<Map<String, String>>();
	/**
	 * Holds a reference to mItems, which is why that list is refilled in place and never replaced.
	 */
	private SimpleAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Must follow setContentView so that the back and title views exist when they are looked
		// up.
		super.initNavigator();
		mTitle.setText("我的画册");

		// 新建一幅画
		Button func = (Button) findViewById(R.id.func);
		func.setText("画画");
		func.setVisibility(View.VISIBLE);
		func.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, PaintActivity.class));
			}
		});

		findViewById(R.id.about).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutDialog.onShow(MainActivity.this);
			}
		});

		GridView gridView = (GridView) findViewById(R.id.gridview);
		// Each row map's "icon" value (a thumbnail path) and "name" value are bound to the icon
		// and name views of list_obj.
		mAdapter = new SimpleAdapter(this, mItems, R.layout.list_obj, new String[] { "icon",
				"name" }, new int[] { R.id.icon, R.id.name });
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, PaintActivity.class);
				// The board receives the picture path under "picPath" and starts from that
				// picture.
				intent.putExtra("picPath", mObjects.get(position).getPicPath());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// 保存后回到画册时重新读取作品
		mObjects = WorkObjUtil.getWorkObjs(true);
		// Clear and refill instead of assigning a new list, because the adapter keeps the old one.
		mItems.clear();
		for (WorkObj obj : mObjects) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("icon", obj.getThumbPath());
			item.put("name", obj.getName());
			mItems.add(item);
		}
		// Without this call the grid would keep drawing the rows it had before the reload.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
