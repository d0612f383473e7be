/*
 * Builds and draws a column of icon items for the player menu bar and moves a highlight through
 * them with remote keys. Items are added with addMenuItem and can be rewritten by type with
 * update; each change of focus or content redraws the whole column from itemList through
 * renderMenu. Selecting an item calls its callback with the item's type, and handleKeyPress
 * returns codes that tell the caller whether to stay, go back to the menu bar, or close.
 * renderMenu needs at least one addMenuItem call first, since itemList starts null.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorridex.datamanager.Object_MenuItem;
import com.dorridex.datamanager.Object_Vods;
import com.dorridex.datamanager.PlayerMenuItem_interface;

import java.util.ArrayList;

public class PlayerSubMenu {
	Activity actRef = null;
	private int curPosition = 0;
	private boolean isFocused = false;
	private int menuCount = 0;
	/**
	 * Index into itemList of the highlighted item; 0 is the item added first, which is placed last
	 * in the column.
	 */
	private int curFocus = 0;
	
	private ArrayList<Object_Vods> vods = null;
	private ArrayList<Object_MenuItem> itemList = null;
	
	private LayoutInflater inflator = null;
	
	public PlayerSubMenu(Activity actRefObj, LayoutInflater inflatorObj) {
		actRef = actRefObj;
		inflator = inflatorObj;
	}
	
	public void addMenuItem(int menuT, String str1, int img1, int img2, String hint, PlayerMenuItem_interface cb) {
		Utilities.logDebug("PlayerSubMenu: addMenuItem(): Called with menuType "+menuT);
		Object_MenuItem obj = new Object_MenuItem();
		obj.itemType = menuT;
		obj.title = str1;
		obj.content = hint;
		obj.iconRes = img1;
		obj.iconRes_Sel = img2;
		obj.callback = cb;
		// The list is created on the first add, and the order of adds sets each item's index.
		if(itemList == null)
			  itemList = new ArrayList<Object_MenuItem>();
		itemList.add(obj);
	}
	
	public void update(int menuT, String str1, int img1, int img2, String hint, PlayerMenuItem_interface cb) {
		if(itemList != null) {
			for(int i=0; i<itemList.size();i++) {
				// Only the first item with a matching type is changed; with no match the menu is
				// just redrawn.
				if(itemList.get(i).itemType == menuT) {
					Object_MenuItem obj = itemList.get(i);
					obj.title = str1;
					obj.content = hint;
					obj.iconRes = img1;
					obj.iconRes_Sel = img2;
					obj.callback = cb;
					itemList.set(i, obj);
					break;
				}
			}
		}
		renderMenu();
	}
	
	public void removeFocus() {
		isFocused = false;
		// An unfocused render draws every item with its normal icon and no hint.
		curFocus = 0;
		renderMenu();
	}
	
	public void setFocus() {
		isFocused = true;
		curFocus = 0;
		renderMenu();
	}

	public void show() {
		Utilities.logDebug("PlayerSubMenu: show() called");
		
		// The menu opens unfocused, with the highlight reset to index 0.
		isFocused = false;
		curFocus = 0;
				
		renderMenu();
				
		((LinearLayout)actRef.findViewById(R.id.menuBar_subMenu)).setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		// Resets the highlight and collapses the column with GONE, so it takes no layout space
		// while hidden.
		curFocus = 0;
		((LinearLayout)actRef.findViewById(R.id.menuBar_subMenu)).setVisibility(View.GONE);
	}
	
	public void renderMenu() {
		Utilities.logDebug("PlayerSubMenu: renderMenu() called with size: "+itemList.size());
		
		LinearLayout submenuContent = (LinearLayout)actRef.findViewById(R.id.menuBar_subMenu);
		final ViewGroup parentViewGroup = (ViewGroup)actRef.findViewById(R.id.menuBar);
		submenuContent.removeAllViews();
		
		// items are added last to first
		for(int ii = (itemList.size()-1); ii >= 0; ii-- ) {
			LinearLayout playlistCell = null;
			
			playlistCell = (LinearLayout) inflator.inflate(R.layout.player_submenu_item, null);
			
			// Only the highlighted item of a focused menu gets the selected icon and, when its
			// content is non-empty, the hint; otherwise the hint section is INVISIBLE, which keeps
			// its space.
			if(curFocus == ii && isFocused) {
				((ImageView) playlistCell.findViewById(R.id.player_icon)).setBackgroundResource(itemList.get(ii).iconRes_Sel);
				if(itemList.get(ii).content.length() > 0) {
					((TextView)playlistCell.findViewById(R.id.hintText)).setText(itemList.get(ii).content);
					((LinearLayout)playlistCell.findViewById(R.id.hintSec)).setVisibility(View.VISIBLE);
				}
				else
					((LinearLayout)playlistCell.findViewById(R.id.hintSec)).setVisibility(View.INVISIBLE);	
			}
			else {
				((ImageView) playlistCell.findViewById(R.id.player_icon)).setBackgroundResource(itemList.get(ii).iconRes);
				((LinearLayout)playlistCell.findViewById(R.id.hintSec)).setVisibility(View.INVISIBLE);
			}
				
			submenuContent.addView(playlistCell);
		}
	}
	
	public void onActivityDestroy() {
		if(vods != null) {
			vods.clear();
			vods = null;
		}
	}
	
	public int handleKeyPress(int keyCode, KeyEvent event) {
		int retval = 0; //0: nochange; 1:endSearch; 2:switchback to menubar; 3 close/back
		Utilities.logDebug("Playlist: handleKeyPress(): called");
		switch(keyCode) {
		
		case KeyEvent.KEYCODE_BUTTON_A:	
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Runs the highlighted item's callback with its type; the return code stays 0.
			itemList.get(curFocus).callback.onMenuItemSelected(itemList.get(curFocus).itemType);
		break;
		
			
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_ESCAPE:
		case KeyEvent.KEYCODE_B:
			// Back keys return 3 after unfocusing and hiding the menu.
			retval = 3;
			removeFocus();
			hide();
		break;
		
		case KeyEvent.KEYCODE_DPAD_UP:
		case 1:
			//Go to previous elem
			if(curFocus < itemList.size()-1) {
				// Up moves to the next index, placed before the current one since items are added
				// in reverse; with 3 items it stops at index 2.
				curFocus++;
				renderMenu();
			}
			
		break;
		
		case 0:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Down from index 0 leaves the menu by returning 2 and dropping focus; from a higher
			// index it moves one item back and redraws.
			if(curFocus == 0) {
				retval = 2;
				removeFocus();	
			}
			else {
				curFocus--;
				renderMenu();
			}
		break;
		
		}
		
		return retval;
	}
}
