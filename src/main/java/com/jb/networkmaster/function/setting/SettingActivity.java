/*
 * Hosts the settings screen. onCreate inflates the layout and binds a SettingPresenter to a view
 * and an actions object, and onDestroy releases the presenter.
 */
package com.jb.networkmaster.function.setting;

import android.os.Bundle;
import android.view.View;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;

public class SettingActivity extends BaseActivity {

    private SettingPresenter mPresenter;
    private boolean mIsBindSuccess;
    private View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = View.inflate(this, R.layout.activity_setting, null);
        super.setContentView(mRootView);
        mPresenter = new SettingPresenter();
        mIsBindSuccess = mPresenter.bind(new SettingViewImpl(this, mRootView), new SettingActionsImpl());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the binding when onCreate's bind returned false, which bind does only for a null
        // view or actions.
        if (!mIsBindSuccess){
            mPresenter.bind(new SettingViewImpl(this, mRootView), new SettingActionsImpl());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter's references so that late clicks are ignored.
        if (mPresenter != null){
            mPresenter.release();
        }
    }
}
