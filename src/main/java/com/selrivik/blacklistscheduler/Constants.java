/*
 * Shared codes and settings: the action and type codes stored in Contact, request codes, the
 * preferences file name and a common timestamp format.
 */
package com.selrivik.blacklistscheduler;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class Constants {
	/**
	 * Contact actions: ignore silences the ringer, and hang up ends the call.
	 */
	public static final int ACTION_IGNORE = 0;
	public static final int ACTION_HANG_UP = 1;
	public final static int ADD_CONTACT_CONTACTS = 5;
	public static final int ADD_CONTACT_MANUAL = 6;
	public static final int ADD_CONTACT_CALL_LOG = 7;
	public static final int ADD_CONTACT_SMS_LOG = 8;
	public final static int EDIT_CONTACT = 9;
	public final static int ADD_GROUP = 10;
	public final static int EDIT_GROUP = 11;
	
	/**
	 * Which traffic an entry covers; calls match TYPE_CALL or TYPE_BOTH.
	 */
	public static final int TYPE_BOTH = 2;
	public static final int TYPE_CALL = 3;
	public final static int TYPE_SMS = 4;
	
	public final static String PREFS_NAME = "com.selrivik.blacklistscheduler_preferences";

    /**
     * Timestamps with milliseconds and a numeric zone offset such as +0100.
     */
    @SuppressLint("SimpleDateFormat")
	public final static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
}
