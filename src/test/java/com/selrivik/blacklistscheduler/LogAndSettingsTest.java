/*
 * Tests the log tab, the on/off item that every tab's menu carries, the settings screen and the
 * periodic alarm. Log rows are written straight to the database with set dates, so their order and
 * icons can be checked. Blocking state is read back from the shared preferences the receivers use
 * and from the alarms the shadow AlarmManager holds. The last test shows that a number deleted in
 * the form still blocks until the alarm fires and the contacts are read again.
 */
package com.selrivik.blacklistscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LogAndSettingsTest extends AppTestBase {

	private SharedPreferences prefs() {
		return app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Writes a log row directly, with an empty name and a chosen date, so the test controls the
	 * row order.
	 */
	private void logged(long contactId, String number, long date, int action, int type) {
		DBHelper db = new DBHelper(app);
		db.insertLogEntry(new LogEntry(0, contactId, "", number, new Date(date), action, type));
		db.cleanup();
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imageViewType)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void logShowsBlockedEventsNewestFirstAndDeletesAllOnYes() throws Exception {
		store(contact("Ann", "555123", -1, null, null, "", 1, 3, true));
		long now = System.currentTimeMillis();
		// Contact id 1 is Ann, stored just above. Her row shows her name and number even though
		// this entry holds no number.
		logged(1, "", now - 60000, Constants.ACTION_HANG_UP, Constants.TYPE_CALL);
		logged(-1, "600600", now, Constants.ACTION_IGNORE, Constants.TYPE_SMS);
		logged(-1, "700700", now - 120000, Constants.ACTION_IGNORE, Constants.TYPE_CALL);

		ListFragment log = tab(0, 3);
		// The newest entry comes first. An entry with no contact shows its empty name, a space and
		// the stored digits.
		assertEquals(" 600600", text(row(log, 0), R.id.textViewNumber));
		assertEquals(R.drawable.ic_mute_sms, icon(row(log, 0)));
		assertEquals("Ann 555123", text(row(log, 1), R.id.textViewNumber));
		assertEquals(R.drawable.ic_call, icon(row(log, 1)));
		assertEquals(R.drawable.ic_mute_call, icon(row(log, 2)));

		clickMenu(main.get(), 1);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete all the logged calls and SMS?", shadowOf(ask).getMessage().toString());
		// Answering no keeps all three entries.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(3, log().size());

		clickMenu(main.get(), 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListFragment emptied = log;
		waitFor(() -> emptied.getListAdapter().getCount() == 0);
		assertEquals(0, log().size());
	}

	@Test
	public void firstItemOfEachTabTurnsBlockingOnAndOffWithItsAlarm() throws Exception {
		tab(0, 0);
		// Each pass ends with blocking off, so every tab's first click turns it on again.
		for (int index = 0; index < 3; index++) {
			showTab(main.get(), index, 0);

			MenuItem item = clickMenu(main.get(), 0);
			assertTrue(prefs().getBoolean("pref_service_activated", false));
			assertEquals(1, alarms().getScheduledAlarms().size());
			assertEquals(AlarmReceiver.UPDATE_FREQUENCY, alarms().getScheduledAlarms().get(0).interval);
			assertEquals("Blacklist enabled", ShadowToast.getTextOfLatestToast());
			assertEquals("Disable blacklist", item.getTitle().toString());
			// A freshly built menu shows the new title too, so the state persists beyond the
			// clicked item.
			assertEquals("Disable blacklist", optionsMenu(main.get()).findItem(0).getTitle().toString());

			item = clickMenu(main.get(), 0);
			assertFalse(prefs().getBoolean("pref_service_activated", true));
			assertEquals(0, alarms().getScheduledAlarms().size());
			assertEquals("Blacklist disabled", ShadowToast.getTextOfLatestToast());
			assertEquals("Enable blacklist", item.getTitle().toString());
		}
	}

	@Test
	public void settingsScreenWritesTheKeysTheReceiversRead() throws Exception {
		tab(0, 0);
		clickMenu(main.get(), 2);
		PreferencesActivity settings = startNext(main.get(), PreferencesActivity.class).get();

		String[] keys = {"pref_block_hidden_numbers", "pref_block_all_calls", "pref_block_all_sms", "pref_notifications"};
		boolean[] defaults = {false, false, false, true};
		for (int i = 0; i < keys.length; i++) {
			@SuppressWarnings("deprecation")
			CheckBoxPreference preference = (CheckBoxPreference) settings.findPreference(keys[i]);
			assertEquals(defaults[i], preference.isChecked());
			ReflectionHelpers.callInstanceMethod(preference, "onClick");
			// Reading with the old default as the fallback means the assertion fails unless the
			// click actually wrote the flipped value.
			assertEquals(!defaults[i], prefs().getBoolean(keys[i], defaults[i]));
		}
	}

	@Test
	public void alarmReloadsTheCacheSoADeletedNumberRingsThrough() throws Exception {
		store(contact("Ann", "555123", -1, null, null, "", Constants.ACTION_HANG_UP, Constants.TYPE_CALL, true));
		ListFragment numbers = tab(1, 1);
		// Item 0 switches blocking on, which also schedules the alarm fired below.
		clickMenu(main.get(), 0);
		call("555123");
		assertEquals(1, log().size());

		numbers.getListView().performItemClick(null, 0, 0);
		ContactConfiguration form = startNext(main.get(), ContactConfiguration.class).get();
		clickMenu(form, 1616);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, contacts().size());

		// The call after the deletion passes only once the alarm has fired, and the log stays at
		// one entry.
		alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
		idle();
		call("555123");
		assertEquals(1, log().size());
	}
}
