/*
 * Reads and writes per-package cumulative traffic in app_traffic_record. queryAll loads every row
 * and flags it isUpdate. saveAll then updates flagged records by package name and inserts the
 * rest, flagging each one as it goes. The same list can therefore be saved repeatedly without
 * adding duplicate rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Cumulative per-app traffic records (table app_traffic_record), one row per package.
 */
public class TrafficRecordStore extends BaseDao {

    static final String TABLE = "app_traffic_record";

    public TrafficRecordStore(Context context) {
        super(context);
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * @return every record, marked isUpdate since each already has a row; null if reading fails
     */
    public List<AppTrafficRecord> queryAll() {
        List<AppTrafficRecord> records = new ArrayList<AppTrafficRecord>();
        Cursor c = null;
        try {
            // No selection, so every row in the table is loaded.
            c = query(TABLE, null, null, null, null);
            while (c != null && c.moveToNext()) {
                AppTrafficRecord record = new AppTrafficRecord();
                record.packageName = c.getString(c.getColumnIndex("package_name"));
                record.appName = c.getString(c.getColumnIndex("app_name"));
                record.uid = c.getInt(c.getColumnIndex("uid"));
                record.mobileReceived = c.getLong(c.getColumnIndex("mobile_received"));
                record.mobileTransmitted = c.getLong(c.getColumnIndex("mobile_transmitted"));
                record.wifiReceived = c.getLong(c.getColumnIndex("wifi_received"));
                record.wifiTransmitted = c.getLong(c.getColumnIndex("wifi_transmitted"));
                record.lastReceived = c.getLong(c.getColumnIndex("last_received"));
                record.lastTransmitted = c.getLong(c.getColumnIndex("last_transmitted"));
                // This flag tells saveAll to update this record's row instead of inserting a new
                // one.
                record.isUpdate = true;
                records.add(record);
            }
        } catch (Exception e) {
            // A failure returns null rather than an empty list. Callers must tell "no rows"
            // (empty) from "read failed" (null); the finally block still closes the cursor.
            e.printStackTrace();
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return records;
    }

    /**
     * Updates the rows of records marked isUpdate (by package name) and inserts the others.
     */
    public void saveAll(List<AppTrafficRecord> records) {
        // records must not be null; an empty list writes nothing.
        for (AppTrafficRecord record : records) {
            // Every column is written on both paths, including package_name, which the update also
            // uses as its key.
            ContentValues values = new ContentValues();
            values.put("package_name", record.packageName);
            values.put("app_name", record.appName);
            values.put("uid", record.uid);
            values.put("mobile_received", record.mobileReceived);
            values.put("mobile_transmitted", record.mobileTransmitted);
            values.put("wifi_received", record.wifiReceived);
            values.put("wifi_transmitted", record.wifiTransmitted);
            values.put("last_received", record.lastReceived);
            values.put("last_transmitted", record.lastTransmitted);
            if (record.isUpdate) {
                // If no row has this package name, the update changes nothing and the record stays
                // unsaved. If two rows share the name, both are rewritten.
                update(TABLE, values, "package_name=?", new String[]{record.packageName});
            } else {
                insert(TABLE, values);
                // Setting the flag after the insert makes a later saveAll of this record update
                // the row instead of adding a second one. The flag is set without checking the
                // insert's outcome.
                record.isUpdate = true;
            }
        }
    }
}
