/*
 * Holder for one sample offered by the server: id, title, icon, zip file and ext1. Unlike the
 * local models, its fields start as null, so any key the JSON lacks leaves that getter returning
 * null.
 */
package com.welsazo.android.strokepaintingcenter.model;

/**
 * A sample on the server, bound from its JSON.
 */
public class OnlineObj {
	private String id;
	private String title;
	private String icon;
	private String zipfile;
	/** the zip's size as text */
	private String ext1;
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getIcon() {
		return icon;
	}
	public String getZipfile() {
		return zipfile;
	}
	public String getExt1() {
		return ext1;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setZipfile(String zipfile) {
		this.zipfile = zipfile;
	}
	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

}
