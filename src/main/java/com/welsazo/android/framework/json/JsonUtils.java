/*
 * Converts JSON text into models, lists or a fixed response map by handing it to ObjectMapper, and
 * looks up one top-level value by key, ignoring case.
 */
package com.welsazo.android.framework.json;

import com.welsazo.android.framework.log.LogDebugger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	
	public static <T> T bindData(Object data,Class<T> clazz) {
		return ObjectMapper.bindModel(data.toString(),clazz);
	}

	public static <T> List<T>	bindDataList(Object object,Class<T> clazz) {
		return ObjectMapper.bindModelList(object.toString(),clazz);
	}
	
	public static Map bindDataToModel(String dataStr) {
		return ObjectMapper.bindDataToMap(dataStr);
	}
	
	/**
	 * Returns null for null input, text not wrapped in braces, malformed JSON (logged) or no
	 * matching key; with {"Code":1} and key "code" it returns "1".
	 */
	public static String getValue(String data, String key){
		String value = null;
		if (data != null && key != null && data.startsWith("{")&&data.endsWith("}")) {
			JSONObject mjson = null;
			try {
				mjson = new JSONObject(data);
				
				Iterator keyit =mjson.keys();
				while(keyit.hasNext()){
					String keyStr = keyit.next().toString();
					if(keyStr.equalsIgnoreCase(key)){
						value = mjson.get(keyStr).toString();
						break;
					}
				}
			} catch (JSONException e) {
				LogDebugger.exception(e.getMessage());
			} 
		}
		
		return value;
	}
}
