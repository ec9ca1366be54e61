/*
 * Three contracts for the optimization result screen: the animating view, the presenter that
 * drives it, and the data source behind it. As in the other contracts, each default method is an
 * alias that forwards to one abstract method, so an implementer writes only the abstract ones.
 */
package unnamed;

import java.util.List;

public interface OptimizationResultContract {
    interface ResultAnimView {
        /**
         * 开始播放动画
         */
        default void startAnimation() { onDataReady(); }

        /**
         * 显示数据
         * @param level
         * @param count
         */
        default void showSummary(int level, int count) { openNetSpeedResult(level, count); }

        /**
         * 开始移除选中项
         */
        default void startRemovingItems() { refreshVisibleItems(); }

        /**
         * 隐藏系统缓存
         */
        default void hideSysCache() { onSysCacheHidden(); }

        /**
         * 通知数据变化
         */
        default void notifyItemChanged() { notifyAdapterChanged(); }

        /**
         * 全选
         */
        default void selectAllItems() { showSelectedIcon(); }

        /**
         * 取消全选
         */
        default void deselectAllItems() { showUnselectedIcon(); }

        /**
         * 滚动列表
         * @param scrollPos
         */
        default void scrollTo(int scrollPos) { scrollToPosition(scrollPos); }

        /**
         * 显示飞出动画
         * @param freeVisible
         * @param freePos
         */
        default void animateMove(int freeVisible, int freePos) { removeItem(freeVisible, freePos); }

        /**
         * Reached through startAnimation, which OptimizationResultPresenter.start calls right
         * after loadData.
         */
        void onDataReady();

        /**
         * Receives the level from calcLevel, which is 3 to 10, or 0 when the selected items' cache
         * sizes sum to zero, together with the selected count, once every selected item has been
         * animated out.
         */
        void openNetSpeedResult(int level, int count);

        /**
         * Used for a select-all clean; refreshVisibleItems is used otherwise.
         */
        void onSysCacheHidden();

        void refreshVisibleItems();

        void showSelectedIcon();

        void showUnselectedIcon();

        /**
         * Called after toggleItem flips one item's selected flag.
         */
        void notifyAdapterChanged();

        void scrollToPosition(int position);

        /**
         * showingPos is the item's row among the visible rows, and index is its position in the
         * list after earlier removals; with firstVisible 2 and index 5, showingPos is 3.
         */
        void removeItem(int showingPos, int index);
    }

    interface ResultPresenter {

        /**
         * 初始化数据
         */
        void start();


        /**
         * Reads the selection, starts the background clean and saves the boost time, then starts
         * the removal animation without waiting for the clean to finish.
         */
        void clean();

        /**
         * 获取列表
         */
        List<AppCacheInfo> getItems();

        /**
         * 显示垃圾总计大小
         */
        String getSystemCacheText();

        /**
         * 获取描述
         */
        String getDescription(int count);

        /**
         * 获取等级文本
         */
        String getLevelText();

        /**
         * 切换全选按钮
         */
        void toggleSelectAll();

        /**
         * 切换item状态
         * @param position
         */
        void toggleItem(int position);


        /**
         * 增加已清理个数
         * @param count
         */
        void addFreed(int count);

        /**
         * 开始飞出动画
         * @param firstVisible
         * @param lastVisible
         */
        void animateItem(int firstVisible, int lastVisible);

        /**
         * Each default below gives a second name to one abstract method; overriding a default on
         * its own bypasses the method it forwards to.
         */
        default void confirmOptimize() { clean(); }

        default String getValueText() { return getSystemCacheText(); }

        default String getOptimizationValueText() { return getLevelText(); }

        default String getResultContent(int count) { return getDescription(count); }

        default void onItemSelected(int position) { toggleItem(position); }

        default void onItemRemoved(int count) { addFreed(count); }

        default void onVisibleRangeChanged(int firstVisible, int lastVisible) { animateItem(firstVisible, lastVisible); }

    }

    interface ResultDataSource{

        /**
         * 加载数据
         */
        void loadData();

        /**
         * 获取列表
         */
        List<AppCacheInfo> getCacheList();

        /**
         * 获取总数据
         */
        long getTotalTraffic();

        /**
         * 获取正在运行应用使用的流量
         */
        long getRunningAppsTraffic();

        /**
         * The system cache size, shown through SpeedFormatter by getSystemCacheText.
         */
        long getSystemCacheSize();


        /**
         * 保存已选择的列表
         * @param selectedList
         */
        void setSelectedList(List<AppCacheInfo> selectedList);

        /**
         * 清理缓存
         */
        void clearCaches();

        /**
         * 结束选中应用的后台进程
         */
        int killSelectedApps();

        /**
         * 获取描述内容
         * @param selectedCount
         * @param selectAll
         */
        String getResultDescription(int selectedCount, boolean selectAll);

        /**
         * 保存优化时间
         */
        void saveBoostTime();
    }

}
