/*
 * Column names and schema SQL for the saved-search table. ID ("id") is a separate integer column,
 * distinct from the _ID primary key from BaseColumns: DbManager matches and deletes by ID but
 * orders lists by _id. getV3AlterTableSql adds the eight newer columns to an older table that has
 * only date, name and searchid.
 */
package hu.dalronor.db;

import android.provider.BaseColumns;

public final class SearchTable implements BaseColumns {
	public static final String TABLE_NAME   = "search";

	public static final String DATE			= "date";
	public static final String NAME			= "name";
	public static final String SEARCHID		= "searchid";
	public static final String ISPUSHNOTIF	= "ispushnotif";
	public static final String URL		    = "url";
	public static final String SEARCH_OBJECT = "searchObject";
	public static final String ID		    = "id";

	public static final String USER		    = "user";
	public static final String SYNCH		= "synch";
	public static final String SYNCH_DATE	= "synchdate";
	public static final String DELETED		= "deleted";

	/**
	 * DbManager selects columns by name, so the column order here does not affect its queries.
	 */
	public static String getCreateTableSql() {
        return 
    		"create table " + TABLE_NAME + " (" +
    		_ID						+ " integer primary key," +
    		DATE		+ " text,"		+
    		NAME		+ " text,"		+
    		SEARCHID	+ " text,"		+
    		ISPUSHNOTIF	+ " integer,"		+
        	USER		+ " text,"		+
        	SYNCH		+ " integer,"	+
        	SYNCH_DATE	+ " text,"		+
        	DELETED		+ " text,"		+
    		URL		+ " text," +
    		SEARCH_OBJECT + " text," +
    		ID		+ " integer" +
    		");";
	}

	/**
	 * Eight ALTER TABLE statements joined by semicolons in one string. They must be split before
	 * being run one at a time.
	 */
	public static String getV3AlterTableSql() {
        return 
        	"alter table " + TABLE_NAME + " add  " + ISPUSHNOTIF + " integer;" +
        	"alter table " + TABLE_NAME + " add  " + USER + " text;" +
        	"alter table " + TABLE_NAME + " add  " + SYNCH + " integer;" +
        	"alter table " + TABLE_NAME + " add  " + SYNCH_DATE + " text;" +
        	"alter table " + TABLE_NAME + " add  " + ID + " integer;" +
        	"alter table " + TABLE_NAME + " add  " + SEARCH_OBJECT + " text;" +
            "alter table " + TABLE_NAME + " add  " + URL + " text;" +
        	"alter table " + TABLE_NAME + " add  " + DELETED + " text";
	}

}
