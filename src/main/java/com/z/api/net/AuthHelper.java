/*
 * Sends an app authentication request and reacts to its result. Also supplies the value that the
 * HTTP tasks send as their key header.
 */
package com.z.api.net;

import com.app.api.resources.ApiPaths;
import com.z.api.database.User;

import org.json.JSONObject;

public class AuthHelper {
	private static String secret="";
	private static String key="";
	
	public static String encrypt(String body){
		return body;
	}
	
	/**
	 * 验证app
	 */
	public static void authenticate(){
		HttpPostTask post=new HttpPostTask(ApiPaths.getUrl("auth"));
		post.setCallback(new JsonResultCallback() {
			@Override
			public void onJsonResult(JSONObject js, boolean success) {
				if(success){
					User.refreshUserInfo();	
				}else{
					// js is null when the response did not parse as JSON, so only a parsed failure
					// logs the current user out.
					if(User.getCurrentUser()!=null && js!=null)
						User.getCurrentUser().logout();	
				}
			}
		});
		post.start();
	}
	
	public static String getKey(){
		return key;
	}
}
