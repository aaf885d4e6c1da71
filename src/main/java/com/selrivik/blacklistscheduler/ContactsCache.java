/*
 * Keeps a single shared list of all contacts read through DBHelper. getInstance stores the Context
 * from its first call only, getContacts loads on first use, and update reloads after the database
 * changes.
 */
package com.selrivik.blacklistscheduler;

import android.content.Context;

import java.util.ArrayList;

public class ContactsCache {
	private static ArrayList<Contact> contacts;
	private static Context context;
	private final static String tag = "ContactsCache";
	private static ContactsCache instance;

	private ContactsCache() {
	}

	public static ContactsCache getInstance(Context cont) {
		if (instance == null) {
			// Later calls ignore their argument, so every read uses this first context.
			context = cont;
			instance =  new ContactsCache();
		}
		return instance;
	}

	public ArrayList<Contact> getContacts() {
		if (contacts == null) {
			update();
		}
		return contacts;
	}
	
	public void refresh() {
			DBHelper dataSource = new DBHelper(context);
			try {
				if (contacts != null) {
					contacts.clear();
				}
				contacts = dataSource.getAllContacts();
			} catch (Exception e) {
				return;
			} finally {
				dataSource.cleanup();
			}
	}

	public void update() {
		DBHelper dataSource = new DBHelper(context);
		try {
			// If the read then throws, a list cleared here stays empty until the next successful
			// update.
			if (contacts != null) {
				contacts.clear();
			}
			contacts = dataSource.getAllContacts();
		} catch (Exception e) {
			return;
		} finally {
			dataSource.cleanup();
		}
	}
}
