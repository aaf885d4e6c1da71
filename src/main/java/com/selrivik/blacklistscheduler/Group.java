package com.selrivik.blacklistscheduler;

/**
 * A group of blocked numbers with its own schedule (time range and days), action, and filter type,
 * which the numbers in the group take on.
 */
public class Group {
	private long id;
	private String name;
	private String time_from;
	private String time_to;
	private String days_week;
	private int action;
	private int type;
	private boolean activated;

	/**
	 * Default group: not activated, ignore action, both types, and null times.
	 */
	public Group() {
		id = 0;
		name = "";
		time_from = null;
		time_to = null;
		days_week = "";
		action = Constants.ACTION_IGNORE;
		type = Constants.TYPE_BOTH;
		activated = false;
	}

	public Group(
			long id,
			String name,
			String time_from,
			String time_to,
			String days_week,
			int action,
			int type,
			boolean activated) {
		this.id = id;
		this.name = name;
		this.time_from = time_from;
		this.time_to = time_to;
		this.days_week = days_week;
		this.action = action;
		this.type = type;
		this.activated = activated;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setAction(int action) {
		this.action = action;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public long getId() {
		return id;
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

	public boolean isActivated() {
		return activated;
	}
}
