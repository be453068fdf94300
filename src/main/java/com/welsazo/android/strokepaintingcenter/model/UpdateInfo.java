/*
 * Holds the version string and URL of an available update, both starting as empty strings.
 */
package com.welsazo.android.strokepaintingcenter.model;

public class UpdateInfo {
	private String newver = "";
	private String url = "";
	public String getNewver() {
		return newver;
	}
	public String getUrl() {
		return url;
	}
	public void setNewver(String newver) {
		this.newver = newver;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
