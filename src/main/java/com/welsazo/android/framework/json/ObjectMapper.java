/*
 * Builds Java objects from JSON text and logs errors as null results. bindModel makes an instance
 * through the no-arg constructor and passes each top-level key, with its value as a string, to
 * ModelReflector.setProperty. bindModelList runs bindModel on each array element, and
 * bindDataToMap copies the code, message and data fields of a reply.
 */
package com.welsazo.android.framework.json;

import com.welsazo.android.framework.log.LogDebugger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {

	/**
	 * clazz needs an accessible no-arg constructor; nested objects and arrays arrive as their JSON
	 * text.
	 */
	public static <T> T bindModel(String dataStr,Class<T> clazz){
		JSONObject mjson = null;
		T obj = null;
		try {
			
			mjson = new JSONObject(dataStr);
			try {
				obj = clazz.newInstance();
				
				Iterator keyit =mjson.keys();
				while(keyit.hasNext()){
					String keyStr = keyit.next().toString();
					ModelReflector.setProperty(obj,keyStr,mjson.get(keyStr).toString());
				}
				
				return obj;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
			}
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		
		
		return null;
	}
	
	public static <T> List<T>  bindModelList(String dataStr,Class<T> clazz){
		JSONArray mjson = null;
		List<T> list = null;
		try {
			mjson = new JSONArray(dataStr);
			list = new ArrayList<T>();
			for(int i = 0 ; i< mjson.length();i++){
				// Elements that fail to bind are dropped, so [{...},"x"] gives a one-item list.
				T obj = bindModel(mjson.get(i).toString(),clazz);
				
				if( obj != null){
					list.add(obj);
				}
				
			}
			
			return list;
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		
		return null;
	}
	
	public static Map  bindDataToMap(String dataStr){
		JSONObject mjson = null;
		Map model = null;
		
		
		try {
			
			mjson = new JSONObject(dataStr);	
			
			model = new HashMap();
			// getString throws if any of the three keys is missing, which makes the whole result
			// null.
			model.put("code", mjson.getString("code"));
			model.put("message", mjson.getString("message"));
			model.put("data", mjson.getString("data"));
					
			
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
			model = null;
		}
		
		return model;
	}
	
}
