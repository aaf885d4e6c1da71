/*
 * Covers the group form and the groups tab through the user's own path: adding, editing and
 * deleting a group from its form, and rejecting an empty name. It also checks how a number put in
 * a group takes that group's schedule, action and on/off switch. Tests open forms from the main
 * activity's menus and list rows. They then read the results back from the database, from the list
 * rows, and from ContactsCache.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GroupsTest extends AppTestBase {

	/**
	 * Opens the groups tab once it shows every stored group, then follows menu item 1 to the group
	 * form.
	 */
	private GroupConfiguration addGroup() throws Exception {
		tab(2, groups().size());
		clickMenu(main.get(), 1);
		return startNext(main.get(), GroupConfiguration.class).get();
	}

	@Test
	public void addAGroup() throws Exception {
		GroupConfiguration form = addGroup();
		((EditText) form.findViewById(R.id.editTextNameGroup)).setText("Work");
		((CheckBox) form.findViewById(R.id.checkBoxAllDay)).setChecked(false);
		pickTime(form, R.id.textViewScheduleFrom, 9, 0);
		pickTime(form, R.id.textViewScheduleTo, 18, 0);
		// Days are picked 0 for Sunday to 6 for Saturday and stored one higher, so Monday to
		// Friday become "2 3 4 5 6".
		pickDays(form, 1, 2, 3, 4, 5);
		((Spinner) form.findViewById(R.id.spinnerAction)).setSelection(Constants.ACTION_HANG_UP);
		clickMenu(form, 1515);
		assertTrue(form.isFinishing());

		Group work = groups().get(0);
		assertEquals("Work", work.getName());
		// The picker's 9 and 0 are stored with two-digit minutes, as "9:00".
		assertEquals("9:00", work.getTime_from());
		assertEquals("18:00", work.getTime_to());
		assertEquals("2 3 4 5 6", work.getDays_week());
		assertEquals(Constants.ACTION_HANG_UP, work.getAction());
		assertTrue(work.isActivated());

		View row = row(tab(2, 1), 0);
		assertEquals("Work", text(row, R.id.textViewGroupName));
		assertEquals("From 9:00 to 18:00 / Mon Tue Wed Thu Fri ", text(row, R.id.textViewGroupSchedule));
		assertEquals("Calls / Hang up", text(row, R.id.textViewGroupTypeAction));
	}

	@Test
	public void cancelledDayChangesAreNotSaved() throws Exception {
		GroupConfiguration form = addGroup();
		((EditText) form.findViewById(R.id.editTextNameGroup)).setText("Work");
		confirmMondayThenCancelMore(form);
		clickMenu(form, 1515);
		// Only the confirmed Monday is kept, stored as "2".
		assertEquals("2", groups().get(0).getDays_week());
	}

	@Test
	public void emptyNameWarnsAndStoresNothing() throws Exception {
		GroupConfiguration form = addGroup();
		clickMenu(form, 1515);
		assertEquals("Enter a name for the group", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The form stays open after the warning.
		assertFalse(form.isFinishing());
		assertEquals(0, groups().size());
	}

	@Test
	public void editAndDeleteAGroupReleasesItsNumbers() throws Exception {
		storeGroup(new Group(0, "Work", "9:00", "18:00", "2 3 4 5 6", Constants.ACTION_HANG_UP, Constants.TYPE_CALL, true));
		// Ann's group id 1 is the group stored just above, the first one in a fresh database.
		store(contact("Ann", "555123", 1, null, null, "", 0, 3, true));

		ListFragment list = tab(2, 1);
		list.getListView().performItemClick(null, 0, 0);
		GroupConfiguration form = startNext(main.get(), GroupConfiguration.class).get();
		assertEquals("Work", ((EditText) form.findViewById(R.id.editTextNameGroup)).getText().toString());
		assertEquals("9:00", ((TextView) form.findViewById(R.id.textViewScheduleFrom)).getText().toString());
		assertEquals(Constants.ACTION_HANG_UP, ((Spinner) form.findViewById(R.id.spinnerAction)).getSelectedItemPosition());
		((EditText) form.findViewById(R.id.editTextNameGroup)).setText("Office");
		clickMenu(form, 1515);
		assertEquals("Office", groups().get(0).getName());
		assertEquals("18:00", groups().get(0).getTime_to());

		final ListFragment edited = tab(2, 1);
		// The list reloads off the main thread, so the test waits until the row shows the new
		// name.
		waitFor(() -> text(row(edited, 0), R.id.textViewGroupName).equals("Office"));
		edited.getListView().performItemClick(null, 0, 0);
		form = startNext(main.get(), GroupConfiguration.class).get();
		clickMenu(form, 1616);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this group? Its numbers are kept, with no group.", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, groups().size());
		// Deleting the group keeps its number and sets the number's group id to -1.
		assertEquals(-1, contacts().get(0).getGroup_id());
		tab(2, 0);
	}

	@Test
	public void numberInAGroupTakesItsSettingsAndItsSwitch() throws Exception {
		storeGroup(new Group(0, "Work", "9:00", "18:00", "2 3 4 5 6", Constants.ACTION_HANG_UP, Constants.TYPE_CALL, true));
		ContactConfiguration number = addManually().get();
		fill(number, "Ann", "555123");
		((Spinner) number.findViewById(R.id.spinnerGroups)).setSelection(1);
		((Spinner) number.findViewById(R.id.spinnerAction)).setSelection(Constants.ACTION_IGNORE);
		clickMenu(number, 1515);

		Contact ann = contacts().get(0);
		assertEquals(1, ann.getGroup_id());
		assertEquals("9:00", ann.getTime_from());
		assertEquals(Constants.ACTION_HANG_UP, ann.getAction());
		View row = row(tab(1, 1), 0);
		assertEquals("Work", text(row, R.id.textViewGroup));
		assertEquals("From 9:00 to 18:00 Mon Tue Wed Thu Fri ", text(row, R.id.textViewSchedule));
		assertTrue(((ToggleButton) row.findViewById(R.id.toggleButtonActivated)).isChecked());

		ListFragment groupsTab = showTab(main.get(), 2, 1);
		// Toggling the group's switch updates the database and the cached contacts at once.
		row(groupsTab, 0).findViewById(R.id.toggleButtonActivatedGroup).performClick();
		assertFalse(groups().get(0).isActivated());
		assertFalse(ContactsCache.getInstance(app).getContacts().get(0).isActivated());

		final ListFragment numbersTab = showTab(main.get(), 1, 1);
		// The numbers list reloads asynchronously after a group change, so the test waits for the
		// row's toggle to turn off.
		waitFor(() -> !((ToggleButton) row(numbersTab, 0).findViewById(R.id.toggleButtonActivated)).isChecked());
	}
}
