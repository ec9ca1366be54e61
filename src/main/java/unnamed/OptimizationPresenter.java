/*
 * Decides what the optimization view shows, based on whether AppCacheManager has reported
 * finishing. start registers a callback on the manager, and its onFinished sets the ready flag;
 * showResult then picks loading, the result page or the empty page. setCacheManager has to run
 * before start, because registration reads the manager.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class OptimizationPresenter implements OptimizationContract.OptimizationPresenterContract{

    private OptimizationContract.OptimizationViewContract view;
    private AppCacheManager cacheManager;
    private PresenterCallback callback;
    private boolean ready;

    public OptimizationPresenter(OptimizationContract.OptimizationViewContract view){
        this.view = view;
        ready = false;
    }

    /**
     * Keeps the first manager given and ignores later calls.
     */
    @Override
    public void setCacheManager(AppCacheManager cacheManager) {
        if (this.cacheManager == null) {
            this.cacheManager = cacheManager;
        }
    }

    @Override
    public void start() {
        callback = new PresenterCallback(this);
        callback.register();
    }

    @Override
    public void showResult() {
        // Until onFinished arrives, each call shows the loading state; nothing watches the flag,
        // so showResult has to be called again to move on.
        if (ready) {
            if (cacheManager.getTrafficApps().size() > 0) {
                view.showResults();
            } else {
                view.showEmpty();
            }
        } else {
            view.showLoading();
        }
    }

    static class PresenterCallback implements AppCacheManager.CacheCallback{

        private OptimizationPresenter presenter;

        public PresenterCallback(OptimizationPresenter presenter){
            this.presenter = new WeakReference<OptimizationPresenter>(presenter).get();
        }

        public void register(){
            presenter.cacheManager.setCallback(this);
        }

        @Override
        public void onFinished() {
            presenter.ready = true;
        }
    }
}
