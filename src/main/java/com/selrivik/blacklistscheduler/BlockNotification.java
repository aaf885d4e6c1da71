package com.selrivik.blacklistscheduler;

import android.graphics.Bitmap;

/**
 * Containing entity for information about the last notification of blocked events
 */
public class BlockNotification 
{
	/**
	 * Singleton instance
	 */
	private static BlockNotification INSTANCE = null;
	
	/**
	 * Number of blocked calls
	 */
	private static int numCalls;
	
	/**
	 * Number of blocked SMSs
	 */
	private static int numSms;

	/**
	 * Last caller photo
	 */
	private static Bitmap photo;
		
	/**
	 * Creation of the notification information
	 */
	private BlockNotification()
	{
		// The fields are static, so creating the instance resets the shared counters and photo.
		// This happens only once, on first access.
		numCalls = 0;
		numSms = 0;
		photo = null;
	}

	/**
	 * Creation of the singleton instance
	 */
	private synchronized static void createInstance() 
	{
		// The check runs inside a synchronized method, so concurrent first calls still create a
		// single instance.
		if (INSTANCE == null) 
			INSTANCE = new BlockNotification();
	}

	/**
	 * Singleton accessor
	 * @return Instance of the singleton
	 */
	public static BlockNotification getInstance() 
	{
		createInstance();
		return INSTANCE;
	}
	
	/**
	 * Returns the number of blocked calls
	 * @return The number of blocked calls
	 */
	public int getNumCalls()
	{
		return numCalls;
	}
	
	/**
	 * Sets the number of blocked calls
	 * @param numCalls The number of blocked calls
	 */
	public void setNumCalls(int numCalls) 
	{
		// Writes the static field, so every holder of the instance sees the new value.
		BlockNotification.numCalls = numCalls;
	}
	
	/**
	 * Returns the number of blocked SMSs
	 * @return The number of blocked SMSs
	 */
	public int getNumSms()
	{
		return numSms;
	}
	
	/**
	 * Sets the number of blocked SMSs
	 * @param numSms The number of blocked SMSs
	 */
	public void setNumSms(int numSms)
	{
		BlockNotification.numSms = numSms;
	}
	
	/**
	 * Returns the caller photo
	 * @return The caller photo
	 */
	public Bitmap getPhoto()
	{
		return photo;
	}
	
	/**
	 * Sets the caller photo
	 * @param photo The caller photo
	 */
	public void setPhoto(Bitmap photo)
	{
		// Holds a reference to the bitmap that was passed in. Nothing here copies or recycles it.
		BlockNotification.photo = photo;
	}
}
