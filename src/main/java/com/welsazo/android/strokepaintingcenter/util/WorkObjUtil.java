/*
 * Caches the saved works found under Config.FILE_LOCAL_WORK as a static list of WorkObj and
 * supports lookup by display name and stepping to the previous or next entry. updateWorkObjs
 * rebuilds the cache from disk, and the lookups load it on first use while it is still null.
 * getCount and getFirstObj do not load and report empty until something else has. Entries follow
 * the order listFiles returns.
 */
package com.welsazo.android.strokepaintingcenter.util;

import com.welsazo.android.framework.util.FileUtil;
import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.model.WorkObj;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkObjUtil {
	private static List<WorkObj> objs = null;

	/**
	 * Get work objs.
	 * 
	 * @param reload
	 *            force reload default operation return cache
	 * @return a list of workobjs
	 */
	public static List<WorkObj> getWorkObjs(boolean reload) {
		if (objs == null || reload) {
			updateWorkObjs();
		}
		// A new list of the same WorkObj references, so callers can add or remove entries without
		// touching the cache.
		List<WorkObj> cloneObjs = new ArrayList<WorkObj>();
		for (WorkObj obj : objs) {
			cloneObjs.add(obj);
		}
		return cloneObjs;
	}

	public static void updateWorkObjs() {
		objs = new ArrayList<WorkObj>();
		try {
			File root = Config.FILE_LOCAL_WORK;
			// dir name has 8 digits, shown as xx/xx xx:xx
			File[] dirs = root.listFiles();
			if (dirs != null) {
				for (File dir : dirs) {
					WorkObj obj = new WorkObj();
					// Turns a dir name such as 12251430 into 12/25 14:30; a name under 8
					// characters throws, and the catch ends the scan, keeping entries added so
					// far.
					String name = dir.getName().substring(0, 2) + "/"
							+ dir.getName().substring(2, 4) + " "
							+ dir.getName().substring(4, 6) + ":"
							+ dir.getName().substring(6, 8);
					obj.setName(name);
					File[] files = dir.listFiles();
					for (File file : files) {

						if (file.getName().equals("p.bm")) {

							obj.setPicPath(file.getAbsolutePath());
						} else if (file.getName().equals("t.bm")) {

							obj.setThumbPath(file.getAbsolutePath());
						}

					}
					if (obj.getName().length() > 0
							&& obj.getPicPath().length() > 0
							&& obj.getThumbPath().length() > 0) {
						objs.add(obj);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteWorkObj(String currentName) {

		try {
			FileUtil.recursiveRemoveDir(new File(Config.FILE_LOCAL_WORK,
					currentName));

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public static WorkObj getPrevObj(String currentName) {
		if (objs == null) {
			updateWorkObjs();
		}
		WorkObj last = null;
		for (WorkObj obj : objs) {
			if (obj.getName().equals(currentName)) {
				// Null when currentName is first or absent.
				return last;
			} else {
				last = obj;
			}
		}
		return null;

	}

	public static WorkObj getNextObj(String currentName) {
		if (objs == null) {
			updateWorkObjs();
		}
		boolean flag = false;
		for (WorkObj obj : objs) {
			// The flag set on a match makes the next iteration return the following entry; a last
			// or absent name gives null.
			if (flag) {
				return obj;
			}
			if (obj.getName().equals(currentName)) {
				flag = true;
			}
		}
		return null;
	}

	public static WorkObj getObjByName(String currentName) {
		if (objs == null) {
			updateWorkObjs();
		}
		for (WorkObj obj : objs) {
			if (obj.getName().equals(currentName)) {
				return obj;
			}
		}
		return null;
	}

	public static int getCount() {
		return objs == null ? 0 : objs.size();
	}

	/**
	 * Get first obj in the list.
	 * 
	 * @return first obj in the list ,or null if there's no obj
	 * */
	public static WorkObj getFirstObj() {
		if (getCount() == 0) {
			return null;
		} else {
			return objs.get(0);
		}
	}

}
