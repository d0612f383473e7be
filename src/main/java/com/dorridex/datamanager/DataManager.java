/*
 * Fetches the app's content over HTTP (category lists, video lists, search data, video details,
 * notifications), handles login, logout, registration and favorites, and caches the results. Each
 * public getData variant starts a new DataFetcher; its doInBackground picks a private method by
 * integer type code on an AsyncTask worker thread, and onPostExecute passes the result, the type
 * code and any view or argument objects back to the listener. The fetch methods share URL-keyed
 * caches (appData, pagingObj, textualInfoObj), plus advSearchCats and favoriteList. Order matters:
 * a root category fetch must succeed first, because it creates appData. Every later URL-keyed
 * lookup returns null until it does.
 */
package com.dorridex.datamanager;

import android.os.AsyncTask;
import android.view.ViewGroup;

import com.dorridex.happykidsOuya.GlobalObject;
import com.dorridex.happykidsOuya.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataManager
{

	 // Different data types
	 public static final int CATEGORY_DATA 			= 0;
	 /**
	  * ROOT_CATEGORY_DATA clears the whole URL cache before refetching, so it must run before
	  * CATEGORY_DATA, VOD_DATA or FETCH_MORE_VODS can return anything.
	  */
	 public static final int ROOT_CATEGORY_DATA 	= 1;
	 public static final int VOD_DATA				= 2;
     public static final int SEARCH_CATS 			= 3;
     public static final int SEARCH_RESULTS 		= 4;
     public static final int VIDEO_INFO 			= 5;
     /**
      * VIDEO_VIEW_LOGGER only sends the request and discards the reply, so its listener always
      * receives a null result.
      */
     public static final int VIDEO_VIEW_LOGGER 		= 6;
     /**
      * AD_STATUS and EXIT_POPUP_CALLBACK have no case in doInBackground; a task started with
      * either goes to the default branch and delivers null.
      */
     public static final int AD_STATUS 				= 7;
     /**
      * FAVORITE_STATUS, ADD_TO_FAV and REMOVE_FROM_FAV take an Object_Vods as the request argument
      * instead of a URL string, and deliver a String result.
      */
     public static final int FAVORITE_STATUS		= 8;
     /**
      * LOGIN_DATA and REGISTER_DATA send a request body, so they need getDataFromPost; started
      * through the other entry points, they post an empty string.
      */
     public static final int LOGIN_DATA  			= 9;
     public static final int LOGOUT_DATA 			= 10;
     public static final int FAVORITE_LIST 			= 11;
     public static final int ADD_TO_FAV 			= 12;
     public static final int REMOVE_FROM_FAV 		= 13;
     public static final int REGISTER_DATA 			= 14;
     public static final int SEARCH_SUGGESTIONS		= 15;
     public static final int NOTIFICATION  			= 16;
     /**
      * FETCH_MORE_VODS delivers only the newly fetched page, while the list cached under the base
      * URL grows by that page.
      */
     public static final int FETCH_MORE_VODS  		= 17;
     public static final int LOGIN_STATUS  			= 18;
     public static final int EXIT_POPUP_CALLBACK	= 19;
     /**
      * Takes the same path as SEARCH_RESULTS: a plain getVods call whose result is not cached.
      */
     public static final int AMAZON_CATALOG_SEARCH_RELATED = 20;
      
	 /**
	  * Static, so every DataManager instance sends requests through the same HttpManager and
	  * Parser.
	  */
	 private static HttpManager httpObj 	= new HttpManager();
	 private static Parser parserObj 		= new Parser();	
	 
	 /**
	  * Maps a request URL to its parsed list; the root list sits under GlobalObject.MAIN_URL. It
	  * stays null until a root fetch succeeds and is dropped again at the start of each root
	  * fetch.
	  */
	 private Map<String,Object> appData = null;	 
	 /**
	  * Maps a base URL to the last page index that fetchMoreVodsForSubcat fetched; it is reset
	  * together with appData, so paging restarts at page 1 after a root refresh.
	  */
	 private Map<String,Integer> pagingObj = null;
	 
	// Object for chaching textual data
	 private Map<String,Object> textualInfoObj = null;
	 /**
	  * Set by the first successful getAdvSearchCategories call, and then returned for any URL
	  * without a new request.
	  */
	 private ArrayList<Object_searchCategories> advSearchCats = null;
	 /**
	  * Last fetched favorites, patched locally by add and remove so isUserFavorite can answer
	  * without a request; null before the first fetch, after a failed fetch and after logout.
	  */
	 private ArrayList<Object_Vods> favoriteList = null;
 
	 public DataManager()	 
	 {
	   Utilities.logDebug("DataManager: Datamanager instance created");
	 }	 
	 	
	 /**
	  * An AsyncTask instance can run only once, so each call builds a new DataFetcher; with a null
	  * listener the result is dropped.
	  */
	 public void getData (Object reqUrl, int dtType, AsyncTaskListner listner)
	 {
		 (new DataFetcher(reqUrl,dtType,listner)).execute();
	 }
	 /**
	  * The args map is not used for fetching; it comes back unchanged as the last argument of
	  * onTaskCompleted.
	  */
	 public void getData (Object reqUrl, int dtType, AsyncTaskListner listner, Map args)
	 {
		 (new DataFetcher(reqUrl,dtType,listner,args)).execute();
	 }	 
	 /**
	  * postStr is written as the request body only for LOGIN_DATA and REGISTER_DATA; the other
	  * type codes ignore it.
	  */
	 public void getDataFromPost (Object postUrl, String postStr, int dtType, AsyncTaskListner listener)
	 {
		 (new DataFetcher(postUrl,postStr,dtType,listener)).execute();
	 }	 
	 /**
	  * view and parent are not used for fetching; they come back with the result so the listener
	  * can tell which view the data belongs to.
	  */
	 public void getDataForView(Object reqUrl, int dtType, AsyncTaskListner listner, Object view, ViewGroup parent)
	 {		 
		 (new DataFetcher(reqUrl,dtType,listner,view,parent)).execute();
	 }
	 
	    /***
	     * - Clears the cached data and fetches the root categories from the server
	     * - Caches them if successfully fetched, else returns null
	     */
	    private ArrayList<Object_Categories> getRootCategories() 
	    {
	    	ArrayList<Object_Categories> parsedData = null;      	
	    	
	    	Utilities.logDebug("DataManager: getRootCategories() called");
	    	
	    	// Dropping appData also drops every cached category and video list and the paging
	    	// counters. A failed fetch below therefore leaves appData null, and the URL-keyed
	    	// methods then return null.
	    	if(appData != null) 
	    	{
	    		appData.clear();	    		
	    		appData = null;
	    		pagingObj = null;
	    	}
	    	
	    	Utilities.logDebug("DataManager: getcategories() gonna reftech data");	    	
			// Fetch root category list here
	    	String rsp = httpObj.getDataFromServer(GlobalObject.MAIN_URL,false);
	    	
	    	// A null or empty reply returns null, and no cache exists afterwards.
	    	if(rsp != null && !rsp.equals(""))
	    	{
	    		appData = new HashMap<String,Object>();
	    		// Storing the root list under MAIN_URL lets a later getChilds(MAIN_URL) answer
	    		// from the cache.
	    		appData.put(GlobalObject.MAIN_URL, (parserObj.parseRootCategories(rsp)));

	        	//Start fetching user favorite list in advance
		    	GlobalObject.dataManagerObj.getData("",FAVORITE_LIST,null);

	    		parsedData = (ArrayList<Object_Categories>)appData.get(GlobalObject.MAIN_URL);
	    	}	    	
	    	
	      return parsedData;
	    }    

	    
	    /***
	     * - Fetches the categories for a given category URL from the server
	     * - Caches them if successfully fetched, else returns null
	     */
	    @SuppressWarnings("unchecked")
		private ArrayList<Object_Categories> getCategories(String url) 
	    {	    	
	    	ArrayList<Object_Categories> parsedData = null;
	    	
	    	
	    	Utilities.logDebug("DataManager: getcategories() called for url");
	    	
	    	// Needs appData to be set by a root fetch first; without it nothing is requested.
	    	if(appData == null)
	    	{
	    		return null;
	    	}
	    	parsedData = (ArrayList<Object_Categories>)appData.get(url);
	    	
	    	// The server is queried on every call; a good reply replaces whatever was cached for
	    	// url.
	    	Utilities.logDebug("DataManager: getcategories() gonna fetch from server");
	    	// Fetch category list for the given url
	    	String rsp = httpObj.getDataFromServer(url,false);    		    	
	    	// On an empty reply null is returned, but any earlier cache entry for url stays in
	    	// appData.
	    	if(rsp != "" && rsp != null)
	    	{
	    		Object pObj = parserObj.parseCategories(rsp);	    		
	    		appData.put(url,pObj);
	    		Utilities.logDebug("DataManager: getCategories(): TEST uid"+GlobalObject.uid+" uname: "+GlobalObject.uname);
	    		
	    		parsedData = (ArrayList<Object_Categories>)appData.get(url);
	    	}
	    	else {
	    		parsedData = null;
	    	}
	    
	      return parsedData;
	    }


	    /***
	     * - Returns the cached Vods for a given category URL
	     * - Fetches them from the server if missing, empty or favorites
	     * - Caches them if successfully fetched, else returns null
	     */
		public Object getChilds(String url) 
		{
			Object data = null;
			
			// Without a root fetch no request is sent and null is returned.
			if(appData == null) 
			{
				Utilities.logDebug("DataManager: getChilds(): root cats doesnt exist");
			}
			else 
			{
				data = appData.get(url);		    
			    // Three cases refetch: no entry yet, a URL containing "Favorites" (so favorites
			    // changes show up), or a cached list of size 0. For example, a URL whose cached
			    // list is empty triggers a new request on every call.
			    if (data == null || url.contains("Favorites") || (((ArrayList<Object_Vods>)data).size()==0)) 
			    {
					data = getVods(url);
				   	
					if (data != null) {
						appData.put(url, data);
					}
					else {
						// A failed refetch returns null and keeps any stale entry in the cache.
						return null;
					}	    	    		
			    }
			    // Reads the value back from the cache, so the caller gets the same object that is
			    // stored under url.
			    data = appData.get(url);
			}		    
		   
		    return data;
		}

		/**
		 * Uncached: returns null on an empty reply or when parsing fails, and leaves caching to
		 * the callers (getChilds, getUserFavorites and the search types).
		 */
		private Object getVods(String url) 
		{	    	
			ArrayList<Object_Vods> parsedData = null;
			Utilities.logDebug("DataManager: getVods() called");		    			    	
	    	String rsp = httpObj.getDataFromServer(url,false);
		    if (rsp != "" && rsp != null) {
		    	parsedData = parserObj.parseVods(rsp);
		    	if(parsedData == null) {
		    		return null;
		    	}
		    }
		    return parsedData;
	    }

		@SuppressWarnings("unchecked")
		private Object getAdvSearchCategories(String url) 
		{				
			Utilities.logDebug("DataManager: getAdvSearchCategories() called");
			// Only the first successful call sends a request; a failure leaves advSearchCats null,
			// so the next call tries again.
			if(advSearchCats == null) {				
		    	String rsp = httpObj.getDataFromServer(url,false);		    
			    if (rsp != "" && rsp != null) {
			    	Object promoArr = parserObj.parseAdvSearchData(rsp);
			    	if(promoArr == null) 
			    		return null;
			    	else {
			    		advSearchCats = (ArrayList<Object_searchCategories>)promoArr;
			    	}
			    }
			}
		    return advSearchCats;
	    }
		
		
		/***
		 * - Gets the video information for the given url, keeping up to 10 entries cached
		 * - If not able to provide the information, returns null object
		 */
		private Object getVideoInfo(String url) 
		{
			Object parsedData = null;		    
		    		    
		    // The map is created on the first call, so that call always goes to the server.
		    if (textualInfoObj==null)
		    	textualInfoObj = new HashMap<String,Object>();
		    else if(textualInfoObj.get(url)!=null)
		    { 
		    	return textualInfoObj.get(url);
		    }
		    
		    String rsp = httpObj.getDataFromServer(url,false);
		    if (rsp != "" && rsp != null) {
		    	parsedData = parserObj.parseVideoInfo(rsp);
		    	if (parsedData == null) {		    		
		    		return null;
		    	}
		    	else 
		    	{		    		
		    		// At 10 entries the whole map is cleared, not one entry removed. For example,
		    		// an 11th distinct URL empties the 10 cached entries and leaves only itself.
		    		if(textualInfoObj.size()>=10)
		    			textualInfoObj.clear();
		    		
		    			textualInfoObj.put(url,parsedData);		    			
		    	}
		    }
		    
		    return parsedData;
	    }      
		
		// Checks whether the video passed as the parameter already exists in the favorite list
		public String isUserFavorite(Object_Vods vod) 
		{			
			// uid 0 means no user is logged in, the value that loginUser and logoutUser set on
			// failure or logout. The strings "true"/"false" are what a FAVORITE_STATUS listener
			// receives.
			if(GlobalObject.uid == 0){
				return "false";
			}    	
	    	// Checks only the local list, never the server; before favorites are first fetched,
	    	// every video reads as "false".
	    	if(favoriteList == null) {
	    		return "false";
	    	}    	    	
	    	
	    	for(int i=0; i<favoriteList.size(); i++) {
	    		// Matches on nodeId, ignoring case.
	    		if(favoriteList.get(i).nodeId.equalsIgnoreCase(vod.nodeId)) {
	    			return "true";
	    		}
	    	}
	    	
			return "false";
		}
		
		
		// Returns the favorite list fetched from server
		public ArrayList<Object_Vods> getUserFavorites() 
		{
			// The URL is built from deviceId, sessionId and uid, so these must be set before this
			// runs.
			String url  = GlobalObject.FAVORITE_LIST_URL+GlobalObject.deviceId+"&session-id="+GlobalObject.sessionId+"&uid="+Integer.toString(GlobalObject.uid);
			// Replaces favoriteList on every call; a failed fetch sets it to null, so
			// isUserFavorite answers "false" for every video until the next success.
			favoriteList = (ArrayList<Object_Vods>)getVods(url);
			
	    	if(favoriteList == null) {
	    		Utilities.logDebug("DataManager: isUserFavorite() failed to fetch favorites");	    		
	    		return null;
	    	}
	    	else {	    		
	    		return favoriteList;
	    	}	    	
		}
		
		public String addVideoToFav(Object_Vods vod)
		{
			// This default text is returned when the reply is empty; otherwise the parser's
			// message is returned as is, and "true" means the video was added.
			String msg="Failed to add video to favorites. Please try again later";
			Utilities.logDebug("DataManager: addVideoToFav() called");
			
			String url  = GlobalObject.MARK_FAV_URL+vod.nodeId+"&uid="+GlobalObject.uid+"&deviceId="+GlobalObject.deviceId+"&session-id="+GlobalObject.sessionId;
			
			String rsp = httpObj.getDataFromServer(url,false);
			
			if (rsp != "" && rsp != null) 
			{		    		    	
		    	msg = parserObj.parseAddToFavRsp(rsp);
		    	if(msg.equalsIgnoreCase("true")) 
		    	{
		    		// Video added, update the local favorite list
		    		if(favoriteList == null) {
		    			favoriteList = new ArrayList<Object_Vods>();
		    		}
		    		// Inserted at the front of the list; a video that is already present is added
		    		// a second time.
		    		favoriteList.add(0,vod);
		    		msg = "true";
		    	}
			}
			return msg;
		}
		
		public String rmvVideoFromFav(Object_Vods vod)
		{
			String msg="Failed to remove videos from favorites. Please try again later";
			Utilities.logDebug("DataManager: rmvVideoFromFav() called");
			
			String url  = GlobalObject.RMV_FAV_URL+vod.nodeId+"&uid="+GlobalObject.uid+"&deviceId="+GlobalObject.deviceId+"&session-id="+GlobalObject.sessionId;

			String rsp = httpObj.getDataFromServer(url,false);
			
			if (rsp != "" && rsp != null) 
			{		    		    	
		    	msg = parserObj.parseRemoveFromFavRsp(rsp);
		    	if(msg.equalsIgnoreCase("true")) 
		    	{
		    		// Video removed, update the local favorite list
		    		for(int i=0; favoriteList != null && i<favoriteList.size(); i++) 
		    		{
			    		if(favoriteList.get(i).nodeId.equalsIgnoreCase(vod.nodeId)) 
			    		{			    			
			    			favoriteList.remove(i);
			    			Utilities.logDebug("DataManager: isUserFavorite() Video found in favorites");
			    			break;
			    		}
		    		}    		
		    		// "true" is returned even if the video was not in the local list.
		    		msg = "true";
		    	}
			}
			return msg;		
		}
		
		private String loginUser(String reqUrl, String postObject)
		{
			String ret = "false";
	    	// postObject is written as the body of the request.
	    	String rsp = httpObj.getPostDataFromServer(reqUrl,postObject);
			
	    	if (rsp != "" && rsp != null) 
	    	{
	    		Object loginDataObj = parserObj.parseLoginInfo(rsp);
	    		if(loginDataObj != null) 
	    		{
		    		Map<String,Object> rspObj = (Map<String,Object>)loginDataObj;
		    		// Only status "ok" sets uid, sessionId and loginMsg from the reply and starts
		    		// an early favorites fetch. Any other status only copies the server's message.
		    		if(rspObj.get("status").equals("ok")) 
		    		{
		    			GlobalObject.uid = Integer.parseInt((String) rspObj.get("uid"));
		    			GlobalObject.sessionId = (String)rspObj.get("session-id");
		    			GlobalObject.loginMsg = (String)rspObj.get("msg");
		    			ret = "true";
		    			
		    			//Start fetching user favorite list in advance
		    	    	GlobalObject.dataManagerObj.getData("",FAVORITE_LIST,null);
		    		}	    		
		    		else {
		    			GlobalObject.loginMsg = (String)rspObj.get("msg");
		    		}
	    		}
	    		else {		    			
	    			GlobalObject.loginMsg = "Sorry, you cannot be logged in at the moment. Please try again later";
	    		}
	    	}
	    	else {
	    		GlobalObject.loginMsg = "Sorry, you cannot be logged in at the moment. Please try again later";
	    	}
	    	
	    	// Every failure path ends here and clears uid and sessionId, so a failed login also
	    	// ends any earlier session locally.
	    	if(ret.equalsIgnoreCase("false")) {
	    		GlobalObject.uid = 0;
				GlobalObject.sessionId = "";	    		
	    	}	    	
	    	
	    	return ret;
		}
		
		private String logoutUser(String reqUrl)
		{
			String ret = "false";			
	    	String rsp = httpObj.getDataFromServer(reqUrl,false);
			
	    	if (rsp != "" && rsp != null) {
	    		// Identity and favorites are cleared only when the parser confirms the logout;
	    		// otherwise all state is kept and "false" is returned.
	    		if(parserObj.parseLogoutInfo(rsp)) {
	    			GlobalObject.uname = "";
	    			GlobalObject.uid = 0;
	    			GlobalObject.sessionId = "";
	    			if(favoriteList != null) {
		    			favoriteList.clear();	    			
		    			favoriteList = null;
	    			}	    			
	    			ret = "true";
	    		}	    		
	    	}
	    	return ret;
		}

		private String getLoginStatus()
		{
			String ret = "false";			
			// Uses the current sessionId and changes no global state; "true" only when the parser
			// confirms the session.
			String url  = GlobalObject.LOGIN_STATUS_URL+GlobalObject.deviceId+"&session-id="+GlobalObject.sessionId;			
			String rsp = httpObj.getDataFromServer(url,false);
			
	    	if (rsp != "" && rsp != null) 
	    	{
	    		if(parserObj.parseLoginStatusInfo(rsp)) 
	    		{
	    			Utilities.logDebug("DataManager: getLoginStatus(): true");
	    			ret = "true";
	    		}	    		
	    	}
	    	return ret;
		}

		
		private String registerUser(String reqUrl, String postObject)
		{
			// Returns message text, not "true"/"false". On status "ok" it also sets uid and
			// sessionId, but not loginMsg, and starts no favorites fetch.
			String ret = "Sorry, your request could not be served at the moment, Please try again later";
	    	String rsp = httpObj.getPostDataFromServer(reqUrl,postObject);
			
	    	if (rsp != "" && rsp != null) 
	    	{
	    		Object registrationDataObj = parserObj.parseRegistrationInfo(rsp);
	    		if(registrationDataObj != null) 
	    		{
		    		Map<String,Object> rspObj = (Map<String,Object>)registrationDataObj;
		    		if(rspObj.get("status").equals("ok")) 
		    		{
		    			GlobalObject.uid = Integer.parseInt((String) rspObj.get("uid"));
		    			GlobalObject.sessionId = (String)rspObj.get("session-id");
		    			ret = (String)rspObj.get("msg");
		    		}	    		
		    		else {
		    			ret = (String)rspObj.get("msg");
		    		}
	    		}	    		
	    	}
	    	return ret;
		}	
		
		/**
		 * Uncached; null when the reply is empty.
		 */
		private ArrayList getSearchSugegstionList(String reqUrl)
	    {    	
	    	ArrayList retData = null;	    	
	    	
	    	String rsp = httpObj.getDataFromServer(reqUrl,false);
	    	if(rsp != "" && rsp != null)
	    	{
	    		retData = parserObj.parseSuggestionList(rsp);	    			    		
	    	}	    	
	      return retData;
	    }
		
		
		/**
		 * Uncached; null when the reply is empty, otherwise whatever parseNotificationRsp returns.
		 */
		private Object_Notification getNotifications(String reqUrl)
		{
			Object_Notification retData = null;
			
			String rsp = httpObj.getDataFromServer(reqUrl,false);			
			if(rsp != "" && rsp != null)
			{
				retData = parserObj.parseNotificationRsp(rsp);
			}
			return retData;
		}
		
		@SuppressWarnings("unchecked")
		private Object fetchMoreVodsForSubcat(String reqUrl)
		{
			ArrayList<Object_Vods> retData = null;
			Utilities.logDebug("DataManager: fetchMoreVodsForSubcat() called");
			
			if(reqUrl == null) {
				return null;
			}
	    	
			// The base list must already be cached under reqUrl, normally by a VOD_DATA fetch
			// through getChilds.
			if(appData == null || appData.get(reqUrl) == null) 
			{
				Utilities.logDebug("DataManager: fetchMoreVodsForSubcat(): root cats doesnt exist");
				return null;				
			}
			else 
			{
				int cachedPageNum = 0;				
				Object cachedData=null, rcvdObj=null, data=null; // data-->fetched 
				
				if(pagingObj==null) {
					pagingObj = new HashMap<String,Integer>();
				}
				
				// The counter starts at 0, so the first call requests start-index=1. After two
				// successful calls it is 2, and the third call requests start-index=3.
				if(pagingObj.get(reqUrl)==null) {
					cachedPageNum=0;
				}
				else {
					cachedPageNum=pagingObj.get(reqUrl);
				}
				cachedPageNum++;
				
				// The parameter is appended with '&', so reqUrl is expected to carry a query
				// string already.
				String pageUrl = reqUrl + ("&start-index="+String.valueOf(cachedPageNum)); // increment start index and send request for next page
				
				// getChilds also caches this page under its own pageUrl, and answers from that
				// entry if it is already cached and not empty.
				data = getChilds(pageUrl);
				
				// The counter is not advanced on failure, so the next call asks for the same page
				// again.
				if(data==null) 
				{
					return null;
				}
				else 
				{					
					Utilities.logDebug("DataManager: fetchMoreVodsForSubcat(): fetched size: "+((ArrayList)data).size());
					
					// Both lists are shallow-copied, and the combined list replaces the cached one
					// instead of being changed in place. For example, 20 cached plus 10 fetched
					// leaves 30 under reqUrl and returns the 10.
					cachedData = ((ArrayList<Object_Vods>)appData.get(reqUrl)).clone();					
					Utilities.logDebug("DataManager: fetchMoreVodsForSubcat(): cur size: "+ ((ArrayList<Object_Vods>)cachedData).size());

					rcvdObj = ((ArrayList<Object_Vods>)data).clone();
					
					((ArrayList<Object_Vods>)cachedData).addAll((ArrayList<Object_Vods>) rcvdObj);					
					
					Utilities.logDebug("DataManager: fetchMoreVodsForSubcat(): updated size: "+((ArrayList<Object_Vods>)cachedData).size() 
							+ " updated rcvd size"+((ArrayList<Object_Vods>)rcvdObj).size());					
					
					appData.put(reqUrl, cachedData);
					// The counter is stored only after a successful page, together with the grown
					// list.
					pagingObj.put(reqUrl, cachedPageNum);										
									
					retData 		= (ArrayList<Object_Vods>)rcvdObj; 	// Return only the newly fetched Vods										
					
					Utilities.logDebug("DataManager: fetchMoreVodsForSubcat(): retunring size: "+retData.size());					
				}
			}
			return retData;
		}
		
	    /**
	     * T is set only by the unchecked casts in doInBackground; each instance is executed once
	     * by the getData methods.
	     */
	    private class DataFetcher<T> extends AsyncTask<Object, Object, T> 
	    {
	        private int dataType = 0;
	        private AsyncTaskListner callback;
	        private Object viewObj = null;        
	        private ViewGroup parent = null;
	        /**
	         * Holds a URL string or an Object_Vods, depending on dataType; the matching case casts
	         * it.
	         */
	        private Object arg;
	        private String postStr = "";
	        /**
	         * Not used for fetching; handed back to the listener unchanged.
	         */
	        private Map argObj = null;
	        
	        public DataFetcher(Object reqUrl, int dtType, AsyncTaskListner listner) 
	        {
	        	Utilities.logDebug("DataManager: DataFetcher()");
	            dataType = dtType;
                callback = listner;
                viewObj = null;
                parent = null;
                arg = reqUrl;
                argObj = null;
	        }	        
	        public DataFetcher(Object reqUrl, int dtType, AsyncTaskListner listner, Object view, ViewGroup parent) 
	        {
	        	Utilities.logDebug("DataManager: DataFetcher()");
	            dataType = dtType;
                callback = listner;
                arg = reqUrl;
                viewObj = view;
                this.parent = parent;
                argObj = null;
	        }
	        public DataFetcher(Object reqUrl, int dtType, AsyncTaskListner listner, Map args) 
	        {
	        	Utilities.logDebug("DataManager: DataFetcher()");
	            dataType = dtType;
                callback = listner;
                viewObj = null;
                parent = null;
                arg = reqUrl;
                argObj = args;
	        }
	        
	        public DataFetcher (Object reqUrl, String postStr, int dtType, AsyncTaskListner listner) 
	        {
	        	Utilities.logDebug("DataManager: DataFetcher()");
	            dataType = dtType;
                callback = listner;
                arg= reqUrl;
                this.postStr = postStr;
                argObj = null;
	        }
	                
	        @SuppressWarnings("unchecked")
	        @Override
	        protected T doInBackground(Object... params) 
	        {
	        	// Runs on the AsyncTask worker thread; result stays null for VIDEO_VIEW_LOGGER and
	        	// for any type code without a case.
	        	T result=null;
	            switch (dataType) 
	            {
		            case CATEGORY_DATA:
		            	result = (T) getCategories((String)arg);		            	            	
		                break;
		                
		            case ROOT_CATEGORY_DATA:
		            	result = (T) getRootCategories();			        
		                break;
		                
		            case VOD_DATA:
		            		result = (T) getChilds((String)arg);
		            	break;
		            
		            case SEARCH_CATS:
		            	result = (T) getAdvSearchCategories((String)arg);			              				            	
		            	break;
		            
		            case SEARCH_RESULTS:		            	
		            	result = (T) getVods((String)arg);
		            	break;
		            	            
		            case VIDEO_INFO:
		            	result = (T) getVideoInfo((String)arg);
		            	break;

		            case VIDEO_VIEW_LOGGER:
		            	// The reply is discarded; only the request matters.
		            	httpObj.getDataFromServer((String)arg,false);
		            	break;
		            
		            case FAVORITE_LIST:
		            	result = (T) getUserFavorites();
		            	break;
		            
		            case FAVORITE_STATUS:
		            	result = (T) isUserFavorite((Object_Vods)arg);
		            	break;
		            
		            case LOGIN_DATA:
		            	result = (T) loginUser((String)arg,postStr);
		            	break;		            
	
		            case LOGOUT_DATA:
		            	result = (T) logoutUser((String)arg);
		            	break;
		            
		            case ADD_TO_FAV:
		            	result = (T) addVideoToFav((Object_Vods)arg);
		            	break;
		            
		            case REMOVE_FROM_FAV:
		            	result = (T) rmvVideoFromFav((Object_Vods)arg);
		            	break;
		            
		            case REGISTER_DATA:
		            	result = (T) registerUser((String)arg,postStr);
		            	break;
		            	
		            case SEARCH_SUGGESTIONS:
		            	result = (T) getSearchSugegstionList((String)arg);
		            	break;
		            	
		            case NOTIFICATION:
		            	result = (T) getNotifications((String)arg);
		            	break;
		            
		            case FETCH_MORE_VODS:
		            	result = (T) fetchMoreVodsForSubcat((String)arg);
		            	break;
		            	
		            case LOGIN_STATUS:
		            	result = (T) getLoginStatus();
		            	break;
		            	
		            case AMAZON_CATALOG_SEARCH_RELATED:
		            	result = (T)getVods((String)arg);
		            	break;
		            	
		            // Reached by AD_STATUS, EXIT_POPUP_CALLBACK and any unknown code; null is
		            // delivered.
		            default:
		            	Utilities.logDebug("DataManager: doInBackground(): Incorrect data type");
		                break;
	            }

	            return result;
	       }	        
	        
	       /**
	        * Runs on the UI thread after doInBackground; with a null callback the result is simply
	        * dropped.
	        */
	       @Override
	       protected void onPostExecute(T result)
	       {
	    	   if(callback!=null)
	    		   callback.onTaskCompleted(dataType, result,viewObj,parent,argObj);
	       }
	    } 
}
