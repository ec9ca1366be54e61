/*
 * Hosts the scan-success page. onCreateView binds a presenter to a view binder and a data adapter
 * over the "result" argument, fills the view at once if binding worked, and reports a result-shown
 * event. The animation starts on the first onActivityCreated only. It is stopped in onStop, and
 * stopped again in onDestroy before the presenter releases its references.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

public class SuccessResultFragment extends Fragment {
    // 保留引用用于释放资源
    private WifiScanPresenter presenter;
    // 仅在首次创建时启动一次动画
    private boolean firstLoad = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 环境准备
        FragmentActivity context = getActivity();

        // 初始化试图
        View fragmentView = View.inflate(context, R.layout.fragment_scan_result_sucess, null);
        // 初始化数据
        WiFiScanResultBean result = getArguments().getParcelable("result");

        // 初始化组件
        presenter = new WifiScanPresenter();
        // populateView runs only when bind returns true; the fragment view is returned either way.
        if (presenter.bind(new ScanResultView(context, fragmentView), new WifiScanItem(result))) {
            presenter.populateView();
        }

        reportResultShown();
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // firstLoad lives as long as the fragment instance, so a recreated view does not start the
        // animation again from here.
        if (firstLoad && presenter != null) {
            presenter.startAnimationIfVisible(true);
            firstLoad = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stopAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stopping comes before release, while the presenter still holds its references.
            presenter.stopAnimation();
            presenter.release();
        }
    }

    public void reportResultShown() {
        StatEvent event = StatEvent.obtain();
        event.operation = "detect_result_show";
        // Entrance and remark are both fixed at "1" here, whereas the fail page sends the first
        // issue code as its remark.
        event.entrance = "1";
        event.remark = "1";
        StatisticsReporter.upload(event);
    }
}
