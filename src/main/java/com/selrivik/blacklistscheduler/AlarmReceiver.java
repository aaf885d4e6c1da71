package com.selrivik.blacklistscheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Alarm receiver for sending db update alarms.
 */
public class AlarmReceiver extends BroadcastReceiver 
{
	private static final String tag = "AlarmReceiver";
	
	/**
	 * Action for the alarm intent
	 */
	public static String ALARM_ACTION = "com.selrivik.blacklistscheduler.ALARM_ACTION";
	
	/**
	 * Frequency of cache update. In miliseconds.
	 */
	public static final long UPDATE_FREQUENCY = 60000;
	
	/**
	 * Alarm activation flag
	 */
	private static boolean alarmOn = false;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		// This file name and the "pref_service_activated" key must match the ones
		// CallsLogListFragment reads and writes, or the two will disagree about whether the
		// blacklist is on.
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		boolean blackListOn = sharedPrefs.getBoolean("pref_service_activated", false);
		
		// The refresh runs only when the broadcast carries ALARM_ACTION and the blacklist
		// preference is on. An alarm that fires after the preference was switched off does
		// nothing.
		if(action.equals(ALARM_ACTION) && blackListOn)
		{
			ContactsCache cache = ContactsCache.getInstance(context);
			cache.refresh();
		}
	}
	
	/**
	 * Sets the cache update of contacts and groups from the database with the specified frequency.
	 * @param context Current context
	 */
	public static void setAlarm(Context context)
	{
		// alarmOn is a static field, so repeated calls in the same process register the alarm only
		// once. Its value lives only as long as the process does.
		if(!alarmOn)
		{		
			AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent alarmIntent = new Intent(ALARM_ACTION);
	        // Request code 0 and the bare ALARM_ACTION intent must stay identical to the ones in
	        // clearAlarm. The cancel only matches a PendingIntent built the same way.
	        PendingIntent pIntent = PendingIntent.getBroadcast( context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT );
	        // The first trigger comes one period after now and then repeats every period. With
	        // 60000 ms, that is one minute of elapsed time, and the alarm wakes the device if it
	        // is asleep.
	        mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+UPDATE_FREQUENCY, UPDATE_FREQUENCY, pIntent );
	        alarmOn = true;
	        
	        // Refreshes at once so the cache is current before the first alarm fires.
	        ContactsCache cache = ContactsCache.getInstance(context);
			cache.refresh();
		}
	}
	
	/**
	 * Clears the update of contacts and groups from the database
	 * @param context Current context
	 */
	public static void clearAlarm(Context context)
	{
		AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent alarmIntent = new Intent(ALARM_ACTION);
        // Builds the same PendingIntent as setAlarm so that cancel matches it.
        PendingIntent pIntent = PendingIntent.getBroadcast( context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        mgr.cancel(pIntent);
        alarmOn = false;
	}
}
