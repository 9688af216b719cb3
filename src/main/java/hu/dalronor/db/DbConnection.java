package hu.dalronor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database file, creating its five tables, and brings a database made before
 * version 3 up to date.
 */
public class DbConnection extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "profession.db";

	public DbConnection(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SearchTable.getCreateTableSql());
		db.execSQL(ResultTable.getCreateTableSql());
		db.execSQL(ResultTableCache.getCreateTableSql());
		db.execSQL(ScarabTable.getCreateTableSql());
		db.execSQL(OPageScarabTable.getCreateTableSql());
	}

	/**
	 * Before version 3 the search and result tables lacked the per-user and sync columns, and the
	 * region/sector history tables did not exist. A table missing from the old file is created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 3) {
			upgradeOrCreate(db, SearchTable.TABLE_NAME, SearchTable.getV3AlterTableSql(), SearchTable.getCreateTableSql());
			upgradeOrCreate(db, ResultTable.TABLE_NAME, ResultTable.getV3AlterTableSql(), ResultTable.getCreateTableSql());
			upgradeOrCreate(db, ResultTableCache.TABLE_NAME, "", ResultTableCache.getCreateTableSql());
			upgradeOrCreate(db, ScarabTable.TABLE_NAME, "", ScarabTable.getCreateTableSql());
			upgradeOrCreate(db, OPageScarabTable.TABLE_NAME, "", OPageScarabTable.getCreateTableSql());
		}
	}

	/**
	 * Runs each ';'-separated statement of alterSql on an existing table, or createSql when the
	 * table is missing.
	 */
	private static void upgradeOrCreate(SQLiteDatabase db, String table, String alterSql, String createSql) {
		if (!tableExists(db, table)) {
			db.execSQL(createSql);
			return;
		}
		for (String statement : alterSql.split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	private static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("select 1 from sqlite_master where type = 'table' and name = ?", new String[] { table });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
