/*
 * Decides whether a contact's schedule covers the current moment: the time window, read through
 * DaysParser as hour and minute, and the day-of-week set must both match the system clock.
 */
package com.selrivik.blacklistscheduler;

import java.util.Calendar;

public class ContactsUtil {
	
	public static boolean isInSchedule(Contact contact) {
		// get system hour and day
		Calendar cal = Calendar.getInstance();	
		
		// check hour
		boolean in_time;
		// An empty or null start time means no time limit, so in_time becomes true.
		if (contact.getTime_from() != null && !contact.getTime_from().equals("")) {
			int hour_time = 100*DaysParser.getHour(contact.getTime_from()) + DaysParser.getMinutes(contact.getTime_from());
			int hour_endtime = 100*DaysParser.getHour(contact.getTime_to()) + DaysParser.getMinutes(contact.getTime_to());
			int hour_now = 100*cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);
			
			if (hour_endtime >= hour_time) {
				in_time = (hour_now >= hour_time && hour_now <= hour_endtime);
			} else {
				// The window crosses midnight. For example, 22:30 to 07:00 gives 2230 and 700, so
				// 23:10 (2310) and 06:15 (615) match but 12:00 (1200) does not.
				in_time = ((hour_now >= hour_time && hour_now <= 2359) || (hour_now >= 0 && hour_now <= hour_endtime));				
			}
		} else {
			in_time = true;
		}
			
		// check day of week
		int day_now = cal.get(Calendar.DAY_OF_WEEK);
		boolean[] days_bool = DaysParser.parseDaysWeekBool(contact.getDays_week());		
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so day_now-1 indexes the seven-slot array.
		boolean in_day = days_bool[day_now-1];
		
		// check boolean conditions
		return in_time && in_day;
	}
}
