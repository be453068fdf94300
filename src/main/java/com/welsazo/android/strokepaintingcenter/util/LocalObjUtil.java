package com.welsazo.android.strokepaintingcenter.util;

import com.welsazo.android.strokepaintingcenter.env.Config;
import com.welsazo.android.strokepaintingcenter.model.LocalObj;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalObjUtil {
	public static final int STATE_NULL = -1;
	public static final int STATE_LOST = 0;
	public static final int STATE_OK = 1;

	/**
	 * Cache filled by updateLocalObjs; it stays null until the first scan.
	 */
	private static List<LocalObj> objs = null;

	/**
	 * Get local objs.
	 * 
	 * @param reload
	 *            force reload default operation return cache
	 * @return a list of localobjs
	 */
	public static List<LocalObj> getLocalObjs(boolean reload) {
		if (objs == null || reload) {
			updateLocalObjs();
		}
		// Shallow copy: callers may change the list without touching the cache, but the objs are
		// shared.
		List<LocalObj> cloneObjs = new ArrayList<LocalObj>();
		for (LocalObj obj : objs) {
			cloneObjs.add(obj);
		}
		return cloneObjs;
	}

	public static void updateLocalObjs() {
		objs = new ArrayList<LocalObj>();
		try {
			File root = Config.FILE_LOCAL_PAINTING;
			// sample dir = {it's id} eg: pid
			File[] dirs = root.listFiles();
			// Any exception, such as a null listing, ends the scan and keeps the objs found so
			// far.
			for (File dir : dirs) {
				String pid = dir.getName();
				String pName = "";
				File[] files = dir.listFiles();
				boolean isLost = false;
				// get name info from txt file
				for (File file : files) {
					// remember the file name is the obj's name
					if (file.getName().endsWith(".t")) {
						// get real name
						pName = file.getName().substring(0,
								file.getName().length() - 2);
					} else if (file.getName().endsWith(".lost")) {
						// One ".lost" file marks every obj in this directory as parent-lost.
						isLost = true;
					}
				}
				// construct obj
				for (File file : files) {
					// here we use thum as pointer to construct obj because
					// there's only pic.thum.bm
					if (file.getName().endsWith(".thum.bm")) {
						LocalObj obj = new LocalObj();
						obj.setParentId(pid);
						// ".thum.bm" is 8 characters: "pic.thum.bm" gives id "pic" and picPath
						// ".../pic.bm".
						String objName = file.getName().substring(0,
								file.getName().length() - 8);
						obj.setId(objName);
						obj.setName(pName + objName);
						obj.setPicPath(file.getParentFile().getAbsolutePath()
								+ "/" + objName + ".bm");
						obj.setThumPath(file.getAbsolutePath());

						if (isLost) {
							obj.setParentLost(true);
						}
						if (obj.getId().length() > 0
								&& obj.getPicPath().length() > 0
								&& obj.getThumPath().length() > 0) {
							objs.add(obj);
						}
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete local obj.
	 * 
	 * @param obj
	 *            the obj to be deleted
	 */
	public static void deleteLocalObj(LocalObj obj) {
		if (obj != null) {
			try {
				File picFile = new File(obj.getPicPath());
				File thumbFile = new File(obj.getThumPath());
				// make pic file invalid
				if (picFile.exists()) {
					picFile.delete();
					// create sign file if its child has been lost
					File lostFile = new File(obj.getPicPath() + ".lost");

					// Leaves "pic.bm.lost", which the next scan reads as this directory's ".lost"
					// marker.
					lostFile.createNewFile();
				}
				// delete thumb file
				if (thumbFile.exists()) {
					// Without its thumb the obj is no longer built by a scan; the cache keeps it
					// until reloaded.
					thumbFile.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	/**
	 * Get a state by parentId We use this method to decide show which state.
	 * 
	 * @return an integer for state
	 * */
	public static int getObjStateByParentId(String currentId) {
		if (objs == null) {
			updateLocalObjs();
		}
		// The lost flag is shared per directory, so the first match decides. A directory with no
		// thumbs left gives STATE_NULL.
		for (LocalObj obj : objs) {
			if (obj.getParentId().equals(currentId)) {
				if (obj.isParentLost())
					return STATE_LOST;
				else {
					return STATE_OK;
				}
			}
		}
		// maybe null obj
		return STATE_NULL;
	}

	/**
	 * Get current count of this list
	 * 
	 * @return counts of objs
	 * */
	public static int getCount() {
		// Does not trigger a scan, so it reports 0 before the first load.
		if (objs == null) {
			return 0;
		} else {
			return objs.size();
		}
	}

	/**
	 * Get first obj in the list.
	 * 
	 * @return first obj in the list ,or null if there's no obj
	 * */
	public static LocalObj getFirstObj() {
		if (getCount() == 0) {
			return null;
		} else {
			return objs.get(0);
		}
	}

}
