/*
 * Lets the user add or edit one blacklisted number. onCreate reads the intent extras, wires the
 * views and then calls loadData, which fills the group spinner and, in edit mode, copies the
 * stored Contact into the form. The schedule fields, the all-day checkbox and the week dialog keep
 * their state in hourFrom/minuteFrom/hourTo/minuteTo and selectedDays, where -1 means no time has
 * been chosen. The save menu item runs save, which copies the form back into the shared contact
 * object and inserts or updates it through DBHelper. It then reloads the list fragments and
 * ContactsCache. The delete item asks for confirmation before delete removes the row.
 */
package com.selrivik.blacklistscheduler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ContactConfiguration extends SherlockActivity {

	private EditText editTextNameContact;
	private EditText editTextNumber;
	private TextView tipLabel;
	private TextView scheduleFromText;
	private TextView scheduleToText;
	private TextView scheduleFromTextLabel;
	private TextView scheduleToTextLabel;
	private TextView scheduleWeekText;
	private Spinner spinnerGroups;
	private Spinner spinnerType;
	private Spinner spinnerAction;
	private CheckBox checkBoxAllDay;
	private ImageView imageContact;

	/**
	 * Holds the groups in the same order as the spinner entries, shifted by one because spinner
	 * position 0 is the "No group" entry.
	 */
	private List<Group> groups;
	/**
	 * The record being edited. It is loaded from the database when openFlag is EDIT_CONTACT and is
	 * otherwise a new Contact. save and the week dialog's OK button both write into it.
	 */
	private Contact contact;

	/**
	 * Read from the "addFlag" extra and defaults to ADD_CONTACT_MANUAL. EDIT_CONTACT switches the
	 * screen to edit mode: edit subtitle, a delete menu item, and an update instead of an insert.
	 */
	private int openFlag;
	/**
	 * String resource id shown by the warning dialog. save resets it to -1 and then sets it to the
	 * message for the first missing field.
	 */
	private int msgAviso;

	private long contactId;
	private String googleContactId;

	private ArrayAdapter<String> adapterGroups;

	private static final String TAG = "ContactConfiguration";
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; they only
	 * need to be distinct from each other.
	 */
	private static final int TIME_DIALOG_FROM = 123;
	private static final int TIME_DIALOG_TO = 342;
	private static final int WEEK_DIALOG = 45;
	private static final int WARNING_DIALOG = 767;
	private static final int DELETE_DIALOG = 173;

	/**
	 * Index 0..6 follows the item order of R.array.days_week, because setMultiChoiceItems pairs
	 * that array and this one by position.
	 */
	private boolean[] selectedDays = new boolean[7];
	/**
	 * -1 marks "no time chosen". activarTimeTexts then shows the touch_me prompt, and
	 * onCreateDialog starts the picker at the current clock time instead.
	 */
	private int hourFrom = -1;
	private int minuteFrom = -1;
	private int hourTo = -1;
	private int minuteTo = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_configuration);

		Intent intent = getIntent();
		openFlag = intent.getIntExtra("addFlag", Constants.ADD_CONTACT_MANUAL);
		contactId = intent.getLongExtra("contactId", -1);
		googleContactId = intent.getStringExtra("googleId");
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (openFlag == Constants.EDIT_CONTACT) {
			getSupportActionBar().setSubtitle(R.string.edit_number);
		} else {
			getSupportActionBar().setSubtitle(R.string.add_number);
		}
		editTextNameContact = (EditText) findViewById(R.id.editTextNameContact);
		editTextNumber = (EditText) findViewById(R.id.editTextNumber);
		imageContact = (ImageView) findViewById(R.id.imageViewContactConf);
		spinnerGroups = (Spinner) findViewById(R.id.spinnerGroups);
		tipLabel = (TextView) findViewById(R.id.textViewTipLabel);
		checkBoxAllDay = (CheckBox) findViewById(R.id.checkBoxAllDay);

		scheduleFromText = (TextView) findViewById(R.id.textViewScheduleFrom);
		scheduleToText = (TextView) findViewById(R.id.textViewScheduleTo);
		scheduleFromTextLabel = (TextView) findViewById(R.id.textViewScheduleFromLabel);
		scheduleToTextLabel = (TextView) findViewById(R.id.textViewScheduleToLabel);
		scheduleWeekText = (TextView) findViewById(R.id.textViewScheduleWeek);
		spinnerType = (Spinner) findViewById(R.id.spinnerType);
		spinnerAction = (Spinner) findViewById(R.id.spinnerAction);

		editTextNameContact.setText(intent
				.getStringExtra("name"));
		editTextNumber.setText(intent
				.getStringExtra("number"));

		spinnerGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the "No group" entry that loadData adds first, so the tip is shown
				// only when a real group is selected.
				if (position == 0) {
					tipLabel.setVisibility(View.GONE);
				} else {
					tipLabel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Type
		ArrayAdapter<CharSequence> adapterTypes = ArrayAdapter
				.createFromResource(this, R.array.array_types,
						android.R.layout.simple_spinner_item);
		adapterTypes
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerType.setAdapter(adapterTypes);
		// On KitKat and later the type is forced to position 1 and locked. save maps position 1 to
		// TYPE_CALL, and loadData also selects position 1 there.
		if (Utils.hasKitKat()) {
			spinnerType.setSelection(1);
			spinnerType.setEnabled(false);
		}

		// Action
		ArrayAdapter<CharSequence> adapterActions = ArrayAdapter
				.createFromResource(this, R.array.array_actions,
						android.R.layout.simple_spinner_item);
		adapterActions
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAction.setAdapter(adapterActions);

		
		scheduleFromText.setClickable(true);
		scheduleFromText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_FROM);
			}
		});
		scheduleToText.setClickable(true);
		scheduleToText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_TO);
			}
		});
		scheduleWeekText.setClickable(true);
		scheduleWeekText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(WEEK_DIALOG);
			}
		});
		// Checking the box greys out and disables the time fields. Unchecking re-enables them and
		// re-renders them from the stored hour and minute values.
		checkBoxAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					desactivarTimeTexts();
				} else {
					activarTimeTexts();
				}
			}
		});

		// Runs last because loadData selects spinner entries and checks the checkbox, which need
		// the adapters and listeners attached above. If loading fails, the toast is shown and the
		// activity closes.
		if (!loadData()) {
			finish();
		}
	}

	/**
	 * Create Options Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		// Ids 1515 (save) and 1616 (delete) are the values matched in onOptionsItemSelected.
		MenuItem itemSave = menu.add(Menu.NONE, 1515,
				Menu.NONE, R.string.save).setIcon(
				R.drawable.ic_save);
		itemSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
				| MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (openFlag == Constants.EDIT_CONTACT) {
			MenuItem itemDelete = menu.add(Menu.NONE,
					1616, Menu.NONE,
					R.string.delete).setIcon(R.drawable.ic_discard);
			itemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
					| MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Returns true for every item, including ids it does not handle.
		switch (item.getItemId()) {

		case 1515:
			save();
			break;

		case 1616:
			showDialog(DELETE_DIALOG);
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Save blacklist item to database
	 */
	private boolean save() {
		// A missing name or number does not stop the method: the other fields are still copied
		// into contact, and then the warning dialog is shown instead of writing. The name is
		// checked first, so an empty name hides the missing-number message. Returns true only
		// after a successful write.
		boolean error = false;
		boolean aviso = false;
		msgAviso = -1;

		if (!editTextNameContact.getText().toString()
				.equals("")) {
			contact.setName(editTextNameContact
					.getText().toString());
			if (!editTextNumber.getText().toString()
					.equals("")) {
				contact.setNumber(editTextNumber.getText()
						.toString());
			} else {
				aviso = true;
				msgAviso = R.string.aviso_no_number;
			}
		} else {
			aviso = true;
			msgAviso = R.string.aviso_no_name;
		}
		// The stored Google id is overwritten only when the intent carried a "googleId" extra.
		if (googleContactId != null) {
			contact.setGoogleContactId(googleContactId);
		}

		// ArrayAdapter item ids equal positions. Id 0 is "No group" and is stored as -1; id 2, for
		// example, maps to groups.get(1).
		long groupId = spinnerGroups.getSelectedItemId();
		if (groupId == 0) {
			contact.setGroup_id(-1);
		} else {
			contact.setGroup_id(groups.get((int) groupId - 1).getId());
		}

		// If all-day is checked, or either end still shows the prompt or is empty, both times are
		// stored as null. A half-filled schedule therefore saves as all-day.
		if (checkBoxAllDay.isChecked()) {
			contact.setTimeFrom(null);
			contact.setTimeTo(null);
		} else {
			if (scheduleFromText.getText().toString()
					.equals(getResources().getString(R.string.touch_me))
					|| scheduleFromText.getText().toString() == null
					|| scheduleFromText.getText().toString().equals("")
					|| scheduleToText
							.getText()
							.toString()
							.equals(getResources()
									.getString(R.string.touch_me))
					|| scheduleToText.getText().toString() == null
					|| scheduleToText.getText().toString().equals("")) {
				contact.setTimeFrom(null);
				contact.setTimeTo(null);
			} else {
				contact.setTimeFrom(scheduleFromText.getText().toString());
				contact.setTimeTo(scheduleToText.getText().toString());
			}
		}

		// A week field that still shows the prompt or is empty saves as every day. Otherwise the
		// checked days in selectedDays are encoded by DaysParser.saveDaysWeek.
		if (scheduleWeekText
				.getText()
				.equals(getResources().getString(R.string.touch_me))
				|| scheduleWeekText.getText().equals("")
				|| scheduleWeekText.getText() == null) {
			contact.setDaysWeek("1 2 3 4 5 6 7");
		} else {
			contact.setDaysWeek(DaysParser.saveDaysWeek(selectedDays));
		}

		// Spinner positions 0, 1 and 2 store TYPE_BOTH, TYPE_CALL and TYPE_SMS, and loadData maps
		// them back the same way. Any other position leaves the type unchanged.
		switch (spinnerType.getSelectedItemPosition()) {
		case 0:
			contact.setType(Constants.TYPE_BOTH);
			break;
		case 1:
			contact.setType(Constants.TYPE_CALL);
			break;
		case 2:
			contact.setType(Constants.TYPE_SMS);
			break;
		default:
			break;
		}

		// The stored action equals the spinner position. loadData shows any action other than hang up
		// as position 0.
		switch(spinnerAction.getSelectedItemPosition()) {
		case 0:
			contact.setAction(Constants.ACTION_IGNORE);
			break;
		case 1:
			contact.setAction(Constants.ACTION_HANG_UP);
			break;
		}
		
		// New entries start activated, while edits keep whatever activation flag was stored.
		if (openFlag != Constants.EDIT_CONTACT) {
			contact.setActivated(true);
		}

		if (aviso) {
			showDialog(WARNING_DIALOG);
		} else {
			// cleanup runs in finally, so the helper is released even when the write throws. Any
			// exception becomes an error toast and a false result.
			DBHelper db = new DBHelper(this);
			try {
				if (openFlag == Constants.EDIT_CONTACT) {
					db.updateContact(contact);
				} else {
					db.insertContact(contact);
				}
			} catch (Exception e) {
				error = true;
			} finally {
				db.cleanup();
			}

			if (error) {
				Toast.makeText(this, R.string.error_saving_data,
						Toast.LENGTH_SHORT).show();
				return false;
			} else {
				if (openFlag == Constants.EDIT_CONTACT) {
					Toast.makeText(this, R.string.number_saved,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.number_added,
							Toast.LENGTH_SHORT).show();
				}
				// After a successful write, the list fragments and ContactsCache are refreshed so
				// other screens see the change, and then the screen closes.
				NumbersFragment.NumbersListFragment.reload(getBaseContext());
				CallsLogFragment.CallsLogListFragment.reload(getBaseContext());
				ContactsCache contactsCache = ContactsCache
						.getInstance(getBaseContext());
				contactsCache.update();
				finish();
				return true;
			}
		}
		return false;
	}

	/**
	 * Load data to show in the activity
	 * 
	 * @return true if there were no problems
	 */
	private boolean loadData() {
		// Groups and the contact are read in one DBHelper session. Any exception produces a toast
		// and a false result, which makes onCreate finish.
		boolean error = false;
		DBHelper db = new DBHelper(this);
		try {
			groups = db.getAllGroups();
			if (openFlag == Constants.EDIT_CONTACT) {
				contact = db.getContact(contactId);
			} else {
				contact = new Contact();
			}
		} catch (Exception e) {
			error = true;
		} finally {
			db.cleanup();
		}

		if (!error) {
			// "No group" is added before the groups, so each group's spinner position is its list
			// index plus one.
			ArrayList<String> arrayGroups = new ArrayList<String>();
			adapterGroups = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, arrayGroups);
			adapterGroups
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// add "No group" option
			adapterGroups.add(getResources().getString(R.string.no_group));
			// Groups list
			for (Group g : groups) {
				adapterGroups.add(g.getName());
			}
			spinnerGroups.setAdapter(adapterGroups);

			if (openFlag == Constants.EDIT_CONTACT) {
				editTextNameContact.setText(contact.getName());
				editTextNumber.setText(contact.getNumber());

				// load contact photo
				if (contact.getGoogle_contact_id() != null
						&& !contact.getGoogle_contact_id().equals("")) {
					imageContact
							.setImageBitmap(Contact.loadContactPhoto(
									getContentResolver(), Long.parseLong(contact
											.getGoogle_contact_id())));
				}

				long groupId = contact.getGroup_id();
				// -1 means no group, and the spinner stays at position 0. A stored id that matches
				// no group also leaves position 0, because the loop never selects anything.
				if (groupId == -1) {
					tipLabel.setVisibility(View.GONE);
				} else {
					for (int cont = 0; cont < groups.size(); cont++) {
						if (groups.get(cont).getId() == groupId) {
							spinnerGroups.setSelection(cont + 1, true);
							break;
						}
					}
				}

				// A null or empty start time counts as all day and resets all four time fields to
				// -1. Otherwise the hours and minutes are parsed from the stored strings.
				if (contact.getTime_from() == null
						|| contact.getTime_from().equals("")) {
					hourFrom = -1;
					minuteFrom = -1;
					hourTo = -1;
					minuteTo = -1;
					checkBoxAllDay.setChecked(true);
					desactivarTimeTexts();
				} else {
					hourFrom = DaysParser.getHour(contact.getTime_from());
					minuteFrom = DaysParser.getMinutes(contact.getTime_from());
					hourTo = DaysParser.getHour(contact.getTime_to());
					minuteTo = DaysParser.getMinutes(contact.getTime_to());
					checkBoxAllDay.setChecked(false);
					activarTimeTexts();
				}

				// Reverses save's type mapping. On KitKat the locked position 1 is always used.
				if (!Utils.hasKitKat()) {
					switch (contact.getType()) {
					case Constants.TYPE_BOTH:
						spinnerType.setSelection(0);
						break;
					case Constants.TYPE_CALL:
						spinnerType.setSelection(1);
						break;
					case Constants.TYPE_SMS:
						spinnerType.setSelection(2);
						break;
					}
				} else {
					spinnerType.setSelection(1);
				}

				String timeFrom = "";
				String timeTo = "";
				String week;
				if (contact.getTime_from() != null
						&& !contact.getTime_from().equals("")) {
					timeFrom = contact.getTime_from();
					timeTo = contact.getTime_to();
				}
				// Null, empty, or the full "1 2 3 4 5 6 7" list (with or without a trailing space)
				// is shown as all_week, with all seven days checked.
				if (contact.getDays_week() == null
						|| contact.getDays_week().equals("")
						|| contact.getDays_week().equals("1 2 3 4 5 6 7")
						|| contact.getDays_week().equals("1 2 3 4 5 6 7 ")) {
					week = getResources().getString(R.string.all_week);
					for (int i = 0; i < selectedDays.length; i++) {
						selectedDays[i] = true;
					}
				} else {
					week = DaysParser.formatDaysWeek(this, contact.getDays_week());
					selectedDays = DaysParser.parseDaysWeekBool(contact.getDays_week());
				}
				// The raw stored strings replace whatever activarTimeTexts or desactivarTimeTexts
				// rendered just above.
				scheduleFromText.setText(timeFrom);
				scheduleToText.setText(timeTo);
				scheduleWeekText.setText(week);

				int action = contact.getAction();
				if(action == Constants.ACTION_HANG_UP) {
					spinnerAction.setSelection(1);
				} else {
					spinnerAction.setSelection(0);
				}
				
			} else {
				// No loading data from database
				checkBoxAllDay.setChecked(true);
				// A new entry defaults to all-day and to action position 1.
				spinnerAction.setSelection(1);
				// Loading data
				if (openFlag == Constants.ADD_CONTACT_CONTACTS
						|| openFlag == Constants.ADD_CONTACT_CALL_LOG
						|| (openFlag == Constants.ADD_CONTACT_SMS_LOG
								&& googleContactId != null)) {
					// load contact photo
					try {
						// The "googleId" extra is parsed as the contact id and the photo id. A
						// null or non-numeric value throws NumberFormatException, which is ignored
						// so the form still opens with the default image.
						contact.setId(Long.parseLong(googleContactId));
						imageContact
								.setImageBitmap(Contact.loadContactPhoto(
										getContentResolver(),
										Long.parseLong(googleContactId)));
					} catch (NumberFormatException e) {

					}
				}
			}
		} else {
			Toast.makeText(this, R.string.error_load_data, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * Delete the given contact
	 */
	private void delete(Contact contact) {
		// Any exception from the delete shows an error toast and keeps the screen open. On success
		// the lists are reloaded and the screen closes.
		boolean error = false;

		DBHelper db = new DBHelper(this);
		try {
			db.deleteContact(contact);
		} catch (Exception e) {
			error = true;
		} finally {
			db.cleanup();
		}
		if (error) {
			Toast.makeText(this, R.string.error_deleting_data,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, R.string.number_deleted, Toast.LENGTH_SHORT)
					.show();
			NumbersFragment.NumbersListFragment.reload(getBaseContext());
			CallsLogFragment.CallsLogListFragment.reload(getBaseContext());
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		// showDialog caches each dialog, so this method runs once per id. In edit mode the week
		// selection is re-read from the contact's saved days at that point.
		if (openFlag == Constants.EDIT_CONTACT) {
			selectedDays = DaysParser.parseDaysWeekBool(contact.getDays_week());
		}
		switch (id) {
		case TIME_DIALOG_FROM:
			Calendar calendar = Calendar.getInstance();
			// With no time chosen, the picker starts at the current hour and minute. Otherwise the
			// start time is re-read from the contact's stored time_from.
			if (hourFrom == -1) {
				hourFrom = calendar.get(Calendar.HOUR_OF_DAY);
			} else {
				hourFrom = DaysParser.getHour(contact.getTime_from());
			}
			if (minuteFrom == -1) {
				minuteFrom = calendar.get(Calendar.MINUTE);
			} else {
				minuteFrom = DaysParser.getMinutes(contact.getTime_from());
			}
			// Picking a time stores it and re-renders both fields, replacing the prompt with the
			// formatted value.
			alert = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker timePicker, int selectedHour,
						int selectedMinute) {
					hourFrom = selectedHour;
					minuteFrom = selectedMinute;
					activarTimeTexts();
				}
			}, hourFrom, minuteFrom, DateFormat.is24HourFormat(getBaseContext()));
			break;
		case TIME_DIALOG_TO:
			Calendar calendar1 = Calendar.getInstance();
			// Same fallback as the start picker, but for the end time, using time_to.
			if (hourTo == -1) {
				hourTo = calendar1.get(Calendar.HOUR_OF_DAY);
			} else {
				hourTo = DaysParser.getHour(contact.getTime_to());
			}
			if (minuteTo == -1) {
				minuteTo = calendar1.get(Calendar.MINUTE);
			} else {
				minuteTo = DaysParser.getMinutes(contact.getTime_to());
			}
			alert = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker timePicker, int selectedHour,
						int selectedMinute) {
					hourTo = selectedHour;
					minuteTo = selectedMinute;
					activarTimeTexts();
				}
			}, hourTo, minuteTo, DateFormat.is24HourFormat(getBaseContext()));
			break;
		case WEEK_DIALOG:
			if (openFlag == Constants.EDIT_CONTACT) {
				selectedDays = DaysParser.parseDaysWeekBool(contact.getDays_week());
			}
			// Snapshot for Cancel, renewed by OK. The builder is given selectedDays itself, so each
			// checkbox tap changes that array in place.
			final boolean[] prevSelectedDays = new boolean[7];
			System.arraycopy(selectedDays, 0, prevSelectedDays, 0,
					selectedDays.length);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.select_days);
			builder.setMultiChoiceItems(R.array.days_week, selectedDays,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which, boolean isChecked) {
							if (isChecked) {
								selectedDays[which] = true;
							} else {
								selectedDays[which] = false;
							}

						}
					});
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// OK writes the encoded days into contact immediately. If the encoding
							// is null or empty, the field shows all_week; otherwise it shows
							// DaysParser's formatted list.
							contact.setDaysWeek(DaysParser.saveDaysWeek(selectedDays));
							System.arraycopy(selectedDays, 0, prevSelectedDays, 0,
									selectedDays.length);
							if (contact.getDays_week() == null || contact.getDays_week().equals("")) {
								scheduleWeekText.setText(getBaseContext()
										.getResources().getString(
												R.string.all_week));
							} else {
								scheduleWeekText.setText(DaysParser.formatDaysWeek(
										getBaseContext(), contact.getDays_week()));
							}
						}
					});
			final DialogInterface.OnClickListener cancel =
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel copies the snapshot back, undoing the taps made while the
							// dialog was open, and unticks them in the reused list.
							System.arraycopy(prevSelectedDays, 0,
									selectedDays, 0, selectedDays.length);
							for (int i = 0; i < selectedDays.length; i++) {
								((AlertDialog) dialog).getListView().setItemChecked(i, selectedDays[i]);
							}
							dialog.dismiss();
						}
					};
			builder.setNegativeButton(R.string.cancel, cancel);
			// Back undoes the taps as the Cancel button does.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			alert = builder.create();
			break;
		case WARNING_DIALOG:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.warning);
			// This message applies only to the first showing. onPrepareDialog replaces it on every
			// later show of the reused dialog.
			alertBuilder.setMessage(msgAviso);
			alertBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert = alertBuilder.create();
			break;

		case DELETE_DIALOG:
			AlertDialog.Builder alertBuilder2 = new AlertDialog.Builder(this);
			alertBuilder2.setTitle(R.string.delete_number);
			alertBuilder2.setMessage(R.string.delete_number_msg);
			alertBuilder2.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Only the confirm button deletes; cancel just closes the dialog.
							delete(contact);
						}
					});
			alertBuilder2.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			alert = alertBuilder2.create();
			break;
		}
		return alert;
	}

	/**
	 * Prepare dialog to show with actual values
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are reused, so the warning message is refreshed from msgAviso before
		// each show.
		switch (id) {
	
		case WARNING_DIALOG:
			((AlertDialog) dialog).setMessage(getResources().getString(
					msgAviso));
			break;
		}
	}

	/**
	 * turn on text views related with time
	 */
	protected void activarTimeTexts() {
		// Formats each time as hour, colon, then minute padded to two digits; the hour is not
		// padded. For example, 9 and 5 gives "9:05" and 14 and 30 gives "14:30". A -1 in either
		// part shows the touch_me prompt.
		if (hourFrom == -1 || minuteFrom == -1) {
			scheduleFromText.setText(R.string.touch_me);
		} else {
			String colon = ":";
			if (minuteFrom < 10) {
				colon += "0";
			}
			scheduleFromText.setText(hourFrom + colon + minuteFrom);
		}
		if (hourTo == -1 || minuteTo == -1) {
			scheduleToText.setText(R.string.touch_me);
		} else {
			String colon = ":";
			if (minuteTo < 10) {
				colon += "0";
			}
			scheduleToText.setText(hourTo + colon + minuteTo);
		}
		scheduleFromText.setTextColor(getResources().getColor(
				android.R.color.secondary_text_dark));
		scheduleToText.setTextColor(getResources().getColor(
				android.R.color.secondary_text_dark));
		scheduleFromTextLabel.setTextColor(getResources().getColor(
				android.R.color.secondary_text_dark));
		scheduleToTextLabel.setTextColor(getResources().getColor(
				android.R.color.secondary_text_dark));
		scheduleFromText.setClickable(true);
		scheduleToText.setClickable(true);
	}

	/**
	 * turn off text views related with time
	 */
	protected void desactivarTimeTexts() {
		// Clears a field only when no time was chosen, so a picked time stays visible but greyed
		// out. Both fields stop responding to clicks.
		if (hourFrom == -1 || minuteFrom == -1) {
			scheduleFromText.setText("");
		}
		if (hourTo == -1 || minuteTo == -1) {
			scheduleToText.setText("");
		}
		scheduleFromText.setTextColor(getResources().getColor(
				android.R.color.tertiary_text_dark));
		scheduleToText.setTextColor(getResources().getColor(
				android.R.color.tertiary_text_dark));
		scheduleFromTextLabel.setTextColor(getResources().getColor(
				android.R.color.tertiary_text_dark));
		scheduleToTextLabel.setTextColor(getResources().getColor(
				android.R.color.tertiary_text_dark));
		scheduleFromText.setClickable(false);
		scheduleToText.setClickable(false);
	}
}
