/*
 * Holds one SMS row for the picker: contact id, contact name, photo, sender number, body and
 * formatted date.
 */
package com.selrivik.blacklistscheduler;

import android.graphics.Bitmap;

class PhoneSmsLogEntry {
	public String id;
	public String name;
	public Bitmap photo;
	public String number;
	public String body;
	public String date;
}
