/*
 * Shows the blacklisted numbers stored in the local database, together with the menu that manages
 * them. The activity adds one NumbersListFragment to its content view. The fragment starts
 * ContactsListLoader with id 0, which reads every contact through DBHelper on a background thread
 * and passes the list to ContactsListAdapter to render. Menu actions switch the
 * pref_service_activated preference and its alarm, open ContactConfiguration, or start one of
 * three background tasks that pick a number from phone contacts, the call log or the SMS log. The
 * static dataChanged flag, set through NumbersListFragment.reload, makes the fragment force a new
 * load on its next resume.
 */
package com.selrivik.blacklistscheduler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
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

public class NumbersFragment extends SherlockFragmentActivity {

	private static final String tag = "NumbersFragment";
	/**
	 * Shared by every instance. NumbersListFragment.reload sets it, and onResume clears it and
	 * forces loader 0 to load again.
	 */
	private static boolean dataChanged = false;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// After a configuration change the fragment manager restores the list fragment it already
		// holds. A new one is added only on first creation, so two lists are never stacked in the
		// content view.
		if (fm.findFragmentById(android.R.id.content) == null) {
			NumbersListFragment list = new NumbersListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	/**
	 * Starts a background task that loads device contacts and then shows a picker dialog. The task
	 * casts this context to Activity when it shows its dialog, so callers pass an activity.
	 */
	public static void selectPhoneContacts(Context context) {
		TareaLoadContacts tareaLoadContacts = new TareaLoadContacts(context);
		tareaLoadContacts.execute();
	}

	/**
	 * Starts a background task that reads recent calls and shows them in a picker. The context
	 * must be an Activity for the same reason as above.
	 */
	public static void selectContactsCallsLog(Context context) {
		TareaLoadCallLogEntries tareaLoadEntries = new TareaLoadCallLogEntries(
				context);
		tareaLoadEntries.execute();
	}

	/**
	 * Starts a background task that reads recent SMS messages and shows them in a picker. The
	 * context must be an Activity.
	 */
	public static void selectContactsSmsLog(Context context) {
		TareaLoadSmsLogEntries tareaLoadEntries = new TareaLoadSmsLogEntries(
				context);
		tareaLoadEntries.execute();
	}

	/**
	 * Renders one Contact per row: name and number, group, schedule text, type and action, photo,
	 * and an activation toggle. The toggle writes to the database only for contacts with no group.
	 * For grouped contacts the click is reverted and a message is shown.
	 */
	public static class ContactsListAdapter extends ArrayAdapter<Contact> {
		/**
		 * Instance initializers run after the super constructor, so getContext() already returns
		 * the context passed to the constructor.
		 */
		Context context = this.getContext();
		private final LayoutInflater mInflater;

		public ContactsListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Replaces all items. A null list leaves the adapter empty, which onLoaderReset relies on.
		 */
		public void setData(List<Contact> data) {
			clear();
			if (data != null) {
				for (Contact contact : data) {
					add(contact);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;

			// Reuses the recycled row when the list offers one, and inflates a new row only
			// otherwise.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.numbers_list_item, parent,
						false);
			} else {
				view = convertView;
			}

			final Contact item = getItem(position);

			final ToggleButton activateButton = (ToggleButton) view
					.findViewById(R.id.toggleButtonActivated);
			// A non-focusable toggle lets the enclosing list row still receive item clicks, which
			// reach onListItemClick.
			activateButton.setFocusable(false);
			// A new listener is set on every bind, so a recycled row always acts on the item
			// currently shown at this position.
			activateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// isChecked already holds the new state when onClick runs.
					boolean on = ((ToggleButton) v).isChecked();

					// A group id of -1 marks a contact that belongs to no group.
					if (item.getGroup_id() == -1L) {
						item.setActivated(on);

						// The database write and the ContactsCache refresh run on the UI thread.
						// An exception from the write skips the cache update, and cleanup runs
						// either way.
						DBHelper db = new DBHelper(context);
						try {
							db.updateContact(item);
							ContactsCache contactsCache = ContactsCache
									.getInstance(context);
							contactsCache.update();
						} catch (Exception e) {

						} finally {
							db.cleanup();
						}

					} else {
						// Restores the toggle to its previous state, because this row's activation
						// cannot be changed here while the contact is in a group.
						activateButton.setChecked(!on);

						AlertDialog.Builder ab = new AlertDialog.Builder(
								context);
						ab.setMessage(R.string.msg_group_activated);
						ab.setPositiveButton(R.string.ok, null);
						ab.show();
					}
				}
			});

			// The checked state is set on every bind, because a recycled row would otherwise keep
			// the previous item's state.
			if (item.isActivated()) {
				activateButton.setChecked(true);
			} else {
				activateButton.setChecked(false);
			}

			((TextView) view.findViewById(R.id.textViewName)).setText(item
					.getName() + " " + item.getNumber());

			// The photo is shown only when a non-empty contact id is present and a photo loads for
			// it. In every other case the image view is hidden, so a recycled row does not keep
			// the previous item's photo.
			if (item.getGoogle_contact_id() != null
					&& !item.getGoogle_contact_id().equals("")) {
				((ImageView) view.findViewById(R.id.ImageViewContactNumbers))
						.setVisibility(View.VISIBLE);
				Bitmap photo = Contact.loadContactPhoto(
						context.getContentResolver(),
						Long.parseLong(item.getGoogle_contact_id()));
				if (photo != null) {
					((ImageView) view.findViewById(R.id.ImageViewContactNumbers))
							.setImageBitmap(photo);
				} else {
					((ImageView) view.findViewById(R.id.ImageViewContactNumbers))
							.setVisibility(View.GONE);
				}
			} else {
				((ImageView) view.findViewById(R.id.ImageViewContactNumbers))
						.setVisibility(View.GONE);
			}

			// Ungrouped rows show the no-group label in the system secondary text color. Grouped
			// rows show the group name, with the label, schedule and type lines in the app color.
			if (item.getGroup_id() == -1L) {
				((TextView) view.findViewById(R.id.textViewGroup))
						.setText(R.string.no_group);
				((TextView) view.findViewById(R.id.textViewGroup))
						.setTextColor(context.getResources().getColor(
								android.R.color.secondary_text_dark));
				((TextView) view.findViewById(R.id.textViewGroupLabel))
						.setTextColor(context.getResources().getColor(
								android.R.color.secondary_text_dark));
				((TextView) view.findViewById(R.id.textViewSchedule))
						.setTextColor(context.getResources().getColor(
								android.R.color.secondary_text_dark));
				((TextView) view.findViewById(R.id.textViewTypeAction))
						.setTextColor(context.getResources().getColor(
								android.R.color.secondary_text_dark));
			} else {
				((TextView) view.findViewById(R.id.textViewGroup)).setText(item
						.getGroup_name());
				((TextView) view.findViewById(R.id.textViewGroup))
						.setTextColor(context.getResources().getColor(
								R.color.bluez));
				((TextView) view.findViewById(R.id.textViewGroupLabel))
						.setTextColor(context.getResources().getColor(
								R.color.bluez));
				((TextView) view.findViewById(R.id.textViewSchedule))
						.setTextColor(context.getResources().getColor(
								R.color.bluez));
				((TextView) view.findViewById(R.id.textViewTypeAction))
						.setTextColor(context.getResources().getColor(
								R.color.bluez));
			}

			String timeFrom, timeTo, type, daysWeek, action;

			// A null or empty start time means the rule covers the whole day. In that case timeTo
			// is left blank.
			if (item.getTime_from() != null && !item.getTime_from().equals("")) {

				timeFrom = item.getTime_from();
				timeTo = item.getTime_to();

			} else {
				timeFrom = context.getResources().getString(R.string.all_day);
				timeTo = "";
			}

			// Null, empty, or a days string listing all seven days (with or without a trailing
			// space) counts as the whole week. For example, "1 2 3 4 5 6 7 " gives all_week. Any
			// other value is formatted by DaysParser.
			if (item.getDays_week() != null && !item.getDays_week().equals("")
					&& !item.getDays_week().equals("1 2 3 4 5 6 7")
					&& !item.getDays_week().equals("1 2 3 4 5 6 7 ")) {
				daysWeek = DaysParser
						.formatDaysWeek(getContext(), item.getDays_week());
			} else {
				daysWeek = context.getResources().getString(R.string.all_week);
			}

			String finalText;
			// Compares against the localized strings set above to choose the text. All day and all
			// week gives the "always" string. All day on some days gives "<all day> / <days>". A
			// time range gives "<from> <start> <to> <end> <days>".
			if (timeFrom.equals(context.getResources().getString(
					R.string.all_day))
					&& daysWeek.equals(context.getResources().getString(
							R.string.all_week))) {
				((TextView) view.findViewById(R.id.textViewSchedule))
						.setText(context.getResources().getString(
								R.string.always));
			} else if (timeFrom.equals(context.getResources().getString(
					R.string.all_day))) {
				finalText = timeFrom + " / " + daysWeek;
				((TextView) view.findViewById(R.id.textViewSchedule))
						.setText(finalText);
			} else {
				finalText = context.getResources().getString(R.string.from)
						+ " " + timeFrom + " "
						+ context.getResources().getString(R.string.to) + " "
						+ timeTo + " " + daysWeek;
				((TextView) view.findViewById(R.id.textViewSchedule))
						.setText(finalText);
			}

			// Any type other than call or SMS is shown as calls and SMS together.
			if (item.getType() == Constants.TYPE_CALL) {
				type = context.getResources().getString(R.string.calls);
			} else if (item.getType() == Constants.TYPE_SMS) {
				type = context.getResources().getString(R.string.sms);
			} else {
				type = context.getResources().getString(R.string.calls_sms);
			}

			// Any action other than hang up is shown as ignore.
			if (item.getAction() == Constants.ACTION_HANG_UP) {
				action = context.getResources().getString(R.string.hang_up);
			} else {
				action = context.getResources().getString(R.string.ignore);
			}

			((TextView) view.findViewById(R.id.textViewTypeAction))
					.setText(type + " / " + action);
			return view;
		}
	}

	/**
	 * Shows the loader's contacts, builds the action bar from the stored service flag, and reloads
	 * on resume when dataChanged was set.
	 */
	public static class NumbersListFragment extends SherlockListFragment
			implements
				LoaderManager.LoaderCallbacks<List<Contact>> {

		ContactsListAdapter mAdapter;
		String mCurFilter;
		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
		private Context context;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Preferences, toasts and alarms use the application context, while dialogs and
			// started activities use getActivity().
			context = getActivity().getApplicationContext();

			setEmptyText(getResources().getString(R.string.no_numbers));
			setHasOptionsMenu(true);

			mAdapter = new ContactsListAdapter(getActivity(),
					R.layout.numbers_list_item);
			setListAdapter(mAdapter);
			// Shows a progress indicator in place of the list until onLoadFinished reveals it.
			setListShown(false);

			// onResume uses this id 0 to find the loader and force a reload. initLoader reconnects
			// to an existing loader after a configuration change instead of creating a new one.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

			// The first item shows the stored service state, which defaults to off when the
			// preference was never written. Item ids 0, 1 and 2 are the ones onOptionsItemSelected
			// switches on.
			SharedPreferences prefs = context.getSharedPreferences(
					Constants.PREFS_NAME, Context.MODE_PRIVATE);
			boolean blackListOn = prefs.getBoolean("pref_service_activated",
					false);

			if (blackListOn) {
				menu.add(0, 0, 1, R.string.disable_blacklist)
						.setIcon(R.drawable.blacklist_on)
						.setShowAsAction(
								MenuItem.SHOW_AS_ACTION_WITH_TEXT
										| MenuItem.SHOW_AS_ACTION_IF_ROOM);

			} else {
				menu.add(0, 0, 1, R.string.enable_blacklist)
						.setIcon(R.drawable.blacklist_off)
						.setShowAsAction(
								MenuItem.SHOW_AS_ACTION_WITH_TEXT
										| MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}

			menu.add(0, 1, 2, R.string.add_number)
					.setIcon(R.drawable.ic_add)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_WITH_TEXT
									| MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add(0, 2, 3, R.string.settings)
					.setIcon(R.drawable.ic_settings)
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_WITH_TEXT
									| MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		@Override
		public boolean onOptionsItemSelected(final MenuItem item) {
			SharedPreferences prefs = context.getSharedPreferences(
					Constants.PREFS_NAME, Context.MODE_PRIVATE);
			boolean blackListOn = prefs.getBoolean("pref_service_activated",
					false);

			// Item 0 writes the inverse of the stored flag, sets or clears the alarm, and updates
			// the item's icon and title in place to match. Item 1 asks where to add a number from.
			// Item 2 opens the preferences screen.
			switch (item.getItemId()) {

				case 0 :
					SharedPreferences.Editor editor = prefs.edit();

					if (blackListOn) {
						editor.putBoolean("pref_service_activated", false);
						// commit writes synchronously, so the flag is stored before the alarm is
						// cleared.
						editor.commit();

						AlarmReceiver.clearAlarm(context);

						item.setIcon(R.drawable.blacklist_off);
						item.setTitle(R.string.enable_blacklist);

						Toast.makeText(
								context,
								getResources().getText(
										R.string.blacklist_disabled),
								Toast.LENGTH_SHORT).show();

					} else {
						editor.putBoolean("pref_service_activated", true);
						// Stored before setAlarm runs, so whatever the alarm triggers reads the
						// flag as on.
						editor.commit();

						AlarmReceiver.setAlarm(context);

						item.setIcon(R.drawable.blacklist_on);
						item.setTitle(R.string.disable_blacklist);

						Toast.makeText(
								context,
								getResources().getText(
										R.string.blacklist_enabled),
								Toast.LENGTH_SHORT).show();

					}

					break;

				case 1 :

					AlertDialog.Builder ab = new AlertDialog.Builder(
							getActivity());
					ab.setTitle(R.string.add_number_from);
					// which is the index into the new_contact_action array, so the cases below
					// depend on that array's order.
					ab.setItems(R.array.new_contact_action,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
										case 0 : // contacts
											selectPhoneContacts(getActivity());
											break;
										case 1 : // manually
											Intent intent = new Intent(
													getActivity(),
													ContactConfiguration.class);
											// addFlag tells ContactConfiguration the source, or
											// that an existing entry is edited.
											intent.putExtra("addFlag", Constants.ADD_CONTACT_MANUAL);
											startActivity(intent);
											break;
										case 2 : // call log
											selectContactsCallsLog(getActivity());
											break;
										case 3 : // sms log
											selectContactsSmsLog(getActivity());
											break;
									}

								}
							});
					ab.show();

					break;

				case 2 :
					startActivity(new Intent(getActivity()
							.getApplicationContext(),
							PreferencesActivity.class));
					break;
			}

			// Returns true for every item id, including ids this menu did not add.
			return true;

		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {

			// Opens the editor for the tapped row. The contact id comes from
			// ContactsListLoader.mContacts at the tapped position, which holds the list the loader
			// last delivered to the adapter.
			Intent intent = new Intent(getActivity(),
					ContactConfiguration.class);
			intent.putExtra("addFlag", Constants.EDIT_CONTACT);
			intent.putExtra("contactId", ContactsListLoader.mContacts
					.get(position).getId());
			startActivity(intent);
		}

		@Override
		public Loader<List<Contact>> onCreateLoader(int id, Bundle args) {

			// Each call builds a new loader, and the id and args are ignored.
			return new ContactsListLoader(getActivity());
		}

		@Override
		public void onLoadFinished(Loader<List<Contact>> loader,
				List<Contact> data) {
			mAdapter.setData(data);

			// The list should now be shown.
			if (isResumed()) {
				// While the fragment is resumed, the switch from progress to list is animated.
				// Before that, as on the first load, the list appears at once.
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<Contact>> loader) {
			// Drops the adapter's items when the loader's data goes away.
			mAdapter.setData(null);

		}

		@Override
		public void onResume() {
			// The flag is cleared before the load is forced, so a later resume does not reload
			// again. The new list reaches the adapter through onLoadFinished.
			if (NumbersFragment.dataChanged) {
				NumbersFragment.dataChanged = false;
				getLoaderManager().getLoader(0).forceLoad();
			}
			super.onResume();
		}

		/**
		 * Only marks the data as changed. The load itself happens when the fragment next resumes.
		 */
		public static void reload(Context context) {

			NumbersFragment.dataChanged = true;

		}

	}

	/**
	 * Remembers the last configuration and screen density, to tell whether a change affects the
	 * list's text or layout.
	 */
	public static class InterestingConfigChanges {
		final Configuration mLastConfiguration = new Configuration();
		int mLastDensity;

		/**
		 * updateFrom copies the new configuration into mLastConfiguration and returns a bitmask of
		 * the fields that changed. The method reports a change when the density differs, or when
		 * the locale, UI mode or screen layout changed. mLastDensity starts at 0, so the first
		 * call reports a change for any nonzero density.
		 */
		boolean applyNewConfig(Resources res) {
			boolean configChange = false;
			int configChanges = mLastConfiguration.updateFrom(res
					.getConfiguration());
			if (mLastDensity != res.getDisplayMetrics().densityDpi
					|| (configChanges & (ActivityInfo.CONFIG_LOCALE
							| ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) {
				mLastDensity = res.getDisplayMetrics().densityDpi;
				configChange = true;
			}
			return configChange;
		}
	}

	/**
	 * Loads all contacts from DBHelper on a background thread. The last result is kept in the
	 * static mContacts, which is shared with any later loader instance and with onListItemClick.
	 */
	public static class ContactsListLoader extends AsyncTaskLoader<List<Contact>> {

		public static List<Contact> mContacts;
		final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();

		public ContactsListLoader(Context context) {
			super(context);
		}

		@Override
		public List<Contact> loadInBackground() {

			// If the query throws, the empty list created here is returned, and the fragment shows
			// its no-numbers text.
			Context context = getContext();
			ArrayList<Contact> contacts = new ArrayList<Contact>();

			DBHelper db = new DBHelper(context);
			try {
				contacts = db.getAllContacts();
			} catch (Exception e) {

			} finally {
				db.cleanup();
			}

			return contacts;
		}

		@Override
		public void deliverResult(List<Contact> contacts) {
			if (isReset()) {
				// An async query came in while the loader is stopped. We
				// don't need the result.
				if (contacts != null) {
					onReleaseResources(contacts);
				}
			}
			// Stores the result before delivery, so onStartLoading can hand it back at once and
			// onListItemClick indexes the same list the adapter receives.
			mContacts = contacts;

			if (isStarted()) {
				// If the Loader is currently started, we can immediately
				// deliver its results.
				super.deliverResult(contacts);
			}

			if (contacts != null) {
				onReleaseResources(contacts);
			}
		}

		/**
		 * Handles a request to start the Loader.
		 */
		@Override
		protected void onStartLoading() {
			// Because mContacts is static, a new loader instance also starts by delivering the
			// previous loader's list, unless onReset cleared it.
			if (mContacts != null) {
				// If we currently have a result available, deliver it
				// immediately.
				deliverResult(mContacts);
			}

			// Has something interesting in the configuration changed since we
			// last built the contact list?
			boolean configChange = mLastConfig
					.applyNewConfig(getContext().getResources());

			// On a loader's first start, mLastDensity is 0, so configChange is true and a load is
			// always forced. Later starts load only on flagged content changes, missing data, or a
			// relevant configuration change.
			if (takeContentChanged() || mContacts == null || configChange) {
				// If the data has changed since the last time it was loaded
				// or is not currently available, start a load.
				forceLoad();
			}
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled(List<Contact> contacts) {
			super.onCanceled(contacts);

			// At this point we can release the resources associated with
			// 'contacts' if needed.
			onReleaseResources(contacts);
		}

		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override
		protected void onReset() {
			super.onReset();

			// Ensure the loader is stopped
			onStopLoading();

			// At this point we can release the resources associated with
			// 'mContacts' if needed.
			if (mContacts != null) {
				onReleaseResources(mContacts);
				// Once the field is cleared, the next loader has no cached list to deliver and
				// must wait for its own load.
				mContacts = null;
			}

		}

		/**
		 * Helper function to take care of releasing resources associated with an
		 * actively loaded data set.
		 */
		protected void onReleaseResources(List<Contact> contacts) {
			// For a simple List<> there is nothing to do. For something like a
			// Cursor, we
			// would close it here.
		}

		/**
		 * Starts a background load right away, unlike NumbersListFragment.reload, which waits for
		 * the next onResume.
		 */
		public void reload() {

			forceLoad();

		}

	}

}
