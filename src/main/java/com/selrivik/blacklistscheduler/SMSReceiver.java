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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Checks each incoming SMS against the cached contacts and blocks or silences it according to the
 * block-all preference or the contact's type, activation and schedule.
 */
public class SMSReceiver extends BroadcastReceiver {


	private final static String TAG = "SMSReceiver";
	private final static int ID_NOTIFICACION_CREAR = 1;
	private Context context;
	private boolean blockAllSms;

	private ArrayList<Contact> contacts;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		// Read shared Preferences
		SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		blockAllSms = preferences.getBoolean("pref_block_all_sms", false);
		boolean activated = preferences.getBoolean("pref_service_activated", false);

		boolean blocked = false;

		if (intent != null) {
			// Incoming SMS are handled only while the blacklist is switched on.
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") && activated) {
				// Nothing is processed on KitKat or later.
				if (!Utils.hasKitKat()) {
					Bundle bundle = intent.getExtras();

					if (bundle != null) {

						//---retrieve the SMS message received---
						Object[] pdus = (Object[]) bundle.get("pdus");
						// blocked is not reset between PDUs, so once one part is blocked, later
						// parts of the same broadcast skip every check.
						for (Object pdu : pdus) {
							SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdu);
							String number = msg.getOriginatingAddress();

							//Get contacts list
							ContactsCache mCache = ContactsCache.getInstance(context);
							contacts = mCache.getContacts();

							// Block all SMS option is active
							if (blockAllSms && !blocked) {
								for (Contact c : contacts){
									if (PhoneNumberUtils.compare(number, PhoneNumberUtils.formatNumber(c.getNumber()))) {
										// SMS Blocked
										blocked = true;
										blockSms(c, number);
										break;
									}
								}
								// Unknown number not in contact list
								if (!blocked) {
									blocked = true;
									blockSms(null, number);
								}
							}

							if (!blocked) {
								// For each Contact, checks if number matches number of an existing contact.
								for (Contact c : contacts){
									if (PhoneNumberUtils.compare(number, PhoneNumberUtils.formatNumber(c.getNumber()))) {
										if (c.isActivated()) {
											if (c.getType() == Constants.TYPE_BOTH || c.getType() == Constants.TYPE_SMS) {
												// Check if matches schedule
												if (ContactsUtil.isInSchedule(c)) {
													// SMS Blocked
													blocked = true;
													blockSms(c, number);
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else {
			Log.i(TAG, "intent null");
		}
	}

	/**
	 * Either aborts the broadcast or briefly mutes notification sounds, then updates the
	 * notification and writes a log entry.
	 */
	protected void blockSms(Contact contact, String number) {

		SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
		boolean showNotifications = preferences.getBoolean("pref_notifications", true);


		LogEntry entry = new LogEntry();

		// If blocked all sms, fake a contact to continue with processing
		if (contact == null) {
			contact = new Contact();
			// The id -1 marks a sender that is not a known contact; hang up forces the abort path
			// and is written to the log.
			contact.setId(-1L);
			contact.setAction(Constants.ACTION_HANG_UP);
			entry.setNumber(number);
			entry.setName("");
		}

		// If I'm not blocking all sms and user selected to silence, don't abort broadcast
		if (!blockAllSms && contact.getAction() != Constants.ACTION_HANG_UP) {
			// Silence notification sound
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
			Handler handler=new Handler();
			Runnable r=new Runnable() {
				public void run() {
					// Reset audio
					audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
				}
			};
			// The Handler is bound to the receiver's thread; the unmute runs 4 seconds later.
			handler.postDelayed(r, 4000);

		} else {
			abortBroadcast();
		}

		try {
			if (showNotifications) {
				// Notification blocked sms
				BlockNotification myNotifications = BlockNotification.getInstance();
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

				//Construir notificacion
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setSmallIcon(R.drawable.escudito_notif);
				mBuilder.setAutoCancel(true);

				// Load blocked calls and sms counts
				int numCalls = myNotifications.getNumCalls();
				int numSms = myNotifications.getNumSms();

				// The notification text depends on the counters shared with blocked calls; each
				// branch below shows the counts that will exist after this SMS is added.
				if(numCalls == 0 && numSms == 0)
				{
					// Only for the first block -> Init values
					mBuilder.setContentTitle(context.getResources().getText(R.string.sms_blocked)).setTicker(context.getResources().getText(R.string.sms_blocked)).setContentText(contact.getName() + " " + number);

					// Silenced contact
					if (contact.getAction() == Constants.ACTION_IGNORE && !blockAllSms) {
						mBuilder.setContentTitle(context.getResources().getString(R.string.sms_silenced));
					}

					if(contact.getGoogle_contact_id() != null && !contact.getGoogle_contact_id().equals(""))
					{
						// Set contact's photo
						Bitmap contactPhoto = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(contact.getGoogle_contact_id()));
						if(contactPhoto != null)
						{
							mBuilder.setLargeIcon(contactPhoto);
							myNotifications.setPhoto(contactPhoto);
						}else
						{
							// Contact does not have photo associated
							contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact);
							mBuilder.setLargeIcon(contactPhoto);
							myNotifications.setPhoto(contactPhoto);
						}

					}else
					{
						// Contact is not in android contact list
						Bitmap contactPhoto = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_contact);
						mBuilder.setLargeIcon(contactPhoto);
						myNotifications.setPhoto(contactPhoto);
					}

				}else if(numCalls > 0 && numSms == 0)
				{
					// Block numCalls calls + 1 sms
					mBuilder.setContentTitle(context.getResources().getText(R.string.call_sms_blocked)).setTicker(context.getResources().getText(R.string.sms_blocked)).setContentText(numCalls + " " + context.getResources().getText(R.string.x_blocked_calls) + " / " + (numSms + 1) + " " + context.getResources().getText(R.string.x_blocked_sms));

					if(contact.getGoogle_contact_id() != null && !contact.getGoogle_contact_id().equals(""))
					{
						// Set contact's photo
						Bitmap contactPhoto = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(contact.getGoogle_contact_id()));
						if(contactPhoto != null)
						{
							mBuilder.setLargeIcon(contactPhoto);
							myNotifications.setPhoto(contactPhoto);
						}else
						{
							// If the contact has no photo, the photo from an earlier block is
							// reused; it is set on the first block, but can be null after
							// OpenNotification clears it.
							mBuilder.setLargeIcon(myNotifications.getPhoto());
						}

					}else
					{
						mBuilder.setLargeIcon(myNotifications.getPhoto());
					}

				}else if(numCalls == 0 && numSms > 0)
				{
					// Block 1 sms + numSms sms
					mBuilder.setContentTitle(context.getResources().getText(R.string.sms_blocked)).setTicker(context.getResources().getText(R.string.sms_blocked)).setContentText((numSms + 1) + " " + context.getResources().getText(R.string.x_blocked_sms));

					if(contact.getGoogle_contact_id() != null && !contact.getGoogle_contact_id().equals(""))
					{
						// Set contact's photo
						Bitmap contactPhoto = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(contact.getGoogle_contact_id()));
						if(contactPhoto != null)
						{
							mBuilder.setLargeIcon(contactPhoto);
							myNotifications.setPhoto(contactPhoto);
						}else
						{
							mBuilder.setLargeIcon(myNotifications.getPhoto());
						}

					}else
					{
						mBuilder.setLargeIcon(myNotifications.getPhoto());
					}

				}else
				{
					// Block numCalls calls + numSms + 1 sms
					mBuilder.setContentTitle(context.getResources().getText(R.string.call_sms_blocked)).setTicker(context.getResources().getText(R.string.sms_blocked)).setContentText(numCalls + " " + context.getResources().getText(R.string.x_blocked_calls) + " / " + (numSms + 1) + " " + context.getResources().getText(R.string.x_blocked_sms));

					if(contact.getGoogle_contact_id() != null && !contact.getGoogle_contact_id().equals(""))
					{
						// Set contact's photo
						Bitmap contactPhoto = Contact.loadContactPhoto(context.getContentResolver(), Long.parseLong(contact.getGoogle_contact_id()));
						if(contactPhoto != null)
						{
							mBuilder.setLargeIcon(contactPhoto);
							myNotifications.setPhoto(contactPhoto);
						}else
						{
							mBuilder.setLargeIcon(myNotifications.getPhoto());
						}

					}else
					{
						mBuilder.setLargeIcon(myNotifications.getPhoto());
					}
				}

				// Silenced contact
				if (contact.getAction() == Constants.ACTION_IGNORE && !blockAllSms) {
					mBuilder.setTicker(context.getResources().getString(R.string.sms_silenced));
				}

				// Save the new blocked sms count
				myNotifications.setNumSms(numSms + 1);

				//Configurar Intencion de Notificacion
				Intent intent = new Intent(context, OpenNotification.class);
				PendingIntent intencionPendiente = PendingIntent.getActivity(context, 0, intent, 0);
				mBuilder.setContentIntent(intencionPendiente);

				// A fixed id makes each block replace the previous notification rather than add a
				// new one.
				mNotificationManager.notify(ID_NOTIFICACION_CREAR, mBuilder.getNotification());
			}

			entry.setContactId(contact.getId());
			entry.setType(Constants.TYPE_SMS);

			// In block-all mode the entry is always logged as hang up, whatever the contact's own
			// action is.
			if (blockAllSms) {
				entry.setAction(Constants.ACTION_HANG_UP);
			} else {
				entry.setAction(contact.getAction());
			}

			Date date = new Date();
			entry.setDate(date);
			DBHelper mDbHelper = new DBHelper(context);
			try {
				mDbHelper.insertLogEntry(entry);
			} catch (Exception e) {
			} finally {
				mDbHelper.cleanup();
			}

			// Reload calls log data
			CallsLogFragment.CallsLogListFragment.reload(context);

		} catch (Exception e) {
			e.printStackTrace();
		}



	}


}
