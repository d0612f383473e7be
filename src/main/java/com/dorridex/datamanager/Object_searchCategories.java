package com.dorridex.datamanager;

import java.util.ArrayList;

/**
 * An advanced search category and its choices.
 */
public class Object_searchCategories
{
	 public String name;
	 /**
	  * Java leaves this null until whoever builds the category fills it.
	  */
	 public ArrayList<Object_searchCatChild> childs;
}
