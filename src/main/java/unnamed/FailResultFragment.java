/*
 * Hosts the scan-failure page. onCreateView gives a presenter a view binder over the inflated
 * layout and a data adapter over the "result" argument, then reports a fault-shown event carrying
 * the first issue code. The widgets are filled later, in onActivityCreated, and only if attaching
 * succeeded. Activity results are passed on to the presenter, and onDestroy makes the presenter
 * drop its view and data.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jb.networkmaster.R;
import com.jb.networkmaster.function.wifiscanresult.WiFiScanResultBean;

import java.util.List;

public class FailResultFragment extends Fragment {
    // 保留引用用于释放资源
    private ScanFailPresenter presenter;

    /**
     * Holds attach's return value; false means the view or data was null, so refresh is skipped.
     */
    private boolean resultReady;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        // 初始化试图
        View fragmentView = View.inflate(context, R.layout.fragment_scan_result_fail, null);
        // 初始化数据
        WiFiScanResultBean result = getArguments().getParcelable("result");

        // 初始化组件
        presenter = new ScanFailPresenter();
        // attach already runs initViews, so the widget fields exist before refresh writes to them.
        resultReady = presenter.attach(new ScanFailView(context, fragmentView), new FailResultData(result));

        List issueTypes = presenter.getIssueTypes();
        // The entrance is fixed at "1", and the remark is the first message's issue code as a
        // string: "3" when the first message describes no internet access.
        reportDetectFault("1", "" + issueTypes.get(0));
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null && resultReady) {
            presenter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    // Activity回调数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (presenter != null) {
            // Lets the view act on the Wi-Fi picker request codes 1 and 2 that it issued itself.
            presenter.forwardActivityResult(requestCode, resultCode, intent);
        }
    }

    private void reportDetectFault(String entrance, String faultType) {
        StatEvent event = StatEvent.obtain();
        event.operation = "detect_fault_show";
        event.entrance = entrance;
        event.remark = faultType;
        StatisticsReporter.upload(event);
    }
}
