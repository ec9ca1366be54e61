/*
 * Wraps SQLiteDatabase insert, update, delete and query for any table. Every exception is caught,
 * logged under the tag BaseDao and turned into a sentinel value. Writes use the writable database
 * and queries the readable one, both from a single DatabaseHelper that is created on first use if
 * a subclass left dbHelper null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin table access over the app database. Subclasses assign {@link #dbHelper} in their
 * constructor. Errors are logged and reported as -1 (writes) or null (query); the caller closes
 * the cursor of a query.
 */
public class BaseDao {

    private static final String TAG = "BaseDao";

    protected final Context context;
    protected DatabaseHelper dbHelper;

    public BaseDao(Context context) {
        this.context = context;
    }

    public long insert(String table, ContentValues values) {
        try {
            // Returns the new row id; SQLiteDatabase.insert itself also returns -1 when the row
            // cannot be inserted.
            return getWritableDatabase().insert(table, null, values);
        } catch (Exception e) {
            Logger.warn(TAG, "insert " + table + ": " + e);
            return -1;
        }
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        try {
            // Returns the number of rows changed, so 0 means no row matched and -1 means the call
            // failed.
            return getWritableDatabase().update(table, values, where, whereArgs);
        } catch (Exception e) {
            Logger.warn(TAG, "update " + table + ": " + e);
            return -1;
        }
    }

    public int delete(String table, String where, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(table, where, whereArgs);
        } catch (Exception e) {
            Logger.warn(TAG, "delete " + table + ": " + e);
            return -1;
        }
    }

    public Cursor query(String table, String[] columns, String where, String[] whereArgs, String orderBy) {
        try {
            // No GROUP BY or HAVING is ever passed.
            return getReadableDatabase().query(table, columns, where, whereArgs, null, null, orderBy);
        } catch (Exception e) {
            Logger.warn(TAG, "query " + table + ": " + e);
            return null;
        }
    }

    protected SQLiteDatabase getWritableDatabase() {
        return helper().getWritableDatabase();
    }

    protected SQLiteDatabase getReadableDatabase() {
        return helper().getReadableDatabase();
    }

    private DatabaseHelper helper() {
        // Creating the helper lazily lets a subclass that never assigns dbHelper still work.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        return dbHelper;
    }
}
