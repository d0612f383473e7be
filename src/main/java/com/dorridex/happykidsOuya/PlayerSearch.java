/*
 * Drives the on-screen search panel: every edit of the text field requests suggestions for the
 * typed text, and the returned strings fill the suggestion list. Choosing a suggestion or pressing
 * the keyboard's search action sends the current search string as a full search. The results
 * arrive in onTaskCompleted, which hides the panel and passes them, with the string, to
 * PlayerMenu. Both requests go through the shared GlobalObject.dataManagerObj with this object as
 * listener, and onTaskCompleted tells them apart by response type. suggCount and the focus flag
 * decide whether the field or the list takes focus, and handleKeyPress reports navigation to its
 * caller as codes.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.Map;

public class PlayerSearch implements AsyncTaskListner, TextView.OnEditorActionListener {
	Activity actRef = null;
	private boolean isFocused = false;
	private boolean isKeyBoardVisible = false; 
	private String searchStr = "";
	/**
	 * Holds this so the anonymous text watcher and item click listener can pass the panel itself,
	 * not the anonymous instance, as listener or call target.
	 */
	private PlayerSearch selfObj = null;
	/**
	 * Number of rows in the current suggestion list; zero after clearSuggestions, and read by
	 * setFocus and the down key.
	 */
	private int suggCount = 0;
	
	private EditText searchView = null;
	private ListView suggestionObj = null; //ListView
	private ArrayAdapter<String> listAdapter = null; //ArrayAdapter
	
	public PlayerSearch(Activity actRefObj, LayoutInflater inflatorObj) {
		actRef = actRefObj;
		selfObj = this;
		
		Context mContext = actRef.getBaseContext();
		SearchManager searchManager =(SearchManager)actRef.getSystemService(Context.SEARCH_SERVICE);
		
		searchView = (EditText) actRef.findViewById(R.id.searchWidget);
		suggestionObj = (ListView) actRef.findViewById(R.id.suggetions);
		searchView.clearFocus();
		suggestionObj.clearFocus();
		// Starts with no adapter, so no old rows show before the first response arrives.
		clearSuggestions();
		
		searchView.setOnEditorActionListener(this);
		searchView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Kept in step with the field, so performSearch uses whatever was typed last.
				searchStr = s.toString();
				
				String url = GlobalObject.SUGGESTION_URL+Uri.encode(s.toString());
				// The typed text is encoded, so "big bus" becomes "big%20bus" and "&" goes out as
				// "%26".
				url = url.replace(" ", "%20");
				
				// One request goes out per edit; each response replaces the list in
				// onTaskCompleted.
				GlobalObject.dataManagerObj.getData(url, DataManager.SEARCH_SUGGESTIONS, selfObj);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

			
		// Starts from the shared search string, and the request below fills the list for it before
		// any typing; here only spaces are escaped.
		searchStr = GlobalObject.searchStr;
		
		String urlStr = GlobalObject.SUGGESTION_URL+GlobalObject.searchStr;
		urlStr = urlStr.replace(" ", "%20");
		GlobalObject.dataManagerObj.getData(urlStr, DataManager.SEARCH_SUGGESTIONS, this);
		
	}

	public void update(ArrayList<Object_Vods> vodList, int idx) {
	
	}

	public void removeFocus() {
		Utilities.logDebug("Search: removefocus: called");
		isFocused = false;
		suggestionObj.clearFocus();
		searchView.clearFocus();
		Utilities.logDebug("Search: removefocus exiting");
	}
	
	public void setFocus() {
		Utilities.logDebug("PlayerSearch: setFocus: called");
		isFocused = true;
		// With no suggestions focus goes to the text field, otherwise to the list, so an empty
		// list is not focused here.
		if(suggCount == 0)
			searchView.requestFocus();
		else
			suggestionObj.requestFocus();
	}

	public void show() {
		Utilities.logDebug("PlayerSearch: show called");
		actRef.findViewById(R.id.searchSec).setVisibility(View.VISIBLE);
		
		// The panel opens without focus; the caller must call setFocus to give the field or the
		// list focus.
		removeFocus();
	
	}
	
	
	public void hide() {
		Utilities.logDebug("PlayerSearch: hide called");
		removeFocus();
		
		actRef.findViewById(R.id.searchSec).setVisibility(View.INVISIBLE);
		
	}
	
	public void clearSuggestions() {
		Utilities.logDebug("PlayerSearch: clearSuggestions called");
		suggestionObj.setAdapter(null);
		suggCount = 0;
	}

	
	public void onActivityDestroy() {
		
	}
	
	@Override
	public void onTaskCompleted(int rspType, Object rsp, Object viewObj, ViewGroup parernt, Map args) {
		
		Utilities.logDebug("PlayerSearch: onTaskCompleted called");
		switch(rspType) {
		
		// A null suggestion response is ignored, so the previous list stays on screen.
		case DataManager.SEARCH_SUGGESTIONS:
			//rsp is of type ArrayList<String>
			if(rsp != null) {
				listSuggestions((ArrayList)rsp);
			}
		break;
		
		case DataManager.SEARCH_RESULTS:
			// Closes the dialog opened by performSearch before either outcome is handled.
			Utilities.closeProgressDialog();
			if(rsp == null) {
				Utilities.logDebug("PlayerSearch: onTaskCompleted(): No results exist for specified keyword");
				Utilities.showErrorMsg(Utilities.SEARCH_ERROR, actRef);
			}
			else {
				Utilities.logDebug("PlayerSearch: onTaskCompleted(): with search string "+searchStr);
				//call scrren show in playermenu
				hide();
				// The panel is hidden first, then the results and the string that produced them go
				// to PlayerMenu.
				PlayerMenu.onActivityResult((ArrayList)rsp, searchStr);
			}
		break;
		}
	}
	
	void performSearch() {
		Utilities.logDebug("PlayerSearch: performSearch(): called");
		// searchStr is either the typed text or a suggestion set by the item click listener.
		String url = GlobalObject.SEARCH_URL+Uri.encode(searchStr);
		url = url.replace(" ", "%20");
		// Closed in onTaskCompleted when the SEARCH_RESULTS response arrives.
		Utilities.showProgressDialog("", "Loading", actRef);
		
		GlobalObject.dataManagerObj.getData(url, DataManager.SEARCH_RESULTS, selfObj);
	}

	void listSuggestions(ArrayList rsp){
		Utilities.logDebug("SearchActivity: listSuggestions(): Called with size " + rsp.size());
		
		// For an empty list suggCount still ends at zero below, so setFocus falls back to the text
		// field.
		if(rsp.size() == 0) {
			Utilities.logDebug("SearchActivity: listSuggestions(): Suggestions size 0");
			clearSuggestions();
		}

		// The old adapter is detached before a new one is built over rsp.
		if(listAdapter != null) {
			suggestionObj.setAdapter(null);
			listAdapter = null;
		}
		listAdapter = new ArrayAdapter<String>(actRef,R.layout.search_suggesiton_cell, rsp);
		suggCount = rsp.size();
		suggestionObj.setAdapter(listAdapter);
			
		suggestionObj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {
				Utilities.logDebug("PlayerSearh: Onitemclicked: "+rsp.get(idx).toString());
				// The row index maps straight into rsp, so clicking row 2 searches for the third
				// suggestion.
				searchStr = (String) rsp.get(idx);
				selfObj.performSearch();
			}
		});
		
		// Keeps the refreshed list from holding focus while the panel itself is unfocused.
		if(!isFocused)
			suggestionObj.clearFocus();
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Utilities.logDebug("PlayerSearch: onEditorAction(): key: "+actionId);
		
		// PREVIOUS moves focus into the list and SEARCH runs the search; both return true to mark
		// the action handled, while any other action returns false so the default handling runs.
		if(actionId == EditorInfo.IME_ACTION_PREVIOUS) {
			suggestionObj.requestFocus();
		}
		else if(actionId == EditorInfo.IME_ACTION_SEARCH) {
			//perform search
			performSearch();
		}
		else {
			return false;
		}
		
		return true;
	}

	
	public int handleKeyPress(int keyCode, KeyEvent event) {
		// Starting at 1 means the confirm, left, right and up keys all return 1 unchanged.
		int retval = 1; //0: nochange; 1:endSearch; 2:switchback to menubar; 3 close/back
		
		Utilities.logDebug("Search: handleKeyPress(): called");
		switch(keyCode) {
		
		case KeyEvent.KEYCODE_BUTTON_A:	
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Utilities.logDebug("PlayerSearh: handleKeyPress: Enter/A button pressed");
		break;
		
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_ESCAPE:
		case KeyEvent.KEYCODE_B:
			// Back keys return 3 and hide the panel.
			retval = 3;
			hide();
		break;
		

		case KeyEvent.KEYCODE_DPAD_UP:
		case 1:
			break;
			
		case 0:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Utilities.logDebug("Search: down");
			// Down returns 2 only when the list has focus and holds rows; otherwise the result
			// stays 1.
			if(suggestionObj.isFocused() && suggCount > 0) {
				Utilities.logDebug("Search: 1");
				retval = 2;
				removeFocus();	
			}
			else {
				Utilities.logDebug("Search: down 2");
			}
			break;
		
		default:
			// Keys not listed return 0.
			retval = 0;
			break;
		}
		return retval;
	}
	
	
}
