/*
 * Lets the user add or edit a group record made of a name, an optional daily time window, days of
 * the week, a type and an action. onCreate binds the widgets and listeners, then loadData either
 * reads the group named by the groupId extra (edit mode) or creates a new Group, and fills the
 * form. The time and week pickers are managed dialogs that write into the hour and minute fields
 * and selectedDays, which activarTimeTexts and the week dialog then render into the text views.
 * save reads the form back into the shared group field and inserts or updates it through DBHelper.
 * The delete item asks for confirmation and removes the group; a successful save or delete
 * refreshes other lists and finishes the activity.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class GroupConfiguration extends SherlockActivity {
	private static final String TAG = "GroupConfiguration";
	/**
	 * EDIT_GROUP selects edit mode (load, update, delete item); any other value, including the
	 * default ADD_GROUP when the extra is missing, means a new group is being added.
	 */
	private int openFlag;
	private EditText editTextNameGroup;
	private TextView scheduleFromText;
	private TextView scheduleToText;
	private TextView scheduleFromTextLabel;
	private TextView scheduleToTextLabel;
	private TextView scheduleWeekText;
	private Spinner spinnerType;
	private Spinner spinnerAction;
	private CheckBox checkBoxAllDay;
	/**
	 * String resource id shown by the warning dialog; save sets it before calling showDialog, and
	 * -1 means no warning is pending.
	 */
	private int msgAviso;
	/**
	 * -1 when the extra is missing; it is only read in edit mode.
	 */
	private long groupId;
	/**
	 * Assigned in loadData before any dialog or save can run; save, delete and the week dialog all
	 * work on this one instance.
	 */
	private Group group;
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog; they only need to be distinct from
	 * each other.
	 */
	private static final int TIME_DIALOG_FROM = 123;
	private static final int TIME_DIALOG_TO = 342;
	private static final int WEEK_DIALOG = 45;
	private static final int WARNING_DIALOG = 767;
	private static final int DELETE_DIALOG = 173;
	
	/* Time variables */
	private int hourFrom = -1;
	/**
	 * -1 in any hour or minute field means no time has been picked; activarTimeTexts then shows
	 * the prompt text and the time dialogs fall back to the current clock.
	 */
	private int minuteFrom = -1;
	private int hourTo = -1;
	private int minuteTo = -1;
	
	/* Day checker variables */
	private boolean[] selectedDays = new boolean[7];
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_configuration);
        
        Intent intent = getIntent();
        // The defaults make a plain launch with no extras behave as add mode.
        openFlag = intent.getIntExtra("addFlag", Constants.ADD_GROUP);
        groupId = intent.getLongExtra("groupId", -1);
        
        ActionBar actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	if(openFlag == Constants.EDIT_GROUP)
        	getSupportActionBar().setSubtitle(R.string.edit_group);
        else
        	getSupportActionBar().setSubtitle(R.string.add_group);

    	
        /* Bind layout widgets */
        editTextNameGroup = (EditText) findViewById(R.id.editTextNameGroup);
        checkBoxAllDay = (CheckBox) findViewById(R.id.checkBoxAllDay);
        scheduleFromText = (TextView) findViewById(R.id.textViewScheduleFrom);
        scheduleToText = (TextView) findViewById(R.id.textViewScheduleTo);
        scheduleFromTextLabel = (TextView) findViewById(R.id.textViewScheduleFromLabel);
        scheduleToTextLabel = (TextView) findViewById(R.id.textViewScheduleToLabel);
        scheduleWeekText = (TextView) findViewById(R.id.textViewScheduleWeek);
        spinnerType = (Spinner) findViewById(R.id.spinnerType);
        spinnerAction = (Spinner) findViewById(R.id.spinnerAction);
        
        /* Set widgets data */
    	editTextNameGroup.setText(intent.getStringExtra("name"));
    	// Spinner Type         
	    ArrayAdapter<CharSequence> adapterTypes = ArrayAdapter.createFromResource(this,
	            R.array.array_types,
	            android.R.layout.simple_spinner_item);
	    
	    /* Specify the layout to use when the list appears */
	    adapterTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerType.setAdapter(adapterTypes);
	    
	    /* On KitKat the type selection is fixed */
	    if(Utils.hasKitKat()){
	    	// Position 1 maps to stored TYPE_CALL in save, so on KitKat every group saved here gets
	    	// TYPE_CALL and the user cannot change it.
	    	spinnerType.setSelection(1);
	    	spinnerType.setEnabled(false);
	    } 
    	
    	// Spinner Action        
	    ArrayAdapter<CharSequence> adapterActions = ArrayAdapter.createFromResource(this,
	            R.array.array_actions,
	            android.R.layout.simple_spinner_item);
	    
	    /* Specify the layout to use when the list appears */
	    adapterActions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerAction.setAdapter(adapterActions);
	    
	    // showDialog calls onCreateDialog only the first time a given id is shown and reuses that
	    // dialog afterwards, so each picker is built once per activity.
	    scheduleFromText.setClickable(true);
        scheduleFromText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_FROM);
			}
        });
        scheduleToText.setClickable(true);
        scheduleToText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_TO);
			}
        });
        scheduleWeekText.setClickable(true);
        scheduleWeekText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog(WEEK_DIALOG);
			}
        });
        
        // Checking all day dims the time views and makes them unclickable; unchecking restores
        // them and shows either the picked times or the prompt text.
        checkBoxAllDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					desactivarTimeTexts();
				else
					activarTimeTexts();
			}
        });
    
        /* Load data from database */
        if(!loadData())
        	finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Save is always shown; the delete item is added only in edit mode, because add mode has
		// no stored row to remove.
		menu.add(0, 1515, 0, R.string.save)
	        .setIcon(R.drawable.ic_save)
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
	                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	if(openFlag == Constants.EDIT_GROUP){
	    	menu.add(0, 1616, 0, R.string.delete)
	        .setIcon(R.drawable.ic_discard)
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
	                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	}
        
        return true;
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every branch returns true, so unknown items are reported as handled too.
    	switch (item.getItemId()) {
    		// Respond to the action bar's Up/Home button
		    case android.R.id.home:
		        finish();
		        break;
		    case 1515:
		    	save();
		        break;
		    case 1616:
		    	showDialog(DELETE_DIALOG);
		    	break;
	        default:
	            break;
    	}
        return true;
    }
    
    /**
     * Copies the form into group, then either shows the warning dialog and stores nothing, or
     * writes to the database. Returns true only when the write succeeded, and in that case the
     * activity has already been finished.
     */
    private boolean save(){
    	boolean saved = false;
    	boolean error = false;
    	boolean aviso = false;
		msgAviso = -1;
		
		// An empty name leaves the previous name in group and raises the warning instead of
		// saving.
		if(!editTextNameGroup.getText().toString().equals(""))
			group.setName(editTextNameGroup.getText().toString());
		else{
			aviso = true;
			msgAviso = R.string.aviso_no_group_name;
		}
		
		// Times are stored only when both views hold real text. The prompt text or empty text on
		// either side stores null for both, which loadData later reads as all day.
		if(checkBoxAllDay.isChecked()){
			group.setTime_from(null);
			group.setTime_to(null);
		}else if(!scheduleFromText.getText().toString().equals(getResources().getString(R.string.touch_me)) && 
				scheduleFromText.getText().toString() != null && 
				!scheduleFromText.getText().toString().equals("")&&
				!scheduleToText.getText().toString().equals(getResources().getString(R.string.touch_me)) &&
				scheduleToText.getText().toString() != null &&
				!scheduleToText.getText().toString().equals("")){
			group.setTime_from(scheduleFromText.getText().toString());
			group.setTime_to(scheduleToText.getText().toString());
		}else{
			group.setTime_from(null);
			group.setTime_to(null);
		}

		// When the week view still shows the prompt or is empty, all seven days are stored, using
		// the string that loadData recognises as all week.
		if(!scheduleWeekText.getText().equals(getResources().getString(R.string.touch_me)) &&
				!scheduleWeekText.getText().equals("") && 
				scheduleWeekText.getText() != null){
			group.setDays_week(DaysParser.saveDaysWeek(selectedDays));
		}else{
			group.setDays_week("1 2 3 4 5 6 7");
		}
		
		// Spinner positions 0, 1 and 2 store TYPE_BOTH, TYPE_CALL and TYPE_SMS, and loadData applies
		// the reverse mapping. Any other position leaves the type unchanged.
		switch(spinnerType.getSelectedItemPosition()){
		case 0:
			group.setType(Constants.TYPE_BOTH);
			break;
		case 1:
			group.setType(Constants.TYPE_CALL);
			break;
		case 2:
			group.setType(Constants.TYPE_SMS);
			break;
		}
		
		// Spinner positions 0 and 1 store ACTION_IGNORE and ACTION_HANG_UP.
		switch(spinnerAction.getSelectedItemPosition()){
			case 0:
				group.setAction(Constants.ACTION_IGNORE);
				break;
			case 1:
				group.setAction(Constants.ACTION_HANG_UP);
				break;
			}
		
		/* Activate only if is adding a group */
		if(openFlag != Constants.EDIT_GROUP)
			group.setActivated(true);
    
		// The warning path returns false without touching the database, so the user stays on the
		// form to enter a name.
		if(aviso){
			showDialog(WARNING_DIALOG);
		}else{
			DBHelper db = new DBHelper(this);
			// Any exception from the insert or update becomes an error toast, and cleanup runs
			// either way.
			try{
				if(openFlag == Constants.EDIT_GROUP)
					db.updateGroup(group);
				else
					db.insertGroup(group);
			}catch(Exception ex){
				error = true;
			}finally{
				db.cleanup();
			}
			if(error){
				Toast.makeText(this, R.string.error_saving_data, Toast.LENGTH_SHORT).show();
			}else{
				if(openFlag == Constants.EDIT_GROUP)
					Toast.makeText(this, R.string.group_saved, Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, R.string.group_added, Toast.LENGTH_SHORT).show();
				/* Reload groups, numbers and contacts data */
				GroupsFragment.GroupsListFragment.reload(getBaseContext());
				// After a successful write, the groups and numbers lists and the contacts cache
				// are refreshed so other screens see the change before this activity closes.
				NumbersFragment.NumbersListFragment.reload(getBaseContext());
				ContactsCache contactsCache = ContactsCache.getInstance(getBaseContext());
				contactsCache.update();
				
				finish();
				saved = true;
			}
		}
		
		return saved;
    }
    
    /**
     * Returns false only when reading the group in edit mode threw, which makes onCreate finish
     * the activity. In add mode it just presets all day as checked and the action spinner to
     * position 1.
     */
    private boolean loadData() {
		boolean loaded;
		boolean error = false;
		if (this.openFlag == Constants.EDIT_GROUP) {
			DBHelper db = new DBHelper(this);
			try {
				group = db.getGroup(groupId);
			} catch (Exception ex) {
				error = true;
			} finally {
				db.cleanup();
			}
		}else{
			group = new Group();
		}
		if (error) {
			Toast.makeText(this, R.string.error_load_data, Toast.LENGTH_SHORT).show();
			loaded = false;
		} else {
			if (this.openFlag == Constants.EDIT_GROUP) {
				editTextNameGroup.setText(group.getName());
				// A non-empty start time means a time window exists. The end time is parsed here
				// too, with no separate check, and the fields become the starting point for
				// activarTimeTexts and the time dialogs.
				if(group.getTime_from() != null && !group.getTime_from().equals("")){
					/* TIME FROM */
					hourFrom = DaysParser.getHour(group.getTime_from());
					minuteFrom = DaysParser.getMinutes(group.getTime_from());
					/* TIME TO */
					hourTo = DaysParser.getHour(group.getTime_to());
					minuteTo = DaysParser.getMinutes(group.getTime_to());
					// setChecked fires the listener only when the state changes, so the explicit
					// call makes sure the views are restyled even when the box was already
					// unchecked.
					checkBoxAllDay.setChecked(false);
					activarTimeTexts();
				}else{
					hourFrom = -1;
					minuteFrom = -1;
					hourTo = -1;
					minuteTo = -1;
					checkBoxAllDay.setChecked(true);
					desactivarTimeTexts();
				}
				// Reverses the type mapping in save; an unknown type leaves the spinner at its
				// default position.
				if(!Utils.hasKitKat()){
					switch (group.getType()) {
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
				}else{
					spinnerType.setSelection(1);
				}
				
				String timeFrom = "";
				String timeTo = "";
				String week = "";
				
				/* SHOW DATA ON UI */
				if(group.getTime_from() == null || group.getTime_from().equals("")){
					/* All day */
					timeFrom = "";
					timeTo = "";
				}else{
					/* TIME FROM */
					timeFrom = group.getTime_from();
					/* TIME TO */
					timeTo = group.getTime_to();
				}
		
				// Null, empty, and the seven-day string with or without a trailing space all count
				// as all week, and every day is then marked selected.
				if(group.getDays_week() == null || group.getDays_week().equals("") || 
						group.getDays_week().equals("1 2 3 4 5 6 7") || group.getDays_week().equals("1 2 3 4 5 6 7 ")){
					/* All week */
					week = getResources().getString(R.string.all_week);
					for(int i=0; i < selectedDays.length; i++)
						selectedDays[i] = true;
				}else{
					/* Format days week */
					week = DaysParser.formatDaysWeek(this, group.getDays_week());
					/* Get days week */
					selectedDays = DaysParser.parseDaysWeekBool(group.getDays_week());
				}
				// These calls overwrite what activarTimeTexts wrote above, so edit mode shows the
				// times exactly as stored.
				scheduleFromText.setText(timeFrom);
				scheduleToText.setText(timeTo);
				scheduleWeekText.setText(week);
				
				// Any action other than hang up is shown as position 0.
				if(group.getAction() == Constants.ACTION_HANG_UP){
					spinnerAction.setSelection(1);
				}else{
					spinnerAction.setSelection(0);
				}
			} else {
				checkBoxAllDay.setChecked(true);
				spinnerAction.setSelection(1);
			}
			loaded = true;
		}
		return loaded;
    }
    
    /**
     * Removes the row through DBHelper. Only on success does it reload the groups list and finish;
     * on failure the activity stays open after an error toast.
     */
    private void delete(Group group){
		boolean error = false;
    	DBHelper db = new DBHelper(this);
		try{
			db.deleteGroup(group);
		}catch(Exception ex){
			error = true;
		}finally{
			db.cleanup();
		}
		if(error){
			Toast.makeText(this, R.string.error_deleting_data, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, R.string.group_deleted, Toast.LENGTH_SHORT).show();
			/* Reload groups data */
			GroupsFragment.GroupsListFragment.reload(getBaseContext());
			finish();
		}
    }
    
    
    
    /** Creates the time, week, warning and delete dialogs */
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Returned unchanged, as null, for an id that matches no case.
    	AlertDialog dialog = null;
    	Calendar c;
    	// In edit mode selectedDays is parsed again from group each time a dialog is created,
    	// whatever its id.
    	if(openFlag == Constants.EDIT_GROUP)
    		selectedDays = DaysParser.parseDaysWeekBool(group.getDays_week());
        switch (id) {
        case TIME_DIALOG_FROM:
        	c = Calendar.getInstance();
        	// With no time picked yet, the picker starts at the current clock time and keeps that
        	// time in the fields; otherwise the fields are reread from the group's stored start
        	// time.
        	if(hourFrom == -1)
        		hourFrom = c.get(Calendar.HOUR_OF_DAY);
        	else
        		hourFrom = DaysParser.getHour(group.getTime_from());
    		if(minuteFrom == -1)
    			minuteFrom = c.get(Calendar.MINUTE);
    		else
    			minuteFrom = DaysParser.getMinutes(group.getTime_from());
    		// On a pick the fields are updated and activarTimeTexts redraws both times; for
    		// example, hour 9 and minute 5 are shown as 9:05.
    		return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
    			  				@Override
    			  				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    			  					hourFrom = hourOfDay;
    			  					minuteFrom = minute;
    			  					activarTimeTexts();
    			  				}
    			  			}, hourFrom, minuteFrom, DateFormat.is24HourFormat(getBaseContext()));
        case TIME_DIALOG_TO:
        	c = Calendar.getInstance();
        	if(hourTo == -1)
        		hourTo = c.get(Calendar.HOUR_OF_DAY);
        	else
        		hourTo = DaysParser.getHour(group.getTime_to());
    		if(minuteTo == -1)
    			minuteTo = c.get(Calendar.MINUTE);
    		else
    			minuteTo = DaysParser.getMinutes(group.getTime_to());
    		return new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
    			  				@Override
    			  				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    			  					hourTo = hourOfDay;
    			  					minuteTo = minute;
    			  					activarTimeTexts();
    			  				}
    			  			}, hourTo, minuteTo, DateFormat.is24HourFormat(getBaseContext())); 
        case WEEK_DIALOG:
        	if(openFlag == Constants.EDIT_GROUP)
        		/* Get days week */
        		selectedDays = DaysParser.parseDaysWeekBool(group.getDays_week());
        	// Snapshot restored on Cancel and renewed by OK, because the multi-choice list writes
        	// into selectedDays directly as boxes are ticked.
        	final boolean[] prevSelectedDays = new boolean[7];
    	    System.arraycopy(selectedDays, 0, prevSelectedDays, 0, selectedDays.length );
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setTitle(R.string.select_days);
    	    builder.setMultiChoiceItems(R.array.days_week, selectedDays, new DialogInterface.OnMultiChoiceClickListener() {
    	               @Override
    	               public void onClick(DialogInterface dialog, int which,
    	                       boolean isChecked) {
    	                   if (isChecked) {
    	                       selectedDays[which]=true;
    	                   } else {
    	                       selectedDays[which]=false;
    	                   }
    	               }
    	           });
    	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					/* Store the selected days in the group */
					group.setDays_week(DaysParser.saveDaysWeek(selectedDays));
					System.arraycopy(selectedDays, 0, prevSelectedDays, 0, selectedDays.length);
					
					// An empty saved day string is shown as the all-week text rather than as a
					// blank view.
					if(group.getDays_week() != null && !group.getDays_week().equals("")){
						scheduleWeekText.setText(DaysParser.formatDaysWeek(getBaseContext(), group.getDays_week()));	
					}else{
						scheduleWeekText.setText(getBaseContext().getResources().getString(R.string.all_week));	
					}
				}
    	    });
    	    final DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.arraycopy(prevSelectedDays, 0, selectedDays, 0, selectedDays.length);
					// The reused list keeps its ticks, so the cancelled ones are undone there too.
					for(int i=0; i < selectedDays.length; i++)
						((AlertDialog) dialog).getListView().setItemChecked(i, selectedDays[i]);
					dialog.dismiss();
				}
    	    };
    	    builder.setNegativeButton(R.string.cancel, cancel);
    	    // Back undoes the taps as the Cancel button does.
    	    builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
    	    });
    	    return builder.create();
        case WARNING_DIALOG:
        	
        	builder = new AlertDialog.Builder(this);
    	    builder.setTitle(R.string.warning);
    	    // The message is read from msgAviso when the dialog is first built; save sets msgAviso
    	    // before calling showDialog.
    	    builder.setMessage(msgAviso);
    	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
    	    });
    	    return builder.create();
       case DELETE_DIALOG:
        	builder = new AlertDialog.Builder(this);
    	    builder.setTitle(R.string.delete_group);
    	    builder.setMessage(R.string.delete_group_msg);
    	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// delete finishes the activity on success, so no explicit dismiss is needed
					// here.
					delete(group);
				}
    	    });
    	    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
    	    });
    	    return builder.create();
        }
        return dialog;
    }

    /**
     * Writes each time as the unpadded hour, a colon and a two-digit minute; for example, 14 and 7
     * give 14:07. A side still at -1 shows the prompt text. It then restores the normal colour and
     * clickability that desactivarTimeTexts removes.
     */
    protected void activarTimeTexts() {
    	if(hourFrom != -1 && minuteFrom != -1){
    		String minuteFromString = ":";
    		if(minuteFrom < 10)
    			minuteFromString += "0";
    		scheduleFromText.setText(hourFrom + minuteFromString + minuteFrom);
    	}else{
    		scheduleFromText.setText(R.string.touch_me);
    	}	
    	if(hourTo != -1 && minuteTo != -1){
    		String minuteToString = ":";
    		if(minuteTo < 10)
    			minuteToString += "0";
    		scheduleToText.setText(hourTo + minuteToString + minuteTo);
    	}else{
    		scheduleToText.setText(R.string.touch_me);
    	}
    	scheduleFromText.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
    	scheduleToText.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
    	scheduleFromTextLabel.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
    	scheduleToTextLabel.setTextColor(getResources().getColor(android.R.color.secondary_text_dark));
    	scheduleFromText.setClickable(true);
      	scheduleToText.setClickable(true);
	}

	/**
	 * Clears only the sides with no picked time, so a picked time stays visible, dimmed and
	 * unclickable while all day is checked; save ignores it in that state.
	 */
	protected void desactivarTimeTexts() {
    	if(hourFrom == -1 || minuteFrom == -1){
    		scheduleFromText.setText("");
    	}	
    	if(hourTo == -1 || minuteTo == -1){
    		scheduleToText.setText("");
    	}
    	scheduleFromText.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
    	scheduleToText.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
    	scheduleFromTextLabel.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
    	scheduleToTextLabel.setTextColor(getResources().getColor(android.R.color.tertiary_text_dark));
    	scheduleFromText.setClickable(false);
    	scheduleToText.setClickable(false);
	}
      
}
