/*
 * Plain holder for one video's details; infoContent holds a list of content entries and
 * tabularInfoContent a string-to-string map.
 */
package com.dorridex.datamanager;

import java.util.ArrayList;
import java.util.Map;

public class Object_VideoInfo
{
		
	 // Media video info attributes
	 public String id;
	 public String title;
	 public String description;
	 public String imageUrl;
	 public String videoUrl;
	 public String type;
	 public String uid;
	 public String node_id;
		
	 public String author;
		
	 public ArrayList<Object_VideoInfoContent> infoContent;	
	 public Map<String,String> tabularInfoContent;
}
