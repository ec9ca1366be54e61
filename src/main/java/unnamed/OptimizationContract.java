/*
 * Contracts between the optimization screen and its presenter. Each default method is an alias
 * that forwards to one abstract method, so implementers supply only setCacheManager, start and
 * showResult on the presenter side and the three navigation methods on the view side.
 */
package unnamed;

public interface OptimizationContract {

    interface OptimizationPresenterContract{

        /**
         * 设置扫描到的使用流量的程序
         * @param cacheManager
         */
        void setCacheManager(AppCacheManager cacheManager);

        /**
         * Presenter启动方法
         */
        void start();

        /**
         * 显示结果
         */
        void showResult();

        default void attach(AppCacheManager cacheManager) { setCacheManager(cacheManager); }

        default void onScanFinished() { showResult(); }
    }

    interface OptimizationViewContract {

        /**
         * 显示加载动画
         */
        default void showLoading() { startRotateAnimation(); }

        /**
         * 显示结果
         */
        default void showResults() { gotoOptimizationResult(); }

        /**
         * 显示空页面
         */
        default void showEmpty() { gotoNetBestResult(); }

        void startRotateAnimation();

        void gotoOptimizationResult();

        void gotoNetBestResult();
    }
}
