/*
 * Drives the optimization result screen. start loads the data source and begins the view's
 * animation, and the user then flips single items or the select-all mode. clean records the
 * selected positions, level and count, runs the cache clear and process kills on a single
 * background thread, and plays the removal animation. animateItem, with addFreed counting removed
 * items, then walks the selected positions one by one until all are out and the summary shows the
 * level computed at clean time.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OptimizationResultPresenter implements OptimizationResultContract.ResultPresenter{
    /**
     * Starts at 3 and is replaced by both getLevelText and collectSelected; showSummary receives
     * the value that collectSelected set.
     */
    private int level = 3;
    /**
     * When true, clean also clears caches and the view hides the system cache; when false, only
     * the selected apps are stopped and their rows removed.
     */
    private boolean selectAll = true;
    private OptimizationResultContract.ResultAnimView view;
    private OptimizationResultContract.ResultDataSource dataSource;
    /**
     * At most one worker thread, so clean tasks run one at a time in submit order. It ends after
     * a minute without work instead of living on after the screen.
     */
    private ExecutorService executor;
    /**
     * Positions in the cache list of the items selected at clean time, in ascending order; this is
     * null before clean, so animateItem needs clean to have run first.
     */
    private List<Integer> selectedIndexes;
    /**
     * Number of selected items already removed from the list; the code never resets it.
     */
    private int freedCount;
    private int selectedCount;

    public OptimizationResultPresenter(OptimizationResultContract.ResultAnimView view,
                                       OptimizationResultContract.ResultDataSource dataSource){
        this.view = view;
        this.dataSource = dataSource;
        executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void start() {
        dataSource.loadData();
        view.startAnimation();
    }

    @Override
    public void addFreed(int count) {
        freedCount += count;
    }

    @Override
    public List<AppCacheInfo> getItems() {
        return dataSource.getCacheList();
    }

    @Override
    public String getSystemCacheText() {
        return SpeedFormatter.format(dataSource.getSystemCacheSize());
    }

    @Override
    public String getDescription(int count) {
        return dataSource.getResultDescription(count, selectAll);
    }

    @Override
    public String getLevelText() {
        level = calcLevel(dataSource.getRunningAppsTraffic(), dataSource.getTotalTraffic());
        return String.valueOf(level);
    }

    // level is the percentage divided by 8, clamped to 3..10
    private int calcLevel(long appTraffic, long totalTraffic) {
        int realLevel;
        // A zero appTraffic gives 0, below the clamp; a zero or smaller totalTraffic gives 3. For
        // example, 400 of 1000 is 40%, and 40 / 8 = 5; 100% gives 12, clamped to 10.
        if (appTraffic == 0) {
            realLevel = 0;
        }else if(totalTraffic == 0 || appTraffic > totalTraffic){
            realLevel = 3;
        }else {
            Logger.log("OptimizationResultPresenter", "percent-->" + appTraffic * 100L / totalTraffic);
            // Both divisions truncate: 1000 of 4100 gives 24 percent rather than 24.39, and 24 / 8
            // = 3.
            long percentLevel = appTraffic * 100L / totalTraffic / 8L;
            if (percentLevel > 10L) {
                realLevel = 10;
            }else{
                if (percentLevel < 3L) {
                    realLevel = 3;
                }else {
                    realLevel = (int) percentLevel;
                }
            }
        }
        return realLevel;
    }

    @Override
    public void clean() {
        // Collected before the task is submitted, so killSelectedApps on the worker sees this
        // selection.
        selectedIndexes = collectSelected();
        Runnable cleanTask = new Runnable() {
            @Override
            public void run() {
                if (selectAll) {
                    dataSource.clearCaches();
                }
                dataSource.killSelectedApps();
            }
        };
        executor.submit(cleanTask);
        // Runs right away on the calling thread, without waiting for the worker.
        dataSource.saveBoostTime();
        startCleanAnimation();
    }

    /**
     * Walks the list in order, so the indexes come out ascending. The level becomes the share of
     * total traffic taken by the sum of the selected items' cacheSize: 1200 of 2000 is 60 percent,
     * which gives level 7.
     */
    public List collectSelected() {
        List<Integer> selected = new ArrayList<Integer>();
        List selectedList = new ArrayList<AppCacheInfo>();
        long total = 0;
        List<AppCacheInfo> cacheList = dataSource.getCacheList();
        if (cacheList != null) {
            for (int i = 0; i < cacheList.size(); i++) {
                if (cacheList.get(i).selected) {
                    selected.add(i);
                    selectedList.add(cacheList.get(i));
                    total += cacheList.get(i).cacheSize;
                }
            }
        }
        level = calcLevel(total, dataSource.getTotalTraffic());
        selectedCount = selectedList.size();
        dataSource.setSelectedList(selectedList);
        return selected;
    }

    @Override
    public void toggleSelectAll() {
        selectAll = !selectAll;
        if (selectAll) {
            view.selectAllItems();
        } else {
            view.deselectAllItems();
        }
    }

    @Override
    public void toggleItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the loaded list.
        AppCacheInfo cacheInfo = dataSource.getCacheList().get(position);
        cacheInfo.selected = !cacheInfo.selected;
        view.notifyItemChanged();
    }

    public void startCleanAnimation() {
        if (selectAll) {
            view.hideSysCache();
        }else{
            view.startRemovingItems();
        }
    }

    @Override
    public void animateItem(int firstVisible, int lastVisible) {
        if (freedCount >= selectedIndexes.size()) {
            view.showSummary(level, selectedCount);
        } else {
            // Each removal shifts later items up one place, so the next selected item now sits at
            // its original index minus freedCount; indexes 2, 5, 6 with freedCount 1 give 4.
            int lastPos = selectedIndexes.get(freedCount) - freedCount;
            if (lastPos <= lastVisible && lastPos >= firstVisible) {
                // next item is visible. animate it!
                int freePos = selectedIndexes.get(freedCount) - freedCount;
                // With firstVisible 2 and lastPos 4, the item is the third visible row, so
                // freeVisible is 2.
                int freeVisible = lastPos - firstVisible;
                view.animateMove(freeVisible, freePos);
            } else {
                // item isn't visible, we just scroll to it.
                view.scrollTo(lastPos);
            }
        }
    }

}
