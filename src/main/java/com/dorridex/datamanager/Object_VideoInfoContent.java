package com.dorridex.datamanager;

/**
 * Unlike Object_MenuItem, the icon fields here are strings.
 */
public class Object_VideoInfoContent 
{
	public String iconUrl; 
	public String iconUrl_Sel; 
	public String title;
	public String content;
	public String type;
	public boolean showHint;
}
