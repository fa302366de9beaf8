/*
 * Each instance wraps one SQLiteDatabase connection to a file under the SD-card root: open or
 * openLog first, then query or write, then close. Rows come back as lists of column-name-to-string
 * maps. Writes use a reusable ContentValues buffer filled by setValue. Every write, and each whole
 * transaction, is serialised through the process-wide MySqliteLock, while reads take no lock.
 */
package com.braroria.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite数据库操作类，路径相对于SD卡根目录；每个实例有自己的连接
 */
public class MySqlite {

	private final String path;
	private SQLiteDatabase db = null;
	/**
	 * Shared by insert and update and never emptied by them, so a caller must call clearValues
	 * before building the next row or stale columns carry over.
	 */
	private final ContentValues values = new ContentValues();

	public MySqlite(String path) {
		this.path = path;
	}

	public static MySqlite getInstance(String path) {
		return new MySqlite(path);
	}

	// 打开数据库，失败时写日志
	public boolean open() {
		try {
			return openDb();
		} catch (Exception x) {
			MyLog.e("MySqlite->open()" + path + ":" + x.getMessage());
			return false;
		}
	}

	// 打开日志数据库，失败时不写日志
	public boolean openLog() {
		try {
			return openDb();
		} catch (Exception x) {
			return false;
		}
	}

	private boolean openDb() {
		String sdPath = MyFile.getSDPath();
		// An empty SD path or a missing file returns false; OPEN_READWRITE never creates the
		// database, so the file must already exist.
		if (sdPath.length() == 0 || !MyFile.isExistFile(sdPath + path))
			return false;
		db = SQLiteDatabase.openDatabase(sdPath + path, null, SQLiteDatabase.OPEN_READWRITE);
		return true;
	}

	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public List<Map<String, String>> query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		// Shorthand without GROUP BY or HAVING.
		return query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	// 查询，无记录时返回null
	public List<Map<String, String>> query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		// Needs a successful open first, because db is null otherwise.
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			// No rows gives null, not an empty list; isExist relies on that null.
			if (cursor.getCount() == 0)
				return null;
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					// Every column is read with getString, so numbers come back as text and SQL
					// NULL comes back as null.
					item.put(names[i], cursor.getString(i));
				}
				items.add(item);
			}
			return items;
		} finally {
			cursor.close();
		}
	}

	public boolean execSQL(String sql) {
		// Takes the shared write lock; because the lock is reentrant, this also works inside
		// beginTransaction on the same thread.
		MySqliteLock.lock();
		try {
			db.execSQL(sql);
			return true;
		} catch (Exception x) {
			MyLog.e("MySqlite->execSQL()" + x.getMessage());
			return false;
		} finally {
			MySqliteLock.unlock();
		}
	}

	public void clearValues() {
		values.clear();
	}

	public void setValue(String column, String value) {
		values.put(column, value);
	}

	public boolean insert(String table) {
		MySqliteLock.lock();
		try {
			// SQLiteDatabase.insert returns -1 on failure, which becomes false; update and delete
			// instead return the affected row count.
			return db.insert(table, null, values) != -1;
		} finally {
			MySqliteLock.unlock();
		}
	}

	public int update(String table, String where, String[] args) {
		MySqliteLock.lock();
		try {
			return db.update(table, values, where, args);
		} finally {
			MySqliteLock.unlock();
		}
	}

	public int delete(String table, String where, String[] args) {
		MySqliteLock.lock();
		try {
			return db.delete(table, where, args);
		} finally {
			MySqliteLock.unlock();
		}
	}

	public boolean isExist(String table, String where, String[] args) {
		// Selects the constant 1 with a limit of one row, so only existence is checked.
		return query(table, new String[] { "1" }, where, args, null, "1") != null;
	}

	// 事务期间持有写锁，由endTransaction释放
	public void beginTransaction() {
		// The lock is taken before the transaction starts and held until endTransaction, so other
		// threads' writes wait for the whole transaction.
		MySqliteLock.lock();
		db.beginTransaction();
	}

	public boolean commitTransaction() {
		// Only marks the transaction successful; the commit happens in endTransaction, and without
		// this call endTransaction rolls back.
		db.setTransactionSuccessful();
		return true;
	}

	public void endTransaction() {
		try {
			// inTransaction guards against ending twice, and the finally block releases the lock
			// even if endTransaction throws.
			if (db.inTransaction())
				db.endTransaction();
		} finally {
			MySqliteLock.unlock();
		}
	}
}
