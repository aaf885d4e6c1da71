/*
 * Holds one blacklist entry: a phone number with its display name, optional phone-contacts id,
 * group, time window, weekdays, action, call/SMS type and an on/off switch. Getters and setters
 * expose each field, some under two names that write the same field. A static helper loads a photo
 * from the phone's contacts. CallsReceiver matches incoming numbers against these entries and
 * reads action, type and activation to decide whether to block.
 */
package com.selrivik.blacklistscheduler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class Contact {
	private long id;
	private String number;
	private String name;
	/**
	 * CallsReceiver treats both null and an empty string as no linked contact, and parses any
	 * other value as a long id for the photo lookup.
	 */
	private String google_contact_id;
	private long group_id;
	private String group_name;
	private String time_from;
	private String time_to;
	private String days_week;
	private int action;
	private int type;
	private boolean activated;

	/**
	 * The defaults describe a new entry that is not yet activated: ignore action, both calls and
	 * SMS, no time window and group -1. CallsReceiver's placeholder for an unmatched caller starts
	 * from these defaults, then sets id -1 and hang-up.
	 */
	public Contact() {
		id = 0;
		number = "";
		name = "";
		google_contact_id = "";
		group_id = -1;
		group_name = "";
		time_from = null;
		time_to = null;
		days_week = "";
		action = Constants.ACTION_IGNORE;
		type = Constants.TYPE_BOTH;
		activated = false;
	}

	public Contact(
			long id, 
			String number, 
			String name,
			String google_contact_id,
			long group_id,
			String group_name,
			String time_from, 
			String time_to, 
			String days_week, 
			int action, 
			int type,
			boolean activated) {
		this.id = id;
		this.number = number;
		this.name = name;
		this.google_contact_id = google_contact_id;
		this.group_id = group_id;
		this.group_name = group_name;
		this.time_from = time_from;
		this.time_to = time_to;
		this.days_week = days_week;
		this.action = action;
		this.type = type;
		this.activated = activated;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes the same field as setGoogle_contact_id.
	 */
	public void setGoogleContactId(String id) {
		this.google_contact_id = id;
	}

	public void setGroupId(long id) {
		this.group_id = id;
	}

	public void setTimeFrom(String time_from) {
		this.time_from = time_from;
	}

	public void setTimeTo(String time_to) {
		this.time_to = time_to;
	}

	public void setDaysWeek(String days_week) {
		this.days_week = days_week;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public String getGoogle_contact_id() {
		return google_contact_id;
	}

	public void setGoogle_contact_id(String google_contact_id) {
		this.google_contact_id = google_contact_id;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public String getTime_from() {
		return time_from;
	}

	public void setTime_from(String time_from) {
		this.time_from = time_from;
	}

	public String getTime_to() {
		return time_to;
	}

	public void setTime_to(String time_to) {
		this.time_to = time_to;
	}

	public String getDays_week() {
		return days_week;
	}

	public void setDays_week(String days_week) {
		this.days_week = days_week;
	}

	public long getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
	
	public int getAction() {
		return action;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isActivated(){
		return activated;
	}
	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	
	/**
	 * Returns null when the contact has no photo. Decoding can also return null.
	 */
	public static Bitmap loadContactPhoto(ContentResolver cr, long id) {
		// The id is appended to the contacts content URI, so it must be a phone-contacts id, not
		// this entry's own id.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
		if (input == null) {
			return null;
		}
		Bitmap photo = BitmapFactory.decodeStream(input);
		try {
			// A close failure is ignored, and the decoded photo is still returned.
			input.close();
		} catch (IOException e) {
		}
		return photo;
	}
}
