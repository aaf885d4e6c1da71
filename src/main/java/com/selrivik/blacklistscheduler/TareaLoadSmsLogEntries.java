package com.selrivik.blacklistscheduler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

class TareaLoadSmsLogEntries extends
		AsyncTask<Void, String, List<PhoneSmsLogEntry>> {

	private final Context context;
	ProgressDialog progressDialog;

	TareaLoadSmsLogEntries(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected List<PhoneSmsLogEntry> doInBackground(Void... params) {
		ArrayList<PhoneSmsLogEntry> phoneSmsLogEntries = new ArrayList<PhoneSmsLogEntry>();
		Uri sms = Uri.parse("content://sms/");
		// Rows are read below by position (1 address, 2 date, 3 body), so the array order and the
		// indexes must change together.
		String[] projection = new String[]{
				/* 0 */"_id",
				/* 1 */"address",
				/* 2 */"date",
				/* 3 */"body"};

		// "date DESC LIMIT 20" orders newest first and caps the rows, with the limit carried on
		// the sort clause.
		Cursor smsLog = context.getContentResolver().query(sms, projection,
				null, null, "date DESC LIMIT 20");

		while (smsLog.moveToNext() && !isCancelled()) {
			PhoneSmsLogEntry smsEntry = new PhoneSmsLogEntry();
			smsEntry.number = smsLog.getString(1);
			// The date column holds milliseconds since the epoch, read as a string, parsed, and
			// formatted in the device locale.
			java.util.Date smsDayTime = new Date(
					Long.parseLong(smsLog.getString(2)));
			smsEntry.date = smsDayTime.toLocaleString();
			smsEntry.body = smsLog.getString(3);
			Uri u = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(smsEntry.number));
			// Unlike the call-log task, the name comes only from this lookup. An unmatched address
			// leaves both id and name null.
			String[] projection2 = {ContactsContract.PhoneLookup._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
			Cursor c = null;
			try {
				c = context.getContentResolver().query(u, projection2, null,
						null, null);
			} catch (Exception e) {

			}
			// A failed query leaves c null, so the entry keeps a null id and name. An opened
			// cursor is always closed.
			if (c != null) {
				try {
					if (!c.moveToFirst()) {
						smsEntry.id = null;
						smsEntry.name = null;
					} else {
						smsEntry.id = c.getString(0);
						smsEntry.name = c.getString(1);
					}
				} finally {
					c.close();
				}
			}
			// Photos are read only for matched contacts. A missing photo stream leaves photo null.
			if (smsEntry.id != null) {

				Uri contactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(smsEntry.id));
				InputStream photoInput = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), contactUri);
				if (photoInput == null) {
					smsEntry.photo = null;
				} else {
					smsEntry.photo = BitmapFactory.decodeStream(photoInput);
					try {
						photoInput.close();
					} catch (IOException e) {
					}
				}
			}
			phoneSmsLogEntries.add(smsEntry);
		} // fin while
		smsLog.close();
		return phoneSmsLogEntries;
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
				TareaLoadSmsLogEntries.this.cancel(true);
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
	protected void onPostExecute(final List<PhoneSmsLogEntry> result) {
		super.onPostExecute(result);

		// Any exception from dismissing is ignored, so the result is still shown.
		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
		}

		if (!isCancelled()) {
			// An empty result shows a no-SMS message in place of an empty picker.
			if (result.size() > 0) {
				PhoneSmsLogAdapter phoneSmsLogAdapter = new PhoneSmsLogAdapter(
						context, R.layout.phone_sms_log_list_item);
				phoneSmsLogAdapter.setData(result);
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setTitle(R.string.select_entry);
				ab.setAdapter(phoneSmsLogAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								newNumberFromEntries(which);
							}

							// which is the tapped position and indexes result directly, because
							// the adapter holds the same list in order.
							private void newNumberFromEntries(int which) {
								final PhoneSmsLogEntry smsEntry = result
										.get(which);

								Intent intent = new Intent(context,
										ContactConfiguration.class);
								intent.putExtra("addFlag", Constants.ADD_CONTACT_SMS_LOG);
								// googleId and name may be null when the address matched no saved
								// contact.
								intent.putExtra("googleId", smsEntry.id);
								intent.putExtra("name", smsEntry.name);
								intent.putExtra("number", smsEntry.number);
								context.startActivity(intent);
							}
						});
				// No dialog is shown while the activity is finishing. The cast requires an
				// Activity context.
				if (!((Activity) context).isFinishing())
					ab.show();
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setMessage(R.string.no_sms);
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
