/*
 * Shows a strip of seven thumbnail cells around the focused video of a list and lets the remote
 * move through it with wrap-around. update copies the list and sets both the playing position and
 * the focus to the given index; show redraws the strip, title and highlight from that state.
 * Selecting commits the focus as the playing position and asks MediaPlayerActivity to play it.
 * hide drops any uncommitted browsing by resetting the focus to that position, and handleKeyPress
 * returns codes telling the caller to stay, return to the menu bar, or close.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;

public class Playlist {
	Activity actRef = null;
	/**
	 * Index of the item last committed by update or a selection; -1 until update runs.
	 */
	private int curPosition = -1;
	/**
	 * Index of the item under the highlight, which may differ from curPosition while browsing.
	 */
	private int playlistFocusIdx = 0;
	private boolean isVisible = false;
	private boolean isFocused = false;
	
	/**
	 * Compared with PlayerMenu.PLAYLIST to decide whether a selection also switches PlayerMenu's
	 * data source.
	 */
	private int playlistType = PlayerMenu.PLAYLIST;
	
	private ArrayList<Object_Vods> vods = null;
	private LayoutInflater inflator = null;
	
	public Playlist(Activity actRefObj, LayoutInflater inflatorObj, int type) {
		actRef = actRefObj;
		playlistType = type;
		inflator = inflatorObj;
	}
	
	public void update(ArrayList<Object_Vods> vodList, int idx) {
		Utilities.logDebug("Playlist: update: called");
		// The strip works on its own list, so adding to or removing from vodList later does not
		// change it.
		vods = new ArrayList<Object_Vods>();
		vods.addAll(vodList);
		curPosition = idx;
		playlistFocusIdx = curPosition;
	}
	
	public boolean isVisible() {
		return isVisible;
	}
	
	public void removeFocus() {
		isFocused = false;
		
		show();
	}
	
	public void setFocus() {
		isFocused = true;
		
		show();
	}

	public void show() {
		Utilities.logDebug("Playlist: show() called with focusidx "+playlistFocusIdx);
		
		if(vods == null)
			Utilities.logDebug("Playlist: show(): Vods null so exiting");
		else {
			
			// Seven slots, with the focused item in the middle one, slot 3.
			int playlist_Size = 7;
			int itemStart = playlist_Size/2;
			int uiStartIdx = 0;
			int uiEndIdx = playlist_Size-1;
					
			// Fewer items than slots are centred instead: with 5 items itemStart is 2, slots 1 to
			// 5 are used, and slots 0 and 6 get invisible placeholders.
			if(vods.size() < playlist_Size) {
				itemStart = (int)Math.floor((vods.size()-1)/2);
				uiStartIdx = 3-itemStart;
				uiEndIdx = uiStartIdx+(vods.size()-1);
						
			}
					
			// The first item drawn sits itemStart places before the focus, wrapped to the end:
			// with 5 items and focus 0 itemIdx is -2+5=3, so the slots show 3, 4, 0, 1, 2 and item
			// 0 lands in slot 3.
			int itemIdx = playlistFocusIdx - itemStart;
			if(itemIdx < 0)
				itemIdx = itemIdx+vods.size();
			
			LinearLayout playlistSection = (LinearLayout)actRef.findViewById(R.id.playlistContent);
			final ViewGroup parentViewGroup = (ViewGroup)actRef.findViewById(R.id.playlistContent); 
			
			playlistSection.removeAllViews();
			
			((TextView)actRef.findViewById(R.id.playlistTitle)).setText(vods.get(playlistFocusIdx).title);
			
			for(int i=0;i<playlist_Size; i++) {
				
				if(i >= uiStartIdx && i <= uiEndIdx) {
					RelativeLayout playlistCell = null;
					
					// Only the focused item's cell uses the selected layout, and only while the
					// playlist has focus.
					if(playlistFocusIdx == itemIdx && isFocused)
						playlistCell = (RelativeLayout) inflator.inflate(R.layout.player_playlist_selected, parentViewGroup,false);
					else
						playlistCell = (RelativeLayout) inflator.inflate(R.layout.player_playlist_cell, parentViewGroup,false);
												
					playlistCell.setTag(itemIdx);
					
					playlistCell.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Utilities.logDebug("Playlist icon clicked");
							handlePlaylistItemClick();
						}
					});
					
					GlobalObject.imageLoader.displayImage(vods.get(itemIdx).imageUrl, (ImageView) playlistCell.findViewById(R.id.playlistImg));
			
					playlistSection.addView(playlistCell);
					// wrap around to the start of the list
					if(itemIdx == vods.size()-1)
						itemIdx = 0;
					else
						itemIdx++;
				}
				else {
					RelativeLayout playlistCell = null;
					playlistCell = (RelativeLayout) inflator.inflate(R.layout.player_playlist_cell, parentViewGroup,false);
					// Unused slots still get an invisible cell, so the used ones keep their
					// positions.
					playlistCell.setVisibility(View.INVISIBLE);
					playlistSection.addView(playlistCell);
				}
						
			}
			actRef.findViewById(R.id.playlist).setVisibility(View.VISIBLE);
			isVisible = true;
			actRef.findViewById(R.id.playlist).requestFocus();
		}
	}

	private void handlePlaylistItemClick() {
		Utilities.logDebug("Playlist icon clicked");
		// Commits the browsed item as the playing position.
		curPosition = playlistFocusIdx;
		
		// Playlist types other than PLAYLIST first point PlayerMenu at their data source; actRef
		// must be a MediaPlayerActivity for the play call below.
		if(playlistType != PlayerMenu.PLAYLIST)
			PlayerMenu.setParentDataSource(playlistType);
		
		((MediaPlayerActivity)actRef).playSelectedVideo(curPosition, vods, playlistType);
		show();
	}
	
	public void hide() {
		
		if(actRef != null) {
			actRef.findViewById(R.id.playlist).setVisibility(View.INVISIBLE);
			isVisible = false;
			
			isFocused = false;
			// Drops browsing that was not committed, so the next show starts at the playing item.
			playlistFocusIdx = curPosition;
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
			// Confirm keys play the focused item; the return code stays 0.
			handlePlaylistItemClick();
		break;
		
			
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_ESCAPE:
		case KeyEvent.KEYCODE_B:
			// Back keys return 3 and hide the strip.
			retval = 3;
			hide();
		break;
			
		case 0:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Down returns 2 and unfocuses the strip, which stays visible.
			retval = 2;
			removeFocus(); 
		break;
		
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			//Go to next elem
			if(playlistFocusIdx == vods.size()-1) {
				// Right wraps from the last item to 0 and left wraps from 0 to the last, each
				// followed by a redraw.
				playlistFocusIdx = 0;
			}
			else
				playlistFocusIdx = playlistFocusIdx + 1;
			
			show();
		break;
		
		case KeyEvent.KEYCODE_DPAD_LEFT:
			//Go to previous elem
			if(playlistFocusIdx == 0) {
				playlistFocusIdx = vods.size()-1;
			}
			else
				playlistFocusIdx = playlistFocusIdx - 1;
			
			show();
			
		break;
		
		}
		
		return retval;
	}
}
