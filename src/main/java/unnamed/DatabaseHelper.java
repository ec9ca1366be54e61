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
	public static final int DB_VERSION = 1;

	private final Context context;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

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
		// Tables of other DAOs (TrafficDao, TrafficRecordStore, ...): add their CREATE lines here.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new DbUpgradeHandler(context).upgradeDatabase(db, oldVersion, newVersion);
	}
}
