/*
 * Holder for a saved work's display name and the paths of its picture and thumbnail. Each field
 * starts as an empty string.
 */
package com.welsazo.android.strokepaintingcenter.model;

/**
 * A saved work, work/{MMddhhmmss}/p.bm with its thumbnail t.bm.
 */
public class WorkObj {
	private String name = "";
	private String picPath = "";
	private String thumbPath = "";
	public String getName() {
		return name;
	}
	public String getPicPath() {
		return picPath;
	}
	public String getThumbPath() {
		return thumbPath;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

}
