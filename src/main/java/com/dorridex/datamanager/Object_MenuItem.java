package com.dorridex.datamanager;

/**
 * The icon fields hold drawable resource ids.
 */
public class Object_MenuItem 
{
	public int iconRes; 
	public int iconRes_Sel; 
	public String title;
	public String content;
	public String type;
	public boolean showHint;
	public int itemType;
	public PlayerMenuItem_interface callback;
}
