/*
 * Maps a (current UI type, event type) pair to the next UI type through a 22 by 39 table, then
 * starts the activity class for that UI and decides whether the calling activity is finished.
 * nextState2 is the entry point. Event 7 is first checked with isBackNavigable against
 * previousState. Any other case, or a back event that is not simply a finish, goes through the
 * table, handleTransition's side effects, reflection on the class name, startActivity, and an
 * optional finish chosen by isAllowedTransition. previousState, currentEvent and pendingActivity
 * carry navigation memory from one call to the next.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.content.Intent;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.constants.ActivityNames;

import app.logging.FileLogger;

/**
 * A single shared instance holds the navigation memory, so every screen must go through
 * getInstance rather than construct its own.
 */
public class UiStateMachine {
	
	
	/**
	 * Created lazily by getInstance and cleared by reset.
	 */
	private static UiStateMachine instance;
	private FileLogger logger = null;
	
	/**
	 * Indexed as [currentUi][eventType], so nextState2 needs a UI type of 0..21 and an event of
	 * 0..38, or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private int[][] transitionTable = null;
	private String tag = "UIStateMachine";
	/**
	 * -1 means no known previous screen. Written at the end of nextState2 and by handleTransition
	 * and setState, and read by isBackNavigable.
	 */
	private int previousState = -1;
	/**
	 * The event that brought the user to the current screen.
	 */
	private int currentEvent = -1;
	/**
	 * Holds the UI 2 activity left open when UI 2 moves to UI 3, so it can be finished later when
	 * UI 3 moves to UI 5.
	 */
	private BaseActivity pendingActivity = null;
	/**
	 * Public and assigned from outside this class; getCurrentScreen reads its uiType.
	 */
	public BaseActivity currentActivity = null;
	
	private UiStateMachine()
	{
		
		Context mContext = WelravoApp.getAppContext();
		init(mContext);
	}
	
	
	
	private boolean init(Context context) {
		
		// Reuses the engine's logger when there is one, otherwise creates its own, so logger is
		// never null once init has run.
		FileLogger fileLogger = Engine.getInstance().getAppLogger();
		if(null == fileLogger)
		{
		      logger = new FileLogger();
		}
		else
			logger=fileLogger;
	    logger.setTag(tag);
		// Building the table here means every new instance, including one made after reset, starts
		// with the full table and no previous state.
		initTransitionTable();
		previousState = -1;
		return true;
	}


	public static UiStateMachine getInstance()
	{
		if(null == instance)
		{
			instance =   new UiStateMachine();
		}
		
		return instance;
	}
	
	
	// Rows are UI types, columns are events; by default an event keeps the current UI.
	private void initTransitionTable()
	{
		
		
		transitionTable = new int[22][39];
		
		// Each cell first holds its own row index, so an event with no entry below makes
		// nextState2 see nextState == currentUi and start nothing.
		for(int i=0; i<22; ++i)
		{
			for(int j=0; j<39; ++j)
			{
				transitionTable[i][j] = i;
			}
		}

		// Overrides of the identity default. For example, transitionTable[0][11] = 9 sends UI 0 to
		// UI 9 on event 11, and most rows map event 7 to the screen reached when a back press is
		// not just a finish.
		transitionTable[11][32] = 18;
		transitionTable[11][14] = 2;
		transitionTable[11][13] = 4;
		transitionTable[18][0] = 0;
		transitionTable[0][14] = 2;
		transitionTable[0][13] = 4;
		transitionTable[0][11] = 9;
		transitionTable[9][7] = 0;
		transitionTable[9][14] = 2;
		transitionTable[9][13] = 4;
		transitionTable[1][20] = 15;
		transitionTable[1][1] = 4;
		transitionTable[1][2] = 2;
		transitionTable[1][8] = 6;
		transitionTable[6][38] = 20;
		transitionTable[1][3] = 5;
		transitionTable[1][4] = 5;
		transitionTable[1][23] = 16;
		transitionTable[1][24] = 19;
		transitionTable[1][27] = 17;
		transitionTable[1][15] = 0;
		transitionTable[2][9] = 3;
		transitionTable[2][18] = 13;
		transitionTable[2][21] = 16;
		transitionTable[2][22] = 16;
		transitionTable[2][7] = 1;
		transitionTable[4][37] = 2;
		transitionTable[2][31] = 5;
		transitionTable[2][3] = 5;
		transitionTable[4][5] = 5;
		transitionTable[21][5] = 5;
		transitionTable[21][3] = 5;
		transitionTable[21][1] = 5;
		transitionTable[4][1] = 5;
		transitionTable[4][31] = 5;
		transitionTable[4][16] = 12;
		transitionTable[4][7] = 1;
		transitionTable[12][17] = 5;
		transitionTable[12][3] = 5;
		transitionTable[12][7] = 4;
		transitionTable[3][10] = 5;
		transitionTable[3][17] = 5;
		transitionTable[3][7] = 2;
		transitionTable[3][3] = 5;
		transitionTable[6][26] = 10;
		transitionTable[6][21] = 16;
		transitionTable[6][22] = 16;
		transitionTable[6][7] = 1;
		transitionTable[6][15] = 0;
		transitionTable[20][15] = 0;
		transitionTable[20][7] = 6;
		transitionTable[5][19] = 14;
		transitionTable[5][7] = 4;
		transitionTable[5][29] = 1;
		transitionTable[5][30] = 1;
		transitionTable[13][7] = 2;
		transitionTable[15][7] = 1;
		transitionTable[15][21] = 16;
		transitionTable[15][22] = 16;
		transitionTable[10][7] = 6;
		transitionTable[17][7] = 1;
		transitionTable[19][33] = 16;
		transitionTable[19][34] = 16;
		transitionTable[19][7] = 1;
		transitionTable[19][28] = 5;
		transitionTable[20][7] = 6;
		transitionTable[18][35] = 19;
		transitionTable[18][36] = 17;
		transitionTable[18][23] = 16;
		transitionTable[0][35] = 19;
		transitionTable[0][36] = 17;
		transitionTable[0][23] = 16;
		transitionTable[14][7] = 5;
		transitionTable[17][28] = 5;

	}
	
	
	/**
	 * Holds only the side effects of a real transition; it runs before the new activity is started
	 * and its return value is not checked.
	 */
	private boolean handleTransition(int previousUi, int currentUi, int nextUi, BaseActivity parentActivity)
	{
		
		
		// The UI 2 activity is kept alive here and finished only when UI 3 moves on to UI 5.
		if((currentUi == 2) && (nextUi == 3))
		{
			pendingActivity = parentActivity;
		}
		
		if((currentUi == 1))
		{
			previousState = 1;
		}
		
		if((currentUi == 3) && (nextUi == 5))
		{
			// pendingActivity is cleared once finished, so it is not held after this step.
			if(null != pendingActivity)
			{
				pendingActivity.finish();
				pendingActivity = null;
			}
		}
		
		// Leaving UI 0 for UI 2 or 4 records 0 as the previous screen, although nextState2 sets
		// previousState again at the end of the call.
		if((currentUi == 0) && ((nextUi == 2) || (nextUi == 4)))
		{
			previousState = currentUi;
		}
		
		
		return true;
	}
	
	
	// activity is the parent activity.
	
	public boolean nextState2(BaseActivity activity, int nextEventType, boolean goBackIsEnabled, int currentUi) 
	{
		 
		if(Engine.loggingEnabled)
		{
			logger.info("UIStateMachine nextState : current ui type : "+currentUi);
			logger.info("UIStateMachine nextState : current event type : "+nextEventType);
		}
		
		// Stored before any branch, so getCurrentUiType reports this event even if starting the
		// activity fails.
		currentEvent = nextEventType;
		// With previousState at -1, isBackNavigable matches no rule for UI 1 and returns true, so
		// a back event on UI 1 always just finishes that activity.
		if(currentUi == 1)
		  previousState = -1;
		
		if(Engine.loggingEnabled)
		  logger.info("UIStateMachine nextState : preUitype : "+previousState);
		
		// Example: UI 4 with previous 5 is not back-navigable, so the table gives
		// transitionTable[4][7] = 1, UI 1 is started, and isAllowedTransition(4, 1) is false, so
		// UI 4 is finished.
		if ((nextEventType == 7) && isBackNavigable(previousState, currentUi)) {
			if(Engine.loggingEnabled)
			  logger.debug("UIStateMachine: BackButton");
			activity.finish();
		}   
		else 
		{
			int nextState = transitionTable[currentUi][nextEventType];
			if(Engine.loggingEnabled)
			logger.info("UIStateMachine current next state : "+nextState);
			if(nextState!=currentUi){
				
				handleTransition(previousState, currentUi, nextState, activity);
				if(Engine.loggingEnabled)
				   logger.debug("UIStateMachine: different next and current state");
				// If ActivityNames gives a class that cannot be loaded, the method returns false
				// at once: nothing is started, nothing is finished, and previousState stays
				// unchanged.
				String className = ActivityNames.activityClassName(nextState);
				Intent intent = null;
				// Computed from the states alone, before the new activity exists, so the finish
				// decision does not depend on how the start goes.
				boolean isFinishPreUi = !isAllowedTransition(currentUi, nextState);// will also be used after invoking new activity
				try {
					intent = new Intent(activity, Class.forName(className));
				} catch (ClassNotFoundException e) {
					if(Engine.loggingEnabled)
					  logger.error("UIStateMachine nextState() : exception while starting new activity : "+e);
					e.printStackTrace();
					return false;
				}    
				
				// The new activity is started before the caller is finished, so there is always a
				// screen in front.
				activity.startActivity(intent);
				if(isFinishPreUi)
				{
					if(Engine.loggingEnabled)
                     logger.debug("UIStateMachine nextState() : finishing pervious activity: "+currentUi);
					activity.finish();
				}
			}
			else
				  if(Engine.loggingEnabled)
				    logger.debug("UIStateMachine nextState() : next state is of current type hence no need to start any other activity");
		}        
		
		
		// Reached by the back, unchanged and started paths alike, so it overwrites whatever
		// handleTransition stored.
		previousState = currentUi;
		return true;
	}
	 
	 
	 /**
	  * Returns the last event type stored, not a UI type.
	  */
	 public int getCurrentUiType()
	 {
		 return currentEvent;
	 }

	 /**
	  * Stores an event type in the same field nextState2 writes.
	  */
	 public void setActiveScreen(int eventType)
	 {
		 currentEvent = eventType;
	 }

	 /**
	  * Overrides the previous screen, which changes the next back decision made by
	  * isBackNavigable.
	  */
	 public void setState(int state)
	 {
		 previousState = state;
	 }

	 // The UI type of the screen in front, or -1 when none is.
	 public int getCurrentScreen()
	 {
		 return currentActivity != null ? currentActivity.uiType : -1;
	 }

	 // Drops the singleton so the next getInstance() builds a fresh state machine.
	 public static void reset()
	 {
		 instance = null;
	 }

	 // Returns false when the previous activity has to be finished after the transition.
	 private boolean isAllowedTransition(int fromUi,int toUi)
	 {
		 
		 // Every transition out of UI 11 finishes the caller.
		 if(fromUi == 11)
		 {
			 return false; 
		 }
		 
		 if(fromUi == 0)
		 {
			 // In effect, leaving UI 0 finishes the caller for any target other than UI 9; moving
			 // to UI 9 keeps UI 0 underneath.
			 if(toUi != 9 || toUi == 16 || toUi == 17 || toUi == 19)
			 {
			   return false;
			 }
		 }
		 
		 
		 // Every transition out of UI 9 finishes the caller.
		 if(fromUi == 9)
		 {
			 return false;
		 }
		 
		 // Each pair below finishes the caller. Any pair not listed falls through to true, and the
		 // caller stays on the back stack.
		 if(fromUi == 1 && toUi == 0)
		 {
			 return false;
		 }
		 if(fromUi == 1 && toUi == 6)
		 {
			 return false;
		 }
		 
		 if(fromUi == 2 && toUi == 1)
		 {
			 return false;
		 }
		 
		 if(fromUi == 5 && toUi == 4)
		 {
			 return false;
		 }
		 
		 if(fromUi == 4 && toUi == 1)
		 {
			 return false;
		 }
		 
		 if(fromUi == 3 && toUi == 2)
		 {
			 return false;
		 }
		 
		 if(fromUi == 12 && toUi == 5)
		 {
			 return false;
		 }
		 
		 if(fromUi == 12 && toUi == 4)
		 {
			 return false;
		 }
		 
		 if(fromUi == 6 && toUi == 1)
		 {
			 return false;
		 }
		 
		 if(fromUi == 6 && toUi == 0)
		 {
			 return false;
		 }
		 
		 if(fromUi == 6 && toUi == 20)
		 {
			 return false;
		 }
		 
		 if(fromUi == 20 && toUi == 0)
		 {
			 return false;
		 }
		 
		 if(fromUi == 20 && toUi == 6)
		 {
			 return false;
		 }
		 
		 if(fromUi == 15 && toUi == 1)
		 {
			 return false;
		 }
		 
		 if(fromUi == 13 && toUi == 2)
		 {
			 return false;
		 }
		 
		 if(fromUi == 10 && toUi == 6)
		 {
			 return false;
		 }
		 
		 if(fromUi == 17 && toUi == 1)
		 {
			 return false;
		 }
		 
		 if(fromUi == 14 && toUi == 5)
		 {
			 return false;
		 }
		 
		 if(fromUi == 4 && toUi == 2)
		 {
			 return false;
		 }
		 
		 if(fromUi == 4 && toUi == 6)
		 {
			 return false;
		 }
		 
		 if(fromUi == 20 && toUi == 5)
		 {
			 return false;
		 }
		 
		 if(fromUi == 20 && toUi == 4)
		 {
			 return false;
		 }
		 
		 return true;
		 
	 }
	 
	 
	 /**
	  * True means a back event just finishes the current activity; false sends event 7 through the
	  * table. Example: UI 2 with previous 0 gives false, and transitionTable[2][7] = 1 starts UI
	  * 1.
	  */
	 private boolean isBackNavigable(int previousUi,int currentUi)
	 {
		 
	     if(currentUi == 4 &&  previousUi == 5)
		    return false;
	
		
		 // -1 is listed as well, so UI 2 reached with no recorded previous screen also uses the
		 // table on back.
		 if(currentUi == 2 &&  (previousUi == 0 || previousUi == 2 || previousUi == 3 || previousUi == 11 || previousUi ==-1))
			 return false;
	     
	     if(currentUi == 4 &&  (previousUi == 0 || previousUi == 11 || previousUi ==-1))
		     return false;
		 
		 
		 if(currentUi == 5 &&  previousUi == 12)
		 	return false;
		 
		 if(currentUi == 5 &&  previousUi == -1)
			 return false;
		 
		 if(currentUi == 5 &&  previousUi == 5)
			 return false;
		 
         if(currentUi == 4 &&  previousUi == 1)
             return false;
		 
	     if(currentUi == 4 &&  previousUi == 2)
	     	 return false;
		 
	     if(currentUi == 4 &&  previousUi == 4)
		        return false;
	     
	     if(currentUi == 4 &&  previousUi == 6)
		        return false;
	     
	     if(currentUi == 6 &&  previousUi == 1)
	         return false;
	     
	     if(currentUi == 6 &&  previousUi == 6)
	         return false;
		     
	     if(currentUi == 6 &&  previousUi == 5)
	         return false;
		
		 // These pairs are symmetric, so moving back and forth between UI 6 and 20 always goes
		 // through the table.
		 if((currentUi == 20 && previousUi == 6) || 
				 (currentUi == 6 && previousUi == 20))
			 return false;
		 
		 if((currentUi == 5 && previousUi == 20) || 
				 (currentUi == 20 && previousUi == 5))
			 return false;
		 
		 if((currentUi == 4 && previousUi == 20) || 
				 (currentUi == 20 && previousUi == 4))
			 return false;
		 
		 
		// Any pair not matched above, including every case of UI 1, lets back simply finish the
		// activity.
		return true;
	 }
	 
}
