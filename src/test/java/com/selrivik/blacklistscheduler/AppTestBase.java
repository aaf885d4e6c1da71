package com.selrivik.blacklistscheduler;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared set-up: the app's static state lives on from test to test in one JVM, so it is reset
 * here; helpers drive menus, loaders and the preferences the receivers read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;

	/** The app as the user has it open, once a test has started it. */
	protected ActivityController<MainActivity> main;

	@Before
	public void resetStaticState() {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(ContactsCache.class, "instance", null);
		ReflectionHelpers.setStaticField(ContactsCache.class, "contacts", null);
		ReflectionHelpers.setStaticField(BlockNotification.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(CallsReceiver.class, "ringing", false);
		ReflectionHelpers.setStaticField(CallsReceiver.class, "callBlocked", false);
		ReflectionHelpers.setStaticField(CallsReceiver.class, "isMute", false);
		ReflectionHelpers.setStaticField(AlarmReceiver.class, "alarmOn", false);
		ReflectionHelpers.setStaticField(MainActivity.class, "showLog", false);
		ReflectionHelpers.setStaticField(NumbersFragment.class, "dataChanged", false);
		ReflectionHelpers.setStaticField(GroupsFragment.class, "dataChanged", false);
		ReflectionHelpers.setStaticField(CallsLogFragment.class, "dataChanged", false);
		NumbersFragment.ContactsListLoader.mContacts = null;
		GroupsFragment.GroupsListLoader.mGroups = null;
	}

	/** Idles the main looper until the condition holds (loaders and tasks load on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the options menu as the action bar does, so the fragments add their items. */
	protected static RoboMenu optionsMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	protected static MenuItem clickMenu(Activity activity, int itemId) {
		MenuItem item = optionsMenu(activity).findItem(itemId);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
		return item;
	}

	protected static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	/** Selects a tab of MainActivity and waits until its list fragment is up with the given rows. */
	protected static ListFragment showTab(final MainActivity activity, int index, final int rows) throws Exception {
		final String tag = new String[] {"log", "numbers", "groups"}[index];
		activity.getSupportActionBar().setSelectedNavigationItem(index);
		waitFor(() -> {
			ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
			return list != null && list.isResumed() && list.getListAdapter() != null
					&& list.getListAdapter().getCount() == rows;
		});
		return (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Shows a tab: MainActivity starts, or comes back once a form closed and reloads. */
	protected ListFragment tab(int index, int rows) throws Exception {
		if (main == null) {
			main = startMain();
		} else {
			main.pause().resume();
		}
		return showTab(main.get(), index, rows);
	}

	protected static View row(ListFragment list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Starts the activity that the given one asked for, as the system would. */
	protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The numbers tab's "add number" item, then "manually": the empty number form. */
	protected ActivityController<ContactConfiguration> addManually() throws Exception {
		tab(1, contacts().size());
		clickMenu(main.get(), 1);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(1);
		return startNext(main.get(), ContactConfiguration.class);
	}

	protected static void fill(ContactConfiguration form, String name, String number) {
		((EditText) form.findViewById(R.id.editTextNameContact)).setText(name);
		((EditText) form.findViewById(R.id.editTextNumber)).setText(number);
	}

	/** Sets a time through the form's time picker, as the user does. */
	protected static void pickTime(Activity form, int viewId, int hour, int minute) {
		form.findViewById(viewId).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/** Ticks week days (0 Sunday to 6 Saturday) in the form's days dialog and confirms. */
	protected static void pickDays(Activity form, int... days) {
		form.findViewById(R.id.textViewScheduleWeek).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int day : days) {
			shadowOf(dialog).clickOnItem(day);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Confirms Monday in the form's days dialog, then ticks Tuesday and presses Cancel, then ticks
	 * Wednesday and presses Back: only Monday stays, in the dialog and in the form.
	 */
	protected static void confirmMondayThenCancelMore(Activity form) {
		pickDays(form, 1);
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(R.id.textViewScheduleWeek).performClick();
		shadowOf(days).clickOnItem(2);
		days.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		form.findViewById(R.id.textViewScheduleWeek).performClick();
		shadowOf(days).clickOnItem(3);
		days.onBackPressed();
		idle();
		for (int day = 0; day < 7; day++) {
			org.junit.Assert.assertEquals(day == 1, days.getListView().isItemChecked(day));
		}
		org.junit.Assert.assertEquals("Mon ", text(form.findViewById(android.R.id.content), R.id.textViewScheduleWeek));
	}

	protected void setPref(String key, boolean value) {
		app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	protected static Contact contact(String name, String number, long groupId, String from, String to,
			String days, int action, int type, boolean activated) {
		return new Contact(0, number, name, "", groupId, "", from, to, days, action, type, activated);
	}

	protected void phoneState(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intent.putExtra(TelephonyManager.EXTRA_STATE, state);
		intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		app.sendBroadcast(intent);
		idle();
	}

	/** A whole call: it rings, then ends. */
	protected void call(String number) {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
	}

	protected List<LogEntry> log() {
		DBHelper db = new DBHelper(app);
		List<LogEntry> entries = db.getAllLogEntries();
		db.cleanup();
		return entries;
	}

	/** The blocked calls and SMS notification, or null while none is posted. */
	protected Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	protected String notificationTitle() {
		Notification n = notification();
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	protected String notificationText() {
		return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	protected List<Contact> contacts() {
		DBHelper db = new DBHelper(app);
		List<Contact> contacts = db.getAllContacts();
		db.cleanup();
		return contacts;
	}

	protected List<Group> groups() {
		DBHelper db = new DBHelper(app);
		List<Group> groups = db.getAllGroups();
		db.cleanup();
		return groups;
	}

	protected void storeGroup(Group group) {
		DBHelper db = new DBHelper(app);
		db.insertGroup(group);
		db.cleanup();
	}

	protected void store(Contact... contacts) {
		DBHelper db = new DBHelper(app);
		for (Contact c : contacts) {
			db.insertContact(c);
		}
		db.cleanup();
	}
}
