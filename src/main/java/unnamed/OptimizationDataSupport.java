/*
 * Supplies the optimization result screen with its data and carries out the clean. loadData copies
 * the traffic figures and app list from AppCacheManager, creating the manager first if needed, and
 * sorts the list with the largest cache first. The presenter later hands back the user's choices
 * through setSelectedList, and killSelectedApps walks them. clearCaches goes to CacheCleaner, and
 * saveBoostTime stores the current time under a preference key.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OptimizationDataSupport implements OptimizationResultContract.ResultDataSource{

    private Context context;
    private long totalTraffic;
    private long runningAppsTraffic;
    private long systemCacheSize;
    private List<AppCacheInfo> cacheList;
    private List<AppCacheInfo> selectedList;

    public OptimizationDataSupport(Context context){
        this.context = context;
        cacheList = new ArrayList<AppCacheInfo>();
    }

    /**
     * Returns the number of kill requests made, one per selected entry, not the number of
     * processes that actually ended; returns 0 when setSelectedList hasn't been called.
     */
    @Override
    public int killSelectedApps() {
        int killed = 0;
        if (selectedList != null) {
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (AppCacheInfo cacheInfo : selectedList) {
                Logger.log("OptimizationDataSupport", "kill:" + cacheInfo.packageName);
                activityManager.killBackgroundProcesses(cacheInfo.packageName);
                killed++;
            }
        }
        return killed;
    }

    @Override
    public void clearCaches() {
        CacheCleaner.cleanAllCaches(context);
    }

    /**
     * Clears and refills cacheList in place, so a list reference obtained earlier from
     * getCacheList sees the new contents.
     */
    @Override
    public void loadData() {
        AppCacheManager appCacheManager = AppCacheManager.getInstance();
        if (appCacheManager == null) {
            AppCacheManager.init(context);
            appCacheManager = AppCacheManager.getInstance();
        }
        systemCacheSize = appCacheManager.getSystemCacheSize();
        totalTraffic = appCacheManager.getTotalTraffic();
        runningAppsTraffic = appCacheManager.getRunningAppsTraffic();
        cacheList.clear();
        cacheList.addAll(appCacheManager.getTrafficApps());
        Collections.sort(cacheList, new SizeComparator());
    }

    @Override
    public List<AppCacheInfo> getCacheList() {
        return cacheList;
    }

    @Override
    public long getTotalTraffic() {
        return totalTraffic;
    }

    @Override
    public long getRunningAppsTraffic() {
        return runningAppsTraffic;
    }

    @Override
    public long getSystemCacheSize() {
        return systemCacheSize;
    }

    @Override
    public void setSelectedList(List<AppCacheInfo> list) {
        selectedList = list;
    }

    /**
     * Puts the count in <B> tags: a count of 3 with selectAll false gives the stop-app text, then
     * <B> 3 </B>, then the plural apps text. Counts of 0 and 1 both take the singular.
     */
    @Override
    public String getResultDescription(int count, boolean selectAll) {
        StringBuilder builder = new StringBuilder();
        Resources resources = context.getResources();
        if (selectAll) {
            builder.append(resources.getString(R.string.optimization_result_describe_clean_cache));
        }else{
            builder.append(resources.getString(R.string.optimization_result_describe_stop_app));
        }
        if (count > 1) {
            builder.append("<B>").append(" "+count+" ").append("</B>").append(resources.getString(R.string.optimization_result_apps));
        } else {
            builder.append("<B>").append(" "+count+" ").append("</B>").append(resources.getString(R.string.optimization_result_app));
        }
        return builder.toString();
    }

    @Override
    public void saveBoostTime() {
        PreferenceStore.getInstance(TheApplication.getAppContext())
                .putLong("key_last_network_boost_time", System.currentTimeMillis());
    }

    /**
     * Orders by cacheSize, descending: sizes 3, 9, 5 sort to 9, 5, 3. Equal sizes keep their order
     * because Collections.sort is stable.
     */
    class SizeComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            AppCacheInfo info1 = (AppCacheInfo) o1;
            AppCacheInfo info2 = (AppCacheInfo) o2;
            return info1.getCacheSize() > info2.getCacheSize() ? -1 :
                    info1.getCacheSize() == info2.getCacheSize() ? 0 : 1;
        }
    }
}
