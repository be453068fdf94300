/*
 * Keeps a process-wide list of OnlineObj items being downloaded, shared through static methods
 * that all lock on the class so concurrent callers see a consistent list. Items are unique by id:
 * addObj skips an id already present, and both isInList overloads compare by id. Callers take the
 * head with getFirstObj and drop it with removeFirstObj, or remove any item by id.
 */
package com.welsazo.android.strokepaintingcenter.util;

import com.welsazo.android.strokepaintingcenter.model.OnlineObj;

import java.util.ArrayList;
import java.util.List;

public class DownloadHelper {
	private static List<OnlineObj> downloadingIdList = new ArrayList<OnlineObj>();
	
	public static synchronized void addObj(OnlineObj obj) {
		if(!isInList(obj.getId())) {
			downloadingIdList.add(obj);
		}
	}
	
	public static synchronized void removeObjById(String id) {
		for(int i = 0; i < downloadingIdList.size(); i ++) {
			if(downloadingIdList.get(i).getId().equals(id)) {
				// Only the first match is removed; the break stops the index loop right after the
				// list shrinks.
				downloadingIdList.remove(i);
				break;
			}
		}
		
	}
	
	public static synchronized OnlineObj getFirstObj() {
		if(downloadingIdList.size() == 0) {
			return null;
		} else {
			return downloadingIdList.get(0);
		}
		
	}
	
	public static synchronized void removeFirstObj() {
		if(downloadingIdList.size() != 0) {
			downloadingIdList.remove(0);
		}
		
	}
	public static synchronized boolean isInList(String id) {
		for(int i = 0; i < downloadingIdList.size(); i ++) {
			if(downloadingIdList.get(i).getId().equals(id)) {
				return true;
			}
		}
		
		return false;
		
	}
	
	public static synchronized boolean isInList(OnlineObj obj) {
		for(int i = 0; i < downloadingIdList.size(); i ++) {
			if(downloadingIdList.get(i).getId().equals(obj.getId())) {
				return true;
			}
		}
		
		return false;
		
	}

	public static synchronized int getCount() {
		return downloadingIdList.size();
	}


}
