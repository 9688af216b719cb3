/*
 * Stores the app's saved searches, saved results and two region/sector history tables in SQLite,
 * all reached through one shared DbManager from getInstance(). openDb(context) must run before
 * anything else, because getInstance() builds the object without a context and getDb reopens
 * lazily with the context openDb stored. Most methods follow the same steps: getDb, one query,
 * insert, update or delete, then close the database, and any exception becomes NO_DATA_FOUND,
 * false, null or an empty list. Search and result rows carry SYNCH 0/1 with SYNCH_DATE, and a
 * DELETED flag of 'N' (shown) or 'I' (marked), which the getMarked and deleteMarked methods later
 * read and purge. Rows owned by "anonymous" are moved or copied to a real user by the migrate
 * methods.
 */
package hu.dalronor.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import hu.dalronor.model.ResultRecord;
import hu.dalronor.model.SearchRecord;
import hu.dalronor.util.Utils;

import java.util.ArrayList;
import java.util.Date;

public class DbManager extends Application {

	/**
	 * Stays null until openDb builds it. getDb uses the null check to decide whether to open
	 * lazily.
	 */
	private DbConnection dbConn = null;
	private static DbManager instance = null;
	/**
	 * Remembered by openDb so getDb can reopen later. If openDb was never called, getDb passes
	 * null here.
	 */
	private Context context;
	/**
	 * Most scarab rows kept per user by deleteScarabStack. Older rows beyond this count are
	 * deleted after each insert or migration.
	 */
	private int SCARAB_STACK_SIZE = 5;
	/**
	 * Sentinel returned by the id lookups when no row matches or the query throws.
	 */
	public static final int NO_DATA_FOUND = -1;

	/**
	 * Builds the instance on the first call and returns the same one afterwards, so every caller
	 * shares the connection and context set by openDb.
	 */
	public static DbManager getInstance(){
		if(instance == null){
			instance = new DbManager();
		}
		return instance;
	}

	/**
	 * Returns true only if building the connection and opening it threw nothing, and any exception
	 * gives false. dbConn is assigned before the database is opened, so after a failed open it
	 * stays set and a later getDb skips openDb.
	 */
	public boolean openDb(Context context) {
		boolean retV = false;
        try {
        	this.context = context;
            dbConn = new DbConnection(context, 3);
        	SQLiteDatabase db = dbConn.getReadableDatabase();
        	// Writes version 3 into the database file to match the version passed to DbConnection.
        	db.setVersion(3);
        	if (dbConn != null) {
        		retV = true;
        	}
        } catch (Exception e) {
        }
        return retV;
	}

	/**
	 * Opens lazily on first use and returns null if that fails. The callers do not check for null,
	 * so the resulting NullPointerException lands in their catch and becomes their error value.
	 */
	public SQLiteDatabase getDb(boolean Writable) {
		if(dbConn == null){
			if(!openDb(context)) return null;
		}
        SQLiteDatabase db = null;
        if (Writable) {
        	db = dbConn.getWritableDatabase();
        } else {
            db = dbConn.getReadableDatabase();
        }
        return db;
      }
	
	/**
	 * Returns the ID column (the separate integer id, not _id) of the user's non-deleted search
	 * with this name. If several rows match, the first one the cursor returns wins. String.valueOf
	 * turns a null name or user into the text "null", so a null argument matches rows that store
	 * that text.
	 */
	public int getSavedSearchIdByName(String user, String name){
    	int searchId = DbManager.NO_DATA_FOUND;
    	Cursor cursor = null;
		try {
            SQLiteDatabase db =  getDb(false);
            cursor = db.rawQuery("select " + SearchTable.ID + " from " + SearchTable.TABLE_NAME + " where " +
            		SearchTable.NAME + " = ? and " + SearchTable.USER + " = ?" +
            		" and " + SearchTable.DELETED + "='N'",
            		new String[] { String.valueOf(name), String.valueOf(user) });
            if (cursor.moveToFirst()) {
            	searchId = cursor.getInt(0);
            }
            cursor.deactivate();
            cursor.close();
            db.close();
		} catch (Exception e) {
			Log.e("profession", "Error getting saved search id by name (" + name + "): " + e.getMessage());
		}
        return searchId;
		
	}

	/**
	 * Runs the same lookup as getSavedSearchIdByName, but on a writable handle and without
	 * logging. It returns the stored id, or NO_DATA_FOUND on no match or error.
	 */
	public int searchIsSaved(String user, String name) {
    	int id;
		try {
            SQLiteDatabase db =  getDb(true);
            Cursor cursor = db.rawQuery("select " + SearchTable.ID + " from " + SearchTable.TABLE_NAME + " where " +
            		SearchTable.NAME + " = ? and " + SearchTable.USER + " = ?" +
            						" and " + SearchTable.DELETED + "='N'",
            						new String[] { String.valueOf(name), String.valueOf(user) });
            id = cursor.moveToFirst() ? cursor.getInt(0) : DbManager.NO_DATA_FOUND;
            cursor.deactivate();
            cursor.close();
            db.close();
		} catch (Exception e) {
			id = DbManager.NO_DATA_FOUND;
		}
        return id;
	}
	
    /**
     * Inserts the record as a new local row: unsynced (SYNCH 0, empty SYNCH_DATE) and visible
     * (DELETED 'N'). Nothing here checks for an existing row with the same name.
     */
    public boolean saveSearch(String user, SearchRecord rec) {
    	try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(SearchTable.DATE, rec.getDate());
            values.put(SearchTable.NAME, rec.getName());
            values.put(SearchTable.SEARCHID, rec.getSearchId());
            values.put(SearchTable.ISPUSHNOTIF, rec.getIsPushnotif());
            values.put(SearchTable.URL, rec.getUrl());
            values.put(SearchTable.SEARCH_OBJECT, rec.getSearchObject());
            values.put(SearchTable.ID, rec.getId());
            values.put(SearchTable.USER, user);
            values.put(SearchTable.SYNCH, 0);
            values.put(SearchTable.SYNCH_DATE, "");
            values.put(SearchTable.DELETED, "N");

           	Long id = db.insert(SearchTable.TABLE_NAME, null, values);
            db.close();
            // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so any
            // real row id makes this true.
            return (-1 < id);
		} catch (Exception e) {
			return false;
		}
	}
    /**
     * Reassigns every "anonymous" search to user and resets SYNCH and SYNCH_DATE so the rows count
     * as unsynced again. It returns false both on error and when there were no anonymous rows.
     */
    public boolean migrateAnonimuosSearches(String user) {
    	try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(SearchTable.USER, user);
            values.put(SearchTable.SYNCH, 0);
            values.put(SearchTable.SYNCH_DATE, "");
           	int updateCnt = db.update(SearchTable.TABLE_NAME, values, SearchTable.USER + " = 'anonymous'", null);
            db.close();
            return (0 < updateCnt);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Matches on SEARCHID alone and stores 1 or 0. The result is true when at least one row
	 * changed.
	 */
	public boolean setPushNotif(String user, String searchId, boolean pushnotif) {
    	try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(SearchTable.ISPUSHNOTIF, pushnotif ? 1 : 0);
        	int updateCnt = db.update(SearchTable.TABLE_NAME, values, SearchTable.SEARCHID + " = ?",
        			new String[] { String.valueOf(searchId) });
            db.close();
            return (0 < updateCnt);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Marks the row with this SEARCHID as synced: it stores the given name and id, sets SYNCH 1
	 * and puts the current time, formatted by Utils.toDateString, into SYNCH_DATE.
	 */
	public boolean synchSearch(String user, String name, int id, String searchId) {
    	try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(SearchTable.USER, user);
            values.put(SearchTable.NAME, name);
            values.put(SearchTable.ID, id);
            values.put(SearchTable.SYNCH, 1);
            values.put(SearchTable.SYNCH_DATE, Utils.toDateString(new Date()));
        	int updateCnt = db.update(SearchTable.TABLE_NAME, values, SearchTable.SEARCHID + " = ?",
        			new String[] { String.valueOf(searchId) });
            db.close();
            return (0 < updateCnt);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * With logical set, the matching rows get DELETED 'I' and stay in the table until
	 * deleteMarkedSearches purges them. Otherwise they are removed at once. The match uses the ID
	 * column and user, and the int id is written straight into the where clause.
	 */
	public boolean deleteSearch(String user, int id, boolean logical) {
		try {
            int delCount;
            SQLiteDatabase db =  getDb(false);
            if (logical) {
                ContentValues values = new ContentValues();
                values.put(SearchTable.DELETED, "I");
            	delCount = db.update(SearchTable.TABLE_NAME, values, SearchTable.ID + " = " + id 
            			+ " and " + SearchTable.USER + " = ?", new String[] { String.valueOf(user) });
            } else {
            	delCount = db.delete(SearchTable.TABLE_NAME, SearchTable.ID + " = " + id
            			+ " and " + SearchTable.USER + " = ?", new String[] { String.valueOf(user) });
            }
            db.close();
            return (delCount > 0) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Works like deleteSearch but matches on name and user. Every row of that user with this name
	 * is affected, not only the first.
	 */
	public boolean deleteSearchByName(String user, String name, boolean logical) {
		try {
            int delCount;
            SQLiteDatabase db =  getDb(false);
            if (logical) {
                ContentValues values = new ContentValues();
                values.put(SearchTable.DELETED, "I");
            	delCount = db.update(SearchTable.TABLE_NAME, values, SearchTable.NAME + " = ?"
            			+ " and " + SearchTable.USER + " = ?",
            			new String[] { String.valueOf(name), String.valueOf(user) });
            } else {
            	delCount = db.delete(SearchTable.TABLE_NAME, SearchTable.NAME + " = ?"
            			+ " and " + SearchTable.USER + " = ?",
            			new String[] { String.valueOf(name), String.valueOf(user) });
            }
            db.close();
            return (delCount > 0) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Lists the user's visible searches, newest insert first by _id. It returns an empty list when
	 * there are none and null when anything throws, so callers must handle both.
	 */
	public ArrayList<SearchRecord> getSearchList(String user) {
		SearchRecord rec;
		ArrayList<SearchRecord> recList = new ArrayList<SearchRecord>();
		try {
            SQLiteDatabase db =  getDb(false);
            Cursor cursor = db.rawQuery("select " + SearchTable.DATE + ", " + SearchTable.NAME + ", "
          						+ SearchTable.SEARCHID + ", "
          						+ SearchTable.ISPUSHNOTIF + ", "
          						+ SearchTable.SYNCH + ", "
          						+ SearchTable.ID + ", " + SearchTable.URL + ", " + SearchTable.SEARCH_OBJECT
          						+ " from " + SearchTable.TABLE_NAME
          						+ " where "	+ SearchTable.USER + " = ? "
          						+ "and " + SearchTable.DELETED + "='N'"
          						+ " order by _id desc", new String[] { String.valueOf(user) });

            if (cursor.moveToFirst()) {
            	recList.clear();
            	while (!cursor.isAfterLast() ){
            		// Cursor columns 0–3 follow the select order: date, name, searchid,
            		// ispushnotif.
            		rec = new SearchRecord(
            				  cursor.getString(0)
            				, cursor.getString(1)
            				, cursor.getString(2)
            				, cursor.getInt(3)
            				);
            		// SYNCH is read as text. A stored integer 1 reads as "1", while 0 or null
            		// leave the record unsynced.
            		if ("1".equals(cursor.getString(4))) {
            			rec.setDbSynch(true);
            		}
            		// The sync deletes by this id and pushes the url and search object.
            		rec.setId(cursor.getInt(5));
            		rec.setUrl(cursor.getString(6));
            		rec.setSearchObject(cursor.getString(7));
            		recList.add(rec);
            		cursor.moveToNext();
            	}
            }
            cursor.deactivate();
            cursor.close();
            db.close();
		} catch (Exception e) {
     		recList = null;
			Log.e("profession", "Error in getSearchList(): " + e.getMessage());
		}
		return recList;
	}
	
	/**
	 * Physically removes the user's rows marked 'I', whether or not they were synced. It returns
	 * false if none existed.
	 */
	public boolean deleteMarkedSearches(String user) {
		try {
            SQLiteDatabase db =  getDb(true);
            int delCnt = db.delete(SearchTable.TABLE_NAME, SearchTable.DELETED + " = 'I' and " + SearchTable.USER + " = ?",
            		new String[] { String.valueOf(user) });
            db.close();
            return (0 < delCnt);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Server ids of the user's synced searches marked with "I" by a logical delete.
	 */
	public ArrayList<Integer> getMarkedSearchIds(String user) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		try {
            SQLiteDatabase db =  getDb(false);
            // The SYNCH = 1 filter leaves out marked searches that were never synced.
            // deleteMarkedSearches still removes those rows.
            Cursor cursor = db.rawQuery("select " + SearchTable.ID + " from " + SearchTable.TABLE_NAME + " where "
            		+ SearchTable.DELETED + " = 'I' and " + SearchTable.SYNCH + " = 1 and " + SearchTable.USER + " = ?",
            		new String[] { String.valueOf(user) });
            // moveToNext starts from before the first row, so each row is visited once and an
            // empty cursor gives an empty list. An exception returns whatever was collected up to
            // that point.
            while (cursor.moveToNext()) {
            	ids.add(cursor.getInt(0));
            }
            cursor.close();
            db.close();
		} catch (Exception e) {
		}
		return ids;
	}

	/**
	 * True when at least one visible row of this user has this resultId. Errors give false.
	 */
	public boolean resultIsSaved(String user, String resultId) {
		boolean isSaved = false;
		try {
            SQLiteDatabase db =  getDb(false);
            Cursor cursor = db.rawQuery("select " + ResultTable._ID + " from " + ResultTable.TABLE_NAME + 
            		" where " + ResultTable.RESULTID + " = ?" +
					" and " + ResultTable.USER + " = ?" +
					" and " + ResultTable.DELETED + "='N'",
					new String[] { String.valueOf(resultId), String.valueOf(user) });
            if (cursor.getCount() > 0) {
            	isSaved = true;
            }
            cursor.deactivate();
            cursor.close();
            db.close();
		} catch (Exception e) {
		}
		return isSaved;
	}
	
	/**
	 * Inserts the result as unsynced and visible. The URL column stores getLogoUrlThumbList().
	 * There is no duplicate check; resultIsSaved is a separate call.
	 */
	public boolean saveResult(String user, ResultRecord rec) {
		try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(ResultTable.CITIES, rec.getCities());
            values.put(ResultTable.COMPANY, rec.getCompany());
            values.put(ResultTable.DATEFROM, rec.getDateFrom());
            values.put(ResultTable.DATETO, rec.getDateTo());
			values.put(ResultTable.POSITION, rec.getPosition());
            values.put(ResultTable.RESULTID, rec.getResultId());
            values.put(ResultTable.URL, rec.getLogoUrlThumbList());
            values.put(ResultTable.USER, user);
            values.put(ResultTable.SYNCH, 0);
            values.put(ResultTable.SYNCH_DATE, "");
            values.put(ResultTable.DELETED, "N");

           	Long id = db.insert(ResultTable.TABLE_NAME, null, values);
            db.close();
            return (-1 < id);
		} catch (Exception e) {
			return false;
		}
	}
	
    /**
     * Gives every "anonymous" result row to user and marks it unsynced. It returns false on error
     * or when nothing was anonymous.
     */
    public boolean migrateAnonimuosResults(String user) {
    	try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(ResultTable.USER, user);
            values.put(ResultTable.SYNCH, 0);
            values.put(ResultTable.SYNCH_DATE, "");
           	int updateCnt = db.update(ResultTable.TABLE_NAME, values, ResultTable.USER + " = 'anonymous'", null);
            db.close();
            return (0 < updateCnt);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Matches on RESULTID only, then sets user, SYNCH 1 and the current time from
	 * Utils.toDateString.
	 */
	public boolean synchResult(String user, String resultId) {
    	try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(ResultTable.USER, user);
            values.put(ResultTable.SYNCH, 1);
            values.put(ResultTable.SYNCH_DATE, Utils.toDateString(new Date()));
        	int updateCnt = db.update(ResultTable.TABLE_NAME, values, ResultTable.RESULTID + " = ?",
        			new String[] { String.valueOf(resultId) });
            db.close();
            return (0 < updateCnt);
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Logical mode sets DELETED 'I' for later pickup by getMarkedResultIds and
	 * deleteMarkedResults. Otherwise the rows matching resultId and user are deleted directly.
	 */
	public boolean deleteResult(String user, String resultId, boolean logical) {
		try {
            int delCount;
            SQLiteDatabase db =  getDb(true);
            if (logical) {
                ContentValues values = new ContentValues();
                values.put(ResultTable.DELETED, "I");
            	delCount = db.update(ResultTable.TABLE_NAME, values,
            			ResultTable.RESULTID + " = ?" +
            			" and " + ResultTable.USER + " = ?",
            			new String[] { String.valueOf(resultId), String.valueOf(user) });
            } else {
            	delCount = db.delete(ResultTable.TABLE_NAME,
            			ResultTable.RESULTID + " = ?" +
            			" and " + ResultTable.USER + " = ?",
            			new String[] { String.valueOf(resultId), String.valueOf(user) });
            }
            db.close();
            return (delCount > 0) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Purges the user's result rows marked 'I'. It returns true only if at least one was removed.
	 */
	public boolean deleteMarkedResults(String user) {
		try {
            SQLiteDatabase db =  getDb(true);
            int delCnt = db.delete(ResultTable.TABLE_NAME
            		, ResultTable.DELETED + " = 'I'" + " and " + ResultTable.USER + " = ?",
            		new String[] { String.valueOf(user) });
            db.close();
            return (0 < delCnt);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Result ids of the user's rows marked with "I" by a logical delete.
	 */
	public ArrayList<String> getMarkedResultIds(String user) {
		ArrayList<String> ids = new ArrayList<String>();
		try {
            SQLiteDatabase db =  getDb(false);
            // Unlike getMarkedSearchIds there is no SYNCH filter, so marked results that were
            // never synced are returned too.
            Cursor cursor = db.rawQuery("select " + ResultTable.RESULTID + " from " + ResultTable.TABLE_NAME + " where "
            		+ ResultTable.DELETED + " = 'I' and " + ResultTable.USER + " = ?",
            		new String[] { String.valueOf(user) });
            while (cursor.moveToNext()) {
            	ids.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
		} catch (Exception e) {
		}
		return ids;
	}

	/**
	 * Lists the user's visible results, newest insert first. On an exception the error is logged
	 * and the method returns the list as filled so far, not null.
	 */
	public ArrayList<ResultRecord> getResultList(String user) {
		ResultRecord rec;
		ArrayList<ResultRecord> recList = new ArrayList<ResultRecord>();
		try {
            SQLiteDatabase db =  getDb(false);
            if (db != null) {
                Cursor cursor = db.rawQuery("select " + ResultTable.CITIES + ", " + ResultTable.COMPANY + ", "
              						+ ResultTable.DATEFROM + ", "
              						+ ResultTable.DATETO + ", "
              						+ ResultTable.POSITION + ", "
              						+ ResultTable.RESULTID + ", "
              						+ ResultTable.URL + ", "
              						+ ResultTable.SYNCH
              						+ " from " + ResultTable.TABLE_NAME
                    				+ " where " + ResultTable.USER + " = ? "
                    				+ "and " + ResultTable.DELETED + "='N'"
              						+ " order by _id desc"
                					, new String[] { String.valueOf(user) });

                if (cursor.moveToFirst()) {
                	recList.clear();
                	while (!cursor.isAfterLast() ){
                		// Cursor columns 0–5 fill the first six arguments and column 6 (URL) the
                		// eighth. The remaining arguments get "" or 0 because the result table
                		// does not store those values.
                		rec = new ResultRecord(
                				cursor.getString(0)
                				, cursor.getString(1)
                				, cursor.getString(2)
                				, cursor.getString(3)
                				, cursor.getString(4)
                				, cursor.getString(5)
                				, ""
                				, cursor.getString(6)
                				, ""
                				, ""
                				, 0
                				, 0
                				, ""
                				);
                		// SYNCH is compared as text, so only a stored 1 marks the record as
                		// synced.
                		if ("1".equals(cursor.getString(7))) {
                			rec.setDbSynch(true);
                		}
                		recList.add(rec);
                		cursor.moveToNext();
                	}
                }
                cursor.deactivate();
                cursor.close();
                db.close();
            }
		} catch (Exception e) {
			Log.e("DbManager", e.getLocalizedMessage());
		}
		return recList;
	}

	/**
	 * Fills the caller's two lists in place: both are cleared first, then filled with the distinct
	 * ids from all of the user's scarab rows, newest row first. Example: if the newest row gives
	 * [3, 1] and an older one [1, 4], regioArray ends as [3, 1, 4]. Nothing happens when either
	 * list is null, and an exception leaves the lists partly filled.
	 */
	public void getScarabData(String user, ArrayList<String> regioArray, ArrayList<String> sectorArray) {
		if (regioArray != null && sectorArray != null) {
			regioArray.clear();
			sectorArray.clear();
			try {
	            SQLiteDatabase db =  getDb(true);
	            Cursor cursor = db.rawQuery("select " + ScarabTable.REGIO + ", " + ScarabTable.SECTOR +
	            		" from " + ScarabTable.TABLE_NAME + 
                		" where " + ScarabTable.USER + " = ?" +
                		" order by " + ScarabTable.DATETIME + " desc", new String[] { String.valueOf(user) });

	            if (cursor.moveToFirst()) {
	        		String tmp;
		            ArrayList<String> regioArrayTmp;
		            ArrayList<String> sectorArrayTmp;
	            	while (!cursor.isAfterLast() ){
	        			regioArrayTmp = new ArrayList<String>();
                		tmp = cursor.getString(0);
                		regioArrayTmp.addAll(Utils.getStringArray(tmp));
                		for (String id : regioArrayTmp) {
                			if (!regioArray.contains(id)) {
                				regioArray.add(id);
                			}
                		}
	        			sectorArrayTmp = new ArrayList<String>();
                		tmp = cursor.getString(1);
	            		sectorArrayTmp.addAll(Utils.getStringArray(tmp));
                		for (String id : sectorArrayTmp) {
                			if (!sectorArray.contains(id)) {
                				sectorArray.add(id);
                			}
                		}
	            		cursor.moveToNext();
	            	}
	            }
	            cursor.deactivate();
	            cursor.close();
	            db.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Does nothing and returns true when a list is null or both are empty. It also returns true
	 * without inserting when the same regio/sector pair is already stored for user. Otherwise it
	 * inserts the pair with the current time in milliseconds and trims the user's rows to
	 * SCARAB_STACK_SIZE.
	 */
	public boolean saveScarab(String user, ArrayList<String> regioArray, ArrayList<String> sectorArray) {
		try {
			if (regioArray != null && sectorArray != null
					&& 0 != (regioArray.size() + sectorArray.size())) {
				SQLiteDatabase db =  getDb(true);
				String regio = Utils.getString(regioArray);
				String sector = Utils.getString(sectorArray);
				// The duplicate test compares the exact strings built by Utils.getString.
				if (!scarabIsSaved(db, user, regio, sector)) {
					ContentValues values = new ContentValues();
					values.put(ScarabTable.REGIO, regio);
					values.put(ScarabTable.SECTOR, sector);
					values.put(ScarabTable.USER, user);
					values.put(ScarabTable.DATETIME, new Date().getTime());
	
					Long id = db.insert(ScarabTable.TABLE_NAME, null, values);
					
					// Trimming runs after the insert, so the new row counts toward the cap.
					deleteScarabStack(db, user);
					db.close();
					return (-1 < id);
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the caller's open database and does not close it, because saveScarab keeps using it. An
	 * error reads as "not saved", which lets saveScarab insert.
	 */
	private boolean scarabIsSaved(SQLiteDatabase db, String user, String regio, String sector) {
		boolean isSaved = false;
		try {
            Cursor cursor = db.rawQuery("select " + ScarabTable._ID + " from " + ScarabTable.TABLE_NAME + 
            		" where " + ScarabTable.REGIO + " = ?" +
            		" and " + ScarabTable.SECTOR + " = ?" +
            		" and " + ScarabTable.USER + " = ?"
					, new String[] { String.valueOf(regio), String.valueOf(sector), String.valueOf(user) });
            if (cursor.getCount() > 0) {
            	isSaved = true;
            }
            cursor.deactivate();
            cursor.close();
		} catch (Exception e) {
		}
		return isSaved;
	}

	// Keeps only the newest SCARAB_STACK_SIZE entries of the user.
	private boolean deleteScarabStack(SQLiteDatabase db, String user) {
		boolean deleteStack = true;
		long datetime = 0;
		try {
			Cursor cursor = db.rawQuery("select " + ScarabTable.DATETIME +
					" from " + ScarabTable.TABLE_NAME + 
					"  where " + ScarabTable.USER + " = ?" +
					" order by " + ScarabTable.DATETIME + " desc", new String[] { String.valueOf(user) });
			// The cursor starts before the first row, so move(SCARAB_STACK_SIZE) lands on the 5th
			// newest row. Example: with datetimes 70, 60, 50, 40, 30, 20 and 10 it reads 30, and
			// the rows at 20 and 10 are deleted. With fewer than five rows the move fails.
			if (cursor.move(SCARAB_STACK_SIZE)) {
				datetime = cursor.getLong(0);
			}
			// A value of 0 means fewer than SCARAB_STACK_SIZE rows, so nothing is deleted. Rows
			// with the same datetime as the boundary row are all kept.
			if (datetime != 0) {
	            db.delete(ScarabTable.TABLE_NAME, ScarabTable.DATETIME + " < '" + datetime + "'" + " and " + ScarabTable.USER + " = ?",
	            		new String[] { String.valueOf(user) });
			}
			cursor.close();
		} catch (Exception e) {
			deleteStack = false;
		}
		return deleteStack;
	}

	/**
	 * Copies, rather than moves, the anonymous scarab rows that are newer than user's newest row,
	 * oldest first, keeping their timestamps. Example: if user's newest is 1000 and the anonymous
	 * rows are at 900, 1200 and 1500, then 1200 and 1500 are copied. If user has no rows the
	 * threshold is 0. It returns true unless something throws; a failed insert only returns -1.
	 */
	public boolean migrateAnonimuosScarab(String user) {
		boolean deleteStack = true;
		long datetime = 0;
		try {
			SQLiteDatabase db =  getDb(true);
			Cursor cursor = db.rawQuery("select " + ScarabTable.DATETIME +
					" from " + ScarabTable.TABLE_NAME + 
					"  where " + ScarabTable.USER + " = ?" +
					" order by " + ScarabTable.DATETIME + " desc" , new String[] { String.valueOf(user) });
			if (cursor.moveToFirst()) {
				datetime = cursor.getLong(0);
			}
			Cursor cursor1 = db.rawQuery("select " + 
					  ScarabTable.REGIO + ", " + ScarabTable.SECTOR + ", " + ScarabTable.DATETIME +
					" from " + ScarabTable.TABLE_NAME + 
					"  where " + ScarabTable.USER + " = 'anonymous'" +
					" and " + ScarabTable.DATETIME + " > " + String.valueOf(datetime) +
					" order by " + ScarabTable.DATETIME + " asc" , null);
			if (cursor1.moveToFirst()) {
				while (!cursor1.isAfterLast() ){
					ContentValues values = new ContentValues();
					values.put(ScarabTable.REGIO, cursor1.getString(0));
					values.put(ScarabTable.SECTOR, cursor1.getString(1));
					values.put(ScarabTable.USER, user );
					values.put(ScarabTable.DATETIME, cursor1.getLong(2) );

					db.insert(ScarabTable.TABLE_NAME, null, values);
					
					cursor1.moveToNext();
				}
			}
			cursor.close();
			cursor1.close();
			// Trims after copying so that user again keeps at most SCARAB_STACK_SIZE rows.
			deleteScarabStack(db, user);
			db.close();
		} catch (Exception e) {
			deleteStack = false;
		}
		return deleteStack;
	}
	/**
	 * Always stores under "anonymous", with no duplicate check and no trimming. It returns true
	 * without inserting when both lists are empty.
	 */
	public boolean saveOPageScarab(ArrayList<String> regioArray, ArrayList<String> sectorArray) {
		try {
			if (regioArray != null && sectorArray != null
					&& 0 != (regioArray.size() + sectorArray.size())) {
				SQLiteDatabase db =  getDb(true);
				String regio = Utils.getString(regioArray);
				String sector = Utils.getString(sectorArray);
				ContentValues values = new ContentValues();
				values.put(OPageScarabTable.REGIO, regio);
				values.put(OPageScarabTable.SECTOR, sector);
				values.put(OPageScarabTable.USER, "anonymous");
				values.put(OPageScarabTable.DATETIME, new Date().getTime());

				Long id = db.insert(OPageScarabTable.TABLE_NAME, null, values);
					
				db.close();
				return (-1 < id);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Merges distinct ids from the o_scarab rows exactly as getScarabData does, newest row first,
	 * into the caller's cleared lists.
	 */
	public void getOPageScarabData(String user, ArrayList<String> regioArray, ArrayList<String> sectorArray) {
		if (regioArray != null && sectorArray != null) {
			regioArray.clear();
			sectorArray.clear();
			try {
	            SQLiteDatabase db =  getDb(true);
	            Cursor cursor = db.rawQuery("select " + OPageScarabTable.REGIO + ", " + OPageScarabTable.SECTOR +
	            		" from " + OPageScarabTable.TABLE_NAME + 
                		" where " + OPageScarabTable.USER + " = ?" +
                		" order by " + OPageScarabTable.DATETIME + " desc", new String[] { String.valueOf(user) });

	            if (cursor.moveToFirst()) {
	        		String tmp;
		            ArrayList<String> regioArrayTmp;
		            ArrayList<String> sectorArrayTmp;
	            	while (!cursor.isAfterLast() ){
	        			regioArrayTmp = new ArrayList<String>();
                		tmp = cursor.getString(0);
                		regioArrayTmp.addAll(Utils.getStringArray(tmp));
                		for (String id : regioArrayTmp) {
                			if (!regioArray.contains(id)) {
                				regioArray.add(id);
                			}
                		}
	        			sectorArrayTmp = new ArrayList<String>();
                		tmp = cursor.getString(1);
                		sectorArrayTmp.addAll(Utils.getStringArray(tmp));
                		for (String id : sectorArrayTmp) {
                			if (!sectorArray.contains(id)) {
                				sectorArray.add(id);
                			}
                		}
            		cursor.moveToNext();
	            	}
	            }
	            cursor.deactivate();
	            cursor.close();
	            db.close();
			} catch (Exception e) {
			}
		}
	}
    /**
     * Unlike migrateAnonimuosScarab, this reassigns the anonymous rows to user instead of copying
     * them. It returns false when there were none.
     */
    public boolean migrateAnonimuosOPageScarab(String user) {
    	try {
            SQLiteDatabase db =  getDb(true);
            ContentValues values = new ContentValues();
            values.put(OPageScarabTable.USER, user);
           	int updateCnt = db.update(OPageScarabTable.TABLE_NAME, values, OPageScarabTable.USER + " = 'anonymous'", null);
            db.close();
            return (0 < updateCnt);
		} catch (Exception e) {
			return false;
		}
	}

}
