/*
 * Callbacks a player menu uses to report which numbered item was selected or focused.
 */
package com.dorridex.datamanager;

public interface PlayerMenuItem_interface {
		
	public void onMenuItemSelected(int menuItem);
	
	public void onMenuItemFocused(int menuItem);
}
