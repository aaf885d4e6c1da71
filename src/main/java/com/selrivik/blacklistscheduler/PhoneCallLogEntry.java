/*
 * Holds one call-log row for the picker: contact id, cached name, photo, number and formatted
 * date.
 */
package com.selrivik.blacklistscheduler;

import android.graphics.Bitmap;

class PhoneCallLogEntry {
	public String id;
	public String name;
	public Bitmap photo;
	public String number;
	public String date;
}
