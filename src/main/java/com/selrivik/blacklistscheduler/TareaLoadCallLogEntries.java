/*
 * Reads the 20 most recent calls on a background thread, looks up each number's contact id and
 * photo, and then shows the entries in a picker dialog on the UI thread. A cancelable progress
 * dialog opened in onPreExecute cancels the task when the user dismisses it, and the background
 * loop checks isCancelled between rows. Picking an entry opens ContactConfiguration with the
 * call-log source flag, the contact id, name and number. The context must be an Activity, because
 * onPostExecute casts it to check isFinishing.
 */
package com.selrivik.blacklistscheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class TareaLoadCallLogEntries extends
		AsyncTask<Void, String, List<PhoneCallLogEntry>> {

	private final Context context;
	ProgressDialog progressDialog;

	TareaLoadCallLogEntries(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected List<PhoneCallLogEntry> doInBackground(Void... params) {
		ArrayList<PhoneCallLogEntry> phoneCallLogEntries = new ArrayList<PhoneCallLogEntry>();
		// Rows are read below by these positions, so the array order and the getString indexes
		// must change together.
		String[] projection = new String[]{
				/* 0 */android.provider.CallLog.Calls.DATE,
				/* 1 */android.provider.CallLog.Calls.NUMBER,
				/* 2 */android.provider.CallLog.Calls.CACHED_NAME};

		ContentResolver cr = context.getContentResolver();
		// The LIMIT 20 appended to the sort clause caps how many rows the provider returns, newest
		// first under the default order.
		Cursor cur = cr.query(
				android.provider.CallLog.Calls.CONTENT_URI,
				projection,
				null,
				null,
				android.provider.CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT 20");

		while (cur.moveToNext() && !isCancelled()) {
			PhoneCallLogEntry callEntry = new PhoneCallLogEntry();

			callEntry.name = cur.getString(2);
			callEntry.number = cur.getString(1);

			// The call date is stored as milliseconds since the epoch. It is read as a string,
			// parsed, and formatted in the device locale.
			java.util.Date callDayTime = new Date(
					Long.parseLong(cur.getString(0)));
			callEntry.date = callDayTime.toLocaleString();

			// PhoneLookup matches the number against saved contacts, and only the first match's id
			// is kept.
			Uri u = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(callEntry.number));
			String[] projection2 = {ContactsContract.PhoneLookup._ID};
			Cursor c = null;
			try {
				c = cr.query(u, projection2, null, null, null);
			} catch (Exception e) {

			}
			// A null cursor from a failed query and a lookup with no match both end with id set to
			// null. The cursor is closed whenever one was opened.
			try {
				if (!c.moveToFirst()) {
					callEntry.id = null;
				} else {
					callEntry.id = c.getString(0);
				}
			} catch (Exception e) {
				callEntry.id = null;
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// Photos are read only for matched contacts. A missing photo stream or a decode
			// exception leaves photo null, and the stream is closed afterwards.
			if (callEntry.id != null) {

				Uri contactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(callEntry.id));
				InputStream photoInput = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), contactUri);
				if (photoInput == null) {
					callEntry.photo = null;
				} else {
					try {
						callEntry.photo = BitmapFactory.decodeStream(photoInput);
					} catch (Exception e) {
						callEntry.photo = null;
					} finally {
						try {
							photoInput.close();
						} catch (IOException e) {
						}
					}
				}
			}
			phoneCallLogEntries.add(callEntry);
		} // fin while
		cur.close();
		return phoneCallLogEntries;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = ProgressDialog.show(context,
				context.getString(R.string.loading_entries),
				context.getString(R.string.wait), true, true);

		// Cancelling the progress dialog cancels the task with interruption. onCancelled then
		// dismisses the dialog, and onPostExecute does not run.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				TareaLoadCallLogEntries.this.cancel(true);
			}
		});
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		progressDialog.dismiss();
	}

	@Override
	protected void onProgressUpdate(String... progreso) {
		super.onProgressUpdate(progreso);

		progressDialog.setMessage(progreso[0]);
	}

	@Override
	protected void onPostExecute(final List<PhoneCallLogEntry> result) {
		super.onPostExecute(result);

		// Any exception from dismissing is ignored, so the result is still shown.
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
		}

		if (!isCancelled()) {
			// An empty result shows a no-calls message in place of an empty picker.
			if (result.size() > 0) {
				PhoneCallLogAdapter phoneCallLogAdapter = new PhoneCallLogAdapter(
						context, R.layout.phone_calls_log_list_item);
				phoneCallLogAdapter.setData(result);
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setTitle(R.string.select_entry);
				ab.setAdapter(phoneCallLogAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								newNumberFromEntries(which);
							}

							// which is the tapped position, and it indexes result directly because
							// the adapter holds the same list in order.
							private void newNumberFromEntries(int which) {
								final PhoneCallLogEntry callEntry = result
										.get(which);

								Intent intent = new Intent(context,
										ContactConfiguration.class);
								intent.putExtra("addFlag", Constants.ADD_CONTACT_CALL_LOG);
								// googleId and name may be null when the number matched no saved
								// contact.
								intent.putExtra("googleId", callEntry.id);
								intent.putExtra("name", callEntry.name);
								intent.putExtra("number", callEntry.number);
								context.startActivity(intent);
							}
						});
				// No dialog is shown while the activity is finishing. The cast requires the task
				// to have been created with an Activity context.
				if (!((Activity) context).isFinishing())
					ab.show();
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setMessage(R.string.no_calls);
				ab.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				if (!((Activity) context).isFinishing())
					ab.show();
			}
		}
	}
}
