/*
 * Opens the app's single SQLite database through SQLiteOpenHelper and defines its schema. The
 * first open of a missing database runs onCreate, which builds the tables for Wi-Fi scans, LAN
 * machines, speed results, per-day app traffic and cumulative app traffic. A database with an
 * older version number is passed on to DbUpgradeHandler instead.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database. onCreate creates every table the DAOs use; onUpgrade hands over to
 * DbUpgradeHandler.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "networkmaster.db";
    /**
     * SQLiteOpenHelper compares this with the number stored in the file, and a higher value here
     * makes it call onUpgrade.
     */
    public static final int DB_VERSION = 1;

    private final Context context;

    public DatabaseHelper(Context context) {
        // A null cursor factory gives the default cursors.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Every statement uses IF NOT EXISTS, so running onCreate on a database that already has some
     * of these tables does not fail. Two unique columns carry rules the DAOs rely on. speed_key is
     * unique, so LocationHelper keeps one speed row per key. package_name is unique in
     * TrafficRecordStore's table, so it keeps one cumulative row per app. In TrafficDao's table
     * the date column holds DateFormatter.format day keys, and every counter defaults to 0.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // WifiScanDao
        db.execSQL("CREATE TABLE IF NOT EXISTS wifi_scan_result ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "wifi_ssid TEXT, "
                + "wifi_mac_address TEXT, "
                + "wifi_security_level INTEGER, "
                + "wifi_scan_time INTEGER)");
        // MachineDao
        db.execSQL("CREATE TABLE IF NOT EXISTS rub_network_machine_table ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "machine_router_ssid TEXT, "
                + "machine_hostname TEXT, "
                + "machine_ip TEXT, "
                + "machine_mac_verdor TEXT, "
                + "machine_brand_model TEXT, "
                + "machine_type TEXT, "
                + "machine_device_type TEXT, "
                + "machine_is_own INTEGER, "
                + "machine_bios_first_name TEXT, "
                + "machine_bios_next_name TEXT, "
                + "machine_bonjour_name TEXT, "
                + "machine_first_time INTEGER, "
                + "machine_last_time INTEGER)");
        // LocationHelper (speed results)
        db.execSQL("CREATE TABLE IF NOT EXISTS " + LocationHelper.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "speed_key TEXT UNIQUE, "
                + "speed_value INTEGER, "
                + "speed_time INTEGER)");
        // TrafficDao: one row per app and day (date = DateFormatter.format day key)
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TrafficDao.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT, app_name TEXT, uid INTEGER, date TEXT, time INTEGER DEFAULT 0, "
                + "mobile_rx INTEGER DEFAULT 0, mobile_tx INTEGER DEFAULT 0, "
                + "wifi_rx INTEGER DEFAULT 0, wifi_tx INTEGER DEFAULT 0, "
                + "last_rx INTEGER DEFAULT 0, last_tx INTEGER DEFAULT 0)");
        // TrafficRecordStore: cumulative per-app record
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TrafficRecordStore.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT UNIQUE, app_name TEXT, uid INTEGER, "
                + "mobile_received INTEGER DEFAULT 0, mobile_transmitted INTEGER DEFAULT 0, "
                + "wifi_received INTEGER DEFAULT 0, wifi_transmitted INTEGER DEFAULT 0, "
                + "last_received INTEGER DEFAULT 0, last_transmitted INTEGER DEFAULT 0)");
        // Tables of other DAOs: add their CREATE lines here.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new DbUpgradeHandler(context).upgradeDatabase(db, oldVersion, newVersion);
    }
}
