/*
 * Turns server JSON replies into app model objects, lists, maps, strings or flags. Small or
 * fixed-shape replies are parsed as trees with org.json. Result lists for videos, suggestions and
 * notifications are read with Jackson's streaming JsonParser. Most methods check a status field
 * first: "ok" for content and login replies, "true" for logout and favourites. On a bad status or
 * any parse exception they return null, false or a default message. The class holds no fields;
 * parseRootCategories passes the reply to parseAppConfigParams, the only method here that writes
 * GlobalObject's shared static settings.
 */
package com.dorridex.datamanager;

import com.dorridex.happykidsOuya.GlobalObject;
import com.dorridex.happykidsOuya.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

	/**
	 * Parses the channel-list reply into Object_Categories. Returns null when the status is not
	 * "ok", when channels is empty or missing, or when a required field is absent. The settings
	 * are applied before channels is examined, so they take effect even when the result is null.
	 */
	public Object parseRootCategories(String response) {
		ArrayList<Object_Categories> categories = null;

		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseRootCategories():" + jObj.getString("status"));

			// Status is compared case-insensitively, so "OK" and "ok" both pass; any other value
			// leaves categories null.
			if (jObj.getString("status").equalsIgnoreCase("ok")) {
				Utilities.logDebug("Parser: parseRootCategories(): length:" + jObj.getString("channels").length());
				
				// Parse and store the app-wide config sent along with the channels
				parseAppConfigParams(jObj);

				JSONArray jArray = jObj.getJSONArray("channels");
				// An empty channels array gives null rather than an empty list, the same result a
				// failed parse gives.
				if (jArray.length() == 0) {
					return null;
				}

				categories = new ArrayList<Object_Categories>();

				for (int indx = 0; indx < jArray.length(); ++indx) {
					Object_Categories category = new Object_Categories();
					category.title = jArray.getJSONObject(indx).getString("name");
					// Description is optional: a missing key makes org.json's getString throw, and
					// the catch stores an empty string instead.
					try {
						if (jArray.getJSONObject(indx).getString("description")  != null) {
							category.description = jArray.getJSONObject(indx).getString("description");							
						}else {
							category.description = "";
						}
					}
					catch (Exception e) {
						category.description = "";
					}
					// url and feed_type are required; a missing one throws JSONException, which is
					// caught below and discards the whole list, not just this entry.
					category.url = jArray.getJSONObject(indx).getString("url");
					category.feed_type = jArray.getJSONObject(indx).getString("feed_type");
					
					Utilities.logDebug("Parser: parseRootCategories: addign cat: " + category.title);
					categories.add(category);
				}
			}
			else {
				Utilities.logDebug("Parser: parseRootCategories(): Failed to get correct data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			categories = null;
		}

		return categories;
	}
	
	/**
	 * Same parsing as parseRootCategories but without applying settings. Description is required
	 * here, so an entry without it makes the whole call return null.
	 */
	public Object parseCategories(String response) {
		ArrayList<Object_Categories> categories = null;

		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseCategories():" + jObj.getString("status"));

			if (jObj.getString("status").equalsIgnoreCase("ok")) {
				Utilities.logDebug("Parser: parseCategories(): length:" + jObj.getString("channels").length());

				JSONArray jArray = jObj.getJSONArray("channels");
				if (jArray.length() == 0) {
					return null;
				}

				categories = new ArrayList<Object_Categories>();

				for (int indx = 0; indx < jArray.length(); ++indx) {
					Object_Categories category = new Object_Categories();
					category.title = jArray.getJSONObject(indx).getString("name");
					category.description = jArray.getJSONObject(indx).getString("description");
					category.url = jArray.getJSONObject(indx).getString("url");
					category.feed_type = jArray.getJSONObject(indx).getString("feed_type");
					
					Utilities.logDebug("Parser: ParseCategories: addign cat: " + category.title);
					categories.add(category);
				}
			}
			else {
				Utilities.logDebug("Parser: parseCategories(): Failed to get correct data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			categories = null;
		}

		return categories;
	}

	/**
	 * Copies the app settings from the reply into GlobalObject's static fields, which other code
	 * reads after this returns. Each setting has its own try block, so a missing or malformed
	 * value falls back to its default without affecting the others.
	 */
	public void parseAppConfigParams(JSONObject jObj) {
		try {
			// A uid that is missing or not a decimal integer, such as "abc", becomes 0.
			if (jObj.getString("uid") != null) { 
				GlobalObject.uid = Integer.parseInt(jObj.getString("uid"));  
			}else {
				GlobalObject.uid = 0;
			}
		}
		catch (Exception e) {
			GlobalObject.uid = 0;
		}
		
		try {
			// A missing sessionid is stored as an empty string.
			if (jObj.getString("sessionid") != null) { 
				GlobalObject.sessionId = jObj.getString("sessionid");  
			}else {
				GlobalObject.sessionId = "";
			}
		}
		catch (Exception e) {
			GlobalObject.sessionId = "";
		}
		
		// Set username
		try {
			// A missing username leaves the display name as Guest.
			if (jObj.getString("username") != null) { 
				GlobalObject.uname = jObj.getString("username");  
			}else {
				GlobalObject.uname = "Guest";
			}
		}
		catch (Exception e) {
			GlobalObject.uname = "Guest";
		}
		Utilities.logDebug("Test: parseAppConfigParams:  login as recieved: " + GlobalObject.uname);
		
		// Set VideoInfo
		try {
			// Only the text "true", in any case, turns this flag on; "1", "yes" or a missing key
			// all give false.
			if (jObj.getString("showvideoinfo").equalsIgnoreCase("true")) {
				GlobalObject.showVideoInfo = true;  
			}else {
				GlobalObject.showVideoInfo = false;
			}
		}
		catch (Exception e) {
			GlobalObject.showVideoInfo = false;
		}
				
		// Set Advanced Search flag
		try {
			if (jObj.getString("showadvancedsearch").equalsIgnoreCase("true")) {
				GlobalObject.showadvancedsearch = true;  
			}else {
				GlobalObject.showadvancedsearch = false;
			}
		}
		catch (Exception e) {
			GlobalObject.showadvancedsearch = false;
		}
								
		// Set advertisement status
		try {
			// The ad flag set here can still be turned off below when the domain id or server URL
			// is missing, so this block must run before those two.
			if (jObj.getString("adActivation").equalsIgnoreCase("true")) {
				GlobalObject.showAds = true;  
			}else {
				GlobalObject.showAds = false;
			}
		}
		catch (Exception e) {
			GlobalObject.showAds = false;
		}
		
		// Get AdInterval
		try {
			// A non-numeric adInterval or adProbability falls back to 0; numeric values are stored
			// as given, negatives included.
			if (jObj.getString("adInterval") != null) { 
				GlobalObject.AdInterval = Integer.parseInt(jObj.getString("adInterval"));  
			}else {
				GlobalObject.AdInterval = 0;
			}
		}
		catch (Exception e) {
			GlobalObject.AdInterval = 0;
		}
		
		// Get AdProbability
		try {
			if (jObj.getString("adProbability") != null) { 
				GlobalObject.AdProbability = Integer.parseInt(jObj.getString("adProbability"));  
			}else {
				GlobalObject.AdProbability = 0;
			}
		}
		catch (Exception e) {
			GlobalObject.AdProbability = 0;
		}		
		
		// Get Yume Domain Id
		try {
			// When adDomainId is missing, yumeDomainId keeps whatever it held before this call,
			// and ads are switched off instead. Example: adActivation "true" with no adDomainId
			// leaves showAds false.
			if (jObj.getString("adDomainId") != null) { 
				GlobalObject.yumeDomainId = jObj.getString("adDomainId"); 
			} else {
				GlobalObject.showAds = false;
			}
		} catch (Exception e) {
			GlobalObject.showAds = false;
		}
		
		// Get Yume Url
		try {
			// Same rule for adServerUrl: a missing URL keeps the earlier yumeUrl and forces
			// showAds to false.
			if (jObj.getString("adServerUrl") != null) { 
				GlobalObject.yumeUrl = jObj.getString("adServerUrl"); 
			} else {
				GlobalObject.showAds = false;
			}
		} catch (Exception e) {
			GlobalObject.showAds = false;
		}
		
		// Watermark is always shown
		GlobalObject.showWatermark = true;
		
		// Get Watermark Url
		try {
			// An empty playerlogourl is stored as null, so a null check alone tells whether a
			// watermark image URL exists.
			if (jObj.getString("playerlogourl") != null) {
				GlobalObject.watermarkUrl = jObj.getString("playerlogourl");
				if (GlobalObject.watermarkUrl.length() == 0) {
					GlobalObject.watermarkUrl = null;
				}
			}
			else {
				GlobalObject.watermarkUrl = null;
			}
		} catch (Exception e) {
			GlobalObject.watermarkUrl = null;						
		}
		
		// Get EnableNotifications
		try {
			// The value set here is overwritten by the next block, so the final enableNotification
			// depends only on notificationInterval.
			if (jObj.getString("enableNotifications") != null) { 
				if (jObj.getString("enableNotifications").equalsIgnoreCase("true")) {
					GlobalObject.enableNotification = true;
				}else {
					GlobalObject.enableNotification = false;
				}
			}
			else
				GlobalObject.enableNotification = false;
		} catch (Exception e) {
			GlobalObject.enableNotification = false;						
		}
		
		// get notification interval
		try {
			// The presence of notificationInterval alone turns notifications on, even if
			// enableNotifications was "false". Example: interval "30" gives true and 30. Interval
			// "abc" sets true, then parseInt throws and the catch sets false, leaving
			// notificationInterval at its earlier value. A missing key gives false.
			if (jObj.getString("notificationInterval") != null) { 
				GlobalObject.enableNotification = true;
				GlobalObject.notificationInterval = Integer.parseInt(jObj.getString("notificationInterval"));
			}
			else
				GlobalObject.enableNotification = false;
		} catch (Exception e) {
			GlobalObject.enableNotification = false;						
		}
	}

	/**
	 * Streams the video-list reply with Jackson instead of building a tree. Returns the items of
	 * the results array. Returns null when status is not "ok", when results is absent, or on any
	 * exception. Returns an empty list when results is an empty array.
	 */
	public ArrayList<Object_Vods> parseVods(String response) {
		JsonParser jParser;
		ArrayList<Object_Vods> vods = null;

		try {
			JsonFactory jFactory = new JsonFactory();
			jParser = jFactory.createJsonParser(response);
			// Consumes the opening START_OBJECT so the loop below starts at the first top-level
			// field.
			jParser.nextToken();

			// At a FIELD_NAME token getCurrentName is the key. For a scalar value token it is also
			// set, which is why value tokens are matched by name too. The end of input gives a null
			// token, which also ends the loop.
			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.getCurrentToken() != null) {
				String fieldName = jParser.getCurrentName();

				if (fieldName != null) {
					if (fieldName.equalsIgnoreCase("status")) {
						Utilities.logDebug("Parser: parseVods(): status" + jParser.getText());
						// At the field-name token getText returns the key, so the parser must step
						// once more to read the status value. A non-"ok" status returns null at
						// once, even if results were already read.
						jParser.nextToken();
						if (!jParser.getText().equalsIgnoreCase("ok")) {
							return null;
						}
					}
					else if (fieldName.equalsIgnoreCase("results")) {
						// Read results data
						vods = new ArrayList<Object_Vods>();
						// Each pass of the next loop starts on an item's START_OBJECT; the
						// innermost loop then walks field-name and value pairs until that item's
						// END_OBJECT.
						jParser.nextToken(); // START_ARRAY
						while (jParser.nextToken() != JsonToken.END_ARRAY) { // START_OBJECT
							Object_Vods vod = new Object_Vods();
							// description starts empty so items without one never hold null there;
							// other fields keep Object_Vods defaults when absent.
							vod.description = "";
							while (jParser.nextToken() != JsonToken.END_OBJECT) {
								fieldName = jParser.getCurrentName();
								// Field names are matched case-insensitively; each match advances
								// to the value token and copies its text, so numeric ids arrive as
								// strings.
								if (fieldName.equalsIgnoreCase("id")) {
									jParser.nextToken();
									vod.id = jParser.getText();
								}
								else if (fieldName.equalsIgnoreCase("title")) {
									jParser.nextToken();
									vod.title = jParser.getText();
								}
								else if (fieldName.equalsIgnoreCase("type")) {
									jParser.nextToken();
									vod.type = jParser.getText();									
								}
								else if (fieldName.equalsIgnoreCase("author")) {
									jParser.nextToken();
									vod.author = jParser.getText();
								}
								else if (fieldName.equalsIgnoreCase("main_picture")) {
									jParser.nextToken();
									vod.imageUrl = jParser.getText();
								}
								else if (fieldName.equalsIgnoreCase("node_id")) {
									jParser.nextToken();
									vod.nodeId = jParser.getText();
								}
								else if (fieldName.equalsIgnoreCase("video_url")) {
									jParser.nextToken();
									vod.url = jParser.getText();
								}
								else if (fieldName.equalsIgnoreCase("description")) {
									jParser.nextToken();
									vod.description = jParser.getText();
								}
								else {
									// An unknown field is passed over by stepping onto its value
									// token.
									jParser.nextToken();									
								}								
							}

							vods.add(vod);
						}
					}
				}
				else if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
					jParser.skipChildren();
				}
				else if (jParser.getCurrentToken() == JsonToken.START_ARRAY) {
					jParser.skipChildren();
				}
			}
			
			jParser.close();
		}
		catch (Exception exp) {
			exp.printStackTrace();
			vods = null;
		}

		return vods;
	}
	
	/**
	 * Builds advanced-search categories from every top-level key except status and type. Each such
	 * key's value must be an object whose keys are child names and whose values are child ids.
	 */
	public Object parseAdvSearchData(String response) {
		ArrayList<Object_searchCategories> searchCats = null;

		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseAdvSearchData(): status" + jObj.getString("status"));

			if (jObj.getString("status").equalsIgnoreCase("ok")) {

				if (jObj.length() == 0) {
					return null;
				}
				
				searchCats = new ArrayList<Object_searchCategories>();
				// Categories are added in the order the keys iterator yields them.
				Iterator<String> catIterator =  jObj.keys();
			    while(catIterator.hasNext()){
			        String catKey = (String)catIterator.next();
			        
			        // Each key has its own try block, so a value that is not a JSON object is
			        // logged and skipped while the other categories are still returned.
			        try {
				        String catValue = jObj.getString(catKey);
				        if (catKey.equals("status") || catKey.equals("type"))
				        	continue;
				        // The nested object is rebuilt from the value's text form.
				        JSONObject childJObj = new JSONObject(catValue);
				        
						Iterator<String> childcatIterator =  childJObj.keys();
						ArrayList<Object_searchCatChild> catChilds = new ArrayList<Object_searchCatChild>();
				        while(childcatIterator.hasNext()){
				        	String catChildKey = (String)childcatIterator.next();
				        	String catChildValue = childJObj.getString(catChildKey);
				        	Object_searchCatChild catChild = new Object_searchCatChild();
				        	// Example: {"cuisine":{"Italian":"12"}} yields a category named
				        	// Cuisine with one child named Italian and id "12".
				        	catChild.name = catChildKey;
				        	catChild.id = catChildValue;
				        	catChilds.add(catChild);
				        }
				        Object_searchCategories searchCat = new Object_searchCategories();
				        
				        // Capitalize the first letter of the category name
				        String str = catKey;
				        // An empty key is left as it is, and a one-letter key becomes its
				        // upper-case letter.
				        if (catKey != null && catKey.length() != 0)                
				       	  str = Character.toUpperCase(catKey.charAt(0)) + (catKey.length() > 1 ? catKey.substring(1) : "");
				        searchCat.name = str;
				        searchCat.childs = catChilds;
				        searchCats.add(searchCat);
			        }
			        catch (JSONException e) {
						e.printStackTrace();
					}
				 }
			}
			else {
				Utilities.logDebug("Parser: parseAdvSearchData(): Failed to get search categories");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			searchCats = null;
		}

		return searchCats;
	}
	
	
	/**
	 * Builds the detail view of one video from node_data and infodata. title, the description
	 * field, main_picture_url, video_url, the infodata array and all seven tabular fields are
	 * required, and any missing one makes the whole result null. type, author, video_id and uid
	 * are optional and default to empty strings.
	 */
	public Object parseVideoInfo(String response) {
		Object_VideoInfo videoInfo = null;

		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseVideoInfo(): status: " + jObj.getString("status"));

			if (jObj.getString("status").equalsIgnoreCase("ok")) {
				JSONObject jObj_node_data = jObj.getJSONObject("node_data");                
				// An empty node_data object returns null before any field is read.
				if (jObj_node_data.length() == 0) {
					return null;
				}
				
				videoInfo = new Object_VideoInfo();				
				videoInfo.title = jObj_node_data.getString("title");
				videoInfo.description = jObj_node_data.getString("field_recipe_description_value");
				videoInfo.imageUrl = jObj_node_data.getString("main_picture_url");
				videoInfo.videoUrl = jObj_node_data.getString("video_url");
				try {
					videoInfo.type = jObj_node_data.getString("type");
				}
				catch (Exception e) {
					videoInfo.type = "";
				}
				try {
					videoInfo.author = jObj_node_data.getString("author");
				}
				catch (Exception e) {
					videoInfo.author = "";
				}
				try {
					// The video_id value is stored in node_id.
					videoInfo.node_id = jObj_node_data.getString("video_id");
				}
				catch (Exception e) {
					videoInfo.node_id = "";
				}
				try {
					videoInfo.uid = jObj_node_data.getString("uid");
				}
				catch (Exception e) {
					videoInfo.uid = "";
				}
			
				videoInfo.infoContent = new ArrayList<Object_VideoInfoContent>();
				// infodata is read from the top level of the reply, not from node_data.
				JSONArray jInfoContent = jObj.getJSONArray("infodata");
				if (jInfoContent.length() > 0) {
					for (int indx = 0; indx < jInfoContent.length(); ++indx) {
						Object_VideoInfoContent infoContent = new Object_VideoInfoContent(); 
						JSONObject jcontent = jInfoContent.getJSONObject(indx);
						infoContent.title = jcontent.getString("title");
						infoContent.content = jcontent.getString("value");
						// Every entry from infodata is tagged with type "info".
						infoContent.type = "info";
						infoContent.iconUrl = jcontent.getString("icon");
						infoContent.iconUrl_Sel = jcontent.getString("icon_select");
						
						videoInfo.infoContent.add(infoContent);
					}
				}

				// The map keys are display labels paired with the raw node_data strings; a HashMap
				// does not keep this insertion order.
				videoInfo.tabularInfoContent = new HashMap();
				videoInfo.tabularInfoContent.put("Preperation Time", jObj_node_data.getString("field_prepration_time_value"));
				videoInfo.tabularInfoContent.put("Cooking Time", jObj_node_data.getString("field_cook_time_value"));
				videoInfo.tabularInfoContent.put("Servings", jObj_node_data.getString("field_servings_value"));
				videoInfo.tabularInfoContent.put("Health Index", jObj_node_data.getString("field_health_index_value"));
				videoInfo.tabularInfoContent.put("Difficulty Level", jObj_node_data.getString("field_level_of_difficulty_value"));
				videoInfo.tabularInfoContent.put("Cuisine", jObj_node_data.getString("cuisine"));		
				videoInfo.tabularInfoContent.put("Course", jObj_node_data.getString("course"));		
				
			}
			else {
				Utilities.logDebug("Parser: parseVideoInfo(): Failed to get video info");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			videoInfo = null;
		}

		return videoInfo;
	}
	
	/**
	 * Returns a map with status and msg, plus uid and session-id only when status is "ok".
	 * Example: {"status":"fail","message":"Bad password"} gives status "fail" and msg "Bad
	 * password" with no uid. Any missing field, message included, or unparseable text gives null.
	 */
	public Map parseLoginInfo(String response) {
		Map map = null;
		
		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseLoginInfo(): status: " + jObj.getString("status"));
			map = new HashMap();
			if (jObj.getString("status").equalsIgnoreCase("ok")) {
				map.put("uid", jObj.getString("uid"));
				map.put("session-id", jObj.getString("session-id"));				
			}
			map.put("status", jObj.getString("status"));				
			map.put("msg", jObj.getString("message"));				
		}
		catch (Exception e) {
			map = null;		
			Utilities.logDebug("Parser: parseLoginInfo(): Exception parsing login data");
		}
		return map;
	}
			
	/**
	 * The login counts as active only when uid parses to a non-zero integer; a missing,
	 * non-numeric or zero uid returns false.
	 */
	public boolean parseLoginStatusInfo(String response) {
		boolean loginSuccess = false;
		
		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseLoginStatusInfo(): status: " + jObj.getString("uid"));
			
			int uid = Integer.parseInt(jObj.getString("uid"));
			if (uid != 0)
				loginSuccess = true;
		}
		catch (Exception e) {
			Utilities.logDebug("Parser: parseLoginStatusInfo(): Exception parsing logout data");
		}
		return loginSuccess;
	}
			
	/**
	 * Unlike the content replies, success here is status "true", not "ok"; anything else, or a
	 * parse error, returns false.
	 */
	public boolean parseLogoutInfo(String response) {
		boolean logoutSuccess = false;
		
		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseLogoutInfo(): status: " + jObj.getString("status"));
			
			if (jObj.getString("status").equalsIgnoreCase("true"))
				logoutSuccess = true;
		}
		catch (Exception e) {
			Utilities.logDebug("Parser: parseLogoutInfo(): Exception parsing logout data");
		}
		return logoutSuccess;
	}
	
	/**
	 * Returns the string "true" on success, otherwise the server's description. The fixed apology
	 * text is returned when the description is empty or missing, or when the reply cannot be
	 * parsed.
	 */
	public String parseAddToFavRsp(String response) {
		String ret = "Sorry, your request could not be served at the moment. Please try again later";		
		
		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseAddToFavRsp(): status: " + jObj.getString("status"));
			
			if (jObj.getString("status").equalsIgnoreCase("true"))
				ret = "true";
			else {
				String description =  jObj.getString("description");
				if (description.length() != 0)
					ret = description;
			}
		}
		catch (Exception e) {
			Utilities.logDebug("Parser: parseAddToFavRsp(): Exception parsing logout data");
		}
		return ret;
	}
	
	/**
	 * Same rules as parseAddToFavRsp, applied to the remove-from-favourites reply.
	 */
	public String parseRemoveFromFavRsp(String response) {
		String ret = "Sorry, your request could not be served at the moment. Please try again later";		
		
		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseRemoveFromFavRsp(): status: " + jObj.getString("status"));
			
			if (jObj.getString("status").equalsIgnoreCase("true"))
				ret = "true"; 
			else {
				String description =  jObj.getString("description");
				if (description.length() != 0)
					ret = description;
			}
		}
		catch (Exception e) {
			Utilities.logDebug("Parser: parseRemoveFromFavRsp(): Exception parsing logout data");
		}
		return ret;
	}
	
	/**
	 * Same result shape as parseLoginInfo; the map is created before parsing but replaced with
	 * null on any exception.
	 */
	public Map parseRegistrationInfo(String response) {
		Map rspObj = new HashMap();
		
		try {
			JSONObject jObj = new JSONObject(response);
			Utilities.logDebug("Parser: parseRegistrationInfo(): status: " + jObj.getString("status"));
			
			if (jObj.getString("status").equalsIgnoreCase("ok")) {
				rspObj.put("uid", jObj.getString("uid"));
				rspObj.put("session-id", jObj.getString("session-id"));				
			}
			rspObj.put("status", jObj.getString("status"));				
			rspObj.put("msg", jObj.getString("message"));				
		}
		catch (Exception e) {
			rspObj = null;		
			Utilities.logDebug("Parser: parseRegistrationInfo(): Exception parsing logout data");
		}
		return rspObj;
	}
	
	/* Parses suggestion list */
	public ArrayList parseSuggestionList (String regStr) {

		// Collects the title of every object in results, in order. Returns null when status is not
		// "ok" or on any exception, and an empty list when results is missing or empty.
		ArrayList suggList = new ArrayList<String>();;

		try {
			JsonParser jParser;
			
			JsonFactory jFactory = new JsonFactory();
			jParser = jFactory.createJsonParser(regStr);
			jParser.nextToken(); // point to first token in string

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.getCurrentToken() != null) { 
				String fieldName = jParser.getCurrentName();
				if (fieldName != null) {
					if (fieldName.equalsIgnoreCase("status")) {
						Utilities.logDebug("Parser: parseSuggestionList(): status" + jParser.getText());
						jParser.nextToken();
						if (!jParser.getText().equalsIgnoreCase("ok")) {
							return null;
						}
					}
					else if (fieldName.equalsIgnoreCase("results")) {
						// Read results data
						jParser.nextToken(); // START_ARRAY
						// Each pass starts on an item's START_OBJECT, and the inner loop reads its
						// field pairs until END_OBJECT.
						while (jParser.nextToken() != JsonToken.END_ARRAY) {
							
							while (jParser.nextToken() != JsonToken.END_OBJECT) {
								fieldName = jParser.getCurrentName();
								if (fieldName.equalsIgnoreCase("title")) {
									jParser.nextToken();
									suggList.add(jParser.getText());
								}
								else {
									jParser.nextToken();									
								}								
							}
						}
					}
				}
				else if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
					jParser.skipChildren();
				}
				else if (jParser.getCurrentToken() == JsonToken.START_ARRAY) {
					jParser.skipChildren();
				}
			}
			
			jParser.close();
		}
		catch (Exception exp) {
			exp.printStackTrace();		
			return null;
		}

		return suggList;
	}
	
	/**
	 * Package-private. Reads image and message from the data object into an Object_Notification.
	 * Returns null when status is not "ok", when data is absent, or on any exception.
	 */
	Object_Notification parseNotificationRsp(String notrsp) {
		Object_Notification notif = null;
		try {
			JsonParser jParser;
			
			JsonFactory jFactory = new JsonFactory();
			jParser = jFactory.createJsonParser(notrsp);
			jParser.nextToken(); // point to first token in string

			while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.getCurrentToken() != null) { 
				String fieldName = jParser.getCurrentName();
				if (fieldName != null) {
					if (fieldName.equalsIgnoreCase("status")) {
						Utilities.logDebug("Parser: parseNotificationRsp(): status" + jParser.getText());
						jParser.nextToken();
						if (!jParser.getText().equalsIgnoreCase("ok")) {
							return null;
						}
					}
					else if (fieldName.equalsIgnoreCase("data")) {
						notif = new Object_Notification();
						jParser.nextToken(); // START_OBJECT
						// Fields other than image and message are passed over by stepping onto
						// their value token.
						while (jParser.nextToken() != JsonToken.END_OBJECT) {
							fieldName = jParser.getCurrentName();
							if (fieldName.equalsIgnoreCase("image")) {
								jParser.nextToken();
								notif.iconUrl =  jParser.getText();
							}
							else if (fieldName.equalsIgnoreCase("message")) {
								jParser.nextToken();
								notif.msg =  jParser.getText();
							}
							else {
								jParser.nextToken();									
							}								
						}						
					}
				}
				else if (jParser.getCurrentToken() == JsonToken.START_OBJECT) {
					jParser.skipChildren();
				}
				else if (jParser.getCurrentToken() == JsonToken.START_ARRAY) {
					jParser.skipChildren();
				}
			}
			
			jParser.close();
		}catch (Exception e) {
			Utilities.logDebug("TimeAlarm: exception");
			e.printStackTrace();
			notif = null;
		}		
		
		return notif;
	}
}
