/*
 * Computes plan figures from TrafficDao records and stored settings. Used traffic is the cycle's
 * recorded traffic plus a stored offset, and remaining traffic is the month total minus used. The
 * daily average divides remaining traffic by the day count. Month total, offset and start day are
 * written to both PreferenceStore and Settings.System. The offset and start day are read back from
 * Settings.System, and the month total from PreferenceStore. getTopApps sorts the merged records
 * for a date by traffic and keeps up to four.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.jb.networkmaster.TheApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * CycleTrafficStats backed by TrafficDao records and stored settings. Traffic here counts mobile
 * bytes only, received plus sent.
 */
public class TrafficRepository implements CycleTrafficStats {
    /**
     * Created along with the repository from the application context; the getters query it on
     * every call.
     */
    public final TrafficDao dao = new TrafficDao(TheApplication.getAppContext());

    @Override
    public long getRecordedTraffic(Date date) {
        long totalTraffic = 0L;
        List<TrafficItem> items = this.dao.getItemsForDate(date);
        for (TrafficItem item : items) {
            totalTraffic += item.mobileRx;
            totalTraffic += item.mobileTx;
        }
        // A negative sum for the day is reported as 0, whereas getCycleTraffic returns its sum
        // unchanged.
        if (totalTraffic < 0L) {
            totalTraffic = 0L;
        }
        return totalTraffic;
    }

    @Override
    public long getUsedTraffic(Date date) {
        // The offset can be negative: for example, 800 recorded this cycle with an offset of -100
        // gives 700 used.
        long cycleTraffic = getCycleTraffic(date);
        long unrecorded = getUnrecordedUsed();
        return cycleTraffic + unrecorded;
    }

    public long getCycleTraffic(Date date) {
        long cycleTotal = 0L;
        int startDay = getStartDay();
        List<TrafficItem> items = this.dao.getItemsForCycle(startDay, date);
        for (TrafficItem item : items) {
            cycleTotal += item.mobileRx;
            cycleTotal += item.mobileTx;
        }
        return cycleTotal;
    }

    @Override
    public long getRemainingTraffic(Date date) {
        long monthTotal = getMonthTotal();
        long used = getUsedTraffic(date);
        // Becomes negative once used traffic exceeds the plan.
        return monthTotal - used;
    }

    @Override
    public int getDayCount(Date date) {
        int startDay = getStartDay();
        return DateFormatter.daysBetween(startDay, date);
    }

    @Override
    public long getDailyAverage(Date date) {
        long remaining = getRemainingTraffic(date);
        long dayCount = getDayCount(date);
        // Long division truncates, so 1000 remaining over 3 days gives 333. A negative result
        // becomes 0, and a day count of 0 makes the division throw ArithmeticException.
        long average = remaining / dayCount;
        if (average < 0L) {
            average = 0L;
        }
        return average;
    }

    public List getProcessedRecords(Date date) {
        List<TrafficItem> items = this.dao.getItemsForDate(date);
        // mergeSystemApps edits and returns the same list that the dao returned.
        return mergeSystemApps(items);

    }

    public List getRecordsForCycle(int startDay, Date date) {
        List<TrafficItem> items = this.dao.getItemsForCycle(startDay, date);
        return mergeSystemApps(items);
    }

    public List getTopApps(Date date) {
        List result = new ArrayList();
        List<TrafficItem> items = getProcessedRecords(date);
        if (items.size() > 0) {
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((TrafficItem) o1, (TrafficItem) o2);
                }

                public int compareItems(TrafficItem item1, TrafficItem item2) {
                    long traffic1 = item1.mobileRx + item1.mobileTx;
                    long traffic2 = item2.mobileRx + item2.mobileTx;
                    // The arguments are reversed to get descending order; Long.compare avoids the
                    // overflow that subtracting longs could cause.
                    return Long.compare(traffic2, traffic1);
                }
            });
            int size = items.size() < 4 ? items.size() : 4;
            // subList is a view backed by the sorted list, not a copy.
            result = items.subList(0, size);
        }
        return result;
    }

    @Override
    public long getMonthTotal() {
        // Returns 0 when no total has been saved.
        return PreferenceStore.getInstance(TheApplication.getAppContext()).getLongNoCache("month_total_traffic", 0L);
    }

    public long getUnrecordedUsed() {
        PreferenceStore.getInstance(TheApplication.getAppContext()).getLongNoCache("unrecord_used_traffic", 0L);
        return Settings.System.getLong(TheApplication.getAppContext().getContentResolver(), "unrecord_used_traffic", 0L);
    }

    public int getStartDay() {
        PreferenceStore.getInstance(TheApplication.getAppContext()).getIntNoCache("record_start_day", 1);
        // Defaults to 1 when unset, which buildDayList maps to the first flag.
        return Settings.System.getInt(TheApplication.getAppContext().getContentResolver(), "record_start_day", 1);
    }

    public void setFlowSetUp(boolean value) {
        PreferenceStore.getInstance(TheApplication.getAppContext()).putBoolean("flow_set_up", value);
    }

    public void setMonthTotal(long value) {
        PreferenceStore.getInstance(TheApplication.getAppContext()).putLong("month_total_traffic", value);
        Settings.System.putLong(TheApplication.getAppContext().getContentResolver(), "month_total_traffic", value);
    }

    public void setUnrecordedUsed(long value) {
        PreferenceStore.getInstance(TheApplication.getAppContext()).putLong("unrecord_used_traffic", value);
        Settings.System.putLong(TheApplication.getAppContext().getContentResolver(), "unrecord_used_traffic", value);
    }

    public void setStartDay(int value) {
        PreferenceStore.getInstance(TheApplication.getAppContext()).putInt("record_start_day", value);
        Settings.System.putInt(TheApplication.getAppContext().getContentResolver(), "record_start_day", value);
    }

    // Drops entries without traffic and folds apps without an icon or with an "android" package into one entry
    private List mergeSystemApps(List<TrafficItem> items) {
        PackageManager packageManager = TheApplication.getAppContext().getPackageManager();
        TrafficItem system = new TrafficItem();
        TrafficItem item;
        // index-- after each removal makes the loop revisit the slot that the next element shifted
        // into. For example, removing B from [A, B, C] at index 1 moves C to index 1, and the
        // decrement lets the next pass read it.
        for (int index = 0; index < items.size(); index++) {
            item = items.get(index);
            // No traffic here means zero mobile traffic, so a record with only wifi traffic is
            // dropped too.
            if (item.mobileRx + item.mobileTx == 0) {
                items.remove(index);
                index--;
                continue;
            }
            try {
                PackageInfo info = packageManager.getPackageInfo(item.packageName, 0);
                int icon = packageManager.getApplicationInfo(item.packageName, 0).icon;
                if (icon != 0) {
                    if (item.packageName.startsWith("android")) {
                        icon = 0;
                    }
                }
                // Each folded app adds all four counters, wifi included, to the combined entry and
                // is removed from the list.
                if (icon == 0) {
                    info.applicationInfo.loadIcon(packageManager);
                    system.appName = "Android System";
                    system.packageName = "android";
                    system.mobileTx += item.mobileTx;
                    system.mobileRx += item.mobileRx;
                    system.wifiTx += item.wifiTx;
                    system.wifiRx += item.wifiRx;
                    items.remove(index);
                    index--;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The combined entry is appended last, and only if it gathered mobile traffic.
        if (system.mobileRx + system.mobileTx > 0L) {
            items.add(system);
        }
        return items;
    }
}
