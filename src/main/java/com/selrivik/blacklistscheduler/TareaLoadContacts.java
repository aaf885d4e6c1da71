/*
 * Loads device contacts sorted by display name on a background thread. It keeps only contacts
 * whose phone-number flag is "1", gathering every number and the photo for each. onPostExecute
 * shows them in a picker. A contact with several numbers opens a second dialog to choose one, and
 * the choice opens ContactConfiguration with the contacts source flag, the contact id, name and
 * number. A cancelable progress dialog cancels the task, and the loop stops between contacts once
 * the task is cancelled.
 */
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
import java.util.List;

class TareaLoadContacts extends AsyncTask<Void, String, List<PhoneContact>> {

	private final Context context;
	ProgressDialog progressDialog;

	TareaLoadContacts(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected List<PhoneContact> doInBackground(Void... params) {
		ArrayList<PhoneContact> phoneContacts = new ArrayList<PhoneContact>();
		String[] projection = new String[]{
				/* 0 */ContactsContract.Contacts._ID,
				/* 1 */ContactsContract.Contacts.DISPLAY_NAME,
				/* 2 */ContactsContract.Contacts.HAS_PHONE_NUMBER};

		// The list comes back ordered by display name. A null cursor skips the loop, giving an
		// empty list and the no-contacts message.
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projection, null, null,
				ContactsContract.Contacts.DISPLAY_NAME);

		if (cursor != null) {
			while (cursor.moveToNext() && !isCancelled()) {
				PhoneContact contact = new PhoneContact();
				contact.id = cursor.getString(0);
				contact.name = cursor.getString(1);

				// The id string is parsed to build the contact URI for its photo. A missing photo
				// stream leaves photo null.
				Uri contactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						Long.parseLong(contact.id));
				InputStream photoInput = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), contactUri);
				if (photoInput == null) {
					contact.photo = null;
				} else {
					contact.photo = BitmapFactory.decodeStream(photoInput);
					try {
						photoInput.close();
					} catch (IOException e) {
					}
				}

				// HAS_PHONE_NUMBER is compared as the string "1". Only matching contacts are
				// queried for numbers and added, so every other contact never reaches the picker.
				if (cursor.getString(2).equals("1")) {

					// Selects all phone data rows of this contact by CONTACT_ID. The projection is
					// null, so every column is returned, and NUMBER's index is then looked up by
					// name.
					Cursor pCur = context
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = " + contact.id, null, null);
					// Each phone row adds one number, in the order the provider returns them.
					while (pCur.moveToNext()) {
						int columnIndex = pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

						contact.phoneNumber
								.add(pCur.getString(columnIndex));
					}
					pCur.close();
					phoneContacts.add(contact);
				}

			} // fin while
			cursor.close();
		}
		return phoneContacts;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		progressDialog = ProgressDialog.show(context,
				context.getString(R.string.loading_contacts),
				context.getString(R.string.wait), true, true);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				TareaLoadContacts.this.cancel(true);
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
	protected void onPostExecute(final List<PhoneContact> result) {
		super.onPostExecute(result);

		try {
			progressDialog.dismiss();
			progressDialog = null;
		} catch (Exception e) {
		}

		if (!isCancelled()) {
			// An empty result shows a no-contacts message in place of an empty picker.
			if (result.size() > 0) {
				PhoneContactsAdapter phoneContactsAdapter = new PhoneContactsAdapter(
						context, R.layout.phone_contacts_list_item);
				phoneContactsAdapter.setData(result);
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setTitle(R.string.select_contact);

				ab.setAdapter(phoneContactsAdapter,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								newNumberFromContacts(which);

							}

							// which is the tapped position, and it indexes result because the
							// adapter lists it in the same order.
							private void newNumberFromContacts(int which) {

								final PhoneContact phoneContact = result
										.get(which);

								// If the contact have multiple numbers
								if (phoneContact.phoneNumber.size() > 1) {

									// With more than one number, the numbers become the items of a
									// second dialog, whose which indexes phoneNumber directly. For
									// example, with two numbers, tapping the second item passes
									// phoneNumber.get(1).
									CharSequence cs[] = phoneContact.phoneNumber
											.toArray(new CharSequence[phoneContact.phoneNumber
													.size()]);

									AlertDialog.Builder abNumbers = new AlertDialog.Builder(
											context);
									abNumbers.setTitle(R.string.select_number);

									abNumbers
											.setItems(
													cs,
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int which) {

															Intent intent = new Intent(
																	context,
																	ContactConfiguration.class);
															intent.putExtra(
																	"addFlag",
																	Constants.ADD_CONTACT_CONTACTS);
															intent.putExtra(
																	"googleId",
																	phoneContact.id);
															intent.putExtra(
																	"name",
																	phoneContact.name);
															intent.putExtra(
																	"number",
																	phoneContact.phoneNumber
																			.get(which));
															context.startActivity(intent);

														}
													});
									abNumbers.show();

								} else {
									// If the contact have only one number
									try {
										// With one number, the editor opens directly. Any
										// exception here, such as an empty number list, is ignored
										// and nothing opens.
										String contactNumber = phoneContact.phoneNumber
												.get(0);

										Intent intent = new Intent(context,
												ContactConfiguration.class);
										intent.putExtra("addFlag", Constants.ADD_CONTACT_CONTACTS);
										intent.putExtra("googleId",
												phoneContact.id);
										intent.putExtra("name",
												phoneContact.name);
										intent.putExtra("number", contactNumber);
										context.startActivity(intent);

									} catch (Exception e) {
									}

								}
							}
						});
				// No dialog is shown while the activity is finishing. The cast requires an
				// Activity context.
				if (!((Activity) context).isFinishing())
					ab.show();
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(context);
				ab.setMessage(R.string.no_contacts);
				ab.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Same finishing check for the no-contacts message.
				if (!((Activity) context).isFinishing())
					ab.show();
			}
		}

	}

}
