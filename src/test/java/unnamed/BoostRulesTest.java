/*
 * Drives OptimizationResultPresenter with two hand-written fakes. Page records each page call as a
 * string, and Data supplies traffic numbers and counts what the presenter cleans and kills. The
 * level test only reads getLevelText. The selection test toggles rows, calls clean, waits for the
 * worker thread to kill the selected apps, then feeds row animations back and checks the exact
 * call order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the boost result page (OptimizationResultPresenter): the level, what the selection
 * cleans, and the order in which the freed rows leave.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostRulesTest {

    /** Records what the presenter asks of the page. */
    static class Page implements OptimizationResultContract.ResultAnimView {
        /**
         * Calls in the order they arrived; the test compares the whole list.
         */
        final List<String> calls = new ArrayList<String>();
        public void onDataReady() { calls.add("ready"); }
        public void openNetSpeedResult(int rateSpeed, int type) { calls.add("result " + rateSpeed + " " + type); }
        public void onSysCacheHidden() { calls.add("hideSysCache"); }
        public void refreshVisibleItems() { calls.add("refresh"); }
        public void showSelectedIcon() { calls.add("sysOn"); }
        public void showUnselectedIcon() { calls.add("sysOff"); }
        public void notifyAdapterChanged() { calls.add("changed"); }
        public void scrollToPosition(int position) { calls.add("scroll " + position); }
        public void removeItem(int showingPos, int index) { calls.add("remove " + showingPos + " " + index); }
    }

    /** Today's traffic (total, running apps') and the running apps. */
    static class Data implements OptimizationResultContract.ResultDataSource {
        long total;
        long running;
        final List<AppCacheInfo> list = new ArrayList<AppCacheInfo>();
        List<AppCacheInfo> selected;
        volatile boolean cleared;
        /**
         * -1 means no kill yet. The field is volatile because the presenter's worker thread writes
         * it while the test thread polls.
         */
        volatile int killed = -1;
        boolean saved;
        public void loadData() { }
        public List<AppCacheInfo> getCacheList() { return list; }
        public long getTotalTraffic() { return total; }
        public long getRunningAppsTraffic() { return running; }
        public long getSystemCacheSize() { return 0; }
        public void setSelectedList(List<AppCacheInfo> selectedList) { selected = selectedList; }
        public void clearCaches() { cleared = true; }
        /**
         * Reports as many kills as the selected list holds.
         */
        public int killSelectedApps() { killed = selected.size(); return killed; }
        public String getResultDescription(int selectedCount, boolean selectAll) { return selectedCount + " " + selectAll; }
        public void saveBoostTime() { saved = true; }
    }

    @Test
    public void levelIsTrafficPercentOverEightWithinThreeToTen() {
        // Each row: running traffic, total traffic, expected level. 400 of 1000 is 40 %, 40 / 8 =
        // 5, and 1000 of 1000 gives 12, capped to 10. 50 of 1000 gives 0, raised to 3. A total of
        // 0, or running above total, also gives 3.
        long[][] cases = {{0, 1000, 0}, {50, 1000, 3}, {400, 1000, 5}, {1000, 1000, 10}, {10, 0, 3}, {2000, 1000, 3}};
        for (long[] c : cases) {
            Data data = new Data();
            data.running = c[0];
            data.total = c[1];
            assertEquals(Arrays.toString(c), String.valueOf(c[2]),
                    new OptimizationResultPresenter(new Page(), data).getLevelText());
        }
    }

    @Test
    public void selectionDecidesWhatIsCleanedAndTheRowsLeaveInTurn() throws Exception {
        Page page = new Page();
        Data data = new Data();
        data.total = 1000;
        data.running = 600;
        // cacheSize carries each app's traffic: 300, 200 and 100.
        data.list.addAll(Arrays.asList(app("a", 300), app("b", 200), app("c", 100)));
        OptimizationResultPresenter presenter = new OptimizationResultPresenter(page, data);

        presenter.toggleSelectAll();
        // Select all, then deselect row 1 (b), leaving a and c.
        presenter.toggleItem(1);
        assertFalse(data.list.get(1).selected);
        presenter.clean();
        // saveBoostTime has already run when clean returns, before any wait.
        assertTrue(data.saved);
        waitForKills(data);
        assertEquals(2, data.killed);
        assertEquals("[a, c]", names(data.selected));
        // Without a full selection the caches are not cleared.
        assertFalse(data.cleared);

        // a (row 0) leaves; c moves up to row 1, out of sight, so the list scrolls to it first
        presenter.animateItem(0, 1);
        // Each addFreed follows a row's animation and adds its freed space.
        presenter.addFreed(1);
        presenter.animateItem(0, 0);
        presenter.animateItem(0, 1);
        presenter.addFreed(1);
        presenter.animateItem(0, 0);
        // level from the selected apps only: 400 of 1000 = 40 % -> 5; 2 apps
        assertEquals(Arrays.asList("sysOff", "changed", "refresh", "remove 0 0", "scroll 1", "remove 1 1", "result 5 2"),
                page.calls);

        page.calls.clear();
        data.killed = -1;
        presenter.toggleSelectAll();
        presenter.clean();
        waitForKills(data);
        // This time clean leads to sysOn and hideSysCache, and clearCaches runs.
        assertEquals(Arrays.asList("sysOn", "hideSysCache"), page.calls);
        assertTrue(data.cleared);
    }

    /** The clean runs on the presenter's worker thread: caches first, then the kills. */
    private static void waitForKills(Data data) throws InterruptedException {
        // Waits at most 100 × 10 ms of real time. If no kill happens, the caller's asserts report
        // it.
        for (int i = 0; i < 100 && data.killed < 0; i++) {
            Thread.sleep(10);
        }
    }

    private static AppCacheInfo app(String name, long traffic) {
        AppCacheInfo info = new AppCacheInfo();
        info.packageName = name;
        // cacheSize carries the app's traffic, which the level is computed from.
        info.cacheSize = traffic;
        return info;
    }

    private static String names(List<AppCacheInfo> apps) {
        List<String> names = new ArrayList<String>();
        for (AppCacheInfo app : apps) {
            names.add(app.packageName);
        }
        return names.toString();
    }
}
