package com.selrivik.blacklistscheduler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the list of logged events. It is shown on the main activity.
 */
public class CallsLogFragment extends SherlockFragmentActivity
{
	/**
	 * Flag indicating that the data to be shown in the list has changed and must be reloaded.
	 */
	private static boolean dataChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

		// Create the list fragment and add it as our sole content.
		if( fm.findFragmentById(android.R.id.content) == null )
		{
			CallsLogListFragment list = new CallsLogListFragment();
			fm.beginTransaction().add( android.R.id.content, list ).commit();
		}
	}

	/**
	 * Adapter for the the list view of logged events.
	 */
	public static class CallsLogListAdapter extends ArrayAdapter<LogEntry>
	{
		/**
		 * Layout inflater
		 */
		private final LayoutInflater mInflater;

		public CallsLogListAdapter( Context context, int textViewResourceId )
		{
			super( context, textViewResourceId );
			mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		}

		/**
		 * Fill the data in the adapter
		 * @param data The data to be shown in the list
		 */
		public void setData(List<LogEntry> data)
		{
			// clear runs first, so a null list leaves the adapter empty instead of showing stale
			// entries.
			clear();
			if (data != null)
				for (LogEntry logEntry : data)
					add(logEntry);
		}

		/**
		 * Fill the view of the list item with the data
		 */
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View view;

			// Reuses the recycled row when there is one and inflates a new row only when none is
			// given.
			if( convertView == null )
				view = mInflater.inflate( R.layout.calls_log_list_item, parent, false );
			else
				view = convertView;

			LogEntry item = getItem( position );

			// Anything other than a call is an SMS; hang up selects the plain icon
			if( item.getType() == Constants.TYPE_CALL )
			{
				if( item.getAction() == Constants.ACTION_HANG_UP )
					((ImageView)view.findViewById( R.id.imageViewType )).setImageResource( R.drawable.ic_call );
				else
					((ImageView)view.findViewById( R.id.imageViewType )).setImageResource( R.drawable.ic_mute_call );
			}
			else
			{
				if( item.getAction() == Constants.ACTION_HANG_UP )
					((ImageView)view.findViewById( R.id.imageViewType )).setImageResource( R.drawable.ic_sms );
				else
					((ImageView)view.findViewById( R.id.imageViewType )).setImageResource( R.drawable.ic_mute_sms );
			}

			((TextView)view.findViewById( R.id.textViewNumber )).setText( item.getName() + " " + item.getNumber() );
			((TextView)view.findViewById( R.id.textViewDate )).setText( item.getDate().toLocaleString() );

			return view;
		}
	}

	/**
	 * Fragment for show the list of logged events.
	 */
	@SuppressWarnings("deprecation")
	public static class CallsLogListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<LogEntry>>
	{
		/**
		 * Adapter for the list
		 */
		CallsLogListAdapter mAdapter;

		/**
		 * Current filter
		 */
		String mCurFilter;

		/**
		 * Listener for search queries
		 */
		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

		/**
		 * Context
		 */
		Context context;

		/**
		 * Fragment creation
		 */
		@Override
		public void onActivityCreated( Bundle savedInstanceState )
		{
			super.onActivityCreated( savedInstanceState );

			// Keeps the application context so that preference, alarm and database calls do not
			// hold on to the activity.
			context = getActivity().getApplicationContext();

			// Give some text to display if there is no data.
			setEmptyText( getResources().getString( R.string.log_empty ) );

			// We have a menu item to show in action bar.
			setHasOptionsMenu( true );

			// Create an empty adapter we will use to display the loaded data.
			mAdapter = new CallsLogListAdapter( getActivity(), R.layout.calls_log_list_item );
			setListAdapter( mAdapter );

			// Start out with a progress indicator.
			setListShown( false );

			// Prepare the loader. Either re-connect with an existing one,
			// or start a new one.
			getLoaderManager().initLoader( 0, null, this );
		}

		@Override
		public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
		{
			// Place an action bar item for enabling and disabling the blacklist.
			SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE );
			boolean blackListOn = sharedPrefs.getBoolean( "pref_service_activated", false );
			// The toggle item shows the action that is currently available: "disable" while the
			// blacklist is on, "enable" while it is off.
			if(blackListOn)
				menu.add( 0, 0, 1, R.string.disable_blacklist ).setIcon( R.drawable.blacklist_on ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
			else
				menu.add( 0, 0, 1, R.string.enable_blacklist ).setIcon( R.drawable.blacklist_off ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );

			// Place an action bar item for deleting the log.
			menu.add( 0, 1, 2, R.string.delete_all ).setIcon( R.drawable.ic_discard ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );

			// Place an action bar item for entering preferences.
			menu.add( 0, 2, 3, R.string.settings ).setIcon( R.drawable.ic_settings ).setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
		}

		@Override
		public boolean onOptionsItemSelected( MenuItem item )
		{
			// Reads the state at click time rather than relying on what the menu showed when it
			// was built.
			SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE );
			boolean blackListOn = sharedPrefs.getBoolean( "pref_service_activated", false );

			switch( item.getItemId() )
			{
			case 0: // Enable or disable the blacklist
			{
				SharedPreferences.Editor editor = sharedPrefs.edit();

				if(blackListOn)
				{
					// The preference is committed before the alarm changes, because
					// AlarmReceiver.onReceive checks this same key on every alarm.
					editor.putBoolean( "pref_service_activated", false );
					editor.commit();
					AlarmReceiver.clearAlarm( context );
					item.setIcon( R.drawable.blacklist_off );
					item.setTitle( R.string.enable_blacklist );
					Toast.makeText(context, getResources().getText(R.string.blacklist_disabled), Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Committing before setAlarm matters because setAlarm refreshes the cache
					// immediately.
					editor.putBoolean( "pref_service_activated", true );
					editor.commit();
					AlarmReceiver.setAlarm( context );
					item.setIcon( R.drawable.blacklist_on );
					item.setTitle( R.string.disable_blacklist );
					Toast.makeText(context, getResources().getText(R.string.blacklist_enabled), Toast.LENGTH_SHORT).show();
				}
			}
			break;

			case 1: // Delete all the logged events
				deleteAll();
				break;

			case 2: // Go to the preferences
				startActivity( new Intent( context, PreferencesActivity.class ) );
				break;
			}

			// Returns true for every item, including unknown ids, so the selection is always
			// treated as handled.
			return true;
		}

		/**
		 * Deletes all the logged event. Asks for user confirmation.
		 */
		private void deleteAll()
		{
			AlertDialog.Builder ab = new AlertDialog.Builder( getActivity() );

			ab.setTitle( R.string.delete_all_log );
			ab.setMessage( R.string.delete_all_log_msg );

			ab.setPositiveButton( R.string.yes, new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int whichButton )
				{
					DBHelper db = new DBHelper( context );

					// Failures while deleting are swallowed. The database helper is still cleaned
					// up, and the list is reloaded either way.
					try
					{
						db.deleteAllLogEntries();
					}
					catch (Exception e){}
					finally
					{
						db.cleanup();
					}
					// Forces loader 0 to read the log again so the list reflects what was deleted.
					getLoaderManager().getLoader( 0 ).forceLoad();
				}
			});

			ab.setNegativeButton( R.string.no, new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int which )
				{
					dialog.dismiss();
				}
			} );

			ab.show();
		}

		@Override
		public void onListItemClick( ListView l, View v, int position, long id )
		{
		}

		@Override
		public Loader<List<LogEntry>> onCreateLoader( int id, Bundle args )
		{
			return new LogListLoader( getActivity() );
		}

		@Override
		public void onLoadFinished( Loader<List<LogEntry>> loader, List<LogEntry> data )
		{
			// Set the new data in the adapter.
			mAdapter.setData(data);

			// The list should now be shown.
			if( isResumed() )
			{
				setListShown(true);
			}
			else
			{
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset( Loader<List<LogEntry>> loader )
		{
			// Clear the data in the adapter.
			mAdapter.setData(null);
		}

		@Override
		public void onResume()
		{
			// The flag is cleared before the reload so that a reload() request arriving during the
			// load is not lost.
			if( dataChanged )
			{
				dataChanged = false;
				getLoaderManager().getLoader( 0 ).forceLoad();
			}
			super.onResume();
		}

		/**
		 * Marks the list data as changed so it is reloaded on the next resume.
		 */
		public static void reload( Context context )
		{
			// Only sets a static flag; the context is not used. The reload happens in the next
			// onResume.
			dataChanged = true;
		}

	}

	/**
	 * Helper class to look for interesting changes to the configuration, so that the loader can be updated.
	 */
	public static class InterestingConfigChanges
	{
		final Configuration mLastConfiguration = new Configuration();
		int mLastDensity;

		/**
		 * Returns if changes in the configuration occurred.
		 * @param res Resources
		 * @return Returns {@code true} if changes in the configuration occurred, {@code false} otherwise.
		 */
		boolean applyNewConfig( Resources res )
		{
			boolean changed = false;

			// updateFrom returns a bitmask of the fields that changed since the last call. Only
			// locale, UI mode and screen layout changes, or a change in density, count as
			// interesting.
			int configChanges = mLastConfiguration.updateFrom( res.getConfiguration() );

			// mLastDensity starts at 0, so the first call always reports a change.
			if( mLastDensity != res.getDisplayMetrics().densityDpi
					|| (configChanges & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0 )
			{
				mLastDensity = res.getDisplayMetrics().densityDpi;
				changed = true;
			}

			return changed;
		}
	}

	/**
	 * Loader for the list of log entries
	 */
	public static class LogListLoader extends AsyncTaskLoader<List<LogEntry>>
	{
		/**
		 * Tracks configuration changes since the last load
		 */
		final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();

		/**
		 * Loaded log entries
		 */
		List<LogEntry> mEntries;

		public LogListLoader( Context context)
		{
			super( context );
		}

		@Override
		public List<LogEntry> loadInBackground()
		{
			Context context = getContext();
			ArrayList<LogEntry> logEntries = new ArrayList<LogEntry>();
			DBHelper db = new DBHelper( context );

			try
			{
				// Retrieve all the log entries
				logEntries = db.getAllLogEntries();
			}
			catch (Exception e){}
			finally
			{
				db.cleanup();
			}

			return logEntries;
		}

		/* (non-Javadoc)
		 * Called when there is new data to deliver to the client.  The
		 * super class will take care of delivering it; the implementation
		 * here just adds a little more logic.
		 */
		@Override 
		public void deliverResult( List<LogEntry> entries )
		{
			// A reset loader still continues below: it stores the entries, and delivers them only
			// if it has been started.
			if( isReset() )			// The Loader has been reset; ignore the result and invalidate the data.
			{
				// If needed, release the temporary resources
				if( entries != null )
					onReleaseResources( entries );
			}

			mEntries = entries;

			if( isStarted() )
				super.deliverResult( entries );

			// Release the resources associated with 'entries' if needed.
			if( entries != null )
				onReleaseResources( entries );
		}

		/* Handles a request to start the Loader.
		 */
		@Override 
		protected void onStartLoading()
		{
			// Cached entries are delivered at once, and a fresh load follows only if the content
			// changed, nothing is cached yet, or the configuration changed.
			if( mEntries != null )
				deliverResult( mEntries );				// Deliver any previously loaded data immediately.

			// Has something interesting in the configuration changed since we last loaded?
			boolean configChange = mLastConfig.applyNewConfig( getContext().getResources() );

			if( takeContentChanged() || mEntries == null || configChange )
				forceLoad();		// If the data has changed since the last time it was loaded or is not currently available, start a load.
		}

		/* Handles a request to stop the Loader.
		 */
		@Override
		protected void onStopLoading()
		{
			cancelLoad();				// Attempt to cancel the current load task if possible.
		}

		/* Handles a request to cancel a load.
		 */
		@Override
		public void onCanceled( List<LogEntry> entries )
		{
			super.onCanceled( entries );

			// Release the resources associated with the canceled 'entries' if needed.
			onReleaseResources( entries );
		}

		/* Handles a request to completely reset the Loader.
		 */
		@Override 
		protected void onReset()
		{
			super.onReset();

			// Cancels any running load before the cached entries are dropped.
			onStopLoading();				// Ensure the loader is stopped

			// At this point we can release the resources associated with 'mEntries' if
			// needed.
			if( mEntries != null )
			{
				onReleaseResources( mEntries );
				mEntries = null;
			}
		}

		/* Helper function to take care of releasing resources associated
		 * with an actively loaded data set.
		 */
		protected void onReleaseResources( List<LogEntry> entries ){}
	}
}
