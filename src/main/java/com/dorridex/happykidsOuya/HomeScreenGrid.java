/*
 * Drives a TV home screen: a scrolling row of categories plus a grid that shows two rows of video
 * thumbnails, moved with D-pad keys. Data is requested through
 * GlobalObject.dataManagerObj.getData, and each reply comes back to onTaskCompleted. Root
 * categories go to loadHomeScreen, and a category's sub-categories go to loadCategory, which
 * rebuilds the per-sub-category state and calls loadGrid. Each row's videos are stored by
 * sub-category and drawn by loadList. loadedData, loadedDataLists, loadedDataFocusedIndices and
 * vodsFetchStatus are parallel lists indexed by sub-category, and curRowIdx picks the one shown in
 * the primary row.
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

import com.dorridex.datamanager.AsyncTaskListner;
import com.dorridex.datamanager.DataManager;
import com.dorridex.datamanager.Object_Categories;
import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeScreenGrid implements AsyncTaskListner{
	
	/**
	 * When true, the next loadGrid refetches the videos of row 0 of category 0 even if they are
	 * cached, then clears the flag. It is static, so all instances share it.
	 */
	public static boolean reloadViews = false;
	/**
	 * Focused video index in the primary row. It is static, and show() reconciles it with the
	 * per-row indices in loadedDataFocusedIndices.
	 */
	private static int curprimaryFocusIdx=0;
	/**
	 * GlobalObject.uid seen at the last load; show() reloads the current category when the uid
	 * differs.
	 */
	private static int prev_user_status=0;
	/**
	 * Index into loadedCats of the highlighted category. Left and Right move it, wrapping, while
	 * the category row has focus.
	 */
	private int curCat=0;
	/**
	 * isFocused marks that the screen holds input focus; isCatsFocused and isGridFocused tell
	 * which part has it. Selected layouts are drawn only when a part flag and isFocused are both
	 * set.
	 */
	private boolean isFocused=false, isCatsFocused=false;
	/**
	 * Index of the category whose sub-categories fill the grid; renderCatsRow draws it with the
	 * loaded layout.
	 */
	private int loadedCat=0;
	/**
	 * Sub-category shown in the primary row; the secondary row shows curRowIdx+1.
	 */
	private int curRowIdx=0;
	/**
	 * showFlag records a show() call so that the pending CATEGORY_DATA reply also launches the
	 * screen.
	 */
	private boolean isGridFocused=false, isVisible=false, showFlag=false;
	Activity actRef=null;
	LayoutInflater inflater = null;
	/**
	 * Sub-categories of the loaded category, one grid row each, with the title and URL used for
	 * that row's video requests.
	 */
	private ArrayList<Object_Categories> loadedData = null;


	
	/**
	 * Root categories drawn in the category row.
	 */
	private ArrayList<Object_Categories> loadedCats = null;
	/**
	 * Videos for each sub-category; an entry stays null until its VOD_DATA reply is stored.
	 */
	private ArrayList<ArrayList<Object_Vods>> loadedDataLists = null;
	/**
	 * Focused video index remembered per sub-category, so returning to a row restores its
	 * position.
	 */
	private ArrayList<Integer> loadedDataFocusedIndices = null;
	/**
	 * True while a FETCH_MORE_VODS request for that sub-category is pending, so loadList sends at
	 * most one at a time per row.
	 */
	private ArrayList<Boolean> vodsFetchStatus = null;
	/**
	 * Counts the lists built by loadCategory. Row and page requests carry it, so a reply for lists
	 * rebuilt since is dropped.
	 */
	private int categoryLoadCount = 0;
	
	/**
	 * Records GlobalObject.uid so show() can detect a user change later. It then draws the
	 * category row and requests the sub-categories of category 0.
	 */
	public HomeScreenGrid(Activity actRefObj, LayoutInflater inflatorObj, ArrayList<Object_Categories> rootCats){
		
		this.actRef=actRefObj;
		this.inflater=inflatorObj;
		
		curRowIdx=0;
		this.isFocused=false;
		isGridFocused=false;
		this.isCatsFocused=false;
		prev_user_status = GlobalObject.uid;
		loadHomeScreen(rootCats);
	}
	
	public void update(int idx) {
		
	}

	/**
	 * Drops input focus, hides the detail panel and rebuilds both rows, which now have no selected
	 * cell because isFocused is false.
	 */
	public void removeFocus(){
		
		isFocused=false;
		actRef.findViewById(R.id.vodDetail).setVisibility(View.INVISIBLE);
		launchHomeGrid();
	}
	
	
	/**
	 * Gives input focus to the category row and shows the detail panel. Only the category row is
	 * redrawn here; the grid rows are not.
	 */
	public void setFocus(){
		this.isFocused=true;
		this.isCatsFocused=true;
		this.isGridFocused=false;
		actRef.findViewById(R.id.vodDetail).setVisibility(View.VISIBLE);
		renderCatsRow();
	}

	public void show() {
		Utilities.logDebug("HomeScreenGrid: show() ");
		isVisible=true;
		showFlag=true;
		// A changed uid makes the current category's sub-categories be requested again, which
		// rebuilds all rows when the reply arrives.
		if(prev_user_status != GlobalObject.uid){
			prev_user_status = GlobalObject.uid;
			loadCategoryInGrid();
		}
		// The static focus index is kept when it fits the current row; otherwise it is replaced by
		// the row's remembered index. Example: a row of 12 videos with curprimaryFocusIdx 15 falls
		// back to the stored index.
		if(loadedDataLists != null && loadedDataLists.get(curRowIdx) != null){
			if(curprimaryFocusIdx < loadedDataLists.get(curRowIdx).size()){
				loadedDataFocusedIndices.set(curRowIdx, curprimaryFocusIdx);
			}
			else{
				curprimaryFocusIdx = loadedDataFocusedIndices.get(curRowIdx);
			}
		}
		// Rows are drawn now only if sub-categories are loaded; otherwise the CATEGORY_DATA reply
		// launches them through showFlag.
		if(loadedData != null && loadedData.get(curRowIdx) != null)
		{
			launchHomeGrid();
		}
		
	}
	/**
	 * Rebuilds both rows and reveals the screen only while isVisible is set, so a call on a hidden
	 * screen redraws without showing it.
	 */
	public void launchHomeGrid(){
		loadGrid();
		if(isVisible)
			actRef.findViewById(R.id.homescreenId).setVisibility(View.VISIBLE);
	}

	/**
	 * Also resets focus to the category row, so the next setFocus or key press starts there.
	 */
	public void hide() {
		actRef.findViewById(R.id.homescreenId).setVisibility(View.INVISIBLE);
		isCatsFocused=true;
		isGridFocused=false;
		isVisible=false;
	}
	public void setReloadFlag(boolean flag){
		reloadViews=flag;
	}
	
	/**
	 * Moves focus in the current row to idx and redraws the primary row from its stored list. idx
	 * must be a valid index into that list.
	 */
	public void update(ArrayList<Object_Vods> vodList, int idx){
		
		Utilities.logDebug("HomeScreenGrid: update(): called with index: "+idx);
		curprimaryFocusIdx=idx;
		loadedDataFocusedIndices.set(curRowIdx, curprimaryFocusIdx);
		loadList(0,loadedDataLists.get(curRowIdx));
	}
	
	/**
	 * Requests the root categories again. Setting reloadViews makes the first row of the first
	 * category refetch its videos even when a list is cached.
	 */
	public void reloadData(){
		Utilities.logDebug("HomeScreenGrid: reloadData(): called ");
		reloadViews = true;
		GlobalObject.dataManagerObj.getData("", DataManager.ROOT_CATEGORY_DATA, this);
	}
	
	/**
	 * Replaces the category list with the contents of cats, draws the category row around curCat
	 * and requests that category's sub-categories.
	 */
	private void loadHomeScreen(ArrayList<Object_Categories> cats ){
		
		if(loadedCats != null){
			loadedCats.clear();
			loadedCats=null;
		}
		
		loadedCats = new ArrayList<Object_Categories>();
		loadedCats.addAll(cats);
		
		renderCatsRow();
		loadCategoryInGrid();
	}

	/**
	 * Clears both image caches, marks curCat as the loaded category and requests its
	 * sub-categories. The grid is rebuilt only when the CATEGORY_DATA reply reaches loadCategory.
	 */
	private void loadCategoryInGrid(){
		GlobalObject.imageLoader.clearDiscCache();
		GlobalObject.imageLoader.clearMemoryCache();
		loadedCat=curCat;
		String url=loadedCats.get(curCat).url;
		
		
		GlobalObject.dataManagerObj.getData(url, DataManager.CATEGORY_DATA, this);
		
	}
	
	
	/**
	 * Rebuilds all per-sub-category state from a new sub-category list and starts drawing the
	 * grid. An empty list shows a server error and keeps the old state.
	 */
	private void loadCategory(final ArrayList<Object_Categories> data){
		Utilities.logDebug("HomeScreenGrid: loadCategory: called with data length "+data.size());
		if(data == null){
			Utilities.showErrorMsg(Utilities.SERVER_ERROR, actRef);
			return;
		}
		if(data.size() == 0){
			Utilities.showErrorMsg(Utilities.SERVER_ERROR, actRef);
			return;
		}
		if(loadedData != null){
			loadedData.clear();
			loadedData=null;
		}
		
		loadedData = new ArrayList<Object_Categories>();
		loadedData.addAll(data);
		// Set current related data to null
		if(loadedDataLists != null ){
			loadedDataLists.clear();
			loadedDataLists=null;
		}
		if(loadedDataFocusedIndices != null ){
			loadedDataFocusedIndices.clear();
			loadedDataFocusedIndices=null;
		}
		if(vodsFetchStatus != null){
			vodsFetchStatus.clear();
			vodsFetchStatus = null;
		}
		// reset sub cat idx row idx and focused idx
		curRowIdx = curprimaryFocusIdx = 0;
		// Create an array of data
		Utilities.logDebug("HomeScreenGrid: loadCategory: length"+data.size());
		
		// The counter is bumped before the new lists exist. Any VOD_DATA or FETCH_MORE_VODS reply
		// still in flight carries the old value and is dropped in onTaskCompleted.
		categoryLoadCount++;
		loadedDataLists = new ArrayList<ArrayList<Object_Vods>>(loadedData.size());
		loadedDataFocusedIndices = new ArrayList<Integer>(loadedData.size());
		vodsFetchStatus = new ArrayList<Boolean>(loadedData.size());
		// set some default values
		for(int i=0;i<loadedData.size();i++)
		{
			loadedDataFocusedIndices.add(i, 0);
			loadedDataLists.add(i, null);
			vodsFetchStatus.add(i, false);
		}
		
		Utilities.logDebug("HomeScreenGrid: loadCategory(): loadedDataLists.size: "+loadedDataLists.size()+" curRowIdx: "+curRowIdx);
		// Load first two rows
		loadGrid();
		
	}
	/**
	 * Draws the primary row for curRowIdx and the secondary row for curRowIdx+1. Each row comes
	 * from its cached list, or from a VOD_DATA request whose reply loadList draws later. Requests
	 * carry subCatIdx, rowIdx (0 for primary, 1 for secondary) and catLoad. loadCategory must have
	 * filled loadedData first.
	 */
	private void loadGrid(){
		
		Utilities.logDebug("HomeScreenGrid: loadGrid(): called");
		Map<String, Integer> args = new HashMap<String, Integer>();
		args.put("subCatIdx", curRowIdx);
		args.put("rowIdx", 0);
		args.put("catLoad", categoryLoadCount);
		((TextView)actRef.findViewById(R.id.primaryRowTitle)).setText(loadedData.get(curRowIdx).title);
		((LinearLayout)actRef.findViewById(R.id.primaryList)).removeAllViews();
		actRef.findViewById(R.id.primaryRow).setVisibility(View.VISIBLE);
		
		// Load First Row 
		
		curprimaryFocusIdx = loadedDataFocusedIndices.get(curRowIdx);
		// make a check for reload videos
		if(loadedDataLists.get(curRowIdx) == null || (curCat == 0 && curRowIdx == 0 && reloadViews)){
			reloadViews=false;
			GlobalObject.dataManagerObj.getData(loadedData.get(curRowIdx).url, DataManager.VOD_DATA, this,args);
		}
		else{
			
			
			loadList(0,loadedDataLists.get(curRowIdx));
		}
		
		// Load Second Row
		if(curRowIdx == loadedData.size()-1){
			Utilities.logDebug("HomeScreenGrid: loadGrid(): last idx so returning");
			actRef.findViewById(R.id.secondaryRow).setVisibility(View.INVISIBLE);
			
		}
		else{
			int idx = curRowIdx+1;
			Utilities.logDebug("HomeScreenGrid: loadGrid(): Gonna load 2nd row for index"+idx);
			Map<String, Integer> argsObj = new HashMap<String, Integer>();
			argsObj.put("rowIdx", 1);
			argsObj.put("subCatIdx", idx);
			argsObj.put("catLoad", categoryLoadCount);
			((LinearLayout)actRef.findViewById(R.id.secondaryList)).removeAllViews();
			actRef.findViewById(R.id.secondaryRow).setVisibility(View.VISIBLE);
			if(loadedDataLists.get(idx) == null || (curCat == 0 && idx == 0)){
				GlobalObject.dataManagerObj.getData(loadedData.get(idx).url, DataManager.VOD_DATA, this,argsObj);
			}
			else{
				loadList(1,loadedDataLists.get(idx));
			}
			// preload third row
			if(idx+1 <= loadedData.size()-1){
				Map<String, Integer> argsObj2 = new HashMap<String, Integer>();
				argsObj2.put("subCatIdx", idx+1);
				argsObj2.put("catLoad", categoryLoadCount);
				GlobalObject.dataManagerObj.getData(loadedData.get(idx+1).url, DataManager.VOD_DATA, this,argsObj2);
			}
		}
	}
	
	/**
	 * Draws five cells for vods in the primary row (flag 0) or secondary row (flag 1). The window
	 * is centred on that row's remembered focus and wraps round the list ends.
	 */
	private void loadList(int flag, ArrayList<Object_Vods> vods){
		
		Utilities.logDebug("HomeScreenGrid: loadList(): called with flag: "+flag);
		if(vods == null) { Utilities.logDebug("HomeScreenGrid: loadList(): Exiting as vods are null"); return ;}
		// The secondary row needs sub-category curRowIdx+1, which does not exist when the primary
		// row is the last one.
		if(flag == 1 && curRowIdx == loadedData.size()-1) {return;}
		
		// size is the slot count, and midItem is the slot that holds the focused video. Slots
		// uiStIdx to uiEndIdx get videos; the rest are invisible fillers that keep the layout
		// aligned.
		int size=5, listStIdx=0, midIdx=0, midItem=2, uiStIdx=0, uiEndIdx=size-1 ;
		
		if(flag == 0){
			midIdx = loadedDataFocusedIndices.get(curRowIdx);
			// The counter is one-based: focus 2 in a list of 20 shows 3/20.
			int midIncVal = midIdx+1;
			((TextView)this.actRef.findViewById(R.id.vodCount)).setText(""+midIncVal+"/"+vods.size());
			((TextView)this.actRef.findViewById(R.id.vodCount)).setVisibility(View.VISIBLE);
			
			// Fetch more videos if needed 
			if(midIdx >=  (vods.size()-5) && !vodsFetchStatus.get(curRowIdx)){
				Utilities.logDebug("HomeScreenGrid: loadList(): Gonna fetch more vods from "+vods.size());
				// Reached when focus is within the last five videos and no page is pending.
				// Example: with 20 videos, focus 15 to 19 requests one page. The flag blocks
				// repeats until the FETCH_MORE_VODS reply clears it.
				vodsFetchStatus.set(curRowIdx, true);
				Map<String, Integer> argsObj = new HashMap<String, Integer>();
				argsObj.put("subCatIdx", curRowIdx);
				argsObj.put("catLoad", categoryLoadCount);
				GlobalObject.dataManagerObj.getData(loadedData.get(curRowIdx).url, DataManager.FETCH_MORE_VODS, this,argsObj);
			}
		}
		else{
				
			// The secondary row centres on the remembered focus of sub-category curRowIdx+1.
			midIdx = loadedDataFocusedIndices.get(curRowIdx+1);
		
		}
		
		// With fewer than five videos, the used slots shrink around the centre. Three videos give
		// midItem 1 and slots 1 to 3; one video gets slot 2 alone.
		if(vods.size() < size){ midItem=(int) Math.floor((vods.size()-1)/2); uiStIdx = 2-midItem; uiEndIdx = uiStIdx+(vods.size()-1);}
		
		// The first drawn video sits midItem before the focus and wraps to the list end when
		// negative. Example: 10 videos focused at 0 start at 8 and draw 8, 9, 0, 1, 2. One
		// addition suffices because midItem never exceeds the list size.
		listStIdx = midIdx-midItem;
		if(listStIdx<0){
			listStIdx+=vods.size();
		}
		
		Utilities.logDebug("Indices: "+midIdx+" liststindx: "+listStIdx+"miditem"+midItem);
		RelativeLayout cell;
		LinearLayout listObj=null;
		if(flag==0)
			listObj =  (LinearLayout)this.actRef.findViewById(R.id.primaryList);
		else
			listObj =  (LinearLayout)this.actRef.findViewById(R.id.secondaryList);
		
		
		
		listObj.removeAllViews();
		for(int i=0; i<size; i++){
			
			if(i>=uiStIdx && i<=uiEndIdx){
				// Only the focused video of the primary row gets the selected layout, and only
				// while the grid and the screen both have focus. Its title, plus " by author" when
				// an author is set, goes to the shared selVodTitle view.
				if(listStIdx == midIdx && this.isGridFocused && flag==0 && this.isFocused){
					cell = (RelativeLayout)inflater.inflate(R.layout.homescreen_cols_sel, listObj,false);	
					if(vods.get(listStIdx).title.length() > 0)
					{
						String titleStr = vods.get(listStIdx).title;
						if(vods.get(listStIdx).author.length() >0)
						{
							titleStr = titleStr + " by "+vods.get(listStIdx).author;
						}
						((TextView)this.actRef.findViewById(R.id.selVodTitle)).setText(titleStr);
					}
				}
				else 
					cell = (RelativeLayout)inflater.inflate(R.layout.homescreen_cols, listObj,false);
				GlobalObject.imageLoader.displayImage(vods.get(listStIdx).imageUrl, (ImageView)cell.findViewById(R.id.vodImg));
				listObj.addView(cell);
				// Tweak the list start index
				listStIdx = listStIdx==(vods.size()-1) ? 0 : ++listStIdx ;
			}
			else{
				cell = (RelativeLayout)inflater.inflate(R.layout.homescreen_cols, listObj,false);
				// Make te cell invisible
				cell.setVisibility(View.INVISIBLE);
				listObj.addView(cell);
			}
		}
		listObj.setVisibility(View.VISIBLE);
	}

	
	/**
	 * Draws the category row with the same five-slot window as loadList, centred on curCat. The
	 * selected layout marks curCat while the category row and the screen have focus; otherwise
	 * loadedCat gets the loaded layout.
	 */
	private void renderCatsRow(){
		int size=5, listStIdx=0, midIdx=0, midItem=2, uiStIdx=0, uiEndIdx=4 ;
		
		
		midIdx = curCat;
		LinearLayout listObj =  (LinearLayout)this.actRef.findViewById(R.id.catRow);
		// Example: two categories give midItem 0 and slots 2 to 3, so curCat sits in the centre
		// with the other category beside it.
		if(loadedCats.size() < size){ midItem=(int) Math.floor((loadedCats.size()-1)/2); uiStIdx = 2-midItem; uiEndIdx = uiStIdx+(loadedCats.size()-1);}
		
		listStIdx = midIdx-midItem;
		if(listStIdx<0){
			listStIdx+=loadedCats.size();
		}
		RelativeLayout cell;
		listObj.removeAllViews();
		for(int i=0; i<size; i++){
			if(i>=uiStIdx && i<=uiEndIdx){
				if(listStIdx == midIdx && this.isCatsFocused && this.isFocused){
					cell = (RelativeLayout)inflater.inflate(R.layout.homescreen_cats_sel, listObj,false);
				}
				else{
					if(listStIdx == loadedCat)
					{
						cell = (RelativeLayout)inflater.inflate(R.layout.homescreen_cats_loaded, listObj,false);
					}
					else{
						cell = (RelativeLayout)inflater.inflate(R.layout.homescreen_cats, listObj,false);
					}
				}
				((TextView)cell.findViewById(R.id.catTitle)).setText(loadedCats.get(listStIdx).title.toUpperCase());
				listObj.addView(cell);
				
				// Tweak the list start index
				listStIdx = listStIdx==(loadedCats.size()-1) ? 0 : ++listStIdx ;
			}
			else{
				cell = (RelativeLayout)inflater.inflate(R.layout.homescreen_cats, listObj,false);
				// Make te cell invisible
				cell.setVisibility(View.INVISIBLE);
				listObj.addView(cell);
			}
		}
		listObj.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns 1 while loadedDataLists is null, and also for Up, soft-left and unlisted keys. It
	 * returns 2 when Down from the category row or Menu takes focus off the screen, and 3 when
	 * playback or a back key hides the screen. Other handled keys return 0.
	 */
	public int handleKeyPress(int keyCode, KeyEvent event){
		
		Utilities.logDebug("HomeScreenGrid: handleKeyPress(): called");
		int retVal=1;
		if(loadedDataLists == null) {return retVal;}
		switch(keyCode){
		
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Utilities.logDebug("HomeScreenGrid: handleKeyPress(): Left key pressed");
				retVal=0;
				if(isGridFocused){
					if(loadedDataLists != null && loadedDataLists.get(curRowIdx) != null){
						
						// Focus wraps: at 0, Left goes to the last video, for example 9 in a list
						// of 10.
						if(curprimaryFocusIdx > 0 )
							curprimaryFocusIdx--;
						else
							curprimaryFocusIdx = loadedDataLists.get(curRowIdx).size()-1;
						// Set the cur value in focused index
						loadedDataFocusedIndices.set(curRowIdx, curprimaryFocusIdx);
						// Refresh the list
						loadList(0,loadedDataLists.get(curRowIdx));
					}
				}
				else if(isCatsFocused){
				
					// Category focus wraps the same way. Only the category row is redrawn; the
					// grid keeps the loaded category until Enter.
					if(curCat == 0)
						curCat =loadedCats.size()-1 ;
					else
						curCat--;
					renderCatsRow();
				}
				
				
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				Utilities.logDebug("HomeScreenGrid: handleKeyPress(): Right key pressed");
				retVal=0;
				if(isGridFocused){
					if(loadedDataLists != null && loadedDataLists.get(curRowIdx) != null){
						
						if(curprimaryFocusIdx == loadedDataLists.get(curRowIdx).size()-1 )
							curprimaryFocusIdx = 0;
						else
							curprimaryFocusIdx++;
						loadedDataFocusedIndices.set(curRowIdx, curprimaryFocusIdx);
						loadList(0,loadedDataLists.get(curRowIdx));
					}
				}
				else if(isCatsFocused){
					if(curCat == loadedCats.size()-1)
						curCat = 0;
					else
						curCat++;
					renderCatsRow();
				}
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_SOFT_LEFT:
				Utilities.logDebug("HomeScreenGrid: handleKeyPress(): up key pressed");
				// Up from the category row moves focus into the grid. The category row is redrawn
				// after isCatsFocused is cleared, so it loses its selected cell.
				if(isCatsFocused){
					isCatsFocused = false;
					renderCatsRow();
					isGridFocused = true;
					loadGrid();
				}
				else if(isGridFocused){
					// Up in the grid moves to the next sub-category and stops at the last one.
					if(curRowIdx == loadedData.size()-1){
						Utilities.logDebug("HomeScreenGrid: onKeyUP(): last row");
					}
					else{
						curRowIdx++; loadGrid();
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_UNKNOWN:
				Utilities.logDebug("HomeScreenGrid: handleKeyPress(): Down key pressed");
				retVal=0;
				if(isGridFocused){
					// Down steps back one sub-category. From the first one, it returns focus to
					// the category row and redraws the grid without a selected cell.
					if(curRowIdx > 0) {  curRowIdx--; loadGrid(); }
					else { 
						isGridFocused=false;
						isCatsFocused=true;
						renderCatsRow(); 
						loadGrid(); 
					}
				}
				else if(isCatsFocused){
					isCatsFocused=false;
					removeFocus();
					renderCatsRow();
					retVal=2;
				}
				break;
				
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
				retVal=0;
				if(isGridFocused){
					PlayerMenu.setParentDataSource(5);
					
					if(loadedDataLists==null)
						Utilities.logDebug("HomeScreenGrid: onKeyDown: next video list size: null");
					else{
						Utilities.logDebug("HomeScreenGrid: onKeyDown: next video list size 1: "+loadedDataLists.size()+" currowindex: "+ curRowIdx);
						Utilities.logDebug("HomeScreenGrid: onKeyDown: next video list size 2: "+loadedDataLists.get(curRowIdx));
					}
					// Playback needs the current row's list to be loaded. actRef is cast to
					// MediaPlayerActivity, so it must be one.
					if(loadedDataLists.get(curRowIdx) != null)
					{
						((MediaPlayerActivity)actRef).setLoadedCategoryUrl(loadedData.get(curRowIdx).url);
						((MediaPlayerActivity)actRef).playSelectedVideo(curprimaryFocusIdx,loadedDataLists.get(curRowIdx),5);
						hide();
						retVal=3;
					}
				}
				else if(isCatsFocused)
				{
					// Enter on a category moves focus to the grid and requests the category's
					// sub-categories. loadCategoryInGrid updates loadedCat before the row is
					// redrawn, so the chosen category shows as loaded.
					isGridFocused=true;
					loadCategoryInGrid();
					isCatsFocused=false;
					renderCatsRow();
				}
				break;
				
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_B:
			case KeyEvent.KEYCODE_ESCAPE:
				hide();
				retVal=3;
				break;
			case KeyEvent.KEYCODE_MENU:
				// Menu clears both part flags so nothing is drawn selected. It then redraws both
				// rows and returns 2.
				isCatsFocused=false;
				isGridFocused=false;
				removeFocus();
				renderCatsRow();
				loadGrid();
				retVal=2;
				break;
			default:
				
				break;
		}
		
		return retVal;
	}

	public void onActivityDestroy() {
		
	}
	
	/**
	 * Routes each reply by rspType. Null data for root or category requests shows a connection
	 * error and leaves the progress dialog open; null video replies are ignored.
	 */
	@Override
	public void onTaskCompleted(int rspType, Object data, Object holderObj,
			ViewGroup parent, Map args) {
		Utilities.logDebug("HomeScreenGrid: onTaskCompleted(): called");
		switch(rspType){
		
			// ROOT_CATEGORY_DATA carries the root categories, CATEGORY_DATA the sub-categories of a
			// category, VOD_DATA the videos of a row, and FETCH_MORE_VODS a further page of videos.
			case DataManager.ROOT_CATEGORY_DATA:
					if(data == null){ Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, actRef); return ; }
					Utilities.closeProgressDialog();
					// Root categories restart at the first category, and loadHomeScreen requests
					// its sub-categories.
					curCat = 0; // On root cat
					loadHomeScreen((ArrayList<Object_Categories>)data);
					break;
					
			case DataManager.CATEGORY_DATA:
					if(data == null){Utilities.showErrorMsg(Utilities.STARTUP_CON_ERROR, actRef); return;}
					Utilities.closeProgressDialog();
					loadCategory((ArrayList<Object_Categories>)data);
					
					// If show() ran before this reply arrived, the screen is launched now that
					// rows exist.
					if(showFlag){
						showFlag=false;
						launchHomeGrid();
					}
					break;
					
			case DataManager.VOD_DATA:
					// A reply for lists that loadCategory() has rebuilt since is dropped.
					if(data != null && args != null && (Integer) args.get("catLoad") == categoryLoadCount){
						// Stores the list by sub-category index.
						int subCatIdx = (Integer) args.get("subCatIdx");
						loadedDataLists.set(subCatIdx,(ArrayList<Object_Vods>)data);
						// Replies without rowIdx are preloads: they are stored but not drawn. A row
						// is drawn only while its slot still shows that sub-category.
						if(args.get("rowIdx") != null){
							int idx=(Integer)args.get("rowIdx");
							if(subCatIdx == curRowIdx+idx)
								loadList(idx,(ArrayList<Object_Vods>)data);
						}
					}
					
					break;
					
			case DataManager.FETCH_MORE_VODS:
					if(data != null && args != null){
						int subCatIdx = (Integer) args.get("subCatIdx");
						int catLoad = (Integer) args.get("catLoad");
						
						// Pages that arrive after the lists were rebuilt are dropped; the rebuilt
						// lists start with clear fetch flags.
						if(categoryLoadCount == catLoad){
							// The page is appended in place to the stored list, so later draws and
							// focus wrapping use the longer list.
							ArrayList<Object_Vods> curList=loadedDataLists.get(subCatIdx);
							Utilities.logDebug("HomeScreenGrid: onTaskCompleted(): More vods rcvd  prev size: "+curList.size()+" rcvd size: "+
									((ArrayList<Object_Vods>)data).size());
							curList.addAll((ArrayList<Object_Vods>)data);
							loadedDataLists.set(subCatIdx, curList);
							Utilities.logDebug("HomeScreenGrid: onTaskCompleted(): More vods rcvd new size "+curList.size()+":"+
									loadedDataLists.get(subCatIdx).size());
							// Only the primary row is redrawn, even if the secondary row shows
							// this sub-category.
							if(curRowIdx == subCatIdx){
								loadList(0,curList);
							}
							
							vodsFetchStatus.set(subCatIdx, false);
						}
					}
	
					break;
		
			default: Utilities.logDebug("HomeScreenGrid: onTaskCompleted(): Incorrect data type"); break;
		}
	}
}
