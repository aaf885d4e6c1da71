/*
 * Compile-time stand-in for the platform's hidden telephony interface, which the SDK does not
 * export and whose current form no longer has these two methods. Only the members that
 * CallsReceiver calls are here; on a device (and under Robolectric) the platform's own class is
 * the one loaded.
 */
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();

	void silenceRinger();
}
