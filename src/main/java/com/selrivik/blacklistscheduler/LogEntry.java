package com.selrivik.blacklistscheduler;

import java.util.Date;

/**
 * A blocked call or SMS as logged: the contact id (-1 for a number not in the blacklist), the
 * name and number shown, the date, and the action and type codes of Constants.
 */
public class LogEntry {
	private long id;
	private long contactId;
	private String name;
	private String number;
	private Date date;
	private int action;
	private int type;

	public LogEntry() {
		id = 0;
		contactId = -1;
		name = "";
		number = "";
		date = null;
		action = Constants.ACTION_IGNORE;
		type = Constants.TYPE_CALL;
	}

	public LogEntry(
			long id,
			long contactId,
			String name,
			String number,
			Date date,
			int action,
			int type) {
		this.id = id;
		this.contactId = contactId;
		this.name = name;
		this.number = number;
		this.date = date;
		this.action = action;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
