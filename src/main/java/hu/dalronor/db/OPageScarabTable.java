/*
 * Names the columns of the o_scarab table and builds its CREATE TABLE statement, which has the
 * same layout as ScarabTable. DbManager writes REGIO, SECTOR, USER and DATETIME, the last as
 * milliseconds from Date.getTime().
 */
package hu.dalronor.db;

import android.provider.BaseColumns;

public class OPageScarabTable implements BaseColumns {
	public static final String TABLE_NAME = "o_scarab";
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
