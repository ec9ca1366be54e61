/*
 * Stores and reads the latest speed-test result per key in the speed_test_result table, which
 * DatabaseHelper creates with a unique key column. Saving updates the key's row and inserts one
 * only when no row was updated. A lookup returns the first matching row as an AppTrafficSnapshot.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * Store of the last speed-test result per key (Wi-Fi MAC; on mobile the phone's line number, or
 * "com.jb.networkmaster" without one).
 * A row holds one AppTrafficSnapshot: its key, speed in bytes/s and save time in ms.
 */
public class LocationHelper extends BaseDao {

    /**
     * Package-private because DatabaseHelper uses it to create the table.
     */
    static final String TABLE = "speed_test_result";
    private static final String COLUMN_KEY = "speed_key";
    private static final String COLUMN_SPEED = "speed_value";
    private static final String COLUMN_TIME = "speed_time";

    public LocationHelper(Context context) {
        super(context);
        // Points BaseDao's dbHelper at the app database, so the inherited query, update and insert
        // calls work on it.
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Inserts or replaces the row of the snapshot's key. A null snapshot or key is ignored.
     */
    public void insert(AppTrafficSnapshot snapshot) {
        // TextUtils.isEmpty also rejects an empty key, not just null.
        if (snapshot == null || TextUtils.isEmpty(snapshot.key)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_SPEED, snapshot.speed);
        values.put(COLUMN_TIME, snapshot.savedTime);
        String where = COLUMN_KEY + "=?";
        String[] whereArgs = new String[] {snapshot.key};
        // A count of zero means no row has this key yet. The key is added to the values only for
        // the insert, because the update finds the row through the where clause.
        if (update(TABLE, values, where, whereArgs) <= 0) {
            values.put(COLUMN_KEY, snapshot.key);
            insert(TABLE, values);
        }
    }

    /**
     * Another name for insert(AppTrafficSnapshot), with the same checks.
     */
    public void save(AppTrafficSnapshot snapshot) {
        insert(snapshot);
    }

    /**
     * @return the stored result for the key, or null
     */
    public AppTrafficSnapshot findTrafficSnapshot(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Cursor c = query(TABLE, new String[] {COLUMN_KEY, COLUMN_SPEED, COLUMN_TIME},
                COLUMN_KEY + "=?", new String[] {key}, null);
        // A null cursor, like an empty key, is reported as "not found" rather than as an error.
        if (c == null) {
            return null;
        }
        try {
            // No row for the key gives null. The finally block still closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            AppTrafficSnapshot snapshot = new AppTrafficSnapshot();
            snapshot.key = c.getString(c.getColumnIndex(COLUMN_KEY));
            snapshot.speed = c.getLong(c.getColumnIndex(COLUMN_SPEED));
            snapshot.savedTime = c.getLong(c.getColumnIndex(COLUMN_TIME));
            return snapshot;
        } finally {
            c.close();
        }
    }
}
