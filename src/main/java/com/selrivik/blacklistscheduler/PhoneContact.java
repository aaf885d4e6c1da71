/*
 * Holds one device contact with its id, display name, photo and every phone number found for it.
 */
package com.selrivik.blacklistscheduler;

import android.graphics.Bitmap;

import java.util.ArrayList;

class PhoneContact {
	public String id;
	public String name;
	public ArrayList<String> phoneNumber = new ArrayList<String>();
	public Bitmap photo;
}
