/*
 * Listens for phone-state broadcasts and decides whether to block an incoming call, using the
 * saved preferences and the cached contact list. blockCall then carries out the decision. It
 * either ends the call through a telephony interface obtained by reflection, or silences it. It
 * also posts or updates a single running notification and writes a log entry to the database.
 * Static flags carry state between broadcasts: the RINGING broadcast sets ringing and callBlocked,
 * and the next OFFHOOK or IDLE broadcast clears them and restores the ringer if muteOn silenced
 * it.
 */
package com.selrivik.blacklistscheduler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class CallsReceiver extends BroadcastReceiver {

	private static final String TAG = "CallsReceiver";
	private static TelephonyManager telMgr;

	/**
	 * Static so they survive between onReceive calls. ringing lets only the first RINGING
	 * broadcast of a call act, and callBlocked stops later checks in the same call from blocking a
	 * second time.
	 */
	private static boolean ringing = false;
	private static boolean callBlocked = false;
	private Context context;
	private ArrayList<Contact> contacts;
	private ITelephony telephonyService;
	/**
	 * Ringer mode saved by muteOn and restored by muteOff; isMute says whether a restore is still
	 * owed.
	 */
	private static int ringerMode;
	private static boolean isMute;
	/**
	 * A fixed id, so each new notification replaces the previous one instead of adding another.
	 */
	private static final int ID_NOTIFICACION_CREAR = 1;
	/**
	 * Holds the block-all preference read in onReceive; blockCall reads it to choose hang-up and
	 * to set the logged action.
	 */
	private boolean blockAllCalls;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		// Only the first RINGING broadcast of a call is handled; repeated ones while ringing is
		// true match neither branch.
		if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)&&!ringing) {
			ringing=true;
			boolean serviceOn = prefs.getBoolean("pref_service_activated", false);
			// ringing is already set here, so the closing OFFHOOK or IDLE broadcast still resets
			// it when the service is off.
			if(!serviceOn)return;
			// A missing number becomes "-1", which parses to -1 below and so marks the call as
			// hidden.
			if(number==null)number="-1";
			String originalNumber = number;
			number = PhoneNumberUtils.formatNumber(number);
			// Parsing uses the unformatted number. A value below zero means hidden; if parsing
			// fails (for example digits with separators) it stays 0 and the call is treated as a
			// normal number.
			long filterNumber = 0;
			try {
				filterNumber = Long.parseLong(originalNumber);
			}
			catch(NumberFormatException e) {
				Log.e(TAG, "number exception "+e);
				e.printStackTrace();
			}

			//Check if the user prefers blocking hidden numbers
			boolean hiddenNumbersOn = prefs.getBoolean("pref_block_hidden_numbers", false);

			if(hiddenNumbersOn&&filterNumber<0) {
				callBlocked=true;
				// Hidden-number blocking runs first; setting callBlocked makes both following
				// checks skip.
				blockCall(null, context.getResources().getString(R.string.unknown));
			}			

			ContactsCache contactsCache = ContactsCache.getInstance(context);
			contacts = contactsCache.getContacts();
			blockAllCalls = prefs.getBoolean("pref_block_all_calls", false);

			//Check if all contacts calls are blocked
			if (blockAllCalls&&!callBlocked) {
				if(filterNumber>=0) {
					for (Contact c : contacts) {
						// Both sides are formatted before comparing, so the same number written in
						// different styles still matches.
						if (PhoneNumberUtils.compare(number, PhoneNumberUtils.formatNumber(c.getNumber()))) {
							callBlocked = true;
							blockCall(c, number);
							break;
						}
					}
				}
				else {
					number = context.getResources().getString(R.string.unknown);
				}
				if(!callBlocked) {
					callBlocked=true;
					blockCall(null, number);
				}
			}

			//Check if the user prefers blocking calls
			if (!callBlocked&&filterNumber>=0) {
				for (Contact c : contacts) {
					if (PhoneNumberUtils.compare(number, PhoneNumberUtils.formatNumber(c.getNumber()))) {
						if(c.isActivated()){
							if (c.getType() == Constants.TYPE_CALL || c.getType() == Constants.TYPE_BOTH) {
								if (ContactsUtil.isInSchedule(c)) {
									callBlocked = true;
									blockCall(c, number);
									break;
								}
							}
						}
					}
				}
			}

		} else if ((state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)||
				state.equals(TelephonyManager.EXTRA_STATE_IDLE))
				&&ringing) {
			// Answering or ending the call closes the cycle: the flags reset for the next call,
			// and a ringer silenced by muteOn is put back.
			ringing=false;
			callBlocked=false;
			if (isMute) {
				muteOff();
			}

		}
	}

	protected void blockCall(Contact c, String number) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		boolean showNotifications = prefs.getBoolean("pref_notifications", true);
		LogEntry entry = new LogEntry();
		// Without a contact, a placeholder with id -1 and the hang-up action stands in, so the
		// code below and the log entry can read its fields.
		if(c==null) {
			c = new Contact();
			c.setId(-1);
			c.setAction(Constants.ACTION_HANG_UP);
			entry.setName("");
		}
		try{
			// getITelephony is a hidden TelephonyManager method reached by reflection. Failures
			// are only printed, leaving telephonyService unset or holding its previous value.
			telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> telMgrClass = Class.forName(telMgr.getClass().getName());
			Method m = telMgrClass.getDeclaredMethod("getITelephony"); 
			m.setAccessible(true); 
			telephonyService = (ITelephony)m.invoke(telMgr); 
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		//If the action of this contact number is set to hang up or all calls from all contacts are blocked
		if(blockAllCalls||c.getAction()==Constants.ACTION_HANG_UP){
			try {
				if(telephonyService!=null)
					telephonyService.endCall();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				// If silencing throws for any reason, including having no telephony interface, the
				// ringer is switched to silent instead and restored when the call ends.
				telephonyService.silenceRinger();
			}
			catch(Throwable e) {
				muteOn();
			}
		}
		
		if(showNotifications) {
			BlockNotification myNotifications = BlockNotification.getInstance();
			int numCalls;
			int numSms; 
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.escudito_notif)
			.setAutoCancel(true);
	
			//First notification
			numCalls = myNotifications.getNumCalls();
			numSms = myNotifications.getNumSms();
			if(numCalls==0&&numSms==0){
	
				

				mBuilder
				.setContentTitle(context.getResources().getText(R.string.call_blocked))
				.setTicker(context.getResources().getText(R.string.call_blocked))
				.setContentText(c.getName()+" "+number);
				
				if(c.getAction()==Constants.ACTION_IGNORE&&!blockAllCalls) {
					mBuilder.setContentTitle(context.getResources().getString(R.string.call_silenced));
				}

				// A stored contact id is parsed to a long to load the phone-contacts photo,
				// falling back to the default contact icon. Either image is saved in
				// BlockNotification for later notifications.
				if(c.getGoogle_contact_id()!=null&&!c.getGoogle_contact_id().equals("")) {
					Bitmap b = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(c.getGoogle_contact_id()));
					if(b!=null){
						mBuilder.setLargeIcon(b);
						myNotifications.setPhoto(b);
					}
					else {
						b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact);			
						mBuilder.setLargeIcon(b);
						myNotifications.setPhoto(b);
					}
				}
				else {
					Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact);			
					mBuilder.setLargeIcon(b);
					myNotifications.setPhoto(b);
				}
			}

			//More calls
			else if(numCalls>0&&numSms==0){
				mBuilder
				.setContentTitle(context.getResources().getText(R.string.calls_blocked))
				.setTicker(context.getResources().getText(R.string.call_blocked))
				.setContentText((numCalls+1)+" "+context.getResources().getText(R.string.x_blocked_calls));
				if(c.getGoogle_contact_id()!=null&&!c.getGoogle_contact_id().equals("")) {
					Bitmap b = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(c.getGoogle_contact_id()));
					if(b!=null){
						mBuilder.setLargeIcon(b);
						myNotifications.setPhoto(b);
					}
					else {
						// Reuses the photo saved by an earlier notification when this contact has
						// none.
						mBuilder.setLargeIcon(myNotifications.getPhoto());
					}
				}
				else {
					mBuilder.setLargeIcon(myNotifications.getPhoto());
				}				
			}
			// First call after blocked sms
			else if(numCalls==0&&numSms>0){
				mBuilder
				.setContentTitle(context.getResources().getText(R.string.call_sms_blocked))
				.setTicker(context.getResources().getText(R.string.call_blocked))
				.setContentText((numCalls+1)+" "+
						context.getResources().getText(R.string.x_blocked_calls)+" / "+
						numSms+" "+context.getResources().getText(R.string.x_blocked_sms));
				if(c.getGoogle_contact_id()!=null&&!c.getGoogle_contact_id().equals("")) {
					Bitmap b = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(c.getGoogle_contact_id()));
					if(b!=null){
						mBuilder.setLargeIcon(b);
						myNotifications.setPhoto(b);
					}
					else {
						mBuilder.setLargeIcon(myNotifications.getPhoto());
					}
				}
				else {
					mBuilder.setLargeIcon(myNotifications.getPhoto());
				}
			}
			//More calls and sms
			else {
				mBuilder
				.setContentTitle(context.getResources().getText(R.string.call_sms_blocked))
				.setTicker(context.getResources().getText(R.string.call_blocked))
				.setContentText((numCalls+1)+" "+
						context.getResources().getText(R.string.x_blocked_calls)+" / "+
						numSms+" "+context.getResources().getText(R.string.x_blocked_sms));
				if(c.getGoogle_contact_id()!=null&&!c.getGoogle_contact_id().equals("")) {
					Bitmap b = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(c.getGoogle_contact_id()));
					if(b!=null){
						mBuilder.setLargeIcon(b);
						myNotifications.setPhoto(b);
					}
					else {
						mBuilder.setLargeIcon(myNotifications.getPhoto());
					}
				}
				else {
					mBuilder.setLargeIcon(myNotifications.getPhoto());
				}
			}

			// For an ignored call the ticker says silenced rather than blocked, matching the title
			// change made in the first-notification branch.
			if(c.getAction()==Constants.ACTION_IGNORE&&!blockAllCalls) {
				mBuilder.setTicker(context.getResources().getString(R.string.call_silenced));
			}
			
			// The counter grows by one per blocked call, so the next notification reports the
			// running total.
			myNotifications.setNumCalls(numCalls+1);
			Intent intent = new Intent(context, OpenNotification.class);
			// Tapping the notification opens OpenNotification.
			PendingIntent intencionPendiente = PendingIntent.getActivity(context, 0, intent, 0);
			mBuilder.setContentIntent(intencionPendiente);
			nm.notify(ID_NOTIFICACION_CREAR, mBuilder.getNotification());
		}
		
		entry.setNumber(number);
		entry.setContactId(c.getId());
		entry.setType(Constants.TYPE_CALL);
		// The logged action mirrors what was done: hang-up whenever all calls are blocked,
		// otherwise the contact's own action.
		if(blockAllCalls) {
			entry.setAction(Constants.ACTION_HANG_UP);
		}
		else {
			entry.setAction(c.getAction());
		}
		Date date = new Date();
		entry.setDate(date);
		DBHelper db = new DBHelper(context);
		// A failed insert is ignored so the rest still runs, and cleanup runs in every case.
		try {
			db.insertLogEntry(entry);
		}
		catch(Exception e) {
			
		}
		finally {
			db.cleanup();
		}
		// Refreshes the calls log list so the new entry appears.
		CallsLogFragment.CallsLogListFragment.reload(context);
	}
	
	/**
	 * Puts back the ringer mode saved by muteOn. It is called only when isMute is set, so a saved
	 * value is always present.
	 */
	private void muteOff() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setRingerMode(ringerMode);
		isMute = false;
	}

	/**
	 * Saves the current ringer mode before silencing so muteOff can restore it.
	 */
	private void muteOn() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		ringerMode = audioManager.getRingerMode();
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		isMute = true;
	}
}
