/*
 * Wraps one SQLite database holding three tables: contacts, groups and a call log. The constructor
 * opens the database once through the nested SQLiteOpenHelper, and every read or write then goes
 * through the shared db field until cleanup closes it. Rows are read by column position, so each
 * COLS_* array, its COL_* indexes and the matching CREATE TABLE statement list columns in the same
 * order. Joined queries find the second table's columns by offsetting past the first table's
 * column count. Group membership is a group_id, where -1 means none, and an SQL error during a
 * read leaves the result null or the list only as far as it got.
 */
package com.selrivik.blacklistscheduler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class DBHelper {
	
	private final static String CLASSNAME = DBHelper.class.getSimpleName();
	private final static String TAG = "DBHelper";
	
	/**
	 * Raising this number makes onUpgrade drop and rebuild every table, which discards stored
	 * rows.
	 */
	public static final int DB_VERSION = 12;
	
	public static final String NOMBRE_DB = "db_blacklist_sched";
	
	/* NAMES TABLES */
	public static final String TABLA_CONTACTS = "contacts";
	public static final String TABLA_GROUPS = "groups";
	public static final String TABLA_LOG = "log";
	
	/* NAMES COLUMNS */
	// contacts
	private static final String[] COLS_CONTACTS = new String[] {"_id","number", "name","google_contact_id","group_id","time_from","time_to","days_week","action", "type","activated"};
	/**
	 * Each index is the position of its name in COLS_CONTACTS and of its column in
	 * DB_CREATE_CONTACTS, which lets rows from SELECT * be read by these numbers.
	 */
	private static final int COL_CONTACTS_ID = 0;
	private static final int COL_CONTACTS_NUMBER = 1;
	private static final int COL_CONTACTS_NAME = 2;
	private static final int COL_CONTACTS_GOOGLE_CONTACT_ID = 3;
	private static final int COL_CONTACTS_GROUP_ID = 4;
	private static final int COL_CONTACTS_TIME_FROM = 5;
	private static final int COL_CONTACTS_TIME_TO = 6;
	private static final int COL_CONTACTS_DAYS_WEEK = 7;
	private static final int COL_CONTACTS_ACTION = 8;
	private static final int COL_CONTACTS_TYPE = 9;
	private static final int COL_CONTACTS_ACTIVATED = 10;
	
	// groups
	private static final String[] COLS_GROUPS = new String[] {"_id","name","time_from","time_to","days_week","action","type","activated"};
	/**
	 * These are positions in COLS_GROUPS. In a contacts-groups join they are offset by
	 * COLS_CONTACTS.length (11), so the group name sits at 11+1=12.
	 */
	private static final int COL_GROUPS_ID = 0;
	private static final int COL_GROUPS_NAME = 1;
	private static final int COL_GROUPS_TIME_FROM = 2;
	private static final int COL_GROUPS_TIME_TO = 3;
	private static final int COL_GROUPS_DAYS_WEEK = 4;
	private static final int COL_GROUPS_ACTION = 5;
	private static final int COL_GROUPS_TYPE = 6;
	private static final int COL_GROUPS_ACTIVATED = 7;
	
	// log
	private static final String[] COLS_LOG = new String[] {"_id","contact_id","date","action","type","number"};
	/**
	 * These are positions in COLS_LOG. In getAllLogEntries, the joined contact name and number
	 * follow at 6 and 7.
	 */
	private static final int COL_LOG_ID = 0;
	private static final int COL_LOG_CONTACT_ID = 1;
	private static final int COL_LOG_DATE = 2;
	private static final int COL_LOG_ACTION = 3;
	private static final int COL_LOG_TYPE = 4;
	private static final int COL_LOG_NUMBER = 5;
	
	private final DBOpenHelper dbOpenHelper; 
	/**
	 * Every method uses this shared connection. It is null only after cleanup, and establishDb is
	 * called only from the constructor, so a cleaned-up instance cannot reopen it.
	 */
	private SQLiteDatabase db;	
	
	/* opcion de apertura BD que se requiere para acceso (RO o RW) */
	public static final int READ_ONLY = 1;
	public static final int READ_WRITE = 0;
	
	/**
	 * Because the database opens here, every method below can use db at once. The first open on a
	 * device runs onCreate, and a raised DB_VERSION runs onUpgrade.
	 */
	public DBHelper(Context context) {
		dbOpenHelper = new DBOpenHelper (context);
        establishDb();
	}
    
    private void establishDb() {
        if (db == null) {
            db=dbOpenHelper.getWritableDatabase();
        }
    }
    
    /**
     * Call this after the last use, since any later call would find db null.
     */
    public void cleanup() {
        if (db !=null) {
            db.close();
            db = null;
        }
    }
	
    
    
    
    // METHODS AVAILABLE
	// 	contacts
	public void insertContact(Contact contact) {
		// _id is left out so that AUTOINCREMENT assigns it. The activated boolean is stored as 1
		// or 0, which the readers turn back with == 1.
		ContentValues values = new ContentValues();
		values.put(COLS_CONTACTS[COL_CONTACTS_NUMBER], contact.getNumber());
		values.put(COLS_CONTACTS[COL_CONTACTS_NAME], contact.getName());
		values.put(COLS_CONTACTS[COL_CONTACTS_GOOGLE_CONTACT_ID], contact.getGoogle_contact_id());
		values.put(COLS_CONTACTS[COL_CONTACTS_GROUP_ID], contact.getGroup_id());
		values.put(COLS_CONTACTS[COL_CONTACTS_TIME_FROM], contact.getTime_from());
		values.put(COLS_CONTACTS[COL_CONTACTS_TIME_TO], contact.getTime_to());
		values.put(COLS_CONTACTS[COL_CONTACTS_DAYS_WEEK], contact.getDays_week());
		values.put(COLS_CONTACTS[COL_CONTACTS_ACTION], contact.getAction());
		values.put(COLS_CONTACTS[COL_CONTACTS_TYPE], contact.getType());
		values.put(COLS_CONTACTS[COL_CONTACTS_ACTIVATED], contact.isActivated());
		
		db.insert(TABLA_CONTACTS, null, values);
	}
	
	/**
	 * Returns null when no contact has this id.
	 */
	public Contact getContact(long contact_id) {
		Cursor c = null;
		Contact contact = null;
		
		// The LEFT JOIN keeps a contact whose group_id matches no group (for example -1) and gives
		// it null group columns. The id is written straight into the SQL text.
		String query = "SELECT " + TABLA_CONTACTS + ".*, " + TABLA_GROUPS + ".* FROM " + TABLA_CONTACTS + " LEFT JOIN " + TABLA_GROUPS + " ON " + TABLA_CONTACTS + "." + COLS_CONTACTS[COL_CONTACTS_GROUP_ID] + " = " + TABLA_GROUPS + "." + COLS_GROUPS[COL_GROUPS_ID] + " WHERE " + TABLA_CONTACTS + "." + COLS_CONTACTS[COL_CONTACTS_ID] + " = " + contact_id;

		try {
			c = this.db.rawQuery(query, null);
			// With no matching row, contact stays null, and it is also null after an SQLException.
			if (c.getCount() > 0)
			{			
				// Here the schedule, action, type and activated flag come from the contact's own
				// columns even when it belongs to a group. Only the group name, at index 11+1=12,
				// is taken from the join.
				c.moveToFirst();
				// group columns follow the contact columns in the joined row
				contact = new Contact(c.getLong(COL_CONTACTS_ID),
						c.getString(COL_CONTACTS_NUMBER),
						c.getString(COL_CONTACTS_NAME),
						c.getString(COL_CONTACTS_GOOGLE_CONTACT_ID),
						c.getLong(COL_CONTACTS_GROUP_ID),
						c.getString(COLS_CONTACTS.length+COL_GROUPS_NAME),
						c.getString(COL_CONTACTS_TIME_FROM),
						c.getString(COL_CONTACTS_TIME_TO),
						c.getString(COL_CONTACTS_DAYS_WEEK),
						c.getInt(COL_CONTACTS_ACTION),
						c.getInt(COL_CONTACTS_TYPE),
						c.getInt(COL_CONTACTS_ACTIVATED)==1);			
				c.moveToNext();
			}
		} catch (SQLException e) {
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c!=null && !c.isClosed()) {
				c.close();
			}
		}
		return contact;
	}
	
	public void updateContact(Contact contact) {
		ContentValues values = new ContentValues();
		values.put(COLS_CONTACTS[COL_CONTACTS_NUMBER], contact.getNumber());
		values.put(COLS_CONTACTS[COL_CONTACTS_NAME], contact.getName());
		values.put(COLS_CONTACTS[COL_CONTACTS_GOOGLE_CONTACT_ID], contact.getGoogle_contact_id());
		values.put(COLS_CONTACTS[COL_CONTACTS_GROUP_ID], contact.getGroup_id());
		values.put(COLS_CONTACTS[COL_CONTACTS_TIME_FROM], contact.getTime_from());
		values.put(COLS_CONTACTS[COL_CONTACTS_TIME_TO], contact.getTime_to());
		values.put(COLS_CONTACTS[COL_CONTACTS_DAYS_WEEK], contact.getDays_week());
		values.put(COLS_CONTACTS[COL_CONTACTS_ACTION], contact.getAction());
		values.put(COLS_CONTACTS[COL_CONTACTS_TYPE], contact.getType());
		values.put(COLS_CONTACTS[COL_CONTACTS_ACTIVATED], contact.isActivated());
		
		// The row is matched by id, so an id that is not in the table changes nothing.
		this.db.update(TABLA_CONTACTS, values, COLS_CONTACTS[COL_CONTACTS_ID] + "=" + contact.getId(), null);
	}
	
	public void deleteContact(Contact contact) {		
		this.db.delete(TABLA_CONTACTS, COLS_CONTACTS[COL_CONTACTS_ID] + "=" + contact.getId(), null);
	}
	
	public ArrayList<Contact> getAllContacts() {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		Cursor c = null;
		
		// This is the same join as in getContact, sorted by the contact's name column.
		String query = "SELECT " + TABLA_CONTACTS + ".*, " + TABLA_GROUPS + ".* FROM " + TABLA_CONTACTS + " LEFT JOIN " + TABLA_GROUPS + " ON " + TABLA_CONTACTS + "." + COLS_CONTACTS[COL_CONTACTS_GROUP_ID] + " = " + TABLA_GROUPS + "." + COLS_GROUPS[COL_GROUPS_ID] + " ORDER BY " + TABLA_CONTACTS + "." + COLS_CONTACTS[COL_CONTACTS_NAME];
		
		try {
			c = this.db.rawQuery(query, null);			
	        int numRows = c.getCount();
	        // With zero rows the loop body never runs, so an empty table gives an empty list.
	        c.moveToFirst();
	        
	        for (int i = 0; i < numRows; ++i) {
	        	Contact contact;
	        	
	        	// A group_id of -1 marks a contact with no group: it keeps its own schedule and
	        	// gets an empty group name. Any other value reads the group columns of the join,
	        	// which are null when no group has that id.
	        	if (c.getLong(COL_CONTACTS_GROUP_ID) == -1) {
	        		contact = new Contact(c.getLong(COL_CONTACTS_ID),
		        			c.getString(COL_CONTACTS_NUMBER),
							c.getString(COL_CONTACTS_NAME),
							c.getString(COL_CONTACTS_GOOGLE_CONTACT_ID),
							c.getLong(COL_CONTACTS_GROUP_ID),
							"",
							c.getString(COL_CONTACTS_TIME_FROM),
							c.getString(COL_CONTACTS_TIME_TO),
							c.getString(COL_CONTACTS_DAYS_WEEK),
							c.getInt(COL_CONTACTS_ACTION),
							c.getInt(COL_CONTACTS_TYPE),
							c.getInt(COL_CONTACTS_ACTIVATED)==1);
				} else {
					// contacts in a group take the group's schedule
					contact = new Contact(c.getLong(COL_CONTACTS_ID),
							c.getString(COL_CONTACTS_NUMBER),
							c.getString(COL_CONTACTS_NAME),
							c.getString(COL_CONTACTS_GOOGLE_CONTACT_ID),
							c.getLong(COL_CONTACTS_GROUP_ID),
							c.getString(COLS_CONTACTS.length+COL_GROUPS_NAME),
							c.getString(COLS_CONTACTS.length+COL_GROUPS_TIME_FROM),
							c.getString(COLS_CONTACTS.length+COL_GROUPS_TIME_TO),
							c.getString(COLS_CONTACTS.length+COL_GROUPS_DAYS_WEEK),
							c.getInt(COLS_CONTACTS.length+COL_GROUPS_ACTION),
							c.getInt(COLS_CONTACTS.length+COL_GROUPS_TYPE),
							c.getInt(COLS_CONTACTS.length+COL_GROUPS_ACTIVATED)==1);
				}
	        	contacts.add(contact);
	        	
	        	c.moveToNext();	        	
	        }
	 	} catch (SQLException e) {
		} finally {
			if (c!=null && !c.isClosed())
				c.close();
		}
				
		// After an SQLException, the list holds the rows read before the error.
		return contacts;
	}

	// 	groups
	public void insertGroup(Group group) {
		// The table assigns _id, and activated is stored as 1 or 0.
		ContentValues values = new ContentValues();		
		values.put(COLS_GROUPS[COL_GROUPS_NAME], group.getName());
		values.put(COLS_GROUPS[COL_GROUPS_TIME_FROM], group.getTime_from());
		values.put(COLS_GROUPS[COL_GROUPS_TIME_TO], group.getTime_to());
		values.put(COLS_GROUPS[COL_GROUPS_DAYS_WEEK], group.getDays_week());
		values.put(COLS_GROUPS[COL_GROUPS_ACTION], group.getAction());
		values.put(COLS_GROUPS[COL_GROUPS_TYPE], group.getType());
		values.put(COLS_GROUPS[COL_GROUPS_ACTIVATED], group.isActivated());
		
		this.db.insert(TABLA_GROUPS, null, values);
	}
	
	public Group getGroup(long group_id) {
		Cursor c = null;
		Group group = null;
		
		try {
			// This is a distinct query filtered by id; an unknown id leaves group null.
			c = this.db.query(true, DBHelper.TABLA_GROUPS, COLS_GROUPS, COLS_GROUPS[COL_GROUPS_ID] + " = " + group_id, null, null, null, null, null);
			if (c.getCount() > 0)
			{		
				c.moveToFirst();
				group = new Group(c.getLong(COL_GROUPS_ID),
					c.getString(COL_GROUPS_NAME),
					c.getString(COL_GROUPS_TIME_FROM),
					c.getString(COL_GROUPS_TIME_TO),
					c.getString(COL_GROUPS_DAYS_WEEK),
					c.getInt(COL_GROUPS_ACTION),
					c.getInt(COL_GROUPS_TYPE),
					c.getInt(COL_GROUPS_ACTIVATED)==1);	
			}
		} catch (SQLException e) {
		} finally {
			if (c!=null && !c.isClosed())
				c.close();
		}
		
		return group;
	}
	
	/**
	 * Only the group row changes. Member contacts pick up the new schedule through the join in
	 * getAllContacts.
	 */
	public void updateGroup(Group group) {		
		ContentValues values = new ContentValues();
		values.put(COLS_GROUPS[COL_GROUPS_NAME], group.getName());
		values.put(COLS_GROUPS[COL_GROUPS_TIME_FROM], group.getTime_from());
		values.put(COLS_GROUPS[COL_GROUPS_TIME_TO], group.getTime_to());
		values.put(COLS_GROUPS[COL_GROUPS_DAYS_WEEK], group.getDays_week());
		values.put(COLS_GROUPS[COL_GROUPS_ACTION], group.getAction());
		values.put(COLS_GROUPS[COL_GROUPS_TYPE], group.getType());
		values.put(COLS_GROUPS[COL_GROUPS_ACTIVATED], group.isActivated());
		
		this.db.update(TABLA_GROUPS, values, COLS_GROUPS[COL_GROUPS_ID] + "=" + group.getId(), null);
	}
	
	public void deleteGroup(Group group) {		
		// delete group
		this.db.delete(TABLA_GROUPS,  COLS_GROUPS[COL_GROUPS_ID] + "=" + group.getId(), null);
		
		// delete groups in contacts
		ContentValues values = new ContentValues();
		// -1 is the no-group marker, so former members fall back to their own schedule fields in
		// getAllContacts.
		values.put(COLS_CONTACTS[COL_CONTACTS_GROUP_ID], -1);
		
		this.db.update(TABLA_CONTACTS, values, COLS_CONTACTS[COL_CONTACTS_GROUP_ID] + "=" + group.getId(), null);
	}
	
	public ArrayList<Group> getAllGroups() {
		ArrayList<Group> groups = new ArrayList<Group>();
		Cursor c = null;		
		
		try {
			// There is no ORDER BY, so groups come back in whatever order SQLite returns them.
			c = this.db.query(DBHelper.TABLA_GROUPS, COLS_GROUPS, null, null, null, null, null);			
	        int numRows = c.getCount();
	        c.moveToFirst();
	        
	        for (int i = 0; i < numRows; ++i) {
	        	Group group = new Group(c.getLong(COL_GROUPS_ID),
	        			c.getString(COL_GROUPS_NAME),
	        			c.getString(COL_GROUPS_TIME_FROM),
	        			c.getString(COL_GROUPS_TIME_TO),
	        			c.getString(COL_GROUPS_DAYS_WEEK),
	        			c.getInt(COL_GROUPS_ACTION),
	        			c.getInt(COL_GROUPS_TYPE),
	        			c.getInt(COL_GROUPS_ACTIVATED)==1);
	        	groups.add(group);
	        	
	        	c.moveToNext();	        	
	        }
	 	} catch (SQLException e) {
		} finally {
			if (c!=null && !c.isClosed())
				c.close();
		}
				
		return groups;
	}
	
	// 	log
	public void insertLogEntry(LogEntry logEntry) {
		ContentValues values = new ContentValues();		
		values.put(COLS_LOG[COL_LOG_CONTACT_ID], logEntry.getContactId());
        // The date is stored as text in the pattern of Constants.sdf. getAllLogEntries parses it
        // back with the same formatter, so the two must stay in step.
        values.put(COLS_LOG[COL_LOG_DATE], Constants.sdf.format(logEntry.getDate()));
        values.put(COLS_LOG[COL_LOG_ACTION], logEntry.getAction());
		values.put(COLS_LOG[COL_LOG_TYPE], logEntry.getType());
		values.put(COLS_LOG[COL_LOG_NUMBER], logEntry.getNumber());
		
		this.db.insert(TABLA_LOG, null, values);
	}	
	
	public void updateLogEntry(LogEntry logEntry) {
		ContentValues values = new ContentValues();		
		values.put(COLS_LOG[COL_LOG_CONTACT_ID], logEntry.getContactId());
        values.put(COLS_LOG[COL_LOG_DATE], Constants.sdf.format(logEntry.getDate()));
        values.put(COLS_LOG[COL_LOG_ACTION], logEntry.getAction());
		values.put(COLS_LOG[COL_LOG_TYPE], logEntry.getType());
		values.put(COLS_LOG[COL_LOG_NUMBER], logEntry.getNumber());
		
		// Rewrites every column of the row whose _id equals logEntry.getId().
		this.db.update(TABLA_LOG, values, COLS_LOG[COL_LOG_ID] + "=" + logEntry.getId(), null);
	}
	
	public void deleteLogEntry(LogEntry logEntry) {		
		this.db.delete(TABLA_LOG, COLS_LOG[COL_LOG_ID] + "=" + logEntry.getId(), null);
	}
	
	public void deleteAllLogEntries() {		
		// A null where clause deletes every row of the log table.
		this.db.delete(TABLA_LOG, null, null);
	}
	
	public ArrayList<LogEntry> getAllLogEntries() {
		
		ArrayList<LogEntry> log = new ArrayList<LogEntry>();
        Cursor c = null;
        
        // Each log row gets the joined contact's name and number appended after its six own
        // columns, ordered newest first by the stored date text.
        String query = "SELECT " + TABLA_LOG + ".*, " + TABLA_CONTACTS + "." + COLS_CONTACTS[COL_CONTACTS_NAME] + ", " + TABLA_CONTACTS + "." + COLS_CONTACTS[COL_CONTACTS_NUMBER] + " FROM " + TABLA_LOG + " LEFT JOIN " + TABLA_CONTACTS + " ON " + TABLA_LOG + "." + COLS_LOG[COL_LOG_CONTACT_ID] + " = " + TABLA_CONTACTS + "." + COLS_CONTACTS[COL_CONTACTS_ID] + " ORDER BY " + COLS_LOG[COL_LOG_DATE] + " DESC";

        try {
        	c = this.db.rawQuery(query, null);
            int numRows = c.getCount();
            c.moveToFirst();

            for(int i = 0; i < numRows; i++ ) {            	
            	// A date string the formatter cannot parse throws ParseException. That ends the
            	// loop, and the entries read so far are returned.
            	Date date = Constants.sdf.parse(c.getString(COL_LOG_DATE));
            	
            	String contactName;
            	String contactNumber;
            	// -1 means the logged number belongs to no saved contact, so the log's own number
            	// is used with an empty name.
            	if (c.getLong(COL_LOG_CONTACT_ID) == -1) {
            		contactName = "";
            		contactNumber = c.getString(COL_LOG_NUMBER);
            	} else {
            		// contact name and number follow the log columns in the joined row
            		contactName = c.getString(COLS_LOG.length);
            		contactNumber = c.getString(COLS_LOG.length+1);
            		// Null here means the join found no contact row, for example after
            		// deleteContact. The name then falls back to empty and the number to the
            		// logged one.
            		if (contactName == null) {
						contactName = "";
					}
            		if (contactNumber == null) {
            			contactNumber = c.getString(COL_LOG_NUMBER);
            		}
            	}	
            	
				LogEntry logEntry = new LogEntry(c.getLong(COL_LOG_ID),
            								c.getLong(COL_LOG_CONTACT_ID),
            								contactName,            									
                							contactNumber,
                							date,
                							c.getInt(COL_LOG_ACTION),
                							c.getInt(COL_LOG_TYPE));
					log.add(logEntry);	
	        	                	
            	c.moveToNext();
            }
        } catch (SQLException e) {
        } catch (ParseException e) {
        } finally {
			if (c!=null && !c.isClosed())
				c.close();
		}
        return log;
    }
	
	
	// MISC METHODS
	public int countNumbers() {
		Cursor c = null;
		
		try {
			
			c = this.db.rawQuery("SELECT * FROM " + TABLA_CONTACTS, null);
			// Counts by loading every contact row into a cursor. The finally block still closes
			// the cursor after this return.
			return c.getCount();
	 	} catch (Exception e) {
		    e.printStackTrace();
	 	} finally {
			if (c!=null && !c.isClosed())
				c.close();
		}
		
		// This is reached only when the query threw, so -1 signals failure rather than a count.
		return -1;
	}
	
	public int countGroups() {
		// Follows the same pattern as countNumbers, applied to the groups table.
		Cursor c = null;
		
		try {
			
			c = this.db.rawQuery("SELECT * FROM " + TABLA_GROUPS, null);
			return c.getCount();
	 	} catch (Exception e) {
		    e.printStackTrace();
	 	} finally {
			if (c!=null && !c.isClosed())
				c.close();
		}
		
		return -1;
	}
	
    
         
    /**
     * Creates the schema on the first open and rebuilds it when DB_VERSION is raised.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {
       
    	// SENTENCIAS DB
    	private static final String DB_CREATE_CONTACTS =
                "CREATE TABLE " + TABLA_CONTACTS + " ( " +
                		COLS_CONTACTS[COL_CONTACTS_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                		COLS_CONTACTS[COL_CONTACTS_NUMBER] + " TEXT, " +
                		COLS_CONTACTS[COL_CONTACTS_NAME] + " TEXT, " +
                		COLS_CONTACTS[COL_CONTACTS_GOOGLE_CONTACT_ID] + " TEXT, " +
                		COLS_CONTACTS[COL_CONTACTS_GROUP_ID] + " INTEGER, " +
                		COLS_CONTACTS[COL_CONTACTS_TIME_FROM] + " TEXT, " +
                		COLS_CONTACTS[COL_CONTACTS_TIME_TO] + " TEXT, " +
                		COLS_CONTACTS[COL_CONTACTS_DAYS_WEEK] + " TEXT, " +
                		COLS_CONTACTS[COL_CONTACTS_ACTION] + " INTEGER, " +
                		COLS_CONTACTS[COL_CONTACTS_TYPE] + " INTEGER, " +
                		COLS_CONTACTS[COL_CONTACTS_ACTIVATED] + " INTEGER DEFAULT (1) " +
                       ");";
        private static final String DB_CREATE_CONTACTS_INDEX =
                "CREATE UNIQUE INDEX idx_contacts on " + TABLA_CONTACTS + " (" +
                		COLS_CONTACTS[COL_CONTACTS_ID] + " ASC" +
                   ");";
        
        private static final String DB_CREATE_GROUPS =
                "CREATE TABLE " + TABLA_GROUPS + " (" +
                		COLS_GROUPS[COL_GROUPS_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                		COLS_GROUPS[COL_GROUPS_NAME] + " TEXT," +
                		COLS_GROUPS[COL_GROUPS_TIME_FROM] + " TEXT," +
                		COLS_GROUPS[COL_GROUPS_TIME_TO] + " TEXT," +
                		COLS_GROUPS[COL_GROUPS_DAYS_WEEK] + " TEXT," +
                		COLS_GROUPS[COL_GROUPS_ACTION] + " INTEGER," +
                		COLS_GROUPS[COL_GROUPS_TYPE] + " INTEGER," +
                		COLS_GROUPS[COL_GROUPS_ACTIVATED] + " INTEGER DEFAULT (1) " +
                	");";
        private static final String DB_CREATE_GROUPS_INDEX =
                "CREATE UNIQUE INDEX idx_groups on " + TABLA_GROUPS + " (" +
                		COLS_GROUPS[COL_GROUPS_ID] + " ASC" +
                   ");";
        
        private static final String DB_CREATE_LOG =
                "CREATE TABLE " + TABLA_LOG + " (" +
                		COLS_LOG[COL_LOG_ID] + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                		COLS_LOG[COL_LOG_CONTACT_ID] + " INTEGER," +
                		COLS_LOG[COL_LOG_DATE] + " TEXT," +
                		COLS_LOG[COL_LOG_ACTION] + " INTEGER," +
                		COLS_LOG[COL_LOG_TYPE] + " INTEGER," +
                		COLS_LOG[COL_LOG_NUMBER] + " TEXT " +
                	");";
        private static final String DB_CREATE_LOG_INDEX =
                "CREATE UNIQUE INDEX idx_log on " + TABLA_LOG + " (" +
                		COLS_LOG[COL_LOG_ID] + " ASC" +                		
                   ");";
        
        /**
         * Sample rows are given by position in COLS_CONTACTS order. Concatenating null writes the
         * SQL keyword null, and -1 versus 1 in group_id puts a contact outside or inside group 1.
         */
        private static final String DB_INSERT_DATA1 =
        		"INSERT INTO " + TABLA_CONTACTS + " VALUES(1,'666666666','Pepito', " + null + ", "+ -1 +", " + null + ", " + null + ", '1 2 3', 0, 2, 1)";
        private static final String DB_INSERT_DATA12 =
        		"INSERT INTO " + TABLA_CONTACTS + " VALUES(2,'667889910','Joanet', " + null + ", "+ 1 +", " + null + ", " + null + ", '2 3 4 5', 1, 3, 1)";
          
        /**
         * These group rows have null times, which isInSchedule treats as no time limit.
         */
        private static final String DB_INSERT_DATA2 =
        		"INSERT INTO " + TABLA_GROUPS + " VALUES(1,'grupito', " + null + ", "+ null +", '3 4 5', 1, 2, 1)";
        private static final String DB_INSERT_DATA21 =
        		"INSERT INTO " + TABLA_GROUPS + " VALUES(2,'grupet', " + null + ", "+ null +", '6 7', 0, 3, 1)";
         
        /**
         * Log rows follow COLS_LOG order, with date text that Constants.sdf must be able to parse.
         */
        private static final String DB_INSERT_DATA3 =
        		"INSERT INTO " + TABLA_LOG + " VALUES(1,1, '2013-02-04 19:45:59.093+0100', 1, 3, '')";
        private static final String DB_INSERT_DATA31 =
        		"INSERT INTO " + TABLA_LOG + " VALUES(2,2, '2013-02-03 19:55:49.093+0100', 0, 4, '')";
        
          
        /**
         * The name and version decide which database file is opened and whether onCreate or
         * onUpgrade runs.
         */
        public DBOpenHelper(Context context) {
            super(context, NOMBRE_DB, null, DB_VERSION);
        }
                  
        
        @Override
        public void onCreate(SQLiteDatabase db) {
        	// Tables are created in COLS order so that positional reads line up. An SQLException
        	// part way through keeps the tables created so far and is not reported.
        	try {   
        		db.execSQL(DB_CREATE_CONTACTS);
                db.execSQL(DB_CREATE_CONTACTS_INDEX);
                
                db.execSQL(DB_CREATE_GROUPS);
                db.execSQL(DB_CREATE_GROUPS_INDEX);
                
                db.execSQL(DB_CREATE_LOG);
                db.execSQL(DB_CREATE_LOG_INDEX);
            }catch (SQLException e) {
        	}
        }
        
        
        
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
          

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all three tables with their data and recreates them empty through onCreate;
            // nothing is migrated.
            db.execSQL("DROP TABLE IF EXISTS " + TABLA_CONTACTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLA_GROUPS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLA_LOG);
            onCreate(db);
        }
    }
      
   
}
