/*
 * Keeps one process-wide map of cookie names to values, saved through CatchUtils under the key
 * "cookie" and reloaded by getCookieMap whenever the map is empty. The add methods and
 * syncWebViewCookie merge entries into that shared map and save it only when something was added
 * or changed; clearCookie empties it and saves. The read methods render the same map three ways: a
 * request header string, a header string with domain and path, or one string per cookie for a web
 * view.
 */
package com.galleren.meeting.app.util;

import android.content.Intent;

import com.galleren.meeting.app.voip.CCPApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCookieManager {
	
	/**
	 * Shared by every method; an empty map counts as not yet loaded, so getCookieMap retries the
	 * cache on each call while it stays empty.
	 */
	private static HashMap<String, String> cookieMap = new HashMap<String, String>();
	
	public static void addCookie(String cookieName, String cookieValue){
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put(cookieName, cookieValue);
		MyCookieManager.addCookie(cookieMap);
	}
	
	public static void addCookie(Map<String, String> _cookieMap){
		// The persisted map is loaded first, so saving below keeps the cookies stored earlier.
		getCookieMap();
		boolean isChanged = false;
		for(String key : _cookieMap.keySet()){
			String value = _cookieMap.get(key);
			// Null-aware comparison: a pair counts as changed when the key is new, when null
			// replaces a non-null value, or when a non-null value differs, so repeating the same
			// pair causes no save.
			if(!cookieMap.containsKey(key) || (value == null ? cookieMap.get(key) != null : !value.equals(cookieMap.get(key)))){
				isChanged = true;
				cookieMap.put(key, _cookieMap.get(key));
			}
		}
		if(isChanged){
			//-------存储cookie
			CatchUtils.saveObject(CCPApplication.getInstance(), cookieMap, "cookie");
		}
	}
	
	public static void syncWebViewCookie(Map<String, String>  _cookies){
		getCookieMap();
		boolean isChanged = false;
		for(String _key : _cookies.keySet()){
			// The session cookie from the web view is skipped, so it keeps whatever value
			// addCookie last stored.
			if("JSESSIONID".equals(_key.trim())){ //如果是jsession
				continue;
			}
			if(!cookieMap.containsKey(_key.trim()) || !cookieMap.get(_key.trim()).equals(_cookies.get(_key))){ //如果不包含或者value对不上
				// Other parts of the app learn through this broadcast when the identity cookie
				// appears or takes a new value.
				if("identity".equals(_key.trim())){
					CCPApplication.getInstance().sendBroadcast(new Intent("com.galleren.meeting.app.action.IDENTITY_CHANGED"));
				}
				cookieMap.put(_key.trim(), _cookies.get(_key).trim());
				isChanged = true;
			}
		}
		if(isChanged){
			CatchUtils.saveObject(CCPApplication.getInstance(), cookieMap, "cookie");
		}
		
	}
	
	public static Map<String, String> getCookieMap(){
		if(cookieMap.isEmpty()){
			try {
				// Any read failure, including a stored object that is not a map, is swallowed and
				// leaves the map empty.
				if(CatchUtils.isExistDataCache(CCPApplication.getInstance(), "cookie"))
				cookieMap.putAll((Map<String, String>) CatchUtils.readObject(CCPApplication.getInstance(), "cookie"));
			} catch (Exception e) {
			}
			
			
		}
		
		return cookieMap;
		
	}
	
	public static String getCookieStr(){
		StringBuilder cookiesBuilder =  new StringBuilder();
        String JSESSIONID = "";
		for(String cookieKey:getCookieMap().keySet()){
			if("JSESSIONID".equals(cookieKey.trim())){
				// The session cookie is collected separately so it leads the string whatever the
				// map's iteration order.
				JSESSIONID = JSESSIONID + "JSESSIONID=" + cookieMap.get(cookieKey) + "; ";
			} else {
				if(!com.baidu.navisdk.util.common.StringUtils.isEmpty(cookieKey) && !com.baidu.navisdk.util.common.StringUtils.isEmpty(cookieMap.get(cookieKey))){
					cookiesBuilder.append(String.format("%s=%s; ", cookieKey, cookieMap.get(cookieKey)));
				}
			}
		}
		String cookiesStr = JSESSIONID + cookiesBuilder.toString();
		// Drops the trailing separator: for {JSESSIONID=abc, a=1} the built "JSESSIONID=abc; a=1;
		// " becomes "JSESSIONID=abc; a=1", while an empty map yields "".
		if(cookiesStr.lastIndexOf(";") > 0){
			cookiesStr = cookiesStr.substring(0, cookiesStr.lastIndexOf(";"));
		}
		return cookiesStr;
	}
	
	public static String getCookieStrWithDomain(){
		StringBuilder cookiesBuilder =  new StringBuilder(getCookieStr());
		 String domain = "portal.example";
			 cookiesBuilder.append("; domain="+domain); 
			 cookiesBuilder.append("; path=meeting;");
			String cookiesStr = cookiesBuilder.toString();
			// Cuts at the last ';', so the result ends in "path=meeting" with no trailing
			// separator.
			cookiesStr = cookiesStr.substring(0, cookiesStr.lastIndexOf(";"));
			return cookiesStr;
	}
	
	public static List<String> getCookiesForWebView(){
		List<String> cookies = new ArrayList<String>();
		Map<String, String> cookieMap = MyCookieManager.getCookieMap();
		String domain = "portal.example";
		for(String key : cookieMap.keySet()){
			// Unlike getCookieStr, every entry is emitted here, including the session cookie and
			// empty values.
			cookies.add(String.format("%s=%s;domain=%s", key, cookieMap.get(key),domain));
		}
		return cookies;
	}
	
	public static void clearCookie(){
		cookieMap.clear();
		//-------存储cookie
		CatchUtils.saveObject(CCPApplication.getInstance(), cookieMap, "cookie");
	}
	
}
