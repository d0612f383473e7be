/*
 * Shows the current video's title and text in a scrolling info panel and handles remote keys while
 * that panel has focus. show() and update() fill the two text views and refresh the default
 * scroll-hint arrows, which appear only when the text is taller than its ScrollView. A second pair
 * of arrows marks focus: setFocus shows the down arrow, up and down swap between the two arrows,
 * select scrolls 500 pixels toward the visible one, and down on the down arrow drops focus and
 * returns 2. OnActivityResume adds a layout listener so the hints are recomputed after measuring.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorridex.datamanager.Object_VideoInfoContent;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;

public class PlayerInfo{
	private Activity actRef = null;
	/**
	 * Set by show() and cleared by hide(); update() leaves it unchanged.
	 */
	private boolean isVisible = false;
	private int curIndex = 0;
	
    ArrayList<Object_Vods> vods = null;
    Object_VideoInfoContent data = null;
    
	// Constructor
	public PlayerInfo(Activity actRefObj, LayoutInflater inflator){
		actRef = actRefObj;
	}
	
	
	public boolean isVisible(){
		return isVisible;
	}
	
	
	public void hide(){
		if(actRef != null){
			actRef.findViewById(R.id.contentView).setVisibility(View.INVISIBLE);
			isVisible = false;
			// The focus highlight is cleared too, so the panel does not reappear highlighted.
			removeFocus();
		}
	}
	
	public void show(Object_VideoInfoContent loadedData){
		data = loadedData;
		((TextView)actRef.findViewById(R.id.contentHeading)).setText(data.title);
		((TextView)actRef.findViewById(R.id.contentDetail)).setText(data.content);
		
		actRef.findViewById(R.id.contentView).setVisibility(View.VISIBLE);
		isVisible = true;
		actRef.findViewById(R.id.contentView).bringToFront();
		// Before the first layout both heights are 0, so the hints stay hidden until the layout
		// listener recomputes them.
		updateInfoScrolling();
	}
	
	
	public void update(ArrayList<Object_Vods> vodList, int curIdx, Object_VideoInfoContent loadedData){
		vods = new ArrayList<Object_Vods>();
		vods.addAll(vodList);
		curIndex = curIdx;
		data = loadedData;
		((TextView)actRef.findViewById(R.id.contentHeading)).setText(data.title);
		((TextView)actRef.findViewById(R.id.contentDetail)).setText(data.content);
		
		updateInfoScrolling();
	}
	
	
	private void updateInfoScrolling(){
		// check if scroll view can scroll
		if(canScroll()){
			actRef.findViewById(R.id.scroll_down_default).setVisibility(View.VISIBLE);
			actRef.findViewById(R.id.scroll_up_default).setVisibility(View.VISIBLE);
		}
		else{
			actRef.findViewById(R.id.scroll_down_default).setVisibility(View.INVISIBLE);
			actRef.findViewById(R.id.scroll_up_default).setVisibility(View.INVISIBLE);
		}
	}
	
	public boolean canScroll() {
		boolean canScroll = false;
		ScrollView scrollObj = (ScrollView)actRef.findViewById(R.id.contentScroll);
		View child = scrollObj.getChildAt(0);
		// Only the first child is measured; with no child, or before layout, the result is false.
		// Example: a 300-pixel viewport around an 800-pixel child can scroll.
		if (child != null) {
			int childHeight = child.getHeight();
			if(scrollObj.getHeight() < childHeight){
				canScroll =  true;
			}
		}

	    return canScroll;
	}
	
	public void setFocus(){
		((TextView)actRef.findViewById(R.id.contentHeading)).setTextColor(Color.parseColor("#d03b51"));
		((TextView)actRef.findViewById(R.id.contentDetail)).requestFocus();
		
		Utilities.logDebug("Canscroll: " + canScroll());
		if(canScroll())
			actRef.findViewById(R.id.scroll_down).setVisibility(View.VISIBLE);
	}
	
	
	public void removeFocus(){
		((TextView)actRef.findViewById(R.id.contentHeading)).setTextColor(Color.parseColor("#ffffff"));
		actRef.findViewById(R.id.scroll_down).setVisibility(View.INVISIBLE);
		actRef.findViewById(R.id.scroll_up).setVisibility(View.INVISIBLE);
	}
	
	
	public int handleKeyPress(int keyCode, KeyEvent event){
		Utilities.logDebug("PlayerInfo: handleKeyPress(): called");
		switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_SOFT_LEFT:
				// isShown is true only if the arrow and all its parents are visible, so these
				// checks fail while the panel is hidden.
				if(actRef.findViewById(R.id.scroll_down).isShown()){
						actRef.findViewById(R.id.scroll_down).setVisibility(View.INVISIBLE);
						actRef.findViewById(R.id.scroll_up).setVisibility(View.VISIBLE);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_UNKNOWN:
				// Down on the down arrow leaves the panel; from the up arrow it switches back to
				// the down arrow.
				if(actRef.findViewById(R.id.scroll_down).isShown()){
					removeFocus();
					return 2;
				}
				if(actRef.findViewById(R.id.scroll_up).isShown()){
						actRef.findViewById(R.id.scroll_up).setVisibility(View.INVISIBLE);
						actRef.findViewById(R.id.scroll_down).setVisibility(View.VISIBLE);
				}
				break;
				
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_BUTTON_B:	
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_B:
				hide();
				// Returns 3 after hiding; every other key, listed or not, returns 0.
				return 3;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_BUTTON_SELECT:	
				
				// Select does nothing when neither focus arrow is showing.
				if(actRef.findViewById(R.id.scroll_down).isShown()){
					((ScrollView)actRef.findViewById(R.id.contentScroll)).scrollBy(0,500);
				}
				else if(actRef.findViewById(R.id.scroll_up).isShown()){
					((ScrollView)actRef.findViewById(R.id.contentScroll)).scrollBy(0,-500);
				}
				break;
		}
		
		return 0;
	}
	
	
	public void OnActivityResume(){
		final ScrollView scrollLayout = ((ScrollView)actRef.findViewById(R.id.contentScroll));
		ViewTreeObserver vto = scrollLayout.getViewTreeObserver(); 
		// The listener is never removed, so the hints are recomputed on every layout pass with
		// real heights.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() {
		    	
		    	if(actRef != null){
			    	int origWidth = scrollLayout.getMeasuredWidth(); 
			        int origHeight = scrollLayout.getMeasuredHeight();
			        
			        // update the scroll hint arrows
			        updateInfoScrolling();
		    	} 
		    }
		});
		scrollLayout.clearFocus();
	}
	
	public void onActivityDestroy(){
    	if(vods != null){
    		vods.clear();
    		vods = null;
    	}
    	
    	data = null;
	}
}
