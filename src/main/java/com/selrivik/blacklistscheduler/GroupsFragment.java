package com.selrivik.blacklistscheduler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that hosts GroupsListFragment as its only content; the loader, adapter and config
 * tracker are nested here so they can share the static dataChanged flag.
 */
public class GroupsFragment extends SherlockFragmentActivity {

	private static final String tag = "GroupsFragment";

	/**
	 * Set by GroupsListFragment.reload() and consumed in GroupsListFragment.onResume(); being
	 * static, it survives across instances of the activity and fragment.
	 */
	private static boolean dataChanged = false;

	/**
	 * Loads every group from the database off the UI thread and caches the result in mGroups until
	 * the loader is reset.
	 */
	public static class GroupsListLoader extends AsyncTaskLoader<List<Group>> {

		// We hold a reference to the Loader's data here.
		static List<Group> mGroups;

		final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();

		public GroupsListLoader(Context ctx) {
			// Loaders may be used across multiple Activitys (assuming they aren't
			// bound to the LoaderManager), so NEVER hold a reference to the context
			// directly. Doing so will cause you to leak an entire Activity's context.
			// The superclass constructor will store a reference to the Application
			// Context instead, and can be retrieved with a call to getContext().
			super(ctx);
		}

		/****************************************************/
		/***** (1) A task that performs the asynchronous *****/
		/***** load implements this callback.                *****/
		/****************************************************/

		@Override
		public List<Group> loadInBackground() {
			// This method is called on a background thread and should generate a
			// new set of data to be delivered back to the client.
			Context context = getContext();
			// Starts as an empty list so a failed query delivers an empty list rather than null.
			ArrayList<Group> data = new ArrayList<Group>();

			// Retrieve all known groups
			DBHelper mDbHelper = new DBHelper(context);
			// Any exception from the query is swallowed; the caller then receives the empty list.
			try {
				data = mDbHelper.getAllGroups();
			} catch (Exception e) {

			} finally {
				// Runs whether or not the query threw, so the helper is always cleaned up.
				mDbHelper.cleanup();
			}
			return data;
		}

		/********************************************************/
		/***** (2) Deliver the results to the registered *****/
		/***** listener                                    *****/
		/********************************************************/

		@Override
		public void deliverResult(List<Group> data) {
			if (isReset()) {
				// An async query came in while the loader is stopped. We don't need the result.
				if (data != null) {
					onReleaseResources(data);
				}
			}
			mGroups = data;

			// Data that arrives while the loader is stopped is still cached in mGroups and is
			// delivered on the next onStartLoading().
			if (isStarted()) {
				// If the Loader is in a started state, deliver the results to the
				// client. The superclass method does this for us.
				super.deliverResult(data);
			}

			// The release step acts on the data just delivered; onReleaseResources is empty, so
			// this has no effect today.
			if (data != null) {
				onReleaseResources(data);
			}
		}

		/*********************************************************/
		/***** (3) Implement the Loader's state-dependent *****/
		/***** behavior                                   *****/
		/*********************************************************/

		@Override
		protected void onStartLoading() {
			// Cached data is shown at once; a reload may still follow below.
			if (mGroups != null) {
				// Deliver any previously loaded data immediately.
				deliverResult(mGroups);
			}

			// This must be evaluated on every start so mLastConfig keeps tracking the current
			// configuration, even when no reload follows.
			boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());

			if (takeContentChanged() || mGroups == null || configChange) {
				// If the data has changed since the last time it was loaded or is not currently available, start a load.
				forceLoad();
			}
		}

		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		@Override
		public void onCanceled(List<Group> data) {
			// Attempt to cancel the current asynchronous load.
			super.onCanceled(data);
			// The load has been canceled, so we should release the resources associated with 'data'.
			onReleaseResources(data);
		}

		@Override
		protected void onReset() {
			// Clearing the static mGroups here means onListItemClick() has no list until the next
			// load completes.
			super.onReset();
			// Ensure the loader has been stopped.
			onStopLoading();
			// At this point we can release the resources associated with 'data' if needed.
			if (mGroups != null) {
				onReleaseResources(mGroups);
				mGroups = null;
			}

		}

		protected void onReleaseResources(List<Group> data) {
		}

	}

	/**
	 * List adapter showing one row per group: an on/off toggle, the group name, a schedule
	 * summary, and a type/action summary.
	 */
	public static class GroupsListAdapter extends ArrayAdapter<Group> {
		/**
		 * Initialized during field setup, which runs after super(...) inside the constructor, so
		 * getContext() already returns the adapter's context.
		 */
		Context context = getContext();

		private final LayoutInflater mInflater;

		public GroupsListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces the whole contents; null simply leaves the adapter empty.
		 */
		public void setData(List<Group> data) {
			clear();
			if (data != null) {
				for (Group group : data) {
					add(group);
				}
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.groups_list_item, parent, false);
			}

			view = convertView;

			final Group item = getItem(position);

			final ToggleButton activateButton = (ToggleButton) view.findViewById(R.id.toggleButtonActivatedGroup);
			// Without this, the toggle would take focus and block row clicks from reaching
			// onListItemClick().
			activateButton.setFocusable(false);
			// The listener is set again every time a row is bound, so a recycled view always acts
			// on the group currently shown in it.
			activateButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					boolean on = ((ToggleButton) v).isChecked();
					item.setActivated(on);

					DBHelper mDbHelper = new DBHelper(context);
					try {
						mDbHelper.updateGroup(item);
						//Call the container activity's callback method
						GroupsListFragment.mCallback.onGroupChanged();

						//Refresh contacts' cache
						ContactsCache mCache = ContactsCache.getInstance(context);
						mCache.update();
					} catch (Exception e){

					} finally {
						mDbHelper.cleanup();
					}
				}

			});

			// Set actual data
			if (item.isActivated()) {
				activateButton.setChecked(true);
			} else {
				activateButton.setChecked(false);
			}

			((TextView) view.findViewById(R.id.textViewGroupName)).setText(item.getName());

			// Schedule
			String timeFrom;
			String timeTo;
			String daysWeek;

			// A null or empty start time means the group is active all day, and its end time is
			// then not displayed.
			if (item.getTime_from() == null || item.getTime_from().equals("")) {
				timeFrom = context.getResources().getString(R.string.all_day);
				timeTo = "";
			} else {
				timeFrom = item.getTime_from();
				timeTo = item.getTime_to();
			}

			// Days are stored as space-separated numbers; null, empty, or all seven days (with or
			// without a trailing space) all count as the whole week.
			if (item.getDays_week() == null || item.getDays_week().equals("") || item.getDays_week().equals("1 2 3 4 5 6 7") || item.getDays_week().equals("1 2 3 4 5 6 7 ")) {
				daysWeek = context.getResources().getString(R.string.all_week);
			} else {
				daysWeek = DaysParser.formatDaysWeek(getContext(), item.getDays_week());
			}

			// Both the all-day and all-week cases are detected by comparing the strings built
			// above, so the schedule collapses to "always". Example: an empty time_from together
			// with days_week "1 2 3 4 5 6 7" produces the text "always".
			if (timeFrom.equals(context.getResources().getString(R.string.all_day)) && daysWeek.equals(context.getResources().getString(R.string.all_week))) {
				((TextView) view.findViewById(R.id.textViewGroupSchedule)).setText(context.getResources().getString(R.string.always));
			} else if (timeFrom.equals(context.getResources().getString(R.string.all_day))) {
				String text = timeFrom + " / " + daysWeek;
				((TextView) view.findViewById(R.id.textViewGroupSchedule)).setText(text);
			} else {
				String text = context.getResources().getString(R.string.from) + " " + timeFrom + " " + context.getResources().getString(R.string.to) + " " + timeTo + " / " + daysWeek;
				((TextView) view.findViewById(R.id.textViewGroupSchedule)).setText(text);
			}

			// Type and Action
			String type = "";
			String action = "";
			// Any type other than calls or SMS is shown as both.
			if (item.getType() == Constants.TYPE_CALL) {
				type = context.getResources().getString(R.string.calls);
			} else if (item.getType() == Constants.TYPE_SMS) {
				type = context.getResources().getString(R.string.sms);
			} else {
				type = context.getResources().getString(R.string.calls_sms);
			}

			// Every action other than hang up is shown as ignore.
			if (item.getAction() == Constants.ACTION_HANG_UP) {
				action = context.getResources().getString(R.string.hang_up);
			} else {
				action = context.getResources().getString(R.string.ignore);
			}

			((TextView) view.findViewById(R.id.textViewGroupTypeAction)).setText(type + " / " + action);

			return view;
		}

	}

	/**
	 * Shows the group list, a menu to toggle the service and add groups, and opens
	 * GroupConfiguration when a row is tapped.
	 */
	public static class GroupsListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<Group>> {

		// This is the callback that will activate when data changes.
		public static OnDataChanged mCallback;

		// This is the Adapter being used to display the list's data.
		GroupsListAdapter mAdapter;

		// If non-null, this is the current filter the user has provided.
		String mCurFilter;

		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

		private Context context;

		// Container activity must implement this interface
		public interface OnDataChanged {
			public void onGroupChanged();
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);

			// Verify that the container activity has implemented the callback interface
			try {
				mCallback = (OnDataChanged) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString() + " must implement OnDataChanged");
			}

		}

		@Override
		public void onDetach() {
			super.onDetach();
			// The static field would otherwise keep the destroyed activity; onAttach sets it again.
			mCallback = null;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Give some text to display if there is no data.
			context = getActivity().getApplicationContext();
			setEmptyText(getResources().getString(R.string.no_groups));

			// We have a menu item to show in action bar.
			setHasOptionsMenu(true);

			// Create an empty adapter we will use to display the loaded data.
			mAdapter = new GroupsListAdapter(getActivity(), R.layout.groups_list_item);
			setListAdapter(mAdapter);

			// Start out with a progress indicator.
			setListShown(false);

			// Prepare the loader.  Either re-connect with an existing one, or start a new one.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

			// Is service activated?
			SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
			boolean activated = preferences.getBoolean("pref_service_activated", false);
			if (activated) {
				// Menu item id 0 is the service toggle; ids 1 and 2 are the add and settings
				// items, and onOptionsItemSelected() switches on these ids.
				menu.add(0, 0, 1, R.string.disable_blacklist).setIcon(R.drawable.blacklist_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			} else {
				menu.add(0, 0, 1, R.string.enable_blacklist).setIcon(R.drawable.blacklist_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			menu.add(0, 1, 2, R.string.add_group).setIcon(R.drawable.ic_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(0, 2, 3, R.string.settings).setIcon(R.drawable.ic_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			SharedPreferences preferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
			boolean activated = preferences.getBoolean("pref_service_activated", false);
			switch (item.getItemId()) {

			case 0:

				// Enable/disable the service
				SharedPreferences.Editor editor = preferences.edit();
				if (activated) {

					//Update preferences
					editor.putBoolean("pref_service_activated", false);
					// The preference is committed before the alarm is cleared, so the receivers
					// already see the service as inactive.
					editor.commit();

					// Clear the service
					AlarmReceiver.clearAlarm(context);

					// Update icon/text
					item.setIcon(R.drawable.blacklist_off);
					item.setTitle(R.string.enable_blacklist);

					Toast.makeText(context, getResources().getText(R.string.blacklist_disabled), Toast.LENGTH_SHORT).show();


				} else {

					//Update preferences
					editor.putBoolean("pref_service_activated", true);
					editor.commit();

					// Set service
					AlarmReceiver.setAlarm(context);

					// Update icon/text
					item.setIcon(R.drawable.blacklist_on);
					item.setTitle(R.string.disable_blacklist);
					
					Toast.makeText(context, getResources().getText(R.string.blacklist_enabled), Toast.LENGTH_SHORT).show();

				}

				return true;

			case 1:
				//Add group selected
				Intent intent = new Intent(getActivity(), GroupConfiguration.class);
				// ADD_GROUP opens GroupConfiguration in add mode; EDIT_GROUP (used below) opens it
				// to edit an existing group.
				intent.putExtra("addFlag", Constants.ADD_GROUP);
				startActivity(intent);
				return true;

			case 2:

				// Settings selected
				Intent preferencesActivity = new Intent(getActivity().getApplicationContext(), PreferencesActivity.class);
				startActivity(preferencesActivity);

				return true;
			}
			// Unknown items are still reported as handled.
			return true;
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			Intent intent = new Intent(getActivity(), GroupConfiguration.class);
			intent.putExtra("addFlag", Constants.EDIT_GROUP);
			// Relies on the static loader cache lining up with the adapter positions; if mGroups
			// is null after a reset, this throws.
			intent.putExtra("groupId", GroupsListLoader.mGroups.get(position).getId());
			startActivity(intent);
		}

		@Override
		public Loader<List<Group>> onCreateLoader(int id, Bundle args) {
			// This is called when a new Loader needs to be created.
			return new GroupsListLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<Group>> loader, List<Group> data) {
			// Set the new data in the adapter.
			mAdapter.setData(data);

			// The list should now be shown.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}

		}

		@Override
		public void onLoaderReset(Loader<List<Group>> loader) {
			// Clear the data in the adapter.
			mAdapter.setData(null);
		}

		@Override
		public void onResume() {
			if (dataChanged) {
				dataChanged = false;
				// A reload requested by reload() while the list was not visible happens here,
				// once, when the fragment comes back to the screen.
				getLoaderManager().getLoader(0).forceLoad();
			}
			super.onResume();
		}

		/**
		 * Only sets a flag; the actual reload is deferred until the next onResume(). The context
		 * parameter is unused.
		 */
		public static void reload(Context context) {
			dataChanged = true;
		}

	}

	/**
	 * Tracks which configuration changes should invalidate loaded data: locale, UI mode, screen
	 * layout, or screen density.
	 */
	public static class InterestingConfigChanges {
		final Configuration mLastConfiguration = new Configuration();
		/**
		 * Starts at 0, so the first call always reports a change, because any real density differs
		 * from 0.
		 */
		int mLastDensity;

		boolean applyNewConfig(Resources res) {
			// updateFrom() both records the new configuration and returns a bitmask of the fields
			// that changed.
			int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());

			boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;

			if (densityChanged || (configChanges & ( ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0)
			{
				mLastDensity = res.getDisplayMetrics().densityDpi;
				return true;
			}
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// Create the list fragment and add it as our sole content.
		if (fm.findFragmentById(android.R.id.content) == null) {
			GroupsListFragment list = new GroupsListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

}
