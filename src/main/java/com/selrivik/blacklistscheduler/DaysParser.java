/*
 * Converts the stored day-of-week string to and from the forms the app uses. The stored string is
 * a space-separated list of Calendar day numbers (1 Sunday to 7 Saturday), such as "2 3 4". It can
 * become an integer list, a seven-slot boolean array or localized day names, and saveDaysWeek
 * turns booleans back into the string. An empty string stands for every day. getHour and
 * getMinutes read the two parts of an "HH:MM" time.
 */
package com.selrivik.blacklistscheduler;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

public class DaysParser {
	
	private static final String TAG = "DaysParser";
	
	public static ArrayList<Integer> parseDaysWeek(String stringDays) {
		ArrayList<Integer> arrayDays = new ArrayList<Integer>();
		
		// Empty means no restriction, so all seven days are returned.
		if (stringDays.equals("")) {
			for (int i=1; i<8; i++) {
				arrayDays.add(i);
			}
			
			return arrayDays;
		}			
		
		// Splits on a single space, so "1 7" gives [1, 7]. A part that is not a number throws
		// NumberFormatException.
		String[] arrayStringDays = stringDays.split(" "); 
		for (String day : arrayStringDays) {
			arrayDays.add(Integer.parseInt(day));
		}
		
		return arrayDays;
	}
	
	public static boolean[] parseDaysWeekBool(String stringDays) {
		
		boolean[] days = new boolean[7];
		
		ArrayList<Integer> arrayDays = parseDaysWeek(stringDays);
		for (int day : arrayDays) {
			// Slot day-1 is set, so "1 7" marks days[0] and days[6]. Numbers outside 1..7 are
			// skipped.
			switch (day) {
			case Calendar.SUNDAY:
				days[Calendar.SUNDAY-1] = true;				
				break;
			case Calendar.MONDAY:
				days[Calendar.MONDAY-1] = true;
				break;
			case Calendar.TUESDAY:
				days[Calendar.TUESDAY-1] = true;
				break;
			case Calendar.WEDNESDAY:
				days[Calendar.WEDNESDAY-1] = true;
				break;
			case Calendar.THURSDAY:
				days[Calendar.THURSDAY-1] = true;
				break;
			case Calendar.FRIDAY:
				days[Calendar.FRIDAY-1] = true;
				break;
			case Calendar.SATURDAY:
				days[Calendar.SATURDAY-1] = true;
				break;
			}
		}
		 
		return days;
	}
	
	public static String formatDaysWeek(Context context, String stringDays) {

		// parse
		String formatString = "";

		ArrayList<Integer> arrayDays = parseDaysWeek(stringDays);
		for (int day : arrayDays) {
			switch (day) {
			case Calendar.SUNDAY:
				formatString += context.getResources().getString(R.string.sunday) + " ";				
				break;
			case Calendar.MONDAY:
				formatString += context.getResources().getString(R.string.monday) + " ";
				break;
			case Calendar.TUESDAY:
				formatString += context.getResources().getString(R.string.tuesday) + " ";
				break;
			case Calendar.WEDNESDAY:
				formatString += context.getResources().getString(R.string.wednesday) + " ";
				break;
			case Calendar.THURSDAY:
				formatString += context.getResources().getString(R.string.thursday) + " ";
				break;
			case Calendar.FRIDAY:
				formatString += context.getResources().getString(R.string.friday) + " ";
				break;
			case Calendar.SATURDAY:
				// Every day name except Saturday's is followed by a space.
				formatString += context.getResources().getString(R.string.saturday);
				break;
			}
		}
		
		return formatString;
	}
	
	public static String saveDaysWeek(boolean[] days) {
		
		String saveString = "";
		
		int i = 0;
		// j is the Calendar day number for slot i, so a true days[6] adds 7. With no true slot the
		// result is "", which parseDaysWeek reads as every day.
		int j = 1;
		while (i < days.length) {
			if (days[i]) {
				saveString += j + " ";				
			}
			i++;
			j++;
		}
		
		if (saveString.length() > 0) {
			// Drops the last trailing space, so true slots 0 and 6 give "1 7" rather than "1 7 ".
			if (saveString.charAt(saveString.length()-1) == ' ') {
				saveString = saveString.substring(0,saveString.length()-1);
			}		
		}
		
		return saveString;
	}
	
	public static int getHour(String time) {
		// Splits "07:30" on ':', giving 7 here and 30 in getMinutes.
		String[] arrayTime = time.split(":");
		return Integer.parseInt(arrayTime[0]);
	}
	
	public static int getMinutes(String time) {
		String[] arrayTime = time.split(":");
		return Integer.parseInt(arrayTime[1]);
	}

}
