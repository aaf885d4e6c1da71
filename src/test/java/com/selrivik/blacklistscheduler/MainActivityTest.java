/*
 * Robolectric tests of the main screen. One test checks its three action-bar tabs and what each
 * list shows. The other checks that tapping the block notification clears the counters and reopens
 * the screen on the log tab. Both tests store rows or set preferences before starting the
 * activity, so what the lists and notification show comes from that state.
 */
package com.selrivik.blacklistscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startShowsTheThreeListsAsTabs() throws Exception {
		store(contact("Ann", "555123", -1, null, null, "1 2 3 4 5 6 7", 1, 3, true));
		storeGroup(new Group(0, "Work", "9:00", "18:00", "2 3 4 5 6", 1, 2, true));

		MainActivity activity = startMain().get();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Log", bar.getTabAt(0).getText());
		assertEquals("Numbers", bar.getTabAt(1).getText());
		assertEquals("Groups", bar.getTabAt(2).getText());

		// The third argument matches how many rows each list holds here: none in the log, one
		// stored number and one group.
		ListFragment log = showTab(activity, 0, 0);
		TextView empty = (TextView) log.getListView().getEmptyView();
		assertEquals("No blocked calls or SMS", empty.getText().toString());

		ListFragment numbers = showTab(activity, 1, 1);
		assertEquals("555123", ((Contact) numbers.getListAdapter().getItem(0)).getNumber());

		ListFragment groups = showTab(activity, 2, 1);
		assertEquals("Work", ((Group) groups.getListAdapter().getItem(0)).getName());
		// Moving to the groups tab leaves the numbers fragment detached rather than attached.
		assertTrue(numbers.isDetached());
	}

	@Test
	public void notificationResetsTheCountersAndBringsBackTheLogTab() {
		setPref("pref_block_all_calls", true);
		setPref("pref_service_activated", true);
		ActivityController<MainActivity> main = startMain();
		// The numbers tab is selected and the activity stopped before the call, so the end can
		// show that reopening returns to tab 0.
		main.get().getSupportActionBar().setSelectedNavigationItem(1);
		main.pause().stop();
		// With block-all-calls and the service on, a call from an unlisted number is still
		// counted.
		call("600600");
		assertEquals(1, BlockNotification.getInstance().getNumCalls());

		Intent tapped = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(OpenNotification.class.getName(), tapped.getComponent().getClassName());
		OpenNotification open = Robolectric.buildActivity(OpenNotification.class, tapped).setup().get();

		// Starting the activity the notification points to is what clears both counters.
		assertEquals(0, BlockNotification.getInstance().getNumCalls());
		assertEquals(0, BlockNotification.getInstance().getNumSms());
		assertTrue(open.isFinishing());
		Intent next = shadowOf(open).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		main.restart().start().resume();
		assertEquals(0, main.get().getSupportActionBar().getSelectedNavigationIndex());
	}
}
