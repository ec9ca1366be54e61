/*
 * List adapter showing per-app traffic rows, each with the app's icon, its name and its mobile
 * data total. The constructor sorts the given list in place, so the caller's list is reordered
 * too. Each row then reads its TrafficItem by position from that sorted list.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.networkmaster.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TrafficDetailAdapter extends BaseAdapter {
    private List<TrafficItem> trafficItems;

    public TrafficDetailAdapter(List<TrafficItem> trafficItems) {
        this.trafficItems = trafficItems;
        // Sorts by mobile traffic (received plus sent), largest first, and by wifi traffic,
        // largest first, when mobile totals tie. Example: A with 500 mobile bytes and B with 200
        // gives compare(A, B) = -1, so A comes first. Two items with equal mobile and equal wifi
        // totals compare as 0.
        Collections.sort(this.trafficItems, new Comparator() {
            public int compare(Object o1,Object o2) {
                return compareUsage((TrafficItem) o1, (TrafficItem) o2);
            }
            public int compareUsage(TrafficItem item1, TrafficItem item2) {
                // 按移动流量降序排列，移动流量相同时按 wifi 流量降序
                long mobileFlow1 = item1.mobileRx + item1.mobileTx;
                long mobileFlow2 = item2.mobileRx + item2.mobileTx;
                long wifiAllFlow1 = item1.wifiRx + item1.wifiTx;
                long wifiAllFlow2 = item2.wifiRx + item2.wifiTx;
                if(mobileFlow1 == mobileFlow2){
                    return wifiAllFlow2 > wifiAllFlow1 ? 1 : (wifiAllFlow2 < wifiAllFlow1 ? -1 : 0);
                }
                return mobileFlow2 > mobileFlow1 ? 1 : -1;
            }
        });
    }

    @Override
    public int getCount() {
        return trafficItems.size();
    }

    public TrafficItem getUsage(int position){
        return trafficItems.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getUsage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder ;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(parent.getContext().getApplicationContext(), R.layout.item_flow_traffic_detail, null);
            //图标
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_monthly_detail_icon);
            //名称
            viewHolder.appName = (TextView) convertView.findViewById(R.id.item_monthly_detail_app_name);
            //流量
            viewHolder.traffic = (TextView) convertView.findViewById(R.id.item_monthly_detail_mobile_traffic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TrafficItem usage = getUsage(position);
        String packageName = usage.packageName;
        // If the package is not installed the lookup throws and icon stays null; setting a null
        // drawable then clears any icon left from a recycled row.
        Drawable icon = null;
        try {
            PackageManager pm = convertView.getContext().getApplicationContext().getPackageManager();
            icon = pm.getApplicationInfo(packageName,0).loadIcon(pm);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        viewHolder.icon.setImageDrawable(icon);
        viewHolder.appName.setText(usage.appName);
        //cellular流量
        long mobileFlow = usage.mobileRx+usage.mobileTx;
        long wifiRxFlow = usage.wifiRx;
        long wifiTxFlow = usage.wifiTx;
        //总流量
        long allFlow = mobileFlow + wifiRxFlow + wifiTxFlow;

        // Only the mobile total is shown; format returns a number string and a unit, joined here
        // without a space.
        String[] split = SpeedFormatter.format((double) mobileFlow);
		viewHolder.traffic.setText("" + split[0] + split[1]);
        return convertView;
    }

    /**
     * Kept in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        /* 图标 */
        public ImageView icon;
        /* 名称 */
        public TextView appName;
        /* 流量 */
        public TextView traffic;
    }
}
