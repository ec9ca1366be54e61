/*
 * Keeps one wifi_scan_result row per MAC address, taken from a ConnectionRecord's detail field.
 * saveScanResult looks that address up, then updates the existing row or inserts a new one.
 * loadScanResult maps a stored row back into a ConnectionRecord: name is the SSID, type the
 * security level and timestamp the scan time.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

/**
 * 扫描到的wifi信息
 *
 */
public class WifiScanDao extends BaseDao {

    public WifiScanDao(Context context) {
        super(context);
        dbHelper = new DatabaseHelper(context);
    }

    public void saveScanResult(ConnectionRecord record) {
    	if (record == null) {
			return;
		}
    	Cursor c = null;
    	try {
    		String[] projection = new String[] {
    				"wifi_ssid",
    				"wifi_mac_address",
    				"wifi_security_level",
    				"wifi_scan_time"
    		};
    		String where = "wifi_mac_address=?";
    		String[] whereArgs = new String[]{ record.detail };
    		
    		c =query("wifi_scan_result", projection,
    				where, whereArgs, null);
    		// When a row exists, only SSID, security level and scan time are rewritten, and the
    		// MAC key stays as it is.
    		if (c != null && c.moveToFirst()) {
    			// update
    			ContentValues values = new ContentValues();
    			values.put("wifi_ssid", record.name);
    			values.put("wifi_security_level", record.type);
    			values.put("wifi_scan_time", record.timestamp);
    			update("wifi_scan_result", values,
    					where, new String[]{ String.valueOf(record.detail) });
    		} else {
    			// insert
    			ContentValues values = new ContentValues();
    			values.put("wifi_ssid", record.name);
    			values.put("wifi_mac_address", record.detail);
    			values.put("wifi_security_level", record.type);
    			values.put("wifi_scan_time", record.timestamp);
    			insert("wifi_scan_result", values);
    		}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller cannot tell whether the record was
			// stored.
			e.printStackTrace();
		} finally {
    		if ( c != null ) {
    			c.close();
    			c = null;
    		}
    	}
    }

    /*
     * 按 MAC 地址读取扫描记录
     */

    public ConnectionRecord loadScanResult(String macAddress) {
    	// Returns null for a null or empty address, when no row matches, or when reading fails.
    	if (TextUtils.isEmpty(macAddress)) {
    		return null;
    	}
    	Cursor c = null;
    	ConnectionRecord record = null;
        try {
        	
        	String[] projection = new String[] {
        			"wifi_ssid",
        			"wifi_mac_address",
        			"wifi_security_level",
        			"wifi_scan_time"
        	};
        	String where = "wifi_mac_address=?";
        	String[] whereArgs = new String[]{ macAddress };
        	
        	c =query("wifi_scan_result", projection,
        			where, whereArgs, null);
        	
        	// Only the first matching row is read.
        	if (c != null && c.moveToFirst()) {
        		int nameIdx = c.getColumnIndex("wifi_ssid");
        		int detailIdx = c.getColumnIndex("wifi_mac_address");
        		int typeIdx = c.getColumnIndex("wifi_security_level");
        		int timestampIdx = c.getColumnIndex("wifi_scan_time");
        		
        		record = new ConnectionRecord();
        		record.name = c.getString(nameIdx);
        		record.detail = c.getString(detailIdx);
        		record.type = c.getInt(typeIdx);
        		record.timestamp = c.getLong(timestampIdx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
    		if ( c != null ) {
    			c.close();
    			c = null;
    		}
    	}
    	return record;
    }
}
