/*
 * Connects a WifiScanItem to a ScanResultView. bind stores both and prepares them; populateView
 * copies connection, security and speed data into the view and makes this presenter the button's
 * click listener. A click on the speed-up button opens the speed test and reports the click. bind
 * must run before the animation and click methods, and release drops both references.
 */
package unnamed;

import android.view.View;

import com.jb.networkmaster.R;

public class WifiScanPresenter implements View.OnClickListener{
    private SuccessResultContracts.SuccessResultView view;
    private SuccessResultContracts.SuccessResultData data;
    /**
     * 和M层数据绑定，设置view对象
     * @param view view
     * @param data data
     * @return true代表绑定成功，false代表绑定失败
     */
    public boolean bind(ScanResultView view, WifiScanItem data) {
        if (view == null || data == null) {
            return false;
        }

        this.data = data;
        this.view = view;
        // prepare runs before initViews. initViews must run before populateView because it looks up
        // the controls that the setters write to.
        this.data.prepare();

        this.view.initViews();

        return true;
    }

    /**
     * 构建并启动动画
     * @param started 是否启动动画
     */
    public void startAnimationIfVisible(boolean started) {
        // The set is built and started only when started is true and createAnimation reports that
        // it has animators.
        if (started && view.createAnimation()) {
            view.startAnimation();
        }
    }

    /**
     * 释放一些资源
     */
    public void release() {
        // After this, populateView returns false until bind runs again.
        if (view != null || data != null) {
            view = null;
            data = null;
        }
    }

    /**
     * 设置view对象的值
     * @return true代表绑定成功，false代表绑定失败
     */
    public boolean populateView() {
        if (view == null || data == null) {
            return false;
        }

        // 设置内容显示信息
        if (data.isConnected()) {
            view.showSignalConnected(data.isDetected());
            view.showSecure(data.isSecure());
            view.showSpeed(data.getSpeed());
        } else {
            view.showSignalUnknown(data.isSignalKnown());
            view.showSecurityUnknown(data.isSecurityKnown());
            view.showMeasuredSpeed(data.getMeasuredSpeed());
        }

        // 设置按钮监听
        view.setButtonListener(this);
        return true;
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        view.endAnimation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_speed_up:
                // The speed test opens before the click is reported; openSpeedTest also finishes
                // the activity.
                view.openSpeedTest();
                data.reportSpeedUpClick();
                break;
            default:
                break;
        }
    }
}
