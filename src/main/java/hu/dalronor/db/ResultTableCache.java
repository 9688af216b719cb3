/*
 * Column names and CREATE TABLE SQL for result_cache. It holds the same result fields as
 * ResultTable, without the user, sync or deleted columns, and has no alter step.
 */
package hu.dalronor.db;

import android.provider.BaseColumns;

public final class ResultTableCache implements BaseColumns {
	public static final String TABLE_NAME  = "result_cache";

	public static final String CITIES	    = "cities";
	public static final String COMPANY		= "company";
	public static final String DATEFROM	    = "datefrom";
	public static final String DATETO		= "dateto";
	public static final String POSITION	    = "position";
	public static final String RESULTID	    = "resultid";
	public static final String URL	 	    = "url";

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
    		URL		+ " text"		+
    		");";
	}

}
