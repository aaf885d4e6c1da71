/*
 * Tests adding a number from the phone's contacts, call log and SMS log. PhoneProvider answers for
 * all three system providers, and the rows a test puts in its static lists are what every picker
 * query reads back. addFrom drives the numbers tab's add menu to the chosen source and waits for
 * its dialog. save then checks the prefilled form, stores it and returns the stored number. The
 * tests assert which phone contact id each stored number carries.
 */
package com.selrivik.blacklistscheduler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PhonePickersTest extends AppTestBase {

	/** The phone's contacts, call log and SMS providers, answering with the rows a test gives. */
	public static class PhoneProvider extends ContentProvider {
		static final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
		static final List<Map<String, Object>> phones = new ArrayList<Map<String, Object>>();
		static final List<Map<String, Object>> calls = new ArrayList<Map<String, Object>>();
		static final List<Map<String, Object>> sms = new ArrayList<Map<String, Object>>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The sort argument is ignored, so rows always come back in the order a test added
			// them.
			List<String> path = uri.getPathSegments();
			if (uri.getAuthority().equals("call_log")) {
				// Call log and SMS queries return all their rows unfiltered.
				return cursor(projection, calls, null, null);
			} else if (uri.getAuthority().equals("sms")) {
				return cursor(projection, sms, null, null);
			} else if (path.size() == 1 && path.get(0).equals("contacts")) {
				// A path of just "contacts" lists every contact, including those with no number.
				return cursor(projection, contacts, null, null);
			} else if (path.size() == 2 && path.get(1).equals("phones")) {
				// "contact_id = N", as the picker asks for one contact's numbers
				String id = selection.substring(selection.indexOf('=') + 1).trim();
				// For a selection such as "contact_id = 1" the id is the text after '=', trimmed,
				// "1"; the cursor holds only the data1 column, whatever projection was asked for,
				// with one row per number of that contact.
				return cursor(new String[] {"data1"}, phones, "contact_id", id);
			} else if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
				// A phone_lookup URI ends with the number itself, matched against each phone row's
				// data1, so looking up 555444 returns Dan's row with its ids and name.
				return cursor(projection, phones, "data1", path.get(1));
			}
			// Any other URI gets no cursor.
			return null;
		}

		/**
		 * Keeps every row when key is null, otherwise only rows whose key value, as text, equals
		 * value; a column a row lacks is filled with null.
		 */
		private static Cursor cursor(String[] columns, List<Map<String, Object>> rows, String key, String value) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (Map<String, Object> row : rows) {
				if (key == null || value.equals(String.valueOf(row.get(key)))) {
					Object[] values = new Object[columns.length];
					for (int i = 0; i < columns.length; i++) {
						values[i] = row.get(columns[i]);
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		/**
		 * Turns alternating key and value arguments into one row, so the count must be even:
		 * row("_id", "1", "display_name", "Ann") gives two entries.
		 */
		static Map<String, Object> row(Object... keysAndValues) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				row.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			return row;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void registerProviders() {
		PhoneProvider.contacts.clear();
		PhoneProvider.phones.clear();
		PhoneProvider.calls.clear();
		PhoneProvider.sms.clear();
		// The same class is created under each authority so contacts, call log and SMS queries all
		// reach it.
		Robolectric.buildContentProvider(PhoneProvider.class).create("com.android.contacts");
		Robolectric.buildContentProvider(PhoneProvider.class).create("call_log");
		Robolectric.buildContentProvider(PhoneProvider.class).create("sms");
	}

	private static void phoneContact(String id, String name, String... numbers) {
		// A contact with no numbers gets has_phone_number "0" and no phone rows, which is how Carl
		// is left out of the pick list.
		PhoneProvider.contacts.add(PhoneProvider.row("_id", id, "display_name", name, "has_phone_number", numbers.length > 0 ? "1" : "0"));
		for (String number : numbers) {
			// Each number is its own phone row, with the contact id as both _id and contact_id.
			PhoneProvider.phones.add(PhoneProvider.row("_id", id, "contact_id", id, "display_name", name, "data1", number));
		}
	}

	/** Picks a source in the numbers tab's "add number" list and waits for what its task shows. */
	private AlertDialog addFrom(int source) throws Exception {
		// The expected list size is read from storage, so addFrom still fits after earlier saves.
		tab(1, contacts().size());
		clickMenu(main.get(), 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		// Skips any ProgressDialog shown while the source loads and returns the dialog shown after
		// it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Checks the prefilled form, saves it and returns the stored number. */
	private Contact save(String name, String number) {
		ContactConfiguration form = startNext(main.get(), ContactConfiguration.class).get();
		assertEquals(name, ((EditText) form.findViewById(R.id.editTextNameContact)).getText().toString());
		assertEquals(number, ((EditText) form.findViewById(R.id.editTextNumber)).getText().toString());
		clickMenu(form, 1515);
		for (Contact c : contacts()) {
			if (c.getNumber().equals(number)) {
				return c;
			}
		}
		// Fails the test when no stored number matches.
		throw new AssertionError(number + " not stored");
	}

	@Test
	public void addFromContactsPicksTheNumberWhenThereAreSeveral() throws Exception {
		phoneContact("1", "Ann", "555111", "555222");
		phoneContact("2", "Bob", "555333");
		phoneContact("3", "Carl");

		AlertDialog contacts = addFrom(0);
		assertEquals("Select a contact", shadowOf(contacts).getTitle().toString());
		// Carl has no number, so only Ann and Bob are listed.
		assertEquals(2, contacts.getListView().getAdapter().getCount());
		shadowOf(contacts).clickOnItem(0);
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select a number", shadowOf(numbers).getTitle().toString());
		// Ann has two numbers, so a second dialog asks which one; item 1 is 555222.
		shadowOf(numbers).clickOnItem(1);
		assertEquals("1", save("Ann", "555222").getGoogle_contact_id());

		// Bob has one number, so choosing him goes straight to the form.
		shadowOf(addFrom(0)).clickOnItem(1);
		assertEquals("2", save("Bob", "555333").getGoogle_contact_id());
	}

	@Test
	public void addFromTheCallLog() throws Exception {
		phoneContact("4", "Dan", "555444");
		// The call rows carry no contact id, so the id 4 saved for Dan has to come from the
		// provider's phone rows.
		PhoneProvider.calls.add(PhoneProvider.row("date", System.currentTimeMillis(), "number", "555444", "name", "Dan"));
		PhoneProvider.calls.add(PhoneProvider.row("date", System.currentTimeMillis() - 60000, "number", "600600", "name", null));

		AlertDialog entries = addFrom(2);
		assertEquals(2, entries.getListView().getAdapter().getCount());
		// Rows keep insertion order, so item 0 is Dan's call.
		shadowOf(entries).clickOnItem(0);
		assertEquals("4", save("Dan", "555444").getGoogle_contact_id());
	}

	@Test
	public void addFromTheSmsLog() throws Exception {
		phoneContact("6", "Eve", "555666");
		// The SMS row has only the address, so the name Eve and id 6 the form gets come from the
		// matching phone row.
		PhoneProvider.sms.add(PhoneProvider.row("_id", 1, "address", "555666", "date", System.currentTimeMillis(), "body", "Hello"));

		AlertDialog entries = addFrom(3);
		assertEquals(1, entries.getListView().getAdapter().getCount());
		shadowOf(entries).clickOnItem(0);
		assertEquals("6", save("Eve", "555666").getGoogle_contact_id());
	}

	@Test
	public void anEmptySourceSaysSo() throws Exception {
		phoneContact("3", "Carl");
		// With no contact that has a number, the dialog shows a message instead of a list.
		assertEquals("No contacts with numbers", shadowOf(addFrom(0)).getMessage().toString());
	}
}
