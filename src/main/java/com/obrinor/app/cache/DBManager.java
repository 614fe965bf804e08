/*
 * Stores Java-serialized values by string key in one SQLite table, opening a helper for each
 * operation and closing it afterwards. put turns a value into bytes with FileCacheManager.toBytes
 * and inserts with replace, so each key has one row. find reads the blob back through fromBytes
 * and casts it to T. Every operation holds one static lock, because separate manager objects share
 * the same database file.
 */
package com.obrinor.app.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrinor.app.IApplication;
import com.obrinor.app.utils.Logger;

import java.io.IOException;

/**数据库管理：键值表，值为Java序列化的对象(如登录用户db_login_user)，重启后仍在
 */
public class DBManager<T> implements IDataManager<T> {

    /**
     * data_key is the primary key, so a second put of the same key replaces the row instead of
     * adding one.
     */
    private static final String TABLE = "local_data";
    /** Managers are made per call, so the database is guarded by one lock for all of them. */
    private static final Object LOCK = new Object();

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            // A higher version number would call the empty onUpgrade, which leaves the table as it
            // is.
            super(context, "local_data.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (data_key TEXT PRIMARY KEY, data_value BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Each operation opens the database and closes it when done.
     */
    private static DBHelper openHelper() {
        return new DBHelper(IApplication.getInstance());
    }

    /**
     * A null value deletes the entry.
     */
    @Override
    public void put(String key, T value) {
        synchronized (LOCK) {
            if (value == null) {
                // delete takes LOCK again, but Java monitors are reentrant, so the same thread
                // does not block.
                delete(key);
                return;
            }
            DBHelper helper = openHelper();
            try {
                ContentValues values = new ContentValues();
                values.put("data_key", key);
                values.put("data_value", FileCacheManager.toBytes(value));
                // CONFLICT_REPLACE removes any row with the same key before inserting, which is
                // why update can simply call put.
                helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (IOException e) {
                // Serialization fails before the insert, so a value that cannot be serialized is
                // logged and dropped and the old row for the key stays.
                Logger.e("DBManager", "put " + key + " failed: " + e);
            } finally {
                helper.close();
            }
        }
    }

    @Override
    public void delete(String key) {
        synchronized (LOCK) {
            DBHelper helper = openHelper();
            helper.getWritableDatabase().delete(TABLE, "data_key = ?", new String[]{key});
            helper.close();
        }
    }

    @Override
    public void update(String key, T value) {
        put(key, value);
    }

    /**
     * Null when there is no entry or it can no longer be read.
     */
    @Override
    public T find(String key) {
        synchronized (LOCK) {
            DBHelper helper = openHelper();
            Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"data_value"}, "data_key = ?", new String[]{key}, null, null, null);
            try {
                // The cast is unchecked, so a stored value of another type fails only where the
                // caller uses it as T.
                return cursor.moveToFirst() ? (T) FileCacheManager.fromBytes(cursor.getBlob(0)) : null;
            } catch (IOException | ClassNotFoundException e) {
                Logger.e("DBManager", "find " + key + " failed: " + e);
                return null;
            } finally {
                cursor.close();
                helper.close();
            }
        }
    }

    @Override
    public T find(String key, Class<T> clz) {
        // clz is ignored; the type comes from the serialized data.
        return find(key);
    }

    @Override
    public void clear() {
        synchronized (LOCK) {
            DBHelper helper = openHelper();
            helper.getWritableDatabase().delete(TABLE, null, null);
            helper.close();
        }
    }
}
