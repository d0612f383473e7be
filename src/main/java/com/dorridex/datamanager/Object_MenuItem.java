package com.dorridex.datamanager;

/**
 * The icon fields hold ints, not URLs.
 */
public class Object_MenuItem 
{
	public int iconUrl; 
	public int iconUrl_Sel; 
	public String title;
	public String content;
	public String type;
	public boolean showHint;
	public int itemType;
	public PlayerMenuItem_interface callback;
}
