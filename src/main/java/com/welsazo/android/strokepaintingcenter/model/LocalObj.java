/*
 * Plain holder for one downloaded sample: its id and parent id, display name, picture and
 * thumbnail paths, and the parentLost flag. Every string field starts empty rather than null, so a
 * holder filled only in part still returns strings from its getters.
 */
package com.welsazo.android.strokepaintingcenter.model;

/**
 * A downloaded sample picture, painting/{parentId}/{id}.bm.
 */
public class LocalObj {
	private String id = "";
	private String parentId = "";
	private String name = "";
	private String picPath = "";
	private String thumPath = "";
	/**
	 * False until a caller sets it.
	 */
	private boolean parentLost = false;
	public String getId() {
		return id;
	}
	public String getParentId() {
		return parentId;
	}
	public String getName() {
		return name;
	}
	public String getPicPath() {
		return picPath;
	}
	public String getThumPath() {
		return thumPath;
	}
	public boolean isParentLost() {
		return parentLost;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public void setThumPath(String thumPath) {
		this.thumPath = thumPath;
	}
	public void setParentLost(boolean parentLost) {
		this.parentLost = parentLost;
	}

}
