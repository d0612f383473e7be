/*
 * Drives the video player's on-screen transport bar. It has five image buttons and a seek bar,
 * with the highlighted control kept in playbarFocus, plus time labels that a repeating Handler
 * task refreshes. update() resets all state flags for a newly loaded video, and both update() and
 * show() start the refresh task, which reads the VideoView taken from the MediaPlayerActivity.
 * Remote keys go through handleKeyPress, which moves the highlight, toggles playback, seeks in
 * 10-second steps or asks the activity for the next or previous video. While the video is loading
 * or its position stops advancing, an action is stored in pressedKey and the refresh task replays
 * it through handleKeyPress once the position moves again.
 */
package com.dorridex.happykidsOuya;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorridex.datamanager.Object_Vods;

import java.util.ArrayList;

public class Playbar {
	// All variables
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnNext;
	private ImageButton btnPrevious;
	private SeekBar playbarProgressBar;
	private TextView currentDurationLabel;
	private TextView totalDurationLabel;
	/**
	 * Position in milliseconds as last read by the update task; the seek methods overwrite it with
	 * their target, so the next tick compares the real position against that target.
	 */
	private int curPos = 0;
	private int curIndex = 0;
	/**
	 * Holds one of the six slot values below; handleKeyPress branches on it, and setFocusOnPlaybar
	 * and the seek-bar cases set it.
	 */
	private int playbarFocus = 0;
	/**
	 * Slot values: 0 is the seek bar above the buttons, and 1 to 5 are the buttons in
	 * left-to-right order as the D-pad walks them.
	 */
	private int progressFocused = 0;
	private int prevFocused = 1;
	private int rwndFocused = 2;
	private int playFocused = 3;
	private int fwdFocused = 4;
	private int nextFocused = 5;
	/**
	 * True from update() until the update task first sees the video playing; while it is set,
	 * seeks and next/previous are queued instead of run.
	 */
	private boolean isLoading = false;
	private boolean seekPressed = false;
	/**
	 * Together with pressedKey this is a one-slot queue: a later queued key replaces an earlier
	 * one, and -1 means nothing is stored.
	 */
	private boolean isMediaKeyPressed = false;
	private int pressedKey = -1;
	/**
	 * Set by the update task when the video reports playing but its position has not changed since
	 * the last tick.
	 */
	private boolean isBuffering = false;
	/**
	 * Marks a seek started from the focused seek bar, so that a replayed forward or rewind key
	 * leaves the button highlight alone; cleared once a seek is applied.
	 */
	private boolean isProgressBarSeek = false;
	
	// References
	Activity actRef = null;
	private VideoView videoView = null;
	private Handler mHandler = new Handler();
    ArrayList<Object_Vods> vods = null;
    private LayoutInflater inflator = null;
    
    
	// constructor
	public Playbar(Activity activityCtxObject, LayoutInflater inflatorObj){
		// Views are looked up in the activity's current content view, so its layout must be set
		// before construction.
		actRef = activityCtxObject;
		
        // All Player Buttons
        btnPlay = (ImageButton) actRef.findViewById(R.id.pause);
        btnForward = (ImageButton) actRef.findViewById(R.id.ffwd);
        btnBackward = (ImageButton) actRef.findViewById(R.id.rew);
        btnNext = (ImageButton) actRef.findViewById(R.id.next);
        btnPrevious = (ImageButton) actRef.findViewById(R.id.prev);
        playbarProgressBar = (SeekBar) actRef.findViewById(R.id.playbar_progress);

        currentDurationLabel = (TextView) actRef.findViewById(R.id.time_current);
        totalDurationLabel = (TextView) actRef.findViewById(R.id.time);
        // Disabled so the bar is driven only by the setProgress calls in this class.
        playbarProgressBar.setEnabled(false);
        
        inflator = inflatorObj;
	}

	
	/*
	 * Show: Shows playbar
	 */
	public void show(){
		// actRef must be a MediaPlayerActivity here and in the next/previous calls, otherwise the
		// cast throws.
		videoView = ((MediaPlayerActivity)actRef).getVideoViewRef();
		playbarFocus = playFocused;
        updateProgressBar();
		// MEDIA_PAUSE highlights the play slot with the pause icon, whatever the playback state.
		setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PAUSE);
		actRef.findViewById(R.id.playbar).setVisibility(View.VISIBLE);		
	}
	
	
	/*
	 * hide: Hides playbar
	 */
	public void hide(){
		actRef.findViewById(R.id.playbar).setVisibility(View.INVISIBLE);
	}
	
	
	/*
	 * Update: Updates Playbar state
	 */
	public void update(ArrayList<Object_Vods> vodList, int idx){
		// A fresh list is filled so later changes to the caller's list do not reach this one; the
		// elements themselves are shared.
		vods = new ArrayList<Object_Vods>();
		vods.addAll(vodList);
		curIndex = idx;
		// The update task posted below reads the video from now on, not only once the bar is shown.
		videoView = ((MediaPlayerActivity)actRef).getVideoViewRef();

		// Clears queued keys and seek flags left from the previous video so nothing is replayed
		// against the new one.
		seekPressed = false;
		isMediaKeyPressed = false;
		pressedKey = -1;
		isBuffering = false;
		isProgressBarSeek = false;
		isLoading = true;
		curPos = 0;
		
		btnPlay.setImageResource(R.drawable.pause);
        playbarProgressBar.setProgress(0);
        playbarProgressBar.setMax(100);

		updateProgressBar();
	}
	
	
	/*
	 * removeFocus: removes focus from all buttons
	 */
	public void removeFocus(){
    	// The play icon shows only when the video is stopped and not loading, so a video that has
    	// not started yet still shows pause.
    	if(!videoView.isPlaying() && !isLoading)
    		((ImageView)actRef.findViewById(R.id.pause)).setImageResource(R.drawable.play);
    	else
    		((ImageView)actRef.findViewById(R.id.pause)).setImageResource(R.drawable.pause);
                    	
    	((ImageView)actRef.findViewById(R.id.ffwd)).setImageResource(R.drawable.forward);
    	((ImageView)actRef.findViewById(R.id.rew)).setImageResource(R.drawable.backward);
    	((ImageView)actRef.findViewById(R.id.prev)).setImageResource(R.drawable.prev);
    	((ImageView)actRef.findViewById(R.id.next)).setImageResource(R.drawable.next);
	}
	
	
	/*
	 * updateProgressBar: calls the run() to update playbar status
	 */
	public void updateProgressBar(){
        // onActivityStop and onActivityDestroy null the handler, so it is recreated here.
        if(mHandler == null)
        	mHandler = new Handler();

        // The first refresh runs after 100 ms; after that the task reposts itself every second.
        mHandler.postDelayed(mUpdateTimeTask, 100);
	}
	
	
	/*
	 * handleKeyPress: handles all remote key presses
	 */
	public int handleKeyPress(int keyCode, KeyEvent event){
		Utilities.logDebug("Playbar: handleKeyPress(): called");
		
		// A on any button other than play acts as select on that button; on play it reaches the
		// play/pause case.
		if(keyCode == KeyEvent.KEYCODE_BUTTON_A && playbarFocus != playFocused){
			keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
		}
		
		switch(keyCode){
			case KeyEvent.KEYCODE_UNKNOWN:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// Down from the seek bar returns the highlight to the play button; on a button
					// it does nothing.
					if(playbarFocus == progressFocused){
						playbarFocus = playFocused;
						playbarProgressBar.clearFocus();
						setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					}
					break;
				case KeyEvent.KEYCODE_SOFT_LEFT:
				case KeyEvent.KEYCODE_DPAD_UP:
					// Up from any button moves focus to the seek bar and clears every button
					// highlight.
					if(playbarFocus != progressFocused){
						playbarFocus = progressFocused;
						playbarProgressBar.requestFocus();
						removeFocus();
					}
					break;
				
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_B:
				case KeyEvent.KEYCODE_BUTTON_B:
				case KeyEvent.KEYCODE_ESCAPE:
					hide();
					// Returns 3 after hiding; keys with no case return 1, and all other handled
					// keys return 0.
					return 3;
				
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// On the seek bar left and right seek 10 seconds; on the buttons they move the
					// highlight one slot, stopping at previous on the left and at next on the
					// right.
					if(playbarFocus == progressFocused){
						isProgressBarSeek = true;
						seekBackward();
					}
					else if(playbarFocus == nextFocused){
						setFocusOnPlaybar(KeyEvent.KEYCODE_FORWARD);
					}
					else if(playbarFocus == fwdFocused){
						setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					}
					else if(playbarFocus == playFocused){
						setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_REWIND);
					}
					else if(playbarFocus == rwndFocused){
						setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
					}
					break;
					
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					
					if(playbarFocus == progressFocused){
						isProgressBarSeek = true;
						seekForward();
					}
					if(playbarFocus == fwdFocused){
						setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_NEXT);
					}
					else if(playbarFocus == playFocused){
						setFocusOnPlaybar(KeyEvent.KEYCODE_FORWARD);
					}
					else if(playbarFocus == rwndFocused){
	                    setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
					}
					else if(playbarFocus == prevFocused){
						setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_REWIND);
					}
					break;
					
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_BUTTON_SELECT:
					Utilities.logDebug("Playbar: handleKeyPress(): enter");
					
					// if video is buffering then set media key pressed to true and remember the key to replay later
					if(isBuffering){
						// Each button stores the media key to replay; forward and rewind also run
						// their seek now, which only moves curPos and the labels and overwrites
						// the stored key with its own code for the same case.
						isMediaKeyPressed = true;
						if(playbarFocus == nextFocused){
							pressedKey = KeyEvent.KEYCODE_MEDIA_NEXT;
						}
						else if(playbarFocus == fwdFocused){
							pressedKey = KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
							isProgressBarSeek = false;
							seekForward();
						}
						else if(playbarFocus == playFocused){
							// Both codes land in the play/pause case, which on replay toggles by
							// the state at that moment.
							if(videoView.isPlaying())
								pressedKey = KeyEvent.KEYCODE_MEDIA_PLAY;
							else
								pressedKey = KeyEvent.KEYCODE_MEDIA_PAUSE;
						}
						else if(playbarFocus == rwndFocused){
		                    pressedKey = KeyEvent.KEYCODE_MEDIA_REWIND;
		                    seekBackward();
						}
						else if(playbarFocus == prevFocused){
							pressedKey = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
						}
					}
					else{
						if(playbarFocus == nextFocused){
							((MediaPlayerActivity)actRef).playNextVideo();
						}	
						else if(playbarFocus == fwdFocused){
							seekForward();
						}				
						else if(playbarFocus == playFocused){
		                    if(videoView.isPlaying()){
		                        videoView.pause();
								setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PLAY);
		                    }
		                    else{
		                    	videoView.start();
								setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PAUSE);
		                    }
		                }
		                else if(playbarFocus == rwndFocused){
		                    seekBackward();
		                }
		                else if(playbarFocus == prevFocused){
		                    ((MediaPlayerActivity)actRef).playPrevVideo();
		                }
					}
	                break;
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				case KeyEvent.KEYCODE_BUTTON_A:
				case KeyEvent.KEYCODE_MEDIA_PLAY:
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
	                // All Play/Pause Events
	
					Utilities.logDebug("Playbar: play/pause key pressed");
	                // if video is buffering then set media key pressed to true and change the button focus
					if(isBuffering){
						isMediaKeyPressed = true;
						// Only the highlight changes now; the stored key toggles playback when the
						// task sees the position move.
						pressedKey = keyCode;
						if(videoView.isPlaying())
							setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PLAY);
						else				
							setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PAUSE);
					}
					else{
		                if(videoView.isPlaying()){
		            		Utilities.logDebug("Playbar: pausing");
		                    videoView.pause();
							setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PLAY);
		                }
		                else{
		            		Utilities.logDebug("Playbar: plaiyng");
		                    videoView.start();
							setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PAUSE);
		                }
					}
	                break;
				case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				case KeyEvent.KEYCODE_BUTTON_R1:
				case KeyEvent.KEYCODE_BUTTON_R2:
				case KeyEvent.KEYCODE_FORWARD:
					// Forward from a button or shoulder key moves the highlight to forward; a seek
					// that came from the seek bar keeps focus there and just clears the flag.
					if(!isProgressBarSeek){
						Utilities.logDebug("Playbar: forward key pressed");
						setFocusOnPlaybar(KeyEvent.KEYCODE_FORWARD);
					}
					else
						isProgressBarSeek = false;
					
					seekForward();
					Utilities.logDebug("Playbar: forward key 3");
					break;
				case KeyEvent.KEYCODE_MEDIA_REWIND:
				case KeyEvent.KEYCODE_BUTTON_L1:
				case KeyEvent.KEYCODE_BUTTON_L2:
					if(!isProgressBarSeek){
						Utilities.logDebug("Playbar: rewind key pressed");
						setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_REWIND);
					}
					else
						isProgressBarSeek = false;
					
					seekBackward();
					break;
					
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_NEXT);
					Utilities.logDebug("Playbar: Next video clicked");
					// if video is buffering or video is in loading state then set media key pressed to true and remember the key
					if(isBuffering&&!videoView.isPlaying() || isLoading){
						isMediaKeyPressed = true;
						pressedKey = keyCode;
					}
					else{
						((MediaPlayerActivity)actRef).playNextVideo();
					}
					Utilities.logDebug("Playbar: Next video clicked end");
				break;
				
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					setFocusOnPlaybar(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
					// if video is buffering or video is in loading state then set media key pressed to true and remember the key
					if(isBuffering&&!videoView.isPlaying() || isLoading){
						isMediaKeyPressed = true;
						pressedKey = keyCode;
					}
					else{
						((MediaPlayerActivity)actRef).playPrevVideo();
					}
				break;
				
				case KeyEvent.KEYCODE_MEDIA_STOP:
					if(isBuffering){
						isMediaKeyPressed = true;
						pressedKey = keyCode;
					}
					else
						videoView.stopPlayback();
				break;
				
	            default:
	            	return 1;
		}
		
		return 0;
	}
	
	
	/*
	 * Runnable: Updates the TEXTVIEW and PROGRESSBAR every second
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
       public void run() {
    	   // The task only reposts itself inside this check, so nulling the handler ends the loop.
    	   if(videoView != null && mHandler != null){
    		   
    	    	   if(videoView.isPlaying() ){
    	    		   isLoading = false;
    	    		   // A changed position means playback is advancing. For example, curPos 12000
    	    		   // against a position of 12950 lifts buffering and the seek guard and
    	    		   // replays any stored key; equal values mark buffering.
    	    		   if(curPos != videoView.getCurrentPosition()){
    	    			   isBuffering = false;
						   if(seekPressed == true){
							   seekPressed = false;
						   }    	    	
    	    			   if(isMediaKeyPressed){
    	    				   isMediaKeyPressed = false;
    	    				   // The replay runs before curPos is refreshed below, so a replayed
    	    				   // seek steps from the value curPos held before this tick.
    	    				   handleKeyPress(pressedKey, null);
    	    			   }
    	    		   }
    	    		   else
    	    			   isBuffering = true;
    	    		   
	    			   curPos = videoView.getCurrentPosition();
    	    	   }
	    	   
	    	   // Labels and bar are refreshed on every tick, whether the video is playing or not.
	    	   long totalDuration = videoView.getDuration();
	           long currentDuration = videoView.getCurrentPosition();
	
	           updatePlaybarStatus(currentDuration, totalDuration);
	           
	           // Running this task again after 1 second
	           mHandler.postDelayed(this, 1000);
    	   }
       }
    };
    
    
	/*
	 * updatePlaybarStatus: Updates the playbar status and progress bar
	 */
    private void updatePlaybarStatus(long currentDuration, long totalDuration){
        // Displaying Total Duration time
        totalDurationLabel.setText(""+ Utilities.milliSecondsToTimer(totalDuration));
        // Displaying time completed playing
        currentDurationLabel.setText(""+ Utilities.milliSecondsToTimer(currentDuration));
        // Updating progress bar
        int progress = (int)(Utilities.getProgressPercentage(currentDuration, totalDuration));
        playbarProgressBar.setProgress(progress);
    }
    
	/*
	 * setFocusOnPlaybar: Function to set focus according to the key pressed
	 */
	private void setFocusOnPlaybar(int key){
		// REMOVE FOCUS FROM ALL BUTTONS
		removeFocus();
		
		// Key codes act as button names here; a code with no case leaves every button plain and
		// playbarFocus unchanged.
		switch(key){
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_BUTTON_A:
				// Play/pause follows the playback state by the same rule as removeFocus, while
				// MEDIA_PLAY and MEDIA_PAUSE below force one icon.
				if(!videoView.isPlaying() && !isLoading)
					((ImageView)actRef.findViewById(R.id.pause)).setImageResource(R.drawable.play_hov);
				else
					((ImageView)actRef.findViewById(R.id.pause)).setImageResource(R.drawable.pause_hov);
				
				playbarFocus = playFocused;
				break;

			case KeyEvent.KEYCODE_MEDIA_NEXT:			
				((ImageView)actRef.findViewById(R.id.next)).setImageResource(R.drawable.next_hov);
				playbarFocus = nextFocused;
				break;
				
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				((ImageView)actRef.findViewById(R.id.prev)).setImageResource(R.drawable.prev_hov);
				playbarFocus = prevFocused;
				break;

			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			case KeyEvent.KEYCODE_BUTTON_R2:
			case KeyEvent.KEYCODE_FORWARD:
				((ImageView)actRef.findViewById(R.id.ffwd)).setImageResource(R.drawable.forward_hov);
				playbarFocus = fwdFocused;
				break;
			
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_BUTTON_L2:
				((ImageView)actRef.findViewById(R.id.rew)).setImageResource(R.drawable.backward_hov);
				playbarFocus = rwndFocused;
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY:
				((ImageView)actRef.findViewById(R.id.pause)).setImageResource(R.drawable.play_hov);
				playbarFocus = playFocused;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				((ImageView)actRef.findViewById(R.id.pause)).setImageResource(R.drawable.pause_hov);
				playbarFocus = playFocused;
				break;
		}
	}    
    
    
    /*
     * seekBackward: Seeks backward function
     */
    private void seekBackward(){
		Utilities.logDebug("Playbar: Seekbackward...curpos: " + curPos);
    	// Example: curPos 4000 becomes -6000 and is clamped to 0.
    	curPos = curPos - 10000;
		
		if(curPos < 0){
			curPos = 0;
		}
		
		Utilities.logDebug("Playbar: Seekbackward...curpo 2: " + curPos);
		
		// A seek made while playing before the last seek has shown movement is only queued;
		// seekPressed is cleared by the update task, which sees no movement while paused.
		if(isBuffering || isLoading|| (seekPressed && videoView.isPlaying())){
			// The update task replays this rewind key once the position moves, which runs
			// seekBackward again.
			isMediaKeyPressed = true;
			pressedKey = KeyEvent.KEYCODE_MEDIA_REWIND;
		}
		else{
			videoView.seekTo(curPos);
			isProgressBarSeek = false;
		}
		
		// Set even when the seek was only queued, so further seeks during playback keep queuing
		// until movement is seen.
		seekPressed = true;

		// Labels and bar show the target at once, before the video reaches it.
		updatePlaybarStatus(curPos, videoView.getDuration());
		Utilities.logDebug("Playbar: Seekbackward exiting");
    }


    /*
     * seekForward: Seeks forward function
     */
    private void seekForward(){
		Utilities.logDebug("Playbar: seekforward called with curpos: " + curPos);
    
		// Example with a 60000 ms video: curPos 55000 becomes 65000, then 50000; with an 8000 ms
		// video the result, -2000, is raised to 0.
		curPos = curPos + 10000;
		Utilities.logDebug("Playbar: seekforward updated curpos: " + curPos);
		// if seeking past the end, clamp to 10 seconds before the end
		if(curPos >= videoView.getDuration()){
			curPos = videoView.getDuration() - 10000;
		}
		if(curPos < 0){
			curPos = 0;
		}

		Utilities.logDebug("Playbar: forward key 6");
		
		// Same queuing rule as seekBackward, stored as KEYCODE_FORWARD, which handleKeyPress
		// treats in the fast-forward case.
		if(isBuffering || isLoading|| (seekPressed && videoView.isPlaying())){
			Utilities.logDebug("Playbar: forward key 7");
			isMediaKeyPressed = true;
			pressedKey = KeyEvent.KEYCODE_FORWARD;
		}
		else{
			Utilities.logDebug("Playbar: forward key 10 ");

			Utilities.logDebug("Playbar: forward key 10 is playing: " + videoView.isPlaying());
			videoView.seekTo(curPos);
			isProgressBarSeek = false;
			Utilities.logDebug("Playbar: forward key 11");
		}
		
		seekPressed = true;

		updatePlaybarStatus(curPos, videoView.getDuration());
		Utilities.logDebug("Playbar: forward key 12");
    }
    
    
	/*
	 * onActivityStop: Stops the update task
	 */
    public void onActivityStop(){
		Utilities.logDebug("Playbar: OnActivityStop() called");
    	// Clears the handler
        if (mHandler != null) {
 		   if(mUpdateTimeTask != null){
			   // Removing the pending callback and nulling the handler stops the loop;
			   // updateProgressBar makes a new handler when it runs again.
			   mHandler.removeCallbacks(mUpdateTimeTask);
 		   }
           mHandler = null;
        }
    }
      
    
	/*
	 * onActivityDestroy: Destroys all resource
	 */
	public void onActivityDestroy() {
		Utilities.logDebug("Playbar: OnActivityDestroy() called");
    	if(vods != null){
    		vods.clear();
    		vods = null;
    	}
    	
		if (mUpdateTimeTask != null) {
			mUpdateTimeTask = null;
			// With the handler gone, the null check in run() stops any posted refresh.
			mHandler = null;
		}
	}
    
}
