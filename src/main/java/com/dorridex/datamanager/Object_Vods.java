/*
 * Serializable record of one video entry; DataManager matches favorites on nodeId, ignoring case.
 */
package com.dorridex.datamanager;

import java.io.Serializable;

public class Object_Vods implements Serializable
{
	 public String id;
	 public String nodeId;
	 public String title;	 
	 public String description;
	 public String author;
	
	 public String type;
	 public String url;
	 public String imageUrl;	 
}
