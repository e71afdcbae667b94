/*
 * Keeps a static list of registered activities so that finish() can close each one and then end
 * the whole process with System.exit(0).
 */
package com.bralazo.mengwushe;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManageList {
	
	private static List<Activity> _activitylist = new ArrayList<Activity>();
	
	public static void addActivity(Activity activity){
		_activitylist.add(activity);
	}
	
	public static void finish(){
		
	  for (Activity activity : _activitylist) {
		  
		  activity.finish();
		  
	    }
	  
	  // Runs only after every listed activity has been told to finish, so the process stops right
	  // after those calls.
	  System.exit(0);
		
	}

}
