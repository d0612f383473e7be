/*
 * Drives the on-screen menu of a video player activity: a bar of icons (home grid, playlist,
 * per-video info items, search, and a sub menu with favourites and login entries) plus the overlay
 * panel that each icon opens. Almost all state is static and shared, so the constructor must run
 * before any static method such as loadMenuControls or onActivityResult. Key presses enter through
 * onKeyDown. It routes each key to the icon bar, to the overlay whose id is held in curOverlay, or
 * to the playbar. Network replies from DataManager come back in onTaskCompleted and drive the
 * video-info, login, logout, register and favourites flows, while a restartable timeout closes
 * overlays during playback.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_VideoInfo;
import com.dorridex.datamanager.Object_VideoInfoContent;
import com.dorridex.datamanager.Object_Vods;
import com.dorridex.datamanager.PlayerMenuItem_interface;

import java.util.ArrayList;
import java.util.Map;

public class PlayerMenu implements AsyncTaskListner,SettimeoutListener,PlayerMenuItem_interface
{
	
	 /**
	  * Overlay ids are stored in curOverlay, and menu-item ids are passed to onMenuItemSelected.
	  * FOCUS_REMOVED and MENU_REMOVED are compared with what a sub menu's handleKeyPress returns.
	  * They share the values 2 and 3 with INFO and SEARCH.
	  */
	 public static final int PLAYLIST =0;
	    public static final int INFO     =2;
	    public static final int FOCUS_REMOVED =2;	    
	    public static final int MENU_REMOVED  =3;
	    public static final int SEARCH=3;
	    public static final int PLAYBAR=4;
	    public static final int GRID=5;
	    public static final int FAWESOME_MENU =6;
	    public static final int LOGIN    = 7;
	    public static final int REGISTER = 8;
	    public static final int FAVORITES =9;
	    public static final int FAV_PLAYLIST =10;
	    public static final int LOGOUT   = 11;
	   
	    /**
	     * Interval handed to every Utilities.SetTimeout created here. Key presses, media loads and
	     * overlay shows restart or recreate the timer with it.
	     */
	    private static final int timeoutInterval =5000;
		
		
		/**
		 * Index into vods of the video being played or described. Every vods.get(curPosition) call
		 * depends on update or updatePlaylist having set it within range.
		 */
		private static   int  curPosition       =0;            
		/**
		 * Position in menuViews of the highlighted icon. It wraps between menuCount-1 and 0 on
		 * left and right keys, and hidePlayerInfo resets it to 0.
		 */
		private static   int  menuSelIndex      =0;
	    /**
	     * Number of icons built by the last loadMenuControls call. It is 3 without videos, and 4
	     * plus one per info item when there are videos.
	     */
	    private static   int  menuCount         =0;
	    /**
	     * Id of the open overlay, or -1 when none is open. It picks which sub menu receives keys
	     * and which one hidePlayerInfo closes.
	     */
	    private static   int  curOverlay        =-1;
	    /**
	     * Listener used by the static onActivityResult, which has no this, when it creates a
	     * timer.
	     */
	    private	         static SettimeoutListener timeoutRef=null;
	    /**
	     * True when keys move along the icon bar, false when they go to the open overlay. The
	     * selected icon is drawn with its highlight image only while this is true.
	     */
	    private static boolean isMenuFocused    =false;
	    /**
	     * True from construction or launchHomeGrid until the first update with a video list. While
	     * it is true, keys that would open overlays over a video are swallowed, and back shows the
	     * exit popup.
	     */
	    private static boolean firstTimeFlag    =true;
	    /**
	     * Last non-empty search string, shown in the heading above search results.
	     */
	    private static String searchHintText    ="";
	   	                 
	    private        static PlayerInfo infoObj           =null;
	    private        static Playlist playlistObj         =null;
	    private        static Playbar playbarObj           =null;
	    private        static PlayerSearch searchObj       =null;
	    /**
	     * Results playlist from the latest search. It stays null until onActivityResult receives a
	     * list, and is set back to null when select is pressed on the search icon.
	     */
	    private        static Playlist searchResObj        =null;
	    private        static HomeScreenGrid   gridObj     =null;
	    private        static PlayerSubMenu fawesomeMenuObj =null;
	    /**
	     * Favourites playlist. It is built on the first non-empty FAVORITE_LIST reply of the
	     * favourites-playlist flow, and set back to null whenever another overlay replaces it.
	     */
	    private        static Playlist favPlaylistObj      =null;

	    private static Activity actRef                    = null;
	    /**
	     * Private copy of the latest video list, so later changes to the caller's list cannot
	     * shift what curPosition points at.
	     */
	    private static ArrayList<Object_Vods> vods        =null;
	    /**
	     * Icon views of the bar in order. Each is tagged with the Object_VideoInfoContent that
	     * decides what selecting it does.
	     */
	    private static ArrayList<RelativeLayout> menuViews  =null;
	    /**
	     * Details from the last VIDEO_INFO reply, or null. Its infoContent supplies the per-video
	     * info icons.
	     */
	    private static Object_VideoInfo loadedVideoInfo   =null;
	    private static Utilities.SetTimeout setTimeOutHandler=null;
	    private        static LayoutInflater inflator     =null;

	    private boolean searchIconClicked                 =false;
	    /**
	     * Which list the current videos came from, as set by setCurrentSource. It is used together
	     * with parentVideoListSource to decide whether the home grid must follow a new list.
	     */
	    private int currentVideoListSource                =-1;
	    private static int parentVideoListSource          =-1;
	    /**
	     * Set after a successful login, so the next FAVORITE_LIST reply refreshes the favourite
	     * toggle and may finish a pending add.
	     */
	    private boolean favsUpdateFlag                    =false;
	    private static boolean firstMenuUpdationFlag      =false;
	    /**
	     * Pending action that a login dialog interrupted: FAVORITES, FAV_PLAYLIST, or -1 for none.
	     * While it is set and the account sub menu is open, onTimeOut keeps the overlays up.
	     */
	    private static int login_before_fav_flag          =-1;
	    
		/**
		 * Stores the activity and its inflater in the shared statics, registers this object as
		 * timeout listener and builds every sub menu. vods is cleared before createFawesomeMenu
		 * runs, so the sub menu built here has no favourite toggle. The bar starts focused, at
		 * icon 0.
		 */
		public PlayerMenu(Activity activityCtxObject,ArrayList<Object_Categories> rootCats)
	    {
			Utilities.logDebug("PlayerMenu: Create(): called");
	        actRef         = activityCtxObject;
	        inflator       = ((MediaPlayerActivity)actRef).getInflater();
	        timeoutRef     = this;
	        vods           = null;
	        menuViews      = null;
	        loadedVideoInfo= null;
	        menuSelIndex   = 0;
	        
	        //initialize submenus
	        infoObj        = new PlayerInfo(actRef,inflator);
	        // Each Playlist is given its overlay id. The same class serves the main list, the
	        // search results and the favourites list.
	        playlistObj    = new Playlist(actRef,inflator,PLAYLIST);
	        playbarObj     = new Playbar(actRef,inflator);
	        gridObj        = new HomeScreenGrid(actRef,inflator,rootCats);
	        fawesomeMenuObj= createFawesomeMenu(actRef,inflator);
	        searchObj      = new PlayerSearch(actRef,inflator);
	        firstMenuUpdationFlag =false;
	        firstTimeFlag  = true;
	        isMenuFocused  = true;
	    }
		
		/**
		 * Opens the home grid in first-time mode, with keys going to the grid. The bar is redrawn
		 * without a highlight, and then showPlayerOverlay selects the HomeScreen icon, shows the
		 * grid and starts the timer.
		 */
		public void launchHomeGrid()
		{
			Utilities.logDebug("PlayerMenu: Create(): called");
	        firstTimeFlag = true;
	        curOverlay    = GRID;   
	        isMenuFocused = false;
	        loadVideoInformation(true);
	        gridObj.setFocus();
	        showPlayerOverlay();
		}
		
		/**
		 * Switches the menu to a new list and position. It refreshes the playlist, playbar and
		 * favourite toggle, re-shows whichever overlay is open, and requests the video's details.
		 * vodList must be non-empty and idx inside it, because the title and the info URL read
		 * vods.get(curPosition).
		 */
		public void update(int idx,ArrayList<Object_Vods>vodList)
	    {
	    	Utilities.logDebug("PlayerMenu: update(): called with datasource: "+currentVideoListSource+" parentVideoListSource: "+parentVideoListSource);
	    	curPosition = idx;
	        vods        = new ArrayList<Object_Vods>();
	        vods.addAll(vodList);
	        // The background image is hidden once a video list exists.
	        actRef.findViewById(R.id.playerBgImg).setVisibility(View.INVISIBLE);
	        
	        // On the first update the fawesome menu is rebuilt, because the one made in the
	        // constructor had no vods and so lacked the favourites entry. The flag set here makes
	        // the VIDEO_INFO reply call showPlayerOverlay instead of loadSelectedMenuItem.
	        if(firstTimeFlag)
	        {
	        	firstMenuUpdationFlag = true;
	       	    fawesomeMenuObj = null;
	        	fawesomeMenuObj = createFawesomeMenu(actRef,inflator);        
	        }
	        // Cleared after the check above, so the rebuild happens only on the first call.
	        firstTimeFlag = false;
	        playlistObj.update(vodList,curPosition);
	        playbarObj.update(vodList,curPosition);
	        updateFawesomeMenu();
	        
	        // The grid follows the new list only when the list came from the grid, or from a
	        // playlist whose parent source is the grid.
	        if( ((currentVideoListSource == GRID) || (currentVideoListSource == PLAYLIST)) && (parentVideoListSource == GRID))
	    	{
	    		gridObj.update(vods, curPosition);	    		
	    	} 
	        
	    	// An open playbar is shown again. Otherwise the open overlay is re-shown only while
	    	// the info section is visible, and when that section is hidden every overlay is
	    	// closed.
	    	if(curOverlay == PLAYBAR)
	    	{
	    		playbarObj.show();
	    	}
	    	else if(actRef.findViewById(R.id.infoSec).isShown())
	    	{
	    		Utilities.logDebug("PlayerMenu: update: curoverlay: "+curOverlay);
	    		if(curOverlay == PLAYLIST)
	    			playlistObj.show();
	    		else if((curOverlay == SEARCH) && (searchResObj != null))
	    		{
	    			Utilities.logDebug("PlayerMenu: update: setting focus on serach res");
	    			searchResObj.show();
	    			searchResObj.setFocus();
	    		}
	    		else if(curOverlay == GRID)
	    		    gridObj.show();
	    		else if(curOverlay == FAWESOME_MENU)
	    		{
	    			if(favPlaylistObj != null)
	    			   favPlaylistObj.show();
	    			else
	    	    	{
	    		    	fawesomeMenuObj.show();
	    		    }
	    		}
	    	}	    	
	    	else
	    	{
	    		hidePlayerInfo();
	    	}
	    	
	    	
	    	if(vods != null)
		    {		
				((TextView)actRef.findViewById(R.id.videoTitle)).setText(vods.get(curPosition).title);
				actRef.findViewById(R.id.titleArea).setVisibility(View.VISIBLE);
			}
	    	
	    	// Asks for the details of the current video; the reply comes back in onTaskCompleted
	    	// as VIDEO_INFO.
	    	String infoUrl=GlobalObject.VIDEO_INFO_URL+vods.get(curPosition).id;
            GlobalObject.dataManagerObj.getData(infoUrl,DataManager.VIDEO_INFO,this);
	    }
		
		/**
		 * Changes the list and position for the playlist overlay only. Unlike update, it leaves
		 * the playbar, grid, title and video details as they were.
		 */
		public void updatePlaylist(int idx,ArrayList<Object_Vods> vodList)
		{
			curPosition = idx;
	        vods        = new ArrayList<Object_Vods>();
	        vods.addAll(vodList);
	        playlistObj.update(vodList,curPosition);
		}
		
		public static void updateLoginStatus()
		{
			
		}
		
		public void setCurrentSource(int dataSource)
	    {
	    	Utilities.logDebug("PlayerMenu: setCurrentSource(): "+dataSource);
	    	currentVideoListSource = dataSource;
	    }
	    
	    /**
	     * Static, so code without a menu instance can record which screen the current list was
	     * opened from; update reads it.
	     */
	    public static void setParentDataSource(int source)
	    {
	    	Utilities.logDebug("PlayerMenu: setParentDataSource(): "+source);
	    	parentVideoListSource = source;
	    }

	    /**
	     * Builds the account sub menu from the current state. The favourite toggle appears only
	     * with a non-empty vods, and the favourites playlist always appears. Login and Register
	     * follow when GlobalObject.uid is 0, otherwise Logout. Example: logged out with videos
	     * gives four entries, and logged in without videos gives two.
	     */
	    private PlayerSubMenu createFawesomeMenu(Activity actRef,LayoutInflater inflatorObj)
		{
			PlayerSubMenu subMenu = new PlayerSubMenu(actRef,inflatorObj);
			
			if(vods !=null && vods.size() > 0)
			subMenu.addMenuItem(FAVORITES,"Add to favorites", R.drawable.add_fav, R.drawable.add_fav_sel, "Add to favorites", this);
			subMenu.addMenuItem(FAV_PLAYLIST,"Favorites Playlist", R.drawable.fav_playlist, R.drawable.fav_playlist_sel, "Favorites Playlist", this);
			
			if(GlobalObject.uid == 0)
			{
				subMenu.addMenuItem(LOGIN,"Login", R.drawable.login, R.drawable.login_sel, "Press OK to Login", this);
			    subMenu.addMenuItem(REGISTER,"Register", R.drawable.register, R.drawable.register_sel, "Press Ok to Register", this);
			}		
			else
			    subMenu.addMenuItem(LOGOUT,"Logout", R.drawable.logout, R.drawable.logout_sel, "Press OK to Logout "+GlobalObject.uname, this);
			
			return subMenu;
		}
		
		/**
		 * Sets the favourite toggle's label and icons from the data manager's answer for the
		 * current video. Only the exact string "true" gives the remove variant.
		 */
		private void updateFawesomeMenu()
	    {
	    	Utilities.logDebug("PlayerMenu: updateFavsMenu called");
	    	if(vods != null)
	    	{
		    	String favsflag = GlobalObject.dataManagerObj.isUserFavorite(vods.get(curPosition));
		    	if(favsflag.equals("true"))
		    	{
		    		fawesomeMenuObj.update(FAVORITES,"Remove from favorites", R.drawable.rmv_fav, R.drawable.rmv_fav_sel, "Remove from favorites",this);
		    	}
		    	else
		    	{
		    		fawesomeMenuObj.update(FAVORITES,"Add to favorites", R.drawable.add_fav, R.drawable.add_fav_sel, "Add to favorites",this);
		    	}
	    	}
	    }
		
		/* callback listener implementation methods*/
	    @Override
		public void onTaskCompleted(int rspType,Object data,Object viewObj,ViewGroup parernt,Map args) 
		{
			// Completion callback for every DataManager request issued here, dispatched on
			// rspType. data is cast by type to an Object_VideoInfo, a result String or a list of
			// Object_Vods. The view and argument parameters are not read.
			String ret ="";
			String msg ="";
			switch(rspType)
			{
			    case DataManager.VIDEO_INFO:
			    	Utilities.closeProgressDialog();
			    	// A failed info request leaves loadedVideoInfo null, so the bar is drawn
			    	// without info icons.
			    	if(data == null)
			    		loadedVideoInfo = null;
			    	else	
			    	    loadedVideoInfo = (Object_VideoInfo)data;
			    	
			    	// The bar is not redrawn while the playbar is up. With no overlay open, the
			    	// highlight returns to the bar.
			    	if(curOverlay !=PLAYBAR)
			    	{
			    	   if(curOverlay == -1)
			    		   isMenuFocused = true;
			    	   loadVideoInformation(false);
			    	}
			    	
			    	// For an open overlay other than the grid or playbar, the panel of the
			    	// selected icon is shown again, because the redraw above may have changed the
			    	// icons.
			    	if((curOverlay != -1) && (curOverlay !=PLAYBAR) && (curOverlay != GRID))
			    	{
			    		if(firstMenuUpdationFlag)
			    		{
			    			firstMenuUpdationFlag = false;
			    			showPlayerOverlay();
			    		}
			    		else
			    	        loadSelectedMenuItem();
			    	}
			    	
			    	break;
			    
			    // A reply of "false" leads to an ADD_TO_FAV request, whose handler shows the "added"
			    // message. Any other reply leads to a REMOVE_FROM_FAV request, the removal path, unless the
			    // request came from the login-before-favourite flow; in that case an existing
			    // favourite is not removed. The pending flag is cleared in both cases.
			    case DataManager.FAVORITE_STATUS:
			    	if(((String)data).equalsIgnoreCase("false"))
			    		GlobalObject.dataManagerObj.getData(vods.get(curPosition), DataManager.ADD_TO_FAV, this);
			    	else if(login_before_fav_flag != FAVORITES)
			    		GlobalObject.dataManagerObj.getData(vods.get(curPosition), DataManager.REMOVE_FROM_FAV, this);
			    	
			    	login_before_fav_flag = -1;
			    	break;
			    
			    // When the reply is "true", the sub menu is rebuilt so its entries follow the
			    // current GlobalObject.uid, and the favourites list is requested (FAVORITE_LIST).
			    // favsUpdateFlag tells the FAVORITE_LIST handler to finish a pending favourite action.
			    case DataManager.LOGIN_DATA:
			    	// A null reply is shown as a connection error. Any other reply that is not
			    	// "true" shows GlobalObject.loginMsg.
			    	if(data == null)	
			    		Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, actRef);
			    	else
			    	{
				    	
				    	if(((String)data).equalsIgnoreCase("true"))
				    	{
				    		fawesomeMenuObj = null;    		    	
				        	fawesomeMenuObj = createFawesomeMenu(actRef,inflator);
				    		favsUpdateFlag = true;
					    	GlobalObject.dataManagerObj.getData(vods.get(curPosition),
					    			                                 DataManager.FAVORITE_LIST,
					    			                                 this);	
					    	
					    	// If the favourites playlist is pending, the menu bar does not take
					    	// focus, so the playlist can take it when FAVORITE_LIST arrives.
					    	if((curOverlay ==FAWESOME_MENU) && (login_before_fav_flag != FAV_PLAYLIST))
					    	{
					    		isMenuFocused  = true;
					    		loadVideoInformation(true);
					    	}	
					    	// Re-shows the panel of the selected icon now that the sub menu has
					    	// been rebuilt.
					    	loadSelectedMenuItem();
					    	
					    	// The grid is told to reload its data after the login.
					    	if(gridObj != null)
					    		gridObj.reloadData();
				    	} 
				    	else
				    	{
				    		Utilities.closeProgressDialog();
				    		Utilities.showMsg(GlobalObject.loginMsg, actRef);
				    	}	
			    	}
			    	break;	
			        
			    // After a "true" reply the menu is rebuilt and focus returns to the menu bar; any
			    // other reply shows REQUEST_NOT_COMLETED.
			    case DataManager.LOGOUT_DATA:
			    	if(data == null)
			    	{
			    		Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, actRef);
			    	}
			    	else
			    	{  
			    		// The sub menu is rebuilt before the reply is checked, so its entries
			    		// follow GlobalObject.uid even when logout was refused.
			    		fawesomeMenuObj = null;    		    	
			    		fawesomeMenuObj = createFawesomeMenu(actRef,inflator);
			    		updateFawesomeMenu();
			    		Utilities.closeProgressDialog();
				    	if(((String)data).equalsIgnoreCase("true"))
				    	{
				    		isMenuFocused = true;
				    		loadMenuControls(loadedVideoInfo);
				    		loadSelectedMenuItem();
				    		if(gridObj != null)
				    		   gridObj.reloadData();
				    	} 
				    	else
				    	{
				    		Utilities.showErrorMsg(Utilities.REQUEST_NOT_COMLETED, actRef);
				    	}	
			    	}	
			    	break;	
			   
			    // Favourites list reply. It first finishes a pending "add to favourites" by
			    // checking the status (FAVORITE_STATUS), and then opens the favourites playlist if that is
			    // what was pending.
			    case DataManager.FAVORITE_LIST:
			    	if(favsUpdateFlag)
			    	{
			    		favsUpdateFlag = false;
		    	    	updateFawesomeMenu();
		    	    	// The progress dialog shown here is closed again by the FAVORITE_STATUS follow-up
		    	    	// chain (ADD_TO_FAV and REMOVE_FROM_FAV), not by the close call just below.
		    	    	if( (curOverlay ==FAWESOME_MENU) && (login_before_fav_flag == FAVORITES) )
					    	{
					    		Utilities.showProgressDialog("", "Please Wait", actRef);
					    		GlobalObject.dataManagerObj.getData(vods.get(curPosition),
					    			                                DataManager.FAVORITE_STATUS,
					    			                                this);
					    	}
			    	 }
			    	 
			    	 // Runs on every FAVORITE_LIST reply and ends the dialog shown when the
			    	 // favourites playlist was selected.
			    	 Utilities.closeProgressDialog();
			    	 // Only the favourites-playlist flow opens a list. The flag is cleared first,
			    	 // so a later reply does not reopen it.
			    	 if(login_before_fav_flag == FAV_PLAYLIST)
			    	 {
			    		 login_before_fav_flag =-1;
			    		 if(data == null)
			    		 {
			    			 Utilities.showErrorMsg(Utilities.FAVORITE_LIST_ERROR, actRef);
			    		 }	 
			    		 else
			    		 {
			    			 ArrayList<Object_Vods> obj =(ArrayList<Object_Vods>)data;
			    			 if(obj.size() == 0)
			    			 {
			    				 Utilities.showErrorMsg(Utilities.FAVORITE_LIST_ERROR, actRef);
			    			 }	 
			    			 else
			    			 {
			    				// The playlist object is reused across replies. It is shown only
			    				// if the account sub menu is still the open overlay.
			    				if(favPlaylistObj == null)	 
			    			       favPlaylistObj = new Playlist(actRef,inflator,FAV_PLAYLIST);
			    				if(curOverlay ==FAWESOME_MENU) 
					       	    {
					    		   fawesomeMenuObj.hide();
					    		   
					    		   favPlaylistObj.update(obj, 0);
					    		   favPlaylistObj.show();
					    		   favPlaylistObj.setFocus();
					    		   ((TextView)actRef.findViewById(R.id.callout_up)).setText("Favorite Videos");
					    		   actRef.findViewById(R.id.callout_up).setVisibility(View.VISIBLE);
					    	    }
			    			 }	   
			    		 }	 
			    	 }
			        
			    	 break;
			   
			    case DataManager.ADD_TO_FAV:
			    	Utilities.closeProgressDialog();
			    	ret = (String)data;
			    	// On success the toggle flips to its remove state and the grid is marked for
			    	// reload. Otherwise the reply text itself is shown in the toast.
			    	if(ret.equalsIgnoreCase("true"))
			    	{
			    		fawesomeMenuObj.update(FAVORITES, "Remove from favorites", R.drawable.rmv_fav, R.drawable.rmv_fav_sel, "Remove from favorites", this);
				    	msg = "This video has been added to your favorites";
				    	if(gridObj != null)
				    		gridObj.setReloadFlag(true);
			    	}
			    	else
			    	    msg = ret;
			    	
			    	Toast addedToast = Toast.makeText(actRef, "", Toast.LENGTH_LONG);
			    	addedToast.setText(msg);
	        		addedToast.show();
			    	break;
			    
			    // Remove-from-favourites reply, handled the same way as ADD_TO_FAV.
			    case DataManager.REMOVE_FROM_FAV:
			    	Utilities.closeProgressDialog();
			    	ret = (String)data;
			    	if(ret.equalsIgnoreCase("true"))
			    	{
				    	fawesomeMenuObj.update(FAVORITES, "Add to favorites", R.drawable.add_fav, R.drawable.add_fav_sel, "Add to favorites", this);
			    		msg = "This video has been removed from your favorites list";
			    		if(gridObj != null)
				    		gridObj.setReloadFlag(true);
			    	}
			       else
			    	   msg = ret;
			    	
			    	Toast removedToast = Toast.makeText(actRef, "", Toast.LENGTH_LONG);
			    	removedToast.setText(msg);
			    	removedToast.show();
			        break;  
			        
			    // The reply text is shown, then the sub menu is rebuilt from GlobalObject.uid and
			    // the highlight returns to the bar.
			    case DataManager.REGISTER_DATA:
			    	if(data == null)	
			    		Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, actRef);
			    	else
			    	{
			    		Utilities.closeProgressDialog();
			    		if(data != null)
			    		{
			    			Utilities.showMsg((String)data, actRef);
			    			if(GlobalObject.uid != 0)
			    				fawesomeMenuObj = null;
			    		    fawesomeMenuObj = createFawesomeMenu(actRef,inflator);
		    			    isMenuFocused = true;
		    			    loadMenuControls(loadedVideoInfo);
		    			    loadSelectedMenuItem();
			    		}
			    	}
			    	break;
			    
			    // Sent back by the exit popup. It closes the playbar if open and returns to the
			    // home grid, with keys going to the grid.
			    case DataManager.EXIT_POPUP_CALLBACK:
			    	if(curOverlay == PLAYBAR)
			    	    playbarObj.hide();
			    	
			    	curOverlay = GRID;
					isMenuFocused = false;
					showPlayerOverlay();
		    		gridObj.setFocus();
			    	break;
			    	
			    default:
			    	break;
			    	
			}
		}
	    
	    /**
	     * Redraws the title and the icon bar from loadedVideoInfo, and with showFlag true also
	     * makes the info section visible. The title area is shown only after the first update, and
	     * only when neither the grid nor an info panel is open.
	     */
	    private static void loadVideoInformation(boolean showFlag)
		{
	    	Utilities.logDebug("PlayerMenu: loadVideoInformation(): called");
			Object_VideoInfo data=loadedVideoInfo;
			
			if(showFlag)
			    actRef.findViewById(R.id.infoSec).setVisibility(View.VISIBLE);
			
			if(vods != null)			
			     ((TextView)actRef.findViewById(R.id.videoTitle)).setText(vods.get(curPosition).title);
			
			if((curOverlay !=GRID) && (curOverlay !=INFO) && (firstTimeFlag == false))
			     actRef.findViewById(R.id.titleArea).setVisibility(View.VISIBLE);
			else
				 actRef.findViewById(R.id.titleArea).setVisibility(View.INVISIBLE);
			
			loadMenuControls(data);
			
		}
	    
	   /**
	    * Rebuilds the icon bar in this order: HomeScreen; then, with videos, Playlist and one icon
	    * per info item; then Search and My Fawesome. The selected icon goes in the middle layout,
	    * the next menuCount/2 icons to its right and the rest to its left, wrapping around. The
	    * highlight image is used only while isMenuFocused is true.
	    */
	   public static void loadMenuControls(Object_VideoInfo data)
	   {
		    LinearLayout leftlayout  =(LinearLayout)actRef.findViewById(R.id.leftinfosec);
			LinearLayout rightlayout =(LinearLayout)actRef.findViewById(R.id.rightinfosec);
			LinearLayout midlayout   =(LinearLayout)actRef.findViewById(R.id.midinfosec);
			
			
			// The three layouts are emptied first, so new icon views can be added to them.
			leftlayout.removeAllViews();
			rightlayout.removeAllViews();
			midlayout.removeAllViews();
			
			if(menuViews != null)
			{
				for(int k=0;k<menuViews.size();k++)
				{
					menuViews.get(k).removeView(menuViews.get(k));
				}
				
				menuViews.clear();
				menuViews = null;
			}
			
			// count is both the insert position and the index compared with menuSelIndex to choose
			// the highlight.
			int count=0;
			menuViews=new ArrayList<RelativeLayout>();				
			// Each icon is a fresh inflation of the same layout; only its image and tag differ.
			RelativeLayout glayout=(RelativeLayout)inflator.inflate(R.layout.media_player_info_icons,null);
			if((menuSelIndex == count) && (isMenuFocused))	
			    ((ImageView)glayout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.grid_sel);
			else
				((ImageView)glayout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.grid);
			
			// The tag's title is what loadSelectedMenuItem and showPlayerOverlay match on to
			// decide which panel an icon opens.
			Object_VideoInfoContent objGrid=new Object_VideoInfoContent();
			objGrid.title   = "HomeScreen";
			objGrid.content = "HomeScreen";
			objGrid.showHint= false;
			objGrid.type    = "action";
			glayout.setTag(objGrid);
			menuViews.add(count,glayout);
			count++;
			
       		// Playlist and info icons need a current video, so they are left out when vods is null
       		// or empty.
       		if(vods != null && vods.size()>0)
       		{
				RelativeLayout playout=(RelativeLayout)inflator.inflate(R.layout.media_player_info_icons,null);
				if((menuSelIndex == count) && (isMenuFocused))	
				    ((ImageView)playout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.playlist_sel);
				else
                    ((ImageView)playout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.playlist);
				
				Object_VideoInfoContent objplaylist=new Object_VideoInfoContent();
				objplaylist.title   = "Playlist";
				objplaylist.content = "Playlist";
				objplaylist.type    = "action";
				objplaylist.showHint= true;
				playout.setTag(objplaylist);
				menuViews.add(count,playout);
				count++;
			
		
				// Info icons appear only when the global switch is on and a VIDEO_INFO reply has
				// arrived. Otherwise the info panel is hidden.
				if(GlobalObject.showVideoInfo && (data != null))
				{
					
					for(int i=0;i<data.infoContent.size();i++)
					{
						RelativeLayout layout=(RelativeLayout)inflator.inflate(R.layout.media_player_info_icons,null);
						ImageView icon       =(ImageView)layout.findViewById(R.id.player_icon);
						if((menuSelIndex == count) && (isMenuFocused))
							GlobalObject.imageLoader.displayImage(data.infoContent.get(i).iconUrl_Sel,icon);
						else
							GlobalObject.imageLoader.displayImage(data.infoContent.get(i).iconUrl,icon);
						
						layout.setTag(data.infoContent.get(i));
						menuViews.add(count,layout);
						count++;
						// The info panel is filled with the item under the highlight. count has
						// already been advanced, hence count - 1.
						if(infoObj != null && menuSelIndex == count - 1)
							infoObj.update(vods, curPosition,data.infoContent.get(i));
					}
				
				}
				else
				{
					infoObj.hide();
				}
       		}	
				
			RelativeLayout slayout=(RelativeLayout)inflator.inflate(R.layout.media_player_info_icons,null);
			if((menuSelIndex == count) && (isMenuFocused))	
				((ImageView)slayout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.search_sel);
			else
				((ImageView)slayout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.search);
			
			Object_VideoInfoContent objSearch=new Object_VideoInfoContent();
			objSearch.title   = "Search";
			objSearch.content = "Search Videos";
			objSearch.showHint= true;
			objSearch.type    = "action";
			slayout.setTag(objSearch);
			menuViews.add(count,slayout);
			count++;
			
			//FAWESOME_MENU
			RelativeLayout llayout=(RelativeLayout)inflator.inflate(R.layout.media_player_info_icons,null);
			if((menuSelIndex == count) && (isMenuFocused))	
				((ImageView)llayout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.fawesome_sel);
			else
				((ImageView)llayout.findViewById(R.id.player_icon)).setBackgroundResource(R.drawable.fawesome);
			
			Object_VideoInfoContent objLogin=new Object_VideoInfoContent();
			objLogin.title   = "My Fawesome";
			objLogin.content = "My Fawesome";
			objLogin.showHint= true;
			objLogin.type    = "action";
			llayout.setTag(objLogin);
			menuViews.add(count,llayout);
			count++;
			// Total number of icons. With videos and two info items it is 6.
			menuCount = count;
			midlayout.addView(menuViews.get(menuSelIndex));
			// menuCount/2 is integer division, so Math.round has nothing to round. Example with 6
			// icons and menuSelIndex 0: icon 0 goes in the middle, icons 1, 2 and 3 go to the
			// right, and icons 4 and 5 go to the left. The left loop runs menuCount-1-rightLimit
			// times.
			int rightLimit=Math.round(menuCount/2);
			// Starts at the icon after the selected one, wrapping from the last icon to 0.
			int stIdx=menuSelIndex+1;
			if(stIdx == menuCount)
				stIdx=0;
			
			for(int i=0;i<rightLimit;i++)
			{
				rightlayout.addView(menuViews.get(stIdx));
				stIdx++;
				if(stIdx == menuCount)
					stIdx=0;
			}
			if(stIdx == menuCount)
				stIdx=0;
			
			// Continues from where the right side stopped, so the left side ends with the icon
			// just before the selection.
			for(int j=rightLimit;j<menuCount-1;j++)
			{
				leftlayout.addView(menuViews.get(stIdx));
				stIdx++;
				if(stIdx == menuCount)
					stIdx=0;
			}
			
			
			leftlayout.setVisibility(View.VISIBLE);
			rightlayout.setVisibility(View.VISIBLE);
			midlayout.setVisibility(View.VISIBLE);
	   }
	   
	  /**
	   * Shows the panel for the icon at menuSelIndex. Each action icon hides the other panels,
	   * shows its own and sets curOverlay; any other icon goes to handleMenuItemClick.
	   * loadMenuControls must have run first, because this reads menuViews.
	   */
	  private static void loadSelectedMenuItem()
		{
			Object_VideoInfoContent data=(Object_VideoInfoContent)menuViews.get(menuSelIndex).getTag();
			// Both headings start hidden; a branch below shows the upper one when its panel needs
			// a heading.
			actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
			actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
			
			if((data.type == "action") && (data.title.equalsIgnoreCase("Favorite")))
			{
				if(searchResObj != null)
					searchResObj.hide();
				
				searchObj.hide();
				infoObj.hide();
				playlistObj.hide();
				gridObj.hide();
				actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
				actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
				if(favPlaylistObj != null)
				{
					favPlaylistObj.show();
					((TextView)actRef.findViewById(R.id.callout_up)).setText("Favorite Videos");
					actRef.findViewById(R.id.callout_up).setVisibility(View.VISIBLE);
				}	
				else
				   fawesomeMenuObj.show();
				
				curOverlay = FAWESOME_MENU;
			} 
			else if((data.type == "action") && (data.title.equalsIgnoreCase("Search")))
			{
				infoObj.hide();
				playlistObj.hide();
				gridObj.hide();
				fawesomeMenuObj.hide();
				
				if(favPlaylistObj != null)
				{
					favPlaylistObj.hide();
					favPlaylistObj = null;
				}	
				
				// Search shows the input panel, or the results when they exist, with a heading
				// built from searchHintText.
				curOverlay = SEARCH;
			    	
				if(searchResObj == null)
		    	{
		    		actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
		    		actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
		    		searchObj.show();
		    	}	
		    	else
		    	{
		    		if(searchHintText.length() == 0)
		    		    ((TextView)actRef.findViewById(R.id.callout_up)).setText("Search Videos");
		    		else
		    			((TextView)actRef.findViewById(R.id.callout_up)).setText("Searched Results for "+searchHintText);
		    		
		    		actRef.findViewById(R.id.callout_up).setVisibility(View.VISIBLE);
		    		actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
		    		searchResObj.show();
		    	}
			}
			else if((data.type == "action") && (data.title.equalsIgnoreCase("My Fawesome")))
			{
				// Opening the account sub menu drops any favourites playlist, so the sub menu
				// always starts at its own entries.
				infoObj.hide();
				playlistObj.hide();
				if(searchResObj != null)
					searchResObj.hide();
				
				if(favPlaylistObj != null)
				{
					favPlaylistObj.hide();
					favPlaylistObj = null;
				}	
				gridObj.hide();
				searchObj.hide();
				fawesomeMenuObj.show();
				curOverlay = FAWESOME_MENU;
			}
		    else if((data.type == "action") && (data.title.equalsIgnoreCase("Homescreen")))
		    {
		    	// The home screen hides the title and every other panel, then shows the grid.
		    	actRef.findViewById(R.id.titleArea).setVisibility(View.INVISIBLE);
		    	infoObj.hide();
				playlistObj.hide();
				if(searchResObj != null)
					searchResObj.hide();
				
				if(favPlaylistObj != null)
				{
					favPlaylistObj.hide();
					favPlaylistObj = null;
				}	
				fawesomeMenuObj.hide();
				searchObj.hide();
				actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
				actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
		    	gridObj.show();
		    	curOverlay = GRID;
			}	
			else
				handleMenuItemClick(data);
		}
		
		/**
		 * Handles icons that loadSelectedMenuItem does not. An info-type item hides all panels and
		 * shows its content in the info panel. A Playlist action shows the playlist under a
		 * heading, and a Search action changes only the title area.
		 */
		private static void handleMenuItemClick(Object_VideoInfoContent data)
		{
			Utilities.logDebug("MediaPlayerActivity: handleControlsClick(): button pressed"+data.title);
			actRef.findViewById(R.id.titleArea).setVisibility(View.VISIBLE);
			
			if(data.type=="info")
			{
				curOverlay = INFO;
				actRef.findViewById(R.id.titleArea).setVisibility(View.INVISIBLE);
				actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
				actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
				playlistObj.hide();
				if(searchResObj != null)
					searchResObj.hide();
				searchObj.hide();
				if(favPlaylistObj != null)
				{
					favPlaylistObj.hide();
					favPlaylistObj = null;
				}	
				gridObj.hide();
				fawesomeMenuObj.hide();
				if(favPlaylistObj != null)
				{
					actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
					favPlaylistObj.hide();
				}
				
				infoObj.show(data);
			}
			else if(data.type == "action")
			{
				if(data.title.equalsIgnoreCase("playlist"))
				{
				    curOverlay = PLAYLIST;
				    ((TextView)actRef.findViewById(R.id.callout_up)).setText("Playlist");
				    actRef.findViewById(R.id.callout_up).setVisibility(View.VISIBLE);
				    actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
				    infoObj.hide();
				    if(searchResObj != null)
					   searchResObj.hide();
				    searchObj.hide();
				    gridObj.hide();
				    fawesomeMenuObj.hide();
				    if(favPlaylistObj != null)
				    {
					    actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
					    favPlaylistObj.hide();
					    favPlaylistObj = null;
				    }
				    playlistObj.show();
				}	
				else if(data.title.equalsIgnoreCase("Search"))
				{
					
				} 			    
			}
		}
		
		
		
		/*Set timeout listener implementation methods
		MEDIA LOADED EVENT HANDLER*/
		public void onMediaLoaded() 
		{	
			// Starts the auto-hide timer when a video loads, or restarts it if one is already
			// running.
			if(setTimeOutHandler != null)
			   setTimeOutHandler.reset();
			else
			    setTimeOutHandler= new Utilities.SetTimeout(timeoutInterval, this);
		}
		/*TIMEOUT LISTENER*/
		@Override
		public void onTimeOut() 
		{	 
			// Auto-hide callback. With a valid player, all overlays close only while a video plays
			// and the user is not in the grid, in a search without results, or in a favourites
			// flow interrupted by login; the timer is then dropped. An open playbar is hidden
			// separately.
			Utilities.logDebug("MediaPlayerActivity: onTimeOut(): called");
			/*check if player is ready*/
			if(((MediaPlayerActivity)actRef).isPlayerValid())
			{
				/*when to hide*/
				/*0.player is not in controls, info mode*/
				/*1.player is playing*/
				/*2.controls or info are not being viewed*/
				if((curOverlay!= FOCUS_REMOVED) 
					&& (curOverlay!= GRID)
					&& ((curOverlay!= SEARCH) || (searchResObj != null))
					&& !((curOverlay== FAWESOME_MENU) && (login_before_fav_flag == FAV_PLAYLIST))
						&& !((curOverlay== FAWESOME_MENU) && (login_before_fav_flag == FAVORITES))
					&& ((MediaPlayerActivity)actRef).isVideoPlaying())
				{
					 hidePlayerInfo();
				}
				else
			    {
					Utilities.logDebug("MediaPlayerActivity: onTimeOut(): details visibleso not hiding controls");
			    }
				
				// The timer is discarded; the next key press or overlay show creates a new one.
				if(setTimeOutHandler != null)
				{
					setTimeOutHandler.clearTimeOut();
					setTimeOutHandler = null;
				}
			}	
			
			// Runs even when the player is not valid. If hidePlayerInfo ran above, curOverlay is
			// already -1 and this is skipped.
			if(curOverlay ==PLAYBAR)
			{
				playbarObj.hide();
				curOverlay = -1;
			}
		}
		/**
		 * The image-loading variant of the timeout callback is not used here.
		 */
		@Override
		public void onTimeOut(String url, ImageView imgHolder) 
		{}

		/**
		 * Closes the open overlay and destroys any favourites playlist, then resets curOverlay to
		 * -1 and the highlight to icon 0. The title, headings and info section are hidden even
		 * when nothing was open.
		 */
		public void hidePlayerInfo()
		{
			Utilities.logDebug("PlayerMenu: hidePlayer(): called with curOverlay: "+curOverlay);
			if(curOverlay != -1)
			{		    
			    if(curOverlay == PLAYLIST)
			    	playlistObj.hide();
			    else if(curOverlay == PLAYBAR)
			    	playbarObj.hide();
				else if(curOverlay == INFO)
					infoObj.hide();
				else if(curOverlay == GRID)
					gridObj.hide();
				else if(curOverlay == SEARCH)
				{
					searchObj.hide();
					if(searchResObj != null)
						searchResObj.hide();
				}
				else if(curOverlay == FAWESOME_MENU)
				{
					if(favPlaylistObj !=null)
					{
						favPlaylistObj.hide();
						actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
						favPlaylistObj.onActivityDestroy();
						favPlaylistObj = null;
					}
					
					fawesomeMenuObj.hide();
				}	
				
				curOverlay = -1;
				menuSelIndex = 0;
			}	
			actRef.findViewById(R.id.titleArea).setVisibility(View.INVISIBLE);
			actRef.findViewById(R.id.callout_up).setVisibility(View.INVISIBLE);
			actRef.findViewById(R.id.callout_down).setVisibility(View.INVISIBLE);
			actRef.findViewById(R.id.infoSec).setVisibility(View.INVISIBLE);
		}
		
		/**
		 * Selects the icon that matches curOverlay and shows its panel. The scan takes the first
		 * matching icon, so INFO selects the first info item; if nothing matches, such as PLAYLIST
		 * with no videos, icon 0 is used. It then redraws the bar, shows the panel and restarts
		 * the timer.
		 */
		private void showPlayerOverlay()
		{
			Utilities.logDebug("PlayerMenu: showPlayerOverlay(): called with curoverlay: "+curOverlay);
			//check the curoverlay and assign proper value to menuSelIndex
			infoObj.removeFocus();
			// The info panel is hidden first; it is shown again only if an info icon ends up
			// selected.
			infoObj.hide();
			boolean found =false;
			if(curOverlay != -1)
			{
				for(int i=0;i<menuCount;i++)
				{
					if(!found)
					{
						Object_VideoInfoContent data=(Object_VideoInfoContent)menuViews.get(i).getTag();
						Utilities.logDebug("PlayerMenu: showPlayerOverlay(): title: "+data.title+" overlay: "+curOverlay);
						if(data.title.equalsIgnoreCase("playlist"))
						{
							if(curOverlay == PLAYLIST)
							{
								menuSelIndex = i;
								found = true;
							}	
						} 
						else if(data.title.equalsIgnoreCase("Homescreen"))
						{
							if(curOverlay == GRID)
							{
								menuSelIndex = i;
								found = true;
							}	
						}
						else if(data.title.equalsIgnoreCase("My Fawesome"))
						{
							if(curOverlay == FAWESOME_MENU)
							{	
								menuSelIndex = i;
								found = true;
							}	
						}
						else if(data.type.equalsIgnoreCase("info"))
						{
							if(curOverlay == INFO)
							{
								menuSelIndex = i;
								found = true;
							}	
						}
						else if(data.title.equalsIgnoreCase("search"))
						{
							if(curOverlay == SEARCH)
							{
								menuSelIndex = i;
								found = true;
							}
						}
					}	
				}
			}	
			Utilities.logDebug("PlayerMenu: showPlayerOverlay(): found: "+found+" menuSelIndex: "+menuSelIndex);
			if(!found)
				menuSelIndex=0;
			
			loadVideoInformation(true);
			loadSelectedMenuItem();
			
			if(setTimeOutHandler != null)
			   setTimeOutHandler.reset();
			else
			    setTimeOutHandler= new Utilities.SetTimeout(timeoutInterval, this);
		}
	   
	    /**
	     * Passes the resume event on to the info panel only.
	     */
	    public void OnActivityResume()
		{
	    	Utilities.logDebug("PlayerMenu: onResume called");
			if(infoObj!=null)
    			infoObj.OnActivityResume();
		}
		
		/**
		 * Stops the timer and forwards the destroy event to each sub menu built in the
		 * constructor.
		 */
		public void onActivityDestroy()
	    {
	    	if(setTimeOutHandler != null)
	    	{
	    	   setTimeOutHandler.clearTimeOut();
	    	   setTimeOutHandler = null;
	    	}
	    	
	    	playlistObj.onActivityDestroy();
	    	infoObj.onActivityDestroy();
	    	playbarObj.onActivityDestroy();
	    	gridObj.onActivityDestroy();
	    	fawesomeMenuObj.onActivityDestroy();
		    searchObj.onActivityDestroy();
			
	    }
	    
	    public void onActivityStop()
	    {
	    	if(playbarObj != null)
	    		playbarObj.onActivityStop();
	    }
	    
	    
	    /**
	     * Decides whether a media or shoulder key goes to the playbar. In first-time mode every
	     * listed key except A is consumed and does nothing. Later, the key closes any overlay and
	     * is forwarded to the playbar, unless it is A while the info section or playbar is
	     * showing. Returns true when the key is consumed.
	     */
	    public boolean isMediaKeyPressed(int keyCode,KeyEvent event)
	    {
	    	boolean isHandled = false;
	    	switch(keyCode)
		    {
		    	 case KeyEvent.KEYCODE_MEDIA_REWIND:
		    	 case KeyEvent.KEYCODE_BUTTON_L2:
		    	 case KeyEvent.KEYCODE_BUTTON_L1:
		    	 case KeyEvent.KEYCODE_BUTTON_R1:
		    	 case KeyEvent.KEYCODE_BUTTON_R2:
		    	 case KeyEvent.KEYCODE_FORWARD:
		    	 case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		    	 case KeyEvent.KEYCODE_BUTTON_A:
		    	 case KeyEvent.KEYCODE_MEDIA_PAUSE:
		    	 case KeyEvent.KEYCODE_MEDIA_PLAY:
		    	 case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		 		 case KeyEvent.KEYCODE_MEDIA_NEXT:
		 		 case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
	    		  Utilities.logDebug("PlayerMenu: isMediaKeyPressed: Media key pressed");
		    	  if(firstTimeFlag)
		    	 {
		    		 if(keyCode==KeyEvent.KEYCODE_BUTTON_A)//OK
		    			 isHandled = false;
		    		 else
		    		 {
		    			 isHandled = true;               
		    		 }
		    		 
		    	 } 
		    	 else
		    	 {
		    		 // A with an overlay or the playbar showing is left to onKeyDown, where it
		    		 // acts as select.
		    		 if((!actRef.findViewById(R.id.infoSec).isShown() && !actRef.findViewById(R.id.playbar).isShown())
		    				 || (keyCode != KeyEvent.KEYCODE_BUTTON_A))
		    		 {
			    		 hidePlayerInfo();
			    		 curOverlay = PLAYBAR;
			    		 isMenuFocused = false;
			    		 playbarObj.show();
			    		 playbarObj.handleKeyPress(keyCode, event);
			    		 isHandled = true; 
		    		 }
		    	 }
		    	 break;	 
		    }
	    	
	    	return isHandled;
	    }
	    
	    /**
	     * Key entry point, in order: back and menu keys, timer restart, media keys, then one of
	     * three routes. With the playbar open, the playbar's handler decides; with the info
	     * section hidden, the key opens an overlay; otherwise it goes to the focused overlay or
	     * moves along the bar. menuViews must already be built, since the log line and the tag
	     * lookup read it.
	     */
	    public boolean onKeyDown(int keyCode,KeyEvent event)
	    {
	    	boolean ret=false;
	    
	    	int ret1 = -1;
	    	Utilities.logDebug("PlayerMenu: onKeyDown(): menuSelIndex "+menuSelIndex+" menuviews: "+menuViews.size()+" curOverlay"+curOverlay);
	    	/*HANDLE BACK KEY PRESS*/
	    	if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_BUTTON_B))
	    	{
	    		// Back with nothing on screen shows the exit popup and opens the menu at the
	    		// playlist behind it.
	    		if(!actRef.findViewById(R.id.infoSec).isShown() && !actRef.findViewById(R.id.playbar).isShown())
	    	    {
	    		    Utilities.showExitPopup(actRef,this);
	       		    curOverlay = PLAYLIST;
	       		    isMenuFocused  = true;
	       		    showPlayerOverlay();
	    		    return true;
	    	    }
	    		else
	    		{
	    			// In first-time mode, back from inside the search panel returns focus to the
	    			// bar; any other back shows the exit popup.
	    			if(firstTimeFlag)
	    			{
	    				if((curOverlay == SEARCH) && (!isMenuFocused))
	    				{	
	    					isMenuFocused = true;
						    loadVideoInformation(true);
	    					if(searchResObj !=null)
	    					   searchResObj.removeFocus();
	    					else
	    						searchObj.removeFocus();	
	    				}	
	    				else
	    				    Utilities.showExitPopup(actRef,this);
	    				return true;
	    			}
	    		}
	    	}
	    	/*HOME SCREEN KEY HANDLED*/
	    	if((keyCode == KeyEvent.KEYCODE_MENU))
	    	{
	    		
	    		// The menu key jumps to the home grid from any overlay, hiding an open playbar
	    		// first. When the grid is already open, the key falls through.
	    		if(curOverlay != GRID)
	    		{
	    			if(curOverlay == PLAYBAR)
	    	    		playbarObj.hide();
		    		curOverlay = GRID;
					isMenuFocused = false;
					showPlayerOverlay();
		    		gridObj.setFocus();
		    		return true;
	    		}
	    	}

    		// Read before any branch, so the select case with bar focus can pass it to
    		// handleMenuItemClick.
    		Object_VideoInfoContent data=(Object_VideoInfoContent)menuViews.get(menuSelIndex).getTag();
    		
    		// Any key that gets this far restarts the auto-hide timer.
    		if(setTimeOutHandler != null)
     		   setTimeOutHandler.reset();
     		else
     		    setTimeOutHandler= new Utilities.SetTimeout(timeoutInterval, this);
    		
    		if(isMediaKeyPressed(keyCode,event))
    			return true;
    		
    		/*HANDLE PLAYBAR KEY PRESS*/
    		if(curOverlay == PLAYBAR)
    		{
    			ret1 = playbarObj.handleKeyPress(keyCode, event);
    			// Playbar handler codes: 1 leaves the key unhandled, 3 opens the menu at the
    			// playlist, and any other code just consumes the key.
    			if(ret1 == 1)
    				ret=false;
    			else
    			{
	    			if(ret1 == 3)
	    			{
	    				curOverlay           = PLAYLIST;
	    				isMenuFocused        = true;
	    				showPlayerOverlay();
	    			}	
	    			ret = true;
    			}
    		}
    		else if(!actRef.findViewById(R.id.infoSec).isShown())
    		{
	    		Utilities.logDebug("PlayerMenu: onKeyDown(): gonna show");
	    		// Nothing is on screen, so the key picks an overlay. Down, left and right open the
	    		// playlist with keys inside it, up opens search, menu opens the grid, select opens
	    		// the info panel, and other keys open the playlist with the bar focused. In
	    		// first-time mode only up and menu act; the rest are swallowed.
	    		switch(keyCode)
    	    	{
    	    	   case 0:
    	    	   case KeyEvent.KEYCODE_DPAD_DOWN:
    	    	   case KeyEvent.KEYCODE_DPAD_LEFT:
    	    	   case KeyEvent.KEYCODE_DPAD_RIGHT:
    	    		   if(firstTimeFlag)
    	    		   {
    	    			   ret =true;   
    	    			   break;
    	    		   }
    	    		   else
    	    		   {
    	    			   curOverlay    = PLAYLIST;
    	    			   isMenuFocused = false;
    	    			   showPlayerOverlay();
    	    			   playlistObj.setFocus();
    	    			   ret =true;    
    	    			   break;
    	    	       }
    	    		
    	    	   case 1:	
		    	   case KeyEvent.KEYCODE_DPAD_UP:
		    		   curOverlay    = SEARCH;
	    			   isMenuFocused = false;
	    			   showPlayerOverlay();
	    			   searchObj.setFocus();
	    			   ret =true;    
	    			   break;
		    		
		    	   case KeyEvent.KEYCODE_MENU:
				       curOverlay    = GRID;
		    		   isMenuFocused = false;
		    		   showPlayerOverlay();
		    	       gridObj.setFocus();
		    		   ret=true;
		    		   break;
		    	   
    	    	   case KeyEvent.KEYCODE_DPAD_CENTER:
    	    	   case KeyEvent.KEYCODE_ENTER:
    	    	   case KeyEvent.KEYCODE_BUTTON_A:
    	    	   case KeyEvent.KEYCODE_BUTTON_SELECT:
    	    		   if(firstTimeFlag)
    	    		   {
    	    			   ret =true;   
    	    			   break;
    	    		   }
    	    		   else
    	    		   {
    	    	           curOverlay    = INFO;
    	    	           isMenuFocused = false;
    	    	           
    	    	           showPlayerOverlay();
    	    	           // If the info text cannot scroll, the highlight goes back to the bar
    	    	           // instead of into the info panel.
    	    	           if(infoObj.canScroll())
    	    	           {
    	    	        	   infoObj.setFocus();
    	    	            	
    	    	           }
    	    	           else
    	    	           {
    	    	        	   isMenuFocused = true;
    	    	        	   loadVideoInformation(true);
    	    	           }
    	    	           
    	    	           ret=true;
    	    	           break;
    	    		   }
    	    	       
    	    	   default:  
    	    		   if(firstTimeFlag)
    	    		   {
    	    		       ret =true;   
    		    	       break;
    	    		   }
    	    		   else
    	    		   {
    	    			   curOverlay           = PLAYLIST;
    	    			   isMenuFocused        = true;
    	    			   showPlayerOverlay();
    	    		       ret=true;  
    	    		   }
	    	    }
    			    			
    		}	
    		else
    		{
	    			// The key goes to the open overlay's handler. MENU_REMOVED closes the
	    			// favourites playlist back to the account sub menu, or closes the overlay.
	    			// FOCUS_REMOVED returns the highlight to the bar.
	    			if(!isMenuFocused)
	    			{
	    				Utilities.logDebug("PlayerMenu: onKeyDown: menufocused false: curOverlay: "+curOverlay); 
	    				int retVal =-1;
	    				if(curOverlay == INFO)
	    					retVal=infoObj.handleKeyPress(keyCode,event);
	    				else if(curOverlay == PLAYBAR)
	    					retVal=playbarObj.handleKeyPress(keyCode,event);
	    				else if(curOverlay == PLAYLIST)
	    					retVal=playlistObj.handleKeyPress(keyCode,event);
	    				else if(curOverlay == SEARCH)
	    				{
	    					if(searchResObj == null)
	    				        retVal=searchObj.handleKeyPress(keyCode,event);
	    					else
	    					{
	    						retVal=searchResObj.handleKeyPress(keyCode,event);
	    					}
	    				}
	    				else if(curOverlay == GRID)
					           retVal=gridObj.handleKeyPress(keyCode,event);
	    				else if(curOverlay == FAWESOME_MENU)
	    				{
	    					if(favPlaylistObj != null)
	    						retVal=favPlaylistObj.handleKeyPress(keyCode,event);
	    					else
					           retVal=fawesomeMenuObj.handleKeyPress(keyCode,event);
	    				}
	    				else
	    					return true;
	    				
	    				
	    				if(retVal == MENU_REMOVED)
	    				{
	
	    					if((curOverlay == FAWESOME_MENU) && (favPlaylistObj != null))
	    					{
	    						favPlaylistObj.onActivityDestroy();
	    						favPlaylistObj = null;
	    						loadSelectedMenuItem();
	    						fawesomeMenuObj.setFocus();
	    					}	
	    					else
	    			            hidePlayerInfo();
	    				}
	    				else if(retVal == FOCUS_REMOVED)
	    				{
	    					isMenuFocused = true;
	    					loadVideoInformation(true);
	    				}
	    				else
	    				{
	    					// Any other code is reported as consumed, except code 1 from the
	    					// search panel, which leaves the key to the caller.
	    					return (retVal != 1) || (curOverlay != SEARCH);
	    				}	
	    				ret = true;
	    			}
	    			else
	    			{
	    				Utilities.logDebug("PlayerMenu: onKeyDown: menufocused true"); 
	    				// The bar has focus. Left and right move the highlight with wrap-around,
	    				// select or up move focus into the open overlay, down is consumed, and
	    				// back closes the overlays.
	    				switch(keyCode)
			    		 {
	    					 case KeyEvent.KEYCODE_BUTTON_B:
	    					 case KeyEvent.KEYCODE_B:
	    					 case KeyEvent.KEYCODE_ESCAPE:
				    	       case KeyEvent.KEYCODE_BACK:
			    					 Utilities.logDebug("PlayerMenu: onKeyPress: Back key pressed");
		    			        	 if(actRef.findViewById(R.id.infoSec).isShown())
		    			        	 {
		    			        		 // In first-time mode there is no video to return to, so
		    			        		 // back shows the exit popup rather than closing the menu.
		    			        		 if(firstTimeFlag)
		    			        		     Utilities.showExitPopup(actRef,this);
		    			        		 else
		    			        		     hidePlayerInfo();
		    			        	 }	
		    			        	 else 
		    			        		  return false;
		    			        	 
		    			        	 ret =true;   
					    			 break;
				    		 
		    	    	     case KeyEvent.KEYCODE_DPAD_CENTER:
		    	    	     case KeyEvent.KEYCODE_ENTER:
		    	    	     case KeyEvent.KEYCODE_BUTTON_A:
		    			     case KeyEvent.KEYCODE_BUTTON_SELECT:
		    	    	     // Focus moves into the overlay. For SEARCH, any earlier results are
		    	    	     // dropped, so a new search starts from the input panel.
		    	    	     isMenuFocused = false;
		    	    	     if(curOverlay == INFO)
		    	    	     {
		    	       	         if(infoObj.canScroll())
		    	    	         {
		    		    	    	infoObj.setFocus();
		    	    	         }
		    	       	         else
		    	    	             isMenuFocused = true;	
		    	    	     }
		    	       	     
		    	       	     else if(curOverlay == PLAYLIST)
		    	    	     {
		    	    		     playlistObj.setFocus();
		    	    	     }
		    	        
		    	    	     else if(curOverlay == SEARCH)
		    	    	     {
		    	    	    	 if(searchResObj != null)
		    	    	    	 {
		    	    	    		 searchResObj.hide();
		    	    	    		 searchResObj = null;
		    	    	    	 }	 
		    	    	    	 loadSelectedMenuItem();
		    	    	    	 loadVideoInformation(true);
		    	    	    	 searchObj.setFocus();
		    	    	     }
		    	             else if(curOverlay == GRID)
		    	    	     {
		    		    	     gridObj.setFocus();
		    	    	     }
		    	             else if(curOverlay == FAWESOME_MENU)
		    	    	     {
		    		    	     if(favPlaylistObj != null)
		    		    	     {
		    		    	    	 favPlaylistObj.setFocus();
		    		    	     }
		    		    	     else
		    		                 fawesomeMenuObj.setFocus();
		    			    	 
		    	    	     }
		    	    	     else
		    	    	     {
		    	    	    	 handleMenuItemClick(data);
		    	    	     }	 
		    			     
		    			     loadVideoInformation(true);
		    			     ret =true;   
			    			 break;
		    	    	 
		    	    	 case 1:
		    	    	 case KeyEvent.KEYCODE_DPAD_UP:
		    			     Utilities.logDebug("PlayerMenu: onKeyDown(): Up key pressed");
		    			     // Up does nothing on an info panel whose text cannot scroll.
		    			     if((curOverlay == INFO) && (!infoObj.canScroll()))
			       		     {
		    	    		     Utilities.logDebug("PlayerMenu: Not enuf info so dont set focus on info");
		    	    	     }
		    	             else
		    	             {
		    	            	 
		    	        	     isMenuFocused = false;
		    	        	     if(curOverlay == INFO)
			    	    	     {
			    		    	     infoObj.setFocus();
			    	    	     }
		    	        	     else if(curOverlay == PLAYLIST)
		    	        	     {
		    	        		     playlistObj.setFocus();
		    	        	     }	 
		    	        	     else if(curOverlay == SEARCH)
		    	        	     {
		    	        	    	 if(searchResObj == null)
		    	        		        searchObj.setFocus();
		    	        	    	 else
		    	        	    		 searchResObj.setFocus();
		    	        	     }	 
		    	        	     else if(curOverlay == GRID)
		    	        	     {
		    	        		     gridObj.setFocus();
		    	        	     }	 
		    	        	     else if(curOverlay == FAWESOME_MENU)
		    	        	     {
		    	        	    	 if(favPlaylistObj != null)
		    	        	         {
		    	        	    		 favPlaylistObj.setFocus();
		    	        	         }
		    	        	    	 else
		    	        	             fawesomeMenuObj.setFocus();	 
		    	        	     }	 
			    	    	    loadVideoInformation(true);
		    	             }
		    	        	 ret=true;
		    	        	 break;
		    					
				    	 case 0:
				    	 case KeyEvent.KEYCODE_DPAD_DOWN:    
				    	    Utilities.logDebug("PlayerMenu: onKeyDown(): Down key pressed with menu focus"); 
				    	    ret =true;
				    	    break;
				    	 
				    	 case KeyEvent.KEYCODE_DPAD_RIGHT:
				    		Utilities.logDebug("PlayerMenu: onKeyDown(): Right key pressed");
				    	    // Example with 6 icons: right from 5 wraps to 0, and left from 0 wraps
				    	    // to 5. The panel for the new icon opens at once.
				    	    if(menuSelIndex == (menuCount-1))
				    	    	menuSelIndex =0;
				    	    else
				    	    	menuSelIndex++;	
				    	    
				    	    loadSelectedMenuItem();
				    	    loadVideoInformation(true);
				    	    ret =true;
				    	    break;
				    	    
				    	 case KeyEvent.KEYCODE_DPAD_LEFT:
				    		Utilities.logDebug("PlayerMenu: onKeyDown(): Left key pressed");
				    	    if(menuSelIndex == 0)
				    	    	menuSelIndex =menuCount-1;
				    	    else
				    	    	menuSelIndex--;	 
				    	    
				    	    loadSelectedMenuItem();
				    	    loadVideoInformation(true);
				    	    ret =true;
				    	    break; 
				    	     
				    	 default:    
				    	    Utilities.logDebug("MediaPlayerActivity: onKeyPress: default case"); 
			    	    }
	    			}	
	    		
    		}
	    	    
	    	return ret;
	    }
	    
	    /**
	     * Receives results from the search screen. A non-null list, even an empty one, becomes a
	     * new results playlist with keys going to it; searchStr must then be non-null, and an
	     * empty one keeps the earlier heading. Being static, this uses timeoutRef as the timer
	     * listener.
	     */
	    public static void onActivityResult(ArrayList<Object_Vods> vodList,String searchStr)
	    {
	    	Utilities.logDebug("PlayerMenu: onActivityResult: called");
	    	if(vodList != null)
	    	{	
		    	// A new Playlist replaces any earlier results.
		    	searchResObj = new Playlist(actRef,inflator,SEARCH);
		    	if(searchStr.length() != 0)
	    	        searchHintText = searchStr;
		    	searchResObj.update(vodList, 0);
		    	isMenuFocused = false;
		    	loadVideoInformation(true);
			    loadSelectedMenuItem();
			    searchResObj.setFocus();
			    // Set after loadSelectedMenuItem, so the overlay is SEARCH whichever icon was
			    // selected.
			    curOverlay = SEARCH;
				
			    if(setTimeOutHandler != null)
			        setTimeOutHandler.reset();
			    else
			         setTimeOutHandler= new Utilities.SetTimeout(timeoutInterval, timeoutRef);
	    	}
	    }
	    
	    @Override
		public void onMenuItemFocused(int menuType) 
		{
		}
	    /**
	     * Runs the account sub menu entry chosen by the user. Login, register and logout open
	     * dialogs from Utilities. The favourite toggle and the favourites playlist either send a
	     * request or, when logged out, record the action in login_before_fav_flag and ask for
	     * login first, so the LOGIN_DATA reply can finish it.
	     */
	    @Override
		public void onMenuItemSelected(int menuType) 
		{
			Utilities.logDebug("PlayerMenu: onMenuItemSelected(): Called");
	    	switch(menuType)
	    	{
		    	case LOGIN:
		    		AlertDialog.Builder dialog = Utilities.handleLoginFeature(actRef,this);
		    		dialog.show();
	    			break;
	    			
	    		case REGISTER:
	    			// Registration is offered only when logged out; otherwise an
	    			// already-registered error is shown.
	    			if(GlobalObject.uid == 0)
	    			{	
		    		   AlertDialog.Builder regDialog = Utilities.handleRegistrationFeature(actRef,this);
		    		   regDialog.show();
	    			}   
	    			else
	    				Utilities.showErrorMsg(Utilities.ALREADY_REG_USER, actRef);
	    			
	    			break;
	    		
	    		case FAVORITES:
	    			// Logged in: the current status is checked first, and the FAVORITE_STATUS
	    			// reply chooses between add and remove.
	    			if(GlobalObject.uid != 0)
				    {
	    				Utilities.showProgressDialog("", "Please Wait", actRef);
	    				GlobalObject.dataManagerObj.getData(vods.get(curPosition),
	 			                                             DataManager.FAVORITE_STATUS,this);
	    			}
				    else
				    {
				    	// Logged out: the panels are hidden and the action is remembered before
				    	// the login dialog opens.
				    	infoObj.hide();
				    	playlistObj.hide();
				    	gridObj.hide();
				    	if(searchResObj != null)
				    		searchResObj.hide();
				    	login_before_fav_flag = FAVORITES;
				    	AlertDialog.Builder loginDialog = Utilities.handleLoginFeature(actRef,this);
			    		loginDialog.show();
				    }	
	    			 break;   
	    			 
	    		
	    		case FAV_PLAYLIST:
	    			// The flag is set before the uid check, so the FAVORITE_LIST reply opens the
	    			// playlist in both the logged-in and the login-first paths.
	    			login_before_fav_flag = FAV_PLAYLIST;
	    			 if(GlobalObject.uid == 0)
					 {
						  AlertDialog.Builder loginDialog = Utilities.handleLoginFeature(actRef,this);
			    		  loginDialog.show();    
					 }
					 else
					 {
						 Utilities.showProgressDialog("", "", actRef);
						 GlobalObject.dataManagerObj.getData("",
								                              DataManager.FAVORITE_LIST,
								                              this);
						 
					 }	
	    			break;
	    			 
	    		case LOGOUT:
	    			 // The bar regains focus before the same dialog helper used for login is
	    			 // shown.
	    			 isMenuFocused = true;
	    			 AlertDialog.Builder loginDialog = Utilities.handleLoginFeature(actRef,this);
		    		 loginDialog.show(); 
	    			 break;
	    	}
		}
}
