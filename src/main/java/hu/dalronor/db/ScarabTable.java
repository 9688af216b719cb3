/*
 * Names the columns of the per-user scarab history table and builds its CREATE TABLE statement.
 * DbManager caps each user's rows here at SCARAB_STACK_SIZE, using the integer DATETIME.
 */
package hu.dalronor.db;

import android.provider.BaseColumns;

public class ScarabTable implements BaseColumns {
	public static final String TABLE_NAME = "scarab";
	public static final String SEARCHID	= "searchid";
	public static final String REGIO	= "regio";
	public static final String SECTOR	= "sector";
	public static final String DATETIME	= "datetime";
	public static final String USER		= "user";

	public static String getCreateTableSql() {
        return 
    		"create table " + TABLE_NAME + " (" +
    		_ID						 + " integer primary key," +
    		REGIO + " text," +
    		SECTOR + " text," +
    		SEARCHID + " text," +
    		USER + " text," +
    		DATETIME + " integer" +
    		");";
	}

}
