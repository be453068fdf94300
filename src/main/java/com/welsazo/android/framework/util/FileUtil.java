package com.welsazo.android.framework.util;

import java.io.File;

public class FileUtil {

	/** Deletes dir with everything under it; a missing dir is passed over. */
	public static void recursiveRemoveDir(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				recursiveRemoveDir(file);
			}
		}
		dir.delete();
	}
}
