/*
 * Column names and schema SQL for the result table that DbManager reads and writes.
 * getCreateTableSql builds the full current layout, while getV3AlterTableSql adds the user, sync
 * and deleted columns to an older table that only has the result fields. DELETED holds 'N' or 'I',
 * and SYNCH holds 0 or 1, as DbManager writes them.
 */
package hu.dalronor.db;

import android.provider.BaseColumns;

public final class ResultTable implements BaseColumns {
	public static final String TABLE_NAME  = "result";

	public static final String CITIES	    = "cities";
	public static final String COMPANY		= "company";
	public static final String DATEFROM	    = "datefrom";
	public static final String DATETO		= "dateto";
	public static final String POSITION	    = "position";
	public static final String RESULTID	    = "resultid";
	public static final String URL	 	    = "url";

	public static final String SYNCH			= "synch";
	public static final String SYNCH_DATE	    = "synchdate";
	public static final String USER		    = "user";
	public static final String DELETED		= "deleted";

	public static String getCreateTableSql() {
        return 
    		"create table " + TABLE_NAME + " (" +
    		_ID						 + " integer primary key," +
    		CITIES		+ " text,"		+
    		COMPANY		+ " text,"		+
    		DATEFROM	+ " text,"		+
    		DATETO		+ " text,"		+
    		POSITION	+ " text,"		+
    		RESULTID	+ " text,"		+
    		URL		+ " text,"		+
        	USER + " text," +
        	SYNCH + " integer," +
        	SYNCH_DATE + " text," +
        	DELETED + " text" +
    		");";
	}

	/**
	 * Returns four ALTER TABLE statements joined by semicolons in one string.
	 * SQLiteDatabase.execSQL runs a single statement, so a caller must split this string before
	 * running it.
	 */
	public static String getV3AlterTableSql() {
        return 
        	"alter table " + TABLE_NAME + " add  " + USER + " text;" +
        	"alter table " + TABLE_NAME + " add  " + SYNCH + " integer;" +
        	"alter table " + TABLE_NAME + " add  " + SYNCH_DATE + " text;" +
        	"alter table " + TABLE_NAME + " add  " + DELETED + " text";
	}

}
