package com.dorridex.datamanager;

/**
 * One choice of an advanced search category: its name and id.
 */
public class Object_searchCatChild
{
	 public String name;
	 /**
	  * The id is a String, so compare ids with equals, not ==.
	  */
	 public String id;
}
