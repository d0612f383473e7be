/*
 * Serializable record of one category entry: title, feed type, description and links.
 */
package com.dorridex.datamanager;

import java.io.Serializable;

public class Object_Categories implements Serializable
{

	 public String title;
	 public String feed_type;
	 public String description;
	
	 public String url;
	 public String imageUrl; 	 
}
