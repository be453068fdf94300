package com.welsazo.android.strokepaintingcenter.env;

import android.os.Environment;

import java.io.File;

public class Config {
	public static final File FILE_LOCAL_ROOT = new File(
			Environment.getExternalStorageDirectory(), "strokepaintingcenter");
	/** downloads in progress */
	public static final File FILE_LOCAL_TEMP = new File(FILE_LOCAL_ROOT, "temp");
	/** downloaded samples, painting/{id}/ */
	public static final File FILE_LOCAL_PAINTING = new File(FILE_LOCAL_ROOT, "painting");
	/** icons of the online samples */
	public static final File FILE_LOCAL_CACHE = new File(FILE_LOCAL_ROOT, "cache");
	/** saved works, work/{MMddhhmmss}/ */
	public static final File FILE_LOCAL_WORK = new File(FILE_LOCAL_ROOT, "work");
}
