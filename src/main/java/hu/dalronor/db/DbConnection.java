/*
 * Opens profession.db through SQLiteOpenHelper. The helper calls onCreate for a new file, and
 * onUpgrade when the stored version is below the one passed in. The table classes supply the SQL:
 * create scripts for a new database, alter scripts for an old one. The caller gives the version,
 * so whether an upgrade runs depends on what it passes.
 */
package hu.dalronor.db;

import android.content.Context;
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
	 * region/sector history tables did not exist.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A single step: a database at version 1 or 2 gets the same alterations and both new
		// tables, and versions 3 and later skip it.
		if (oldVersion < 3) {
			execAll(db, SearchTable.getV3AlterTableSql());
			execAll(db, ResultTable.getV3AlterTableSql());
			db.execSQL(ScarabTable.getCreateTableSql());
			db.execSQL(OPageScarabTable.getCreateTableSql());
		}
	}

	/**
	 * execSQL runs one statement: the alter scripts hold several, ';'-separated.
	 */
	private static void execAll(SQLiteDatabase db, String sql) {
		// Splitting on every ';' means no statement in an alter script may hold a ';' inside a
		// string literal.
		for (String statement : sql.split(";")) {
			db.execSQL(statement);
		}
	}
}
