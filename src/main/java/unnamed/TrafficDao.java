/*
 * Stores and reads daily per-app traffic rows through the BaseDao helpers. insertItem writes every
 * column, while updateItem rewrites only counters and baselines, keyed by day and package. Both
 * read methods turn a cursor into TrafficItem objects in readItems, which also closes the cursor.
 * getItemsForCycle does its summing in SQL, grouping the rows of a day range by package.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Per-app, per-day traffic rows (table traffic_item). A day row is keyed by its day key
 * (DateFormatter.format) and package name. The recorder's history rows carry only a time and no
 * day key, so they are left out of the day and cycle queries.
 */
public class TrafficDao extends BaseDao {

    static final String TABLE = "traffic_item";

    public TrafficDao(Context context) {
        super(context);
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * @return the rows of that day; never null
     */
    public List<TrafficItem> getItemsForDate(Date date) {
        // Returns every package's row whose day key equals this date's key; history rows have a
        // null date and never match.
        return queryItems("date=?", new String[]{DateFormatter.format(date)});
    }

    /**
     * @return one item per app with its counters summed over the days from the start of the cycle
     * holding date (DateFormatter.cycleStart) through date; never null
     */
    public List<TrafficItem> getItemsForCycle(int startDay, Date date) {
        // from is the day key of the cycle start. The range compares day keys as text, so it
        // relies on DateFormatter.format keys sorting in day order.
        String from = DateFormatter.format(DateFormatter.cycleStart(startDay, date));
        // Aliases keep the column names that readItems looks up. date, time and the baselines are
        // fixed placeholders (NULL, 0, 0), since they have no meaning for a sum; app_name and uid
        // take the largest value in each group.
        String[] columns = new String[]{"package_name", "MAX(app_name) AS app_name", "MAX(uid) AS uid",
                "NULL AS date", "0 AS time", "SUM(mobile_rx) AS mobile_rx", "SUM(mobile_tx) AS mobile_tx",
                "SUM(wifi_rx) AS wifi_rx", "SUM(wifi_tx) AS wifi_tx", "0 AS last_rx", "0 AS last_tx"};
        Cursor c = null;
        try {
            // GROUP BY package_name yields one row per app. Rows with a null date fail both
            // comparisons and are left out.
            c = getReadableDatabase().query(TABLE, columns, "date>=? AND date<=?",
                    new String[]{from, DateFormatter.format(date)}, "package_name", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return readItems(c);
    }

    public void insertItem(TrafficItem item) {
        insert(TABLE, toValues(item));
    }

    /**
     * Rewrites the counters and baselines of the row with the item's day key and package name.
     */
    public void updateItem(TrafficItem item) {
        // Package name, app name, uid, date and time are left untouched. If no row matches,
        // nothing is updated and no row is added.
        update(TABLE, counterValues(item), "date=? AND package_name=?", new String[]{item.date, item.packageName});
    }

    private ContentValues toValues(TrafficItem item) {
        // Built on counterValues, so an insert writes the same counter columns that an update
        // rewrites, plus the identity columns.
        ContentValues values = counterValues(item);
        values.put("package_name", item.packageName);
        values.put("app_name", item.appName);
        values.put("uid", item.uid);
        values.put("date", item.date);
        values.put("time", item.time);
        return values;
    }

    /**
     * The byte counters and baselines: what updateItem rewrites.
     */
    private ContentValues counterValues(TrafficItem item) {
        ContentValues values = new ContentValues();
        values.put("mobile_rx", item.mobileRx);
        values.put("mobile_tx", item.mobileTx);
        values.put("wifi_rx", item.wifiRx);
        values.put("wifi_tx", item.wifiTx);
        values.put("last_rx", item.lastRx);
        values.put("last_tx", item.lastTx);
        return values;
    }

    private List<TrafficItem> queryItems(String where, String[] args) {
        return readItems(query(TABLE, null, where, args, null));
    }

    private List<TrafficItem> readItems(Cursor c) {
        List<TrafficItem> items = new ArrayList<TrafficItem>();
        try {
            // The null check lets a failed query yield an empty list instead of throwing.
            while (c != null && c.moveToNext()) {
                TrafficItem item = new TrafficItem();
                item.packageName = c.getString(c.getColumnIndex("package_name"));
                item.appName = c.getString(c.getColumnIndex("app_name"));
                item.uid = c.getInt(c.getColumnIndex("uid"));
                item.date = c.getString(c.getColumnIndex("date"));
                item.time = c.getLong(c.getColumnIndex("time"));
                item.mobileRx = c.getLong(c.getColumnIndex("mobile_rx"));
                item.mobileTx = c.getLong(c.getColumnIndex("mobile_tx"));
                item.wifiRx = c.getLong(c.getColumnIndex("wifi_rx"));
                item.wifiTx = c.getLong(c.getColumnIndex("wifi_tx"));
                item.lastRx = c.getLong(c.getColumnIndex("last_rx"));
                item.lastTx = c.getLong(c.getColumnIndex("last_tx"));
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed here on every path, including the cursor from getItemsForCycle.
            if (c != null) {
                c.close();
            }
        }
        return items;
    }
}
