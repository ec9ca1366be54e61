/*
 * Wires the home screen's left navigation drawer to the activity that owns it. setupDrawer must
 * run first: it finds the DrawerLayout, turns on the action bar's home button, and installs an
 * ActionBarDrawerToggle whose home-item and toolbar-navigation handlers both call toggleDrawer. It
 * then binds the drawer's menu rows and creates the shared click throttle. Each menu row, when not
 * throttled, closes the drawer and starts its target activity, and the network row also reports an
 * event. Opening the drawer reports its own event, and the public delayed open/close methods post
 * their work onto the drawer view's message queue.
 */
package com.jb.networkmaster.homepage;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.function.menu.AboutActivity;
import com.jb.networkmaster.function.menu.MenuFeedbackActivity;
import com.jb.networkmaster.function.rubnetwork.NoneNetActivity;
import com.jb.networkmaster.function.rubnetwork.RubNetWorkActivity;
import com.jb.networkmaster.function.setting.SettingActivity;

import unnamed.AppInfoUtils;
import unnamed.ClickThrottle;
import unnamed.StatEvent;
import unnamed.StatisticsReporter;

/**
 * 处理左侧抽屉的初始化与交互。
 */
public class HomeDrawerController {

    private BaseActivity activity;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Shared by all four menu rows so rapid taps are filtered; it is null until setupDrawer
     * finishes, but the listeners only read it when a row is tapped.
     */
    private ClickThrottle clickGuard;

    public HomeDrawerController(BaseActivity activity) {
        this.activity = activity;
    }

    public void setupDrawer() {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.dl_drawer);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The drawable argument is null and both description resource ids are 0; the indicator is
        // disabled below, so the toggle serves here as the drawer listener and the home-button
        // router.
        drawerToggle = new ActionBarDrawerToggle(
                activity, drawerLayout, null, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only opening reports a statistic; the close and state-change callbacks are empty
                // overrides.
                HomeDrawerController.this.reportDrawerOpened();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // 处理返回箭头的点击，展开/收起抽屉。
                if (item != null && item.getItemId() == android.R.id.home) {
                    // Returning true tells the caller the home item was handled; any other item
                    // goes to the toggle's default handling.
                    HomeDrawerController.this.toggleDrawer();
                    return true;
                } else
                    return super.onOptionsItemSelected(item);
            }
        };

        drawerToggle.setToolbarNavigationClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeDrawerController.this.toggleDrawer();
                    }
                });
        // 不使用 Toggle 自带的抽屉指示图标。
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Registering the toggle as the drawer listener is what makes onDrawerOpened fire, and so
        // what gets the open event reported.
        drawerLayout.setDrawerListener(drawerToggle);

        bindMenuClicks();

        // Created after bindMenuClicks, which works because the listeners dereference clickGuard
        // only when a row is tapped, not when they are bound.
        clickGuard = new ClickThrottle();
    }

    /**
     * Acts on the start edge only, and does nothing if setupDrawer has not yet assigned
     * drawerLayout.
     */
    private void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.START))
                drawerLayout.closeDrawer(Gravity.START);
            else
                drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Each row is looked up by id and cast, so the layout must hold these ids with these view
     * types.
     */
    private void bindMenuClicks() {
        // 抽屉头部区域，点击不做处理。
        ((RelativeLayout) activity.findViewById(R.id.fl_drawer_title))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        // 网络高级功能。
        ((TextView) activity.findViewById(R.id.tv_drawer_network_advance))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row acts only when the throttle reports that this tap on v is not a
                        // fast repeat; otherwise the tap is dropped.
                        if (!clickGuard.isFastClick(v)) {
                            // A delay of 0 still posts the close, so it runs after this click
                            // handler returns rather than inline.
                            closeDrawerDelayed(0);
                            // 分流到有网/无网页面。
                            if (AppInfoUtils.isNetworkAvailable(TheApplication.getAppContext())) {
                                activity.startActivity(new Intent(activity,
                                        RubNetWorkActivity.class));
                            } else {
                                activity.startActivity(new Intent(activity,
                                        NoneNetActivity.class));
                            }
                            // Reported whichever of the two activities was started.
                            reportEvent("side_spy_cli");
                        }
                    }
                });
        // 关于。
        ((TextView) activity.findViewById(R.id.tv_drawer_about))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!clickGuard.isFastClick(v)) {
                            closeDrawerDelayed(0);
                            activity.startActivity(new Intent(activity,
                                    AboutActivity.class));
                        }
                    }
                });
        // 反馈。
        ((TextView) activity.findViewById(R.id.tv_drawer_feedback))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!clickGuard.isFastClick(v)) {
                            closeDrawerDelayed(0);
                            activity.startActivity(new Intent(activity,
                                    MenuFeedbackActivity.class));
                        }
                    }
                });
        // 设置。
        ((TextView) activity.findViewById(R.id.tv_drawer_setting))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!clickGuard.isFastClick(v)) {
                            closeDrawerDelayed(0);
                            activity.startActivity(new Intent(activity,
                                    SettingActivity.class));
                        }
                    }
                });
    }

    /**
     * 供外部调用的延迟展开抽屉接口。
     */
    public void openDrawerDelayed(int delayMillis) {
        // Falls back to looking up left_drawer when setupDrawer has not assigned the field; the
        // result stays in the field for later calls.
        if (drawerLayout == null)
            drawerLayout = (DrawerLayout) activity.findViewById(R.id.left_drawer);
        // The drawer opens on the UI thread after delayMillis, and even with a delay of 0 only
        // once the current event handling has finished.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.START);
            }
        }, delayMillis);
    }

    /**
     * 供外部调用的延迟收起抽屉接口。
     */
    public void closeDrawerDelayed(int delayMillis) {
        if (drawerLayout == null)
            drawerLayout = (DrawerLayout) activity.findViewById(R.id.left_drawer);
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // closeDrawers closes every open drawer, not just the start one.
                drawerLayout.closeDrawers();
            }
        }, delayMillis);
    }

    /**
     * 抽屉打开时上报事件。
     */
    private void reportDrawerOpened() {
        StatEvent open = StatEvent.obtain();
        // extraValue is fixed at "2" for every drawer-open report.
        open.actionName = "home_side_show";
        open.extraValue = "2";
        StatisticsReporter.report(open);
    }

    private void reportEvent(String action) {
        // Only actionName is set, unlike the drawer-open report, which also fills extraValue.
        StatEvent statEvent = StatEvent.obtain();
        statEvent.actionName = action;
        StatisticsReporter.report(statEvent);
    }
}
