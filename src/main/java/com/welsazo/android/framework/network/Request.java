/*
 * A Runnable that makes one HTTP call through HttpConnecter, either GET or POST with form
 * parameters. It reports the outcome to the overridable onSuccess and onFailure hooks, on whatever
 * thread runs it.
 */
package com.welsazo.android.framework.network;

import com.welsazo.android.framework.json.JsonUtils;
import com.welsazo.android.framework.log.LogDebugger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class Request implements Runnable{

	private String uri;
	
	private String method = "get";
	
	private List<NameValuePair > formparams = new ArrayList<NameValuePair>();
	
	public Request(String uri) {
		this(uri,"get",null);
	}
	
	public Request(String uri,String method , ArrayList<NameValuePair> formparams) {
		this.uri = uri;
		this.method = method;
		this.formparams = formparams;
	}
	
	protected void onSuccess(Map<?,?> map){
		
	}
	
	protected void onFailure(Map<?,?> map){
		
	}
	
	public void run() {
		String rs = null;
		try {
			
			// Any method other than "get" or "post" makes no call and leaves rs empty, which then
			// fails as non-JSON.
			if(method.equals("get")){
				rs = HttpConnecter.get(uri);
			}else if(method.equals("post")){
				rs = HttpConnecter.post(uri, formparams);
			}
			
			if(rs == null){
				rs = "";
			}
			
		} catch (IOException e) {
			LogDebugger.println(e.getMessage());
			onFailure(null);
			return;
		}
		if(rs.startsWith("{") && rs.endsWith("}")){
			Map<?,?> map = JsonUtils.bindDataToModel(rs);
			if(map == null){
				onFailure(null);
			}else if(((String)map.get("code")).equalsIgnoreCase("1")){
				onSuccess(map);
			}else{
				onFailure(map);
			}
		}else{
			LogDebugger.println("not json:"+rs);
			onFailure(null);
		}
	}
	

}
