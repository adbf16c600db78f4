/*
 * Stores the app's local data in one SQLite database through SQLiteOpenHelper: a list of folder
 * names, a table of images (id, file path, date taken) used by the auto changer, two category
 * tables with the same layout, and a single-row timestamp for the categories. The constructor
 * opens the writable and readable handles at once, which on a fresh install makes the helper call
 * onCreate to build the tables; every later method reuses those two handles. Each write runs in
 * its own transaction, so a failure rolls back. Most methods log an SQLException and return a
 * default value, while the two category writers rethrow it.
 */
package com.briritor.wallpapergetter.manager;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.record.CategoryRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBManager extends SQLiteOpenHelper {
	private static final String CLASS_NAME = DBManager.class.getName();

	/**
	 * DB_NAME and DB_VER are handed to SQLiteOpenHelper; raising DB_VER makes the helper call
	 * onUpgrade on existing installs.
	 */
	private static final String DB_NAME = "wallpaper_getter.db";
	private static final int DB_VER = 1;

	/**
	 * Both handles are opened in the constructor and shared by every query and write below; close
	 * and finalize close them.
	 */
	private SQLiteDatabase mDbWritable = null;
	private SQLiteDatabase mDbReadable = null;

	// Category
	private static final String TABLE_CATEGORY_LAST_MODIFIED = "category_last_modified";
	/**
	 * Column names shared by both category tables; the category methods take the table name as a
	 * parameter, so these work for either one.
	 */
	private static final String COLUMN_MODIFIED = "modified";
	private static final String COLUMN_CATEGORY_NAME = "category_name";
	private static final String COLUMN_PARENT_CATEGORY_ID = "parent_category_id";

	/**
	 * Constractor
	 */
	public DBManager(Context context) {
		super(context, DB_NAME, null, DB_VER);
		Log.d("wallpaper", CLASS_NAME + ".DBManager---constractor");

		// Opening here rather than on first use means onCreate runs inside this constructor on a
		// fresh install, so every method below can assume the tables exist; it also means the
		// constructor does disk work on the calling thread.
		mDbWritable = getWritableDatabase();
		mDbReadable = getReadableDatabase();
	}

	/**
	 * Create Table
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");

		try {
			// The handles are stored here too because this runs while getWritableDatabase is still
			// opening; the constructor then assigns the returned handles anyway.
			mDbWritable = db;
			mDbReadable = db;

			// createTable rethrows the first SQLException; catching it here lets the open finish,
			// but the tables after the failing statement are then not created.
			createTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("wallpaper", CLASS_NAME + ".onUpdate--->>>");
		Log.d("wallpaper", CLASS_NAME + ".onUpdate<<<---");
	}

	@Override
	public synchronized void close() {
		if (mDbReadable != null) mDbReadable.close();
		if (mDbWritable != null) mDbWritable.close();
		super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the handles if the object is garbage collected without close having been called;
		// finalizers run on their own thread at no fixed time.
		if (mDbReadable != null) mDbReadable.close();
		if (mDbWritable != null) mDbWritable.close();
		super.finalize();
	}

	/**
	 * Create Database Table
	 * @param db
	 * @throws Exception
	 */
	private void createTable(SQLiteDatabase db) throws Exception {
		Log.d("wallpaper", CLASS_NAME + ".createTable ");

		try {
			// _id is generated by SQLite here, and UNIQUE on folder_name makes a second insert of
			// the same name fail, which insertFolderName catches.
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS folders" +
				"(" +
					"_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
					"folder_name TEXT NOT NULL UNIQUE" +
				")"
			);
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
			throw e;
		}

		try {
			// Unlike folders, _id has no AUTOINCREMENT: callers supply it through
			// insertAutoChangerId, and data holds the image's file path that creanAutoChangerId
			// checks on disk.
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS auto_change_id" +
				"(" +
					"_id INTEGER NOT NULL PRIMARY KEY," +
					"data TEXT NOT NULL," +
					"date_taken INTEGER NOT NULL" +
				")"
			);
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
			throw e;
		}

		try {
			// The English and Japanese category tables share one layout, so setCategories,
			// getCategories and getParentCategoryId can take either table name.
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS m_categories_en" +
				"(" +
					"_id INTEGER NOT NULL PRIMARY KEY," +
					"category_name TEXT NOT NULL," +
					"parent_category_id INTEGER NOT NULL" +
				")"
			);
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
			throw e;
		}

		try {
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS m_categories_ja" +
				"(" +
					"_id INTEGER NOT NULL PRIMARY KEY," +
					"category_name TEXT NOT NULL," +
					"parent_category_id INTEGER NOT NULL" +
				")"
			);
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
			throw e;
		}

		try {
			// modified is the primary key, and setCategoryLastModified clears the table before
			// each insert, so it holds at most one row.
			db.execSQL(
				"CREATE TABLE IF NOT EXISTS category_last_modified" +
				"(" +
					"modified TEXT NOT NULL PRIMARY KEY" +
				")"
			);
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
			throw e;
		}
	}

	/**
	 * Get m_catgories last modified
	 */
	public String getCategoryLastModified() {
		Log.d("wallpaper", CLASS_NAME + ".getCategoryLastModified---");

		// Returns the last row read, or the empty string when the table is empty or the query
		// fails; with the single-row rule kept by setCategoryLastModified, that is the stored
		// value.
		String ret = "";
		Cursor cursor = null;
		try {
			cursor = mDbReadable.query(TABLE_CATEGORY_LAST_MODIFIED, new String[] {COLUMN_MODIFIED}, null, null, null, null, null);
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); ++i) {
				final String modified = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MODIFIED));
				cursor.moveToNext();

				ret = modified;
			}
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(cursor != null) cursor.close();
		}

		return ret;
	}

	/**
	 * Set m_categories last modified
	 * @param lm
	 */
	public void setCategoryLastModified(String lm) {
		Log.d("wallpaper", CLASS_NAME + ".setCategoryLastModified---" + lm);

		try {
			mDbWritable.beginTransaction();

			// Deleting and inserting in one transaction keeps the table at one row; if the insert
			// fails, endTransaction rolls back so the previous value stays, and the exception
			// reaches the caller.
			mDbWritable.delete(TABLE_CATEGORY_LAST_MODIFIED, null, null);

			final String SQL = "INSERT INTO " + TABLE_CATEGORY_LAST_MODIFIED + "(" + COLUMN_MODIFIED + ") VALUES(?)";
			final SQLiteStatement stmt = mDbWritable.compileStatement(SQL);
			stmt.bindString(1, lm);
			stmt.executeInsert();

			mDbWritable.setTransactionSuccessful();
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
			throw e;
		} finally {
			mDbWritable.endTransaction();
		}
	}

	/**
	 * Set m_categories
	 * @param crl
	 * @param TABLE_CATEGORIES
	 */
	public void setCategories(List<CategoryRecord> crl, String TABLE_CATEGORIES) {
		Log.d("wallpaper", CLASS_NAME + ".setCategories---");

		// The table name is spliced into the SQL, so it must be one of the category tables created
		// in createTable; only the row values are bound.
		final String SQL = "INSERT INTO " + TABLE_CATEGORIES + "(_id," + COLUMN_CATEGORY_NAME + "," +
							COLUMN_PARENT_CATEGORY_ID + ") VALUES(?, ?, ?)";

		try {
			mDbWritable.beginTransaction();

			// The table is replaced wholesale within one transaction. A duplicate id in crl breaks
			// the primary key, which rolls back to the old contents and rethrows; an empty list
			// leaves the table empty.
			mDbWritable.delete(TABLE_CATEGORIES, null, null);

			for (final CategoryRecord cr : crl) {
				Log.d("wallpaper", CLASS_NAME + " id=" + cr.getId());
				Log.d("wallpaper", CLASS_NAME + " categoryName=" +cr.getCategoryName());
				Log.d("wallpaper", CLASS_NAME + " pid=" + cr.getParentId());

				final SQLiteStatement stmt = mDbWritable.compileStatement(SQL);
				stmt.bindLong(1, cr.getId());
				stmt.bindString(2, cr.getCategoryName());
				stmt.bindLong(3, cr.getParentId());

				stmt.executeInsert();
			}
			mDbWritable.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME, e);
			throw e;
		} finally {
			mDbWritable.endTransaction();
		}
	}

	/**
	 * Get Categories
	 * @param parentId
	 * @param order
	 * @param TABLE_CATEGORIES
	 * @return
	 */
	public List<CategoryRecord> getCategories(int parentId, String order, String TABLE_CATEGORIES) {
		Log.d("wallpaper", CLASS_NAME + ".getCategories---");

		// Stays empty when the parent has no children or the query fails, so callers never receive
		// null.
		List<CategoryRecord> crl = new ArrayList<CategoryRecord>();

		Cursor cursor = null;
		try {
			// order is appended after "_id ", so it must be a sort direction; e.g. parentId 3 with
			// "desc" lists the children of category 3 by falling id. The parent column is not read
			// into the records.
			cursor = mDbReadable.query(TABLE_CATEGORIES, new String[] {"_id", COLUMN_CATEGORY_NAME}, COLUMN_PARENT_CATEGORY_ID + "=?",
					new String[] {String.valueOf(parentId)}, null, null, "_id " + order, null);
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); ++i) {
				final CategoryRecord cr = new CategoryRecord(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
						cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CATEGORY_NAME)));
				crl.add(cr);
				cursor.moveToNext();
			}
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(cursor != null) cursor.close();
		}

		return crl;
	}

	/**
	 * Get parent ID from category ID
	 * @param categoryId
	 * @param TABLE_CATEGORIES
	 * @return
	 */
	public int getParentCategoryId(int categoryId, String TABLE_CATEGORIES) {
		Log.d("wallpaper", CLASS_NAME + ".getParentCategoryId---" + categoryId);

		// Stays 0 when no row has this id or the query fails, so a missing category gives the same
		// result as a stored parent id of 0.
		int parentId = 0;

		Cursor cursor = null;
		try {
			cursor = mDbReadable.query(TABLE_CATEGORIES, new String[] {COLUMN_PARENT_CATEGORY_ID}, "_id=?",
					new String[] {String.valueOf(categoryId)}, null, null, null, null);
			cursor.moveToFirst();
			// _id is the primary key, so this loop runs at most once.
			for(int i = 0; i < cursor.getCount(); ++i) {
				parentId = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PARENT_CATEGORY_ID));
				cursor.moveToNext();
			}
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(cursor != null) cursor.close();
		}

		return parentId;
	}

	/**
	 * Insert Folder Name
	 * @param folderName
	 */
	public void insertFolderName(String folderName) {
		Log.d("wallpaper", CLASS_NAME + ".insertFolderName--->>>" + folderName);

		try {
			// A name already present breaks the UNIQUE constraint; the exception is logged and
			// swallowed, so the call returns normally without adding a row.
			mDbWritable.beginTransaction();

			SQLiteStatement stmt = mDbWritable.compileStatement(
				"INSERT INTO folders(folder_name) VALUES(?)"
			);
			stmt.bindString(1, folderName);
			stmt.executeInsert();

			mDbWritable.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			mDbWritable.endTransaction();
		}

		Log.d("wallpaper", CLASS_NAME + ".insertFolderName<<<---");
	}

	/**
	 * Delete Folder Name
	 * @param folderName
	 */
	public void deleteFolderName(String folderName) {
		Log.d("wallpaper", CLASS_NAME + ".deleteFolderName--->>>" + folderName);

		String WHERE = "";
		// An empty name builds no WHERE clause, so deleteFolderName("") removes every folder; any
		// other name deletes at most one row because folder_name is unique.
		if ("".equals(folderName)) {
			WHERE = "";
		} else {
			WHERE = " WHERE folder_name=?";
		}

		try {
			mDbWritable.beginTransaction();

			SQLiteStatement stmt = mDbWritable.compileStatement(
				"DELETE FROM folders" + WHERE
			);

			// The value is bound only when the WHERE placeholder exists, keeping the argument
			// count matched to the SQL built above.
			if (! "".equals(folderName)){
				stmt.bindString(1, folderName);
			}

			stmt.execute();

			mDbWritable.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			mDbWritable.endTransaction();
		}

		Log.d("wallpaper", CLASS_NAME + ".deleteFolderName<<<---");
	}

	/**
	 * Select Folder Name
	 * @return
	 */
	public ArrayList<String> selectFolderName(String folderName) {
		Log.d("wallpaper", CLASS_NAME + ".selectFolderName--->>>");

		ArrayList<String> folders = new ArrayList<String>();

		final String SELECT_FOLDERS_SQL = "SELECT * FROM folders";

		String WHERE = "";
		String[] args = null;
		// null lists every folder; a name returns a list holding that name or nothing, which works
		// as an existence test. No ORDER BY is used, so the order is whatever SQLite returns.
		if (folderName == null) {
			WHERE = "";
		} else {
			WHERE = " WHERE folder_name=?";
			args = new String[] {folderName};
		}
		String sql = SELECT_FOLDERS_SQL + WHERE;

		Cursor c = null;
		try {
			c = mDbReadable.rawQuery(sql, args);
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++) {
				folders.add(c.getString(c.getColumnIndexOrThrow("folder_name")));
				c.moveToNext();
			}
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(c != null) c.close();
		}

		Log.d("wallpaper", CLASS_NAME + ".selectFolderName<<<---");

		return folders;
	}

	/**
	 * Insert Auto Change Image Information
	 * @param id
	 * @param dateTaken
	 * @param data
	 */
	public void insertAutoChangerId(long id, long dateTaken, String data) {
		Log.d("wallpaper", CLASS_NAME + ".insertAutoChangeImages--->>>");

		try {
			// _id comes from the caller, so inserting an id already stored breaks the primary key;
			// that is logged and swallowed and the existing row is kept.
			mDbWritable.beginTransaction();

			final SQLiteStatement stmt = mDbWritable.compileStatement("INSERT INTO auto_change_id(_id,date_taken,data) VALUES(?, ?, ?)");
			stmt.bindLong(1, id);
			stmt.bindLong(2, dateTaken);
			stmt.bindString(3, data);
			stmt.executeInsert();

			mDbWritable.setTransactionSuccessful();
		} catch (final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			mDbWritable.endTransaction();
		}

		Log.d("wallpaper", CLASS_NAME + ".insertAutoChangeImages<<<---");
	}

	/**
	 * Delete Auto Change Id
	 * @param id
	 */
	public void deleteAutoChangeId(long id) {
		Log.d("wallpaper", CLASS_NAME + ".deleteAutoChangeId--->>>" + id);

		try {
			mDbWritable.beginTransaction();

			// Each call runs its own transaction; deleting an id that is not stored changes
			// nothing and raises no error.
			SQLiteStatement stmt = mDbWritable.compileStatement(
				"DELETE FROM auto_change_id WHERE _id=?"
			);
			stmt.bindLong(1, id);
			stmt.execute();

			mDbWritable.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			mDbWritable.endTransaction();
		}

		Log.d("wallpaper", CLASS_NAME + ".deleteAutoChangeId<<<---");
	}

	/**
	 * Select Auto Change Image ID and Path
	 * @return
	 */
	public Map<Long, String> selectAutoChangerIdPath(String order) {
		Log.d("wallpaper", CLASS_NAME + ".selectAutoChangerIdPath--->>>");

		// A LinkedHashMap keeps the rows in the ORDER BY chosen by the caller when the map is
		// iterated.
		Map<Long, String> idMap = new LinkedHashMap<Long, String>();

		String SELECT_AUTO_CHANGER_ID_SQL = "SELECT * FROM auto_change_id ORDER BY ";

		// Only the exact string "random()" gives a shuffled order; anything else is taken as a
		// direction for date_taken, e.g. "desc" gives "ORDER BY date_taken desc" and "" falls back
		// to SQLite's ascending default. order is spliced into the SQL, not bound.
		if ("random()".equals(order)) {
			SELECT_AUTO_CHANGER_ID_SQL += order;
		} else {
			SELECT_AUTO_CHANGER_ID_SQL += "date_taken " + order;
		}

		Cursor c = null;
		try {
			c = mDbReadable.rawQuery(SELECT_AUTO_CHANGER_ID_SQL, null);
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++) {
				// Keys are the primary key _id, so each row adds one entry and none overwrites
				// another.
				idMap.put(Long.valueOf(c.getLong(c.getColumnIndexOrThrow("_id"))), c.getString(c.getColumnIndexOrThrow("data")));
				Log.d("wallpaper", CLASS_NAME + " " + c.getLong(c.getColumnIndexOrThrow("_id")) + " : " + c.getString(c.getColumnIndexOrThrow("data")));
				c.moveToNext();
			}
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(c != null) c.close();
		}

		Log.d("wallpaper", CLASS_NAME + ".selectAutoChangerIdPath<<<---");

		return idMap;
	}

	/**
	 * Select Auto Changer Number
	 * @return
	 */
	public int selectAutoChangerNum(String folderPath) {
		Log.d("wallpaper", CLASS_NAME + ".selectAutoChangerNum--->>>" + folderPath);

		String WHERE = "";
		// An empty path counts every row; otherwise rows whose data starts with the path and a
		// slash are counted, e.g. "/sd/pics" matches "/sd/pics/a.jpg" but not "/sd/pics2/a.jpg" or
		// "/sd/Pics/a.jpg", and "/sd/p_cs" does not match "/sd/pics/a.jpg".
		if ("".equals(folderPath)) {
			WHERE = "";
		} else {
			WHERE = " WHERE substr(data, 1, length(?)) = ?";
		}

		int selectedNum = 0;
		Cursor c = null;
		try {
			// The same path plus slash is bound twice, once inside length(?) to fix the prefix
			// size and once as the compared value; e.g. "/sd/pics" binds "/sd/pics/", 9
			// characters, and compares substr(data, 1, 9).
			String[] args = new String[] {
				folderPath + "/", folderPath + "/"
			};

			// The empty-path query has no placeholders, so no arguments are passed with it.
			if ("".equals(folderPath)) {
				args = null;
			}

			c = mDbReadable.rawQuery("SELECT * FROM auto_change_id" + WHERE, args);
			selectedNum = c.getCount();
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(c != null) c.close();
		}

		Log.d("wallpaper", CLASS_NAME + ".selectAutoChangerNum<<<---" + selectedNum);

		return selectedNum;
	}

	/**
	 * if the ID is AutoChangerId , return "true"
	 * @param id
	 * @return
	 */
	public boolean isAutoChangerId(long id) {
		Log.d("wallpaper", CLASS_NAME + ".isAutoChangerId--->>>" + id);

		boolean flg = false;
		Cursor c = null;
		try {
			c = mDbReadable.rawQuery("SELECT * FROM auto_change_id WHERE _id = ?", new String[] {String.valueOf(id)});

			// True when at least one row has this id; a failed query leaves it false.
			if (c != null && 0 < c.getCount()) {
				flg = true;
			}
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(c != null) c.close();
		}

		Log.d("wallpaper", CLASS_NAME + ".isAutoChangerId<<<---" + flg);

		return flg;
	}

	/**
	 * if the auto_change_id table is empty , return "true"
	 * @return
	 */
	public boolean isEmptyAutoChangerId() {
		Log.d("wallpaper", CLASS_NAME + ".isEmptyAutoChangerId--->>>");

		// Starts true, so a failed query reports the table as empty.
		boolean flg = true;
		Cursor c = null;
		try {
			c = mDbReadable.rawQuery("SELECT * FROM auto_change_id", null);

			if (c != null && 0 < c.getCount()) {
				flg = false;
			}
		} catch(final SQLException e) {
			Log.e("wallpaper", CLASS_NAME + e.getMessage());
		} finally {
			if(c != null) c.close();
		}

		Log.d("wallpaper", CLASS_NAME + ".isEmptyAutoChangerId<<<---");

		return flg;
	}

	/**
	 * Delete record which is not found in file
	 */
	public void creanAutoChangerId(Activity act) {
		Log.d("wallpaper", CLASS_NAME + ".creanAutoChangerId--->>>");

		// The sort direction has no effect on the result here; only the id-to-path pairs are used.
		Map<Long, String> idMap = selectAutoChangerIdPath("desc");
		Set<Long> keySet = idMap.keySet();
		Iterator<Long> keyIte = keySet.iterator();
		// Deletions touch only the table, not idMap, so iterating the already-loaded map is
		// unaffected; each missing file costs one deleteAutoChangeId transaction.
		while(keyIte.hasNext()) {
			Long id = keyIte.next();
			String path = idMap.get(id);
			Log.d("wallpaper", CLASS_NAME + " path=" + path);

			// A row is removed only when nothing exists at its stored path; a path that now names
			// a directory still counts as present.
			final File imageFile = new File(path);
			if(!imageFile.exists()) {
				deleteAutoChangeId(id.longValue());
			}
		}

		Log.d("wallpaper", CLASS_NAME + ".creanAutoChangerId<<<---");
	}
}
