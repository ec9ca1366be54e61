/*
 * Stores and reads the devices seen on a network, keyed by a network name kept in the SSID column
 * of rub_network_machine_table. saveMachines replaces every row for that name with the new list.
 * loadMachines rebuilds MachineBean objects from those rows, so a load returns what the latest
 * save wrote. Both go through the BaseDao insert, delete and query helpers.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接设备数据
 *
 */
public class MachineDao extends BaseDao {
	
	private final String tag = "RubNetWorkMachineProvider";

    public MachineDao(Context context) {
        super(context);
        dbHelper = new DatabaseHelper(context);
    }

    public void saveMachines(List<MachineBean> list, String name) {
        if (list == null || name == null || name.equals("")) {
            return;
        }

        
       // Deleting first makes each save a full replacement; a device whose insert fails stays
       // missing until the next save.
       delete("rub_network_machine_table",
        		"machine_router_ssid=?", new String[]{name});

        for (MachineBean machine : list) {
            try {
                ContentValues val = new ContentValues();
                val.put("machine_router_ssid", name);
                val.put("machine_hostname", machine.getName());
                val.put("machine_ip", machine.getIp());
                val.put("machine_mac_verdor", machine.getMac());
                val.put("machine_brand_model", machine.getBrand());
                // The type is stored as its string form and read back with MachineType.valueOf, so
                // the stored text must match a constant name.
                val.put("machine_type",String.valueOf(machine.getMachineType()));
                val.put("machine_device_type", machine.getDeviceType());
                // Ownership is stored as 1 or -1, and loading treats any value above 0 as owned.
                val.put("machine_is_own", machine.isOwnDevice()?1:-1);
                val.put("machine_bios_first_name", machine.getNetBiosFirstName());
                val.put("machine_bios_next_name", machine.getNetBiosNextName());
                val.put("machine_bonjour_name", machine.getBonjourName());
                // Both timestamps are set to the current time in milliseconds, because the old
                // rows were just deleted.
                val.put("machine_first_time", System.currentTimeMillis());
                val.put("machine_last_time", System.currentTimeMillis());
                insert("rub_network_machine_table", val);
                Logger.info(tag,"INSERT "+val.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    
    public List<MachineBean> loadMachines(String name) {
    	// Returns null for a null or empty name, but an empty list when the name simply has no
    	// rows.
    	if( name==null || name.equals("")){
    		return null;
    	}
    	String where = "machine_router_ssid=?";
    	String[] whereArgs =new String[]{name};
    	Cursor c = null;
    	List<MachineBean> list = null; 
    	try {
			c = query("rub_network_machine_table", null, where, whereArgs, null);
			list = new ArrayList<MachineBean>();
			if( c!=null && c.moveToFirst()){
				do{
					MachineBean machine = new MachineBean();
					String mname = c.getString(c.getColumnIndex("machine_hostname"));
					String mip = c.getString(c.getColumnIndex("machine_ip"));
					String mmac = c.getString(c.getColumnIndex("machine_mac_verdor"));
					String mbrand = c.getString(c.getColumnIndex("machine_brand_model"));
					String mdevtype = c.getString(c.getColumnIndex("machine_device_type"));
					String mtype = c.getString(c.getColumnIndex("machine_type"));
					String mbios1 =  c.getString(c.getColumnIndex("machine_bios_first_name"));
					String mbios2=  c.getString(c.getColumnIndex("machine_bios_next_name"));
					String mbon = c.getString(c.getColumnIndex("machine_bonjour_name"));
					int mown=  c.getInt(c.getColumnIndex("machine_is_own"));
					
					machine.setName(mname);
					machine.setIp(mip);
					machine.setMac(mmac);
					machine.setBrand(mbrand);
					machine.setNetBiosFirstName(mbios1);
					machine.setNetBiosNextName(mbios2);
					machine.setDeviceType(mdevtype);
					machine.setMachineType(MachineBean.MachineType.valueOf(mtype));
					machine.setBonjourName(mbon);
					machine.setOwnDevice(mown>0?true:false);
					list.add(machine);
					Logger.info(tag,"QUERY "+machine.toString());
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
		}
    	
    	
    	return list;
    }
    
    
}
