/*
 * Handles a tap on the blocked-message notification: clears the shared blocked counts and photo,
 * resets the notification, then opens MainActivity and closes itself.
 */
package com.selrivik.blacklistscheduler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OpenNotification extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Reset call/sms number blocked
		BlockNotification myNotifications = BlockNotification.getInstance();
		// With both counts at zero, the next blocked SMS starts a fresh notification instead of
		// adding to totals.
		myNotifications.setNumCalls(0);
		myNotifications.setNumSms(0);
		myNotifications.setPhoto(null);

		// Reset notification
		MainActivity.openFromNotification();

		//Open activity
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		finish();

	}

}
