/*
 * Drives CallsReceiver through phone state broadcasts and checks what each call leaves behind: the
 * notification, the ringer mode and the log rows. Blocking is switched on before every test, and
 * each test stores its own numbers or groups first. The cases cover hang-up and ignore actions, a
 * group's schedule overriding its number's own settings, calls that must pass, hidden numbers, and
 * the block-all setting. Time-based cases build their schedules around the current clock, so they
 * hold at any hour.
 */
package com.selrivik.blacklistscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CallsReceiverTest extends AppTestBase {

	private AudioManager audio;

	@Before
	public void blockingOn() {
		// Every case starts with blocking on, so a test that expects no block proves it is the
		// number's own settings that let the call through.
		setPref("pref_service_activated", true);
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The ringer starts at normal, so a test can see whether the ignore action silenced it and
		// whether the end of the call brought it back.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}

	/** "H:M" this many hours from now. */
	private static String hoursFromNow(int hours) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, hours);
		// Minutes are not zero-padded: at 14:05, hoursFromNow(-1) gives "13:5".
		return cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
	}

	@Test
	public void listedNumberSetToHangUpIsBlockedNotifiedAndLogged() {
		store(contact("Ann", "555123", -1, null, null, "1 2 3 4 5 6 7", Constants.ACTION_HANG_UP, Constants.TYPE_CALL, true));

		call("555123");

		assertEquals("Call blocked", notificationTitle());
		// The notification shows the number formatted with a dash, while the log test reads the
		// stored digits unformatted.
		assertEquals("Ann 555-123", notificationText());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		List<LogEntry> log = log();
		assertEquals(1, log.size());
		assertEquals(Constants.TYPE_CALL, log.get(0).getType());
		assertEquals(Constants.ACTION_HANG_UP, log.get(0).getAction());
		assertEquals("Ann", log.get(0).getName());

		// A second block turns the single-call notification into a counting one.
		call("555123");
		assertEquals("Calls blocked", notificationTitle());
		assertEquals("2 blocked calls", notificationText());
		assertEquals(2, log().size());
	}

	@Test
	public void numberSetToIgnoreSilencesTheRingerUntilTheCallEnds() {
		store(contact("Bob", "555777", -1, null, null, "", Constants.ACTION_IGNORE, Constants.TYPE_BOTH, true));

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "555777");
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals("Call silenced", notificationTitle());
		assertEquals(Constants.ACTION_IGNORE, log().get(0).getAction());

		phoneState(TelephonyManager.EXTRA_STATE_IDLE, "555777");
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void groupedNumberFollowsItsGroupsSchedule() {
		// from is an hour ago and to is two hours ago. At 14:05 that gives "13:5" to "12:5", a
		// range that runs past midnight and covers now. The test expects the call blocked.
		storeGroup(new Group(0, "Work", hoursFromNow(-1), hoursFromNow(-2), "", 1, 3, true));
		// On a fresh database the first stored group gets id 1.
		long groupId = 1;
		// Its own settings (switched off, SMS only) give way to the group's.
		store(contact("Carl", "555999", groupId, null, null, "", 0, Constants.TYPE_SMS, false));

		call("555999");
		assertEquals("Call blocked", notificationTitle());
		assertEquals(1, log().size());
	}

	@Test
	public void nothingHappensOutOfScheduleSwitchedOffOrWithBlockingOff() {
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). On a Monday (2) this gives "3". On a
		// Saturday (7) it wraps to "1".
		String tomorrow = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) % 7 + 1);
		store(contact("Late", "555001", -1, hoursFromNow(1), hoursFromNow(2), "", 1, 3, true),
				contact("Tomorrow", "555002", -1, null, null, tomorrow, 1, 3, true),
				contact("Off", "555003", -1, null, null, "", 1, 3, false),
				contact("SmsOnly", "555004", -1, null, null, "", 1, Constants.TYPE_SMS, true),
				contact("Now", "555005", -1, hoursFromNow(-1), hoursFromNow(1), "", 1, 3, true));

		call("555001");
		call("555002");
		call("555003");
		call("555004");
		assertNull(notificationTitle());
		assertEquals(0, log().size());

		setPref("pref_service_activated", false);
		call("555005");
		assertEquals(0, log().size());

		setPref("pref_service_activated", true);
		call("555005");
		assertEquals(1, log().size());
	}

	@Test
	public void hiddenNumbersAreBlockedOnlyWithTheSetting() {
		// A null number stands for a hidden caller.
		call(null);
		assertEquals(0, log().size());

		setPref("pref_block_hidden_numbers", true);
		call(null);
		List<LogEntry> log = log();
		assertEquals(1, log.size());
		assertEquals(-1, log.get(0).getContactId());
		// A hidden number is logged with no contact and "Unknown" in place of the number.
		assertEquals("Unknown", log.get(0).getNumber());
		assertEquals(Constants.ACTION_HANG_UP, log.get(0).getAction());
	}

	@Test
	public void blockAllCallsHangsUpListedAndUnlistedNumbers() {
		// Bob's own entry is out of schedule, SMS only and set to ignore, so only the block-all
		// setting can hang up his call.
		store(contact("Bob", "555777", -1, hoursFromNow(1), hoursFromNow(2), "", Constants.ACTION_IGNORE, Constants.TYPE_SMS, true));
		setPref("pref_block_all_calls", true);
		setPref("pref_notifications", false);

		call("600600");
		call("555777");

		assertNull(notificationTitle());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		List<LogEntry> log = log();
		assertEquals(2, log.size());
		for (LogEntry e : log) {
			assertEquals(Constants.ACTION_HANG_UP, e.getAction());
		}
		// The two entries may come back in either order. Whichever of them has contact id -1 is
		// the unlisted one, index 0 or 1.
		long unlisted = log.get(0).getContactId() == -1 ? 0 : 1;
		assertEquals("600-600", log.get((int) unlisted).getNumber());
	}
}
