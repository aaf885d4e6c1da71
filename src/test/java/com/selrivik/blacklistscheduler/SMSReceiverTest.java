/*
 * Tests how incoming SMS broadcasts are handled with the service on and the SDK level forced to
 * 18, below KitKat. Each test sends an ordered SMS_RECEIVED broadcast built from PDUs. A priority
 * 0 receiver counts what gets through. The tests check that count together with the notification,
 * the log and the blocked-SMS counter. The last test puts the real SDK level back and expects the
 * message to pass untouched.
 */
package com.selrivik.blacklistscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class SMSReceiverTest extends AppTestBase {

	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	private final int sdk = Build.VERSION.SDK_INT;
	/**
	 * JUnit builds a new instance for each test, so the count starts at 0 every time.
	 */
	private int delivered;

	@Before
	public void blockingOnBelowKitKat() {
		setPref("pref_service_activated", true);
		// KitKat is level 19, so 18 keeps the tests on the older SMS handling.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
		// The SMS app, after this app in the ordered broadcast: it sees only what is not aborted.
		IntentFilter filter = new IntentFilter(SMS_RECEIVED);
		filter.setPriority(0);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				delivered++;
			}
		}, filter);
	}

	@After
	public void restoreSdk() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
	}

	/** An SMS-DELIVER PDU from the given digits, with a short 7-bit text. */
	private static byte[] pdu(String from) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC
		out.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		out.write(from.length());
		out.write(0x81); // unknown numbering
		// Digits go in swapped pairs, padded with F when the count is odd: "555123" becomes bytes
		// 0x55, 0x15, 0x32, and "12345" is sent as "12345F".
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00); // PID
		out.write(0x00); // DCS: 7-bit
		byte[] timestamp = {0x62, 0x21, (byte) 0x81, 0x21, 0x43, 0x00, 0x00};
		out.write(timestamp, 0, timestamp.length);
		String text = "Hi";
		out.write(text.length());
		int bits = 0;
		int bitCount = 0;
		for (char c : text.toCharArray()) {
			// Packs each 7-bit character right after the last: for "Hi", H (0x48) fills 7 bits
			// with nothing written, then i (0x69) shifted by 7 gives 0x34C8, so 0xC8 is written
			// and 0x34 is left with 6 bits.
			bits |= (c & 0x7F) << bitCount;
			bitCount += 7;
			while (bitCount >= 8) {
				out.write(bits & 0xFF);
				bits >>= 8;
				bitCount -= 8;
			}
		}
		// Writes the leftover bits, 0x34 for "Hi", so the text takes two bytes.
		if (bitCount > 0) {
			out.write(bits & 0xFF);
		}
		return out.toByteArray();
	}

	private void sms(String from) {
		sms(from, 1);
	}

	/** An SMS from the given digits that arrives in the given number of parts. */
	private void sms(String from, int parts) {
		Object[] pdus = new Object[parts];
		for (int i = 0; i < parts; i++) {
			// Each part is the same PDU, so a two-part message reads as one sender twice.
			pdus[i] = pdu(from);
		}
		Intent intent = new Intent(SMS_RECEIVED);
		intent.putExtra("pdus", pdus);
		// Ordered, so an abort further up keeps the message from the priority 0 receiver.
		app.sendOrderedBroadcast(intent, null);
		idle();
	}

	@Test
	public void smsFromNumberSetToHangUpIsAbortedNotifiedAndLogged() {
		store(contact("Ann", "555123", -1, null, null, "", Constants.ACTION_HANG_UP, Constants.TYPE_SMS, true));

		sms("555123");

		// Aborted before the SMS app's receiver saw it.
		assertEquals(0, delivered);
		assertEquals("SMS blocked", notificationTitle());
		List<LogEntry> log = log();
		assertEquals(1, log.size());
		assertEquals(Constants.TYPE_SMS, log.get(0).getType());
		assertEquals(Constants.ACTION_HANG_UP, log.get(0).getAction());
	}

	@Test
	public void smsFromNumberSetToIgnoreIsDeliveredWithTheSoundMutedForFourSeconds() {
		store(contact("Bob", "555777", -1, null, null, "", Constants.ACTION_IGNORE, Constants.TYPE_BOTH, true));
		// Presets the call count so the notification text shows both counters.
		BlockNotification.getInstance().setNumCalls(2);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		sms("555777");

		assertEquals(1, delivered);
		assertTrue(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
		assertEquals("2 blocked calls / 1 blocked SMS", notificationText());
		assertEquals(Constants.ACTION_IGNORE, log().get(0).getAction());

		// After four seconds of main-looper time the mute is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
	}

	@Test
	public void unlistedOrOutOfRuleSmsPassesUnlessBlockAllIsOn() {
		store(contact("Calls", "555001", -1, null, null, "", 1, Constants.TYPE_CALL, true),
				contact("Off", "555002", -1, null, null, "", 1, Constants.TYPE_SMS, false));

		sms("600600");
		// 555001 blocks only calls and 555002 is switched off, so these and the unlisted number
		// all pass and nothing is logged.
		sms("555001");
		sms("555002");
		assertEquals(3, delivered);
		assertEquals(0, log().size());

		setPref("pref_block_all_sms", true);
		sms("600600");
		assertEquals(3, delivered);
		List<LogEntry> log = log();
		assertEquals(1, log.size());
		// Block-all entries have no contact and are logged with id -1 and the hang-up action.
		assertEquals(-1, log.get(0).getContactId());
		assertEquals(Constants.ACTION_HANG_UP, log.get(0).getAction());
	}

	@Test
	public void multiPartSmsFromListedNumberInBlockAllModeIsBlockedOnce() {
		store(contact("Ann", "555123", -1, null, null, "", Constants.ACTION_IGNORE, Constants.TYPE_CALL, true));
		setPref("pref_block_all_sms", true);

		// The listed rule is for calls only, so block-all is what blocks this SMS; its two parts
		// still give one log row and one counted SMS.
		sms("555123", 2);

		assertEquals(0, delivered);
		assertEquals(1, log().size());
		assertEquals(1, BlockNotification.getInstance().getNumSms());
	}

	@Test
	public void nothingIsDoneFromKitKatOn() {
		// Back to the real level, which this test expects to be KitKat or later.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		store(contact("Ann", "555123", -1, null, null, "", Constants.ACTION_HANG_UP, Constants.TYPE_SMS, true));
		setPref("pref_block_all_sms", true);

		sms("555123");

		// Delivered, with no notification and no log row.
		assertEquals(1, delivered);
		assertNull(notificationTitle());
		assertEquals(0, log().size());
	}
}
