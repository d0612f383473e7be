package com.dorridex.datamanager;

/**
 * The icon fields hold image URLs.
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
