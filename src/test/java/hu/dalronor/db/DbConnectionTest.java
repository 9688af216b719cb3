/*
 * Checks the database upgrade path. A file is written by hand in the version 2 shape with one
 * saved search, and then DbManager opens it. The test compares the resulting table names, the
 * version, and the search and result columns with tables freshly created from the current create
 * scripts, and checks that the old row survived. It then saves a search, a result and scarab data
 * through the manager and reads each back.
 */
package hu.dalronor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.SearchRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The schema DbManager opens through DbConnection, upgraded from version 2.
 */
@RunWith(RobolectricTestRunner.class)
public class DbConnectionTest {

	/**
	 * The tables expected after the upgrade, compared as sorted sets so their order does not
	 * matter.
	 */
	private static final Set<String> TABLES = new TreeSet<>(Arrays.asList("search", "result", "result_cache", "scarab", "o_scarab"));
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void version2DatabaseIsUpgradedToVersion3() {
		// The pre-v3 shape: search and result without the columns their V3 alter scripts add.
		File file = app.getDatabasePath(new DbConnection(app, 3).getDatabaseName());
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table search (_id integer primary key, date text, name text, searchid text)");
		old.execSQL("create table result (_id integer primary key, cities text, company text, datefrom text, dateto text, position text, resultid text, url text)");
		// result_cache is created from the current script, so only search and result differ from
		// the current shape.
		old.execSQL(ResultTableCache.getCreateTableSql());
		old.execSQL("insert into search (date, name, searchid) values (?, ?, ?)", new Object[] {"2013-05-01 10:00:00", "Régi", "4"});
		// Stamped as version 2, so opening at version 3 has to upgrade it.
		old.setVersion(2);
		old.close();

		DbManager manager = DbManager.getInstance();
		assertTrue(manager.openDb(app));
		SQLiteDatabase db = manager.getDb(false);
		assertEquals(TABLES, tables(db));
		assertEquals(3, db.getVersion());
		// An in-memory database built from the current create scripts is the reference the
		// upgraded columns must equal.
		SQLiteDatabase fresh = SQLiteDatabase.create(null);
		fresh.execSQL(SearchTable.getCreateTableSql());
		fresh.execSQL(ResultTable.getCreateTableSql());
		assertEquals(columns(fresh, "search"), columns(db, "search"));
		assertEquals(columns(fresh, "result"), columns(db, "result"));
		// The upgrade keeps existing rows: the one search written above is still there.
		assertEquals(1, count(db, "search"));
		fresh.close();
		db.close();

		SearchRecord search = new SearchRecord("2014-04-01 14:24:32", "Java Budapest", "s-4f2a9c");
		assertTrue(manager.saveSearch("u@mail.example", search));
		assertEquals("Java Budapest", manager.getSearchList("u@mail.example").get(0).getName());
		assertTrue(manager.saveResult("u@mail.example", new ResultRecord("Budapest", "Example Kft.", "2014-03-25 00:00:00", "2014-04-30 00:00:00",
				"Java fejlesztő", "1451203918", "", "logo.png", "", "", 0, 0, "")));
		assertEquals("1451203918", manager.getResultList("u@mail.example").get(0).getResultId());
		assertTrue(manager.saveScarab("u@mail.example", new ArrayList<>(Arrays.asList("1")), new ArrayList<>(Arrays.asList("101"))));
		ArrayList<String> regions = new ArrayList<>(), sectors = new ArrayList<>();
		manager.getScarabData("u@mail.example", regions, sectors);
		assertEquals(Arrays.asList("1", "101"), Arrays.asList(regions.get(0), sectors.get(0)));
	}

	private static Set<String> tables(SQLiteDatabase db) {
		Set<String> names = new TreeSet<>();
		// SQLite's and Android's own bookkeeping tables are left out, so only the app's tables are
		// compared.
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	private static Set<String> columns(SQLiteDatabase db, String table) {
		Set<String> names = new TreeSet<>();
		Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndexOrThrow("name")));
		}
		c.close();
		return names;
	}

	private static int count(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
