package com.selrivik.blacklistscheduler;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Launcher activity: the log, numbers and groups lists as action bar tabs. Each list fragment
 * brings its own menu.
 */
public class MainActivity extends SherlockFragmentActivity implements
		GroupsFragment.GroupsListFragment.OnDataChanged {

	/**
	 * Set by openFromNotification; the next time the activity comes up it shows the log tab.
	 */
	private static boolean showLog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.log)
				.setTabListener(new TabListener(this, "log", CallsLogFragment.CallsLogListFragment.class)));
		actionBar.addTab(actionBar.newTab().setText(R.string.numbers)
				.setTabListener(new TabListener(this, "numbers", NumbersFragment.NumbersListFragment.class)));
		actionBar.addTab(actionBar.newTab().setText(R.string.groups)
				.setTabListener(new TabListener(this, "groups", GroupsFragment.GroupsListFragment.class)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showLog) {
			showLog = false;
			getSupportActionBar().setSelectedNavigationItem(0);
		}
	}

	/**
	 * A grouped number takes its group's activation, so the numbers list must be read again.
	 */
	@Override
	public void onGroupChanged() {
		NumbersFragment.NumbersListFragment.reload(this);
	}

	/**
	 * Called from the blocked calls and SMS notification: the log tab shows when MainActivity next
	 * comes up.
	 */
	public static void openFromNotification() {
		showLog = true;
	}

	/**
	 * Adds a tab's fragment the first time the tab is selected, then attaches and detaches it.
	 */
	private static class TabListener implements ActionBar.TabListener {
		private final SherlockFragmentActivity activity;
		private final String tag;
		private final Class<? extends Fragment> fragmentClass;
		private Fragment fragment;

		TabListener(SherlockFragmentActivity activity, String tag, Class<? extends Fragment> fragmentClass) {
			this.activity = activity;
			this.tag = tag;
			this.fragmentClass = fragmentClass;
			// A fragment restored after a configuration change is reused, hidden until selected.
			fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment != null && !fragment.isDetached()) {
				activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
			}
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment == null) {
				fragment = Fragment.instantiate(activity, fragmentClass.getName());
				ft.add(android.R.id.content, fragment, tag);
			} else {
				ft.attach(fragment);
			}
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			if (fragment != null) {
				ft.detach(fragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
