/*
 * Robolectric tests of the numbers tab and the ContactConfiguration form: adding numbers by hand,
 * refusing an empty name or number, editing, deleting, and the on/off toggle on each row. Each
 * test fills in or opens the form and presses its menu items. In these tests 1515 stores the entry
 * and closes the form when name and number are set, and 1616 asks to delete it. The tests then
 * check both what contacts() reads back and what the list rows show.
 */
package com.selrivik.blacklistscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class NumbersTest extends AppTestBase {

	@Test
	public void addTwoNumbersByHand() throws Exception {
		ContactConfiguration form = addManually().get();
		fill(form, "Night", "555123");
		((CheckBox) form.findViewById(R.id.checkBoxAllDay)).setChecked(false);
		pickTime(form, R.id.textViewScheduleFrom, 22, 0);
		pickTime(form, R.id.textViewScheduleTo, 6, 0);
		// Positions 1 and 5 come back as days "2 6" and are shown as Mon Fri, so the stored string
		// counts Monday as 2.
		pickDays(form, 1, 5);
		((Spinner) form.findViewById(R.id.spinnerAction)).setSelection(Constants.ACTION_HANG_UP);
		clickMenu(form, 1515);
		assertTrue(form.isFinishing());

		form = addManually().get();
		fill(form, "Always", "555777");
		((Spinner) form.findViewById(R.id.spinnerAction)).setSelection(Constants.ACTION_IGNORE);
		clickMenu(form, 1515);

		List<Contact> contacts = contacts();
		assertEquals(2, contacts.size());
		// The entry added second comes first, both in what contacts() returns and in the list's
		// row 0.
		Contact always = contacts.get(0);
		assertEquals(null, always.getTime_from());
		assertEquals("1 2 3 4 5 6 7", always.getDays_week());
		assertEquals(Constants.ACTION_IGNORE, always.getAction());
		Contact night = contacts.get(1);
		assertEquals("22:00", night.getTime_from());
		// Hours are stored without a leading zero, as "6:00" rather than "06:00".
		assertEquals("6:00", night.getTime_to());
		assertEquals("2 6", night.getDays_week());
		assertEquals(Constants.ACTION_HANG_UP, night.getAction());
		assertEquals(Constants.TYPE_CALL, night.getType());
		assertEquals(-1, night.getGroup_id());
		assertTrue(night.isActivated());

		ListFragment list = tab(1, 2);
		View row = row(list, 1);
		assertEquals("Night 555123", text(row, R.id.textViewName));
		assertEquals("No group", text(row, R.id.textViewGroup));
		// Each day name in the schedule text is followed by a space, so the text ends with one.
		assertEquals("From 22:00 to 6:00 Mon Fri ", text(row, R.id.textViewSchedule));
		assertEquals("Calls / Hang up", text(row, R.id.textViewTypeAction));
		assertEquals("Always", text(row(list, 0), R.id.textViewSchedule));
		assertEquals("Calls / Ignore", text(row(list, 0), R.id.textViewTypeAction));
	}

	@Test
	public void cancelledDayChangesAreNotSaved() throws Exception {
		ContactConfiguration form = addManually().get();
		fill(form, "Ann", "555123");
		confirmMondayThenCancelMore(form);
		clickMenu(form, 1515);
		// Only Monday, "2", is stored, so the cancelled day changes are dropped.
		assertEquals("2", contacts().get(0).getDays_week());
	}

	@Test
	public void emptyNameOrNumberWarnsAndStoresNothing() throws Exception {
		ContactConfiguration form = addManually().get();
		fill(form, "", "555123");
		clickMenu(form, 1515);
		assertEquals("Enter a name", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused save leaves the form open.
		assertFalse(form.isFinishing());

		form = addManually().get();
		fill(form, "Ann", "");
		clickMenu(form, 1515);
		assertEquals("Enter a number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither refused form stored anything.
		assertEquals(0, contacts().size());
	}

	@Test
	public void editAndDeleteANumber() throws Exception {
		store(contact("Ann", "555123", -1, "9:00", "18:30", "2 3", Constants.ACTION_IGNORE, Constants.TYPE_CALL, true));
		ListFragment list = tab(1, 1);

		// Clicking a row opens the form for that number prefilled from storage, with all-day off
		// because hours are set.
		list.getListView().performItemClick(row(list, 0), 0, 0);
		ContactConfiguration form = startNext(main.get(), ContactConfiguration.class).get();
		assertEquals("Ann", ((EditText) form.findViewById(R.id.editTextNameContact)).getText().toString());
		assertEquals("555123", ((EditText) form.findViewById(R.id.editTextNumber)).getText().toString());
		assertEquals("9:00", text(form.findViewById(android.R.id.content), R.id.textViewScheduleFrom));
		assertEquals("18:30", text(form.findViewById(android.R.id.content), R.id.textViewScheduleTo));
		assertEquals("Mon Tue ", text(form.findViewById(android.R.id.content), R.id.textViewScheduleWeek));
		assertFalse(((CheckBox) form.findViewById(R.id.checkBoxAllDay)).isChecked());
		assertEquals(Constants.ACTION_IGNORE, ((Spinner) form.findViewById(R.id.spinnerAction)).getSelectedItemPosition());

		fill(form, "Anna", "555124");
		((Spinner) form.findViewById(R.id.spinnerAction)).setSelection(Constants.ACTION_HANG_UP);
		clickMenu(form, 1515);
		Contact saved = contacts().get(0);
		assertEquals("Anna", saved.getName());
		assertEquals("555124", saved.getNumber());
		// Fields left untouched, such as hours and days, keep their stored values.
		assertEquals("9:00", saved.getTime_from());
		assertEquals("2 3", saved.getDays_week());
		assertEquals(Constants.ACTION_HANG_UP, saved.getAction());
		final ListFragment edited = tab(1, 1);
		// The row is only checked once the list has picked up the edit, which waitFor polls for.
		waitFor(() -> text(row(edited, 0), R.id.textViewName).equals("Anna 555124"));

		edited.getListView().performItemClick(null, 0, 0);
		form = startNext(main.get(), ContactConfiguration.class).get();
		clickMenu(form, 1616);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this number from the blacklist?", shadowOf(ask).getMessage().toString());
		// Confirming deletes the number and closes the form; tab(1, 0) then expects an empty list.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
		assertEquals(0, contacts().size());
		tab(1, 0);
	}

	@Test
	public void toggleSwitchesAnUngroupedNumberButNotAGroupedOne() throws Exception {
		storeGroup(new Group(0, "Work", null, null, "", 1, 3, true));
		store(contact("Ann", "555123", -1, null, null, "", 1, 3, true),
				contact("Bob", "555777", 1, null, null, "", 1, 3, true));
		ListFragment list = tab(1, 2);

		ToggleButton ann = (ToggleButton) row(list, 0).findViewById(R.id.toggleButtonActivated);
		assertTrue(ann.isChecked());
		// For an ungrouped number the toggle writes the new state both to storage and to the
		// ContactsCache copy.
		ann.performClick();
		assertFalse(contacts().get(0).isActivated());
		assertFalse(ContactsCache.getInstance(app).getContacts().get(0).isActivated());

		ToggleButton bob = (ToggleButton) row(list, 1).findViewById(R.id.toggleButtonActivated);
		// A number with a group id is not switched here: the button stays on, a message points to
		// the groups tab, and the stored flag is unchanged.
		bob.performClick();
		assertTrue(bob.isChecked());
		assertEquals("This number belongs to a group: switch the group on or off in the groups tab.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(contacts().get(1).isActivated());
	}
}
