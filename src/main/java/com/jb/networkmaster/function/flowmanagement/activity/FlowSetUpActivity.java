/*
 * Form for entering a monthly traffic allowance, the amount already used and the monthly start
 * day. It is backed by a FlowSetPresenterImpl built in the constructor with this view, a new
 * TrafficRepository and the current Date. initViews binds the fields, disables save, sets a GB
 * default unit, then asks the presenter to load the total, check it, and load the used amount, the
 * start day and the selectable day list. User actions go to the presenter, and the presenter
 * answers through the FlowSetView methods: it fills fields, enables save, toggles the two
 * collapsible panels or finishes on success. The panels open and close with a 500 ms height
 * animation, and the soft keyboard is shown or hidden together with the used-traffic editor.
 */
package com.jb.networkmaster.function.flowmanagement.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;
import com.jb.networkmaster.function.flowmanagement.view.SetUpEditText;
import com.jb.networkmaster.function.flowmanagement.view.StatusBarUtils;

import java.util.Date;
import java.util.List;

import unnamed.DisplayUtils;
import unnamed.FlowGridAdapter;
import unnamed.FlowSetContract;
import unnamed.FlowSetPresenterImpl;
import unnamed.TrafficRepository;

public class FlowSetUpActivity extends BaseActivity implements FlowSetContract.FlowSetView {

    private FlowSetContract.FlowSetPresenter presenter;
    private TextView renewDateText;
    private ImageButton backButton;
    private TextView consumedTrafficText;
    private Button saveButton;
    private SetUpEditText totalTrafficEdit;
    private SetUpEditText consumedTrafficEdit;
    private GridView dateGrid;
    private FlowGridAdapter dateAdapter;
    /**
     * Whether the used-traffic editor is open. It starts false, so the first closeView call
     * expands the editor.
     */
    private boolean isConsumedExpanded = false;
    /**
     * Whether the start-day grid is open. It starts false, so the first refreshUi call expands the
     * grid.
     */
    private boolean isDateExpanded = false;

    public FlowSetUpActivity() {
        presenter = new FlowSetPresenterImpl(this, new TrafficRepository(), new Date());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_set_up);
        initViews();
    }

    private void initViews() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.flow_blue_1c72b4));
        renewDateText = findViewById(R.id.flow_set_up_renew_date);
        backButton = findViewById(R.id.flow_set_up_iv_back);
        consumedTrafficText = findViewById(R.id.flow_set_up_consumed_traffic_tv);
        saveButton = findViewById(R.id.flow_set_up_btn_save);
        totalTrafficEdit = findViewById(R.id.flow_set_up_et_total_traffic);
        consumedTrafficEdit = findViewById(R.id.flow_set_up_et_consumed_traffic);
        dateGrid = findViewById(R.id.flow_set_up_gv_date);

        // Save starts disabled. Only setSaveEnabled, which the presenter calls, can turn it on.
        setSaveEnabled(false);
        // GB is set before loadMonthTotal so the field shows a unit before the presenter supplies
        // one. showMonthTotal then overwrites it.
        totalTrafficEdit.setTrafficUnit("GB");
        presenter.loadMonthTotal();
        // The check runs after loadMonthTotal, so it sees whatever total that call filled in.
        presenter.checkTotalInput();
        presenter.loadUsedTraffic();
        presenter.loadStartDay();
        presenter.loadStartDayList();

        consumedTrafficText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the used-traffic summary goes to presenter.onCancel. In this class, the
                // editor is opened or closed only from closeView.
                presenter.onCancel();
            }
        });

        renewDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the renew date goes to presenter.onFlowDisabled. In this class, the
                // grid is opened or closed only from refreshUi.
                presenter.onFlowDisabled();
            }
        });

        // How the zero-based position maps to a day number is left entirely to the presenter.
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is the zero-based grid position.
                presenter.onStartDaySelected(position);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onSave();
            }
        });

        totalTrafficEdit.setTextWatcherListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every change forwards the whole current text, not just the changed range, so the
                // presenter sees the full input each time.
                presenter.onLimitInputChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        consumedTrafficEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Hides the keyboard and returns false, so the editor's default handling of the
                // action still runs.
                setFlowEnabled(false);
                return false;
            }
        });

        totalTrafficEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Hides the keyboard, keeps focus on the total field and returns true. That
                // consumes the action, so no default handling such as a focus move follows.
                setFlowEnabled(false);
                totalTrafficEdit.requestFocus();
                return true;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public String getTotalInput() {
        // Returns the raw editor text. No parsing happens here.
        return totalTrafficEdit.getEditTextContent();
    }

    @Override
    public String getTotalUnit() {
        return totalTrafficEdit.getTrafficUnit();
    }

    @Override
    public String getUsedInput() {
        return consumedTrafficEdit.getEditTextContent();
    }

    @Override
    public String getUsedUnit() {
        return consumedTrafficEdit.getTrafficUnit();
    }

    @Override
    public void showMonthTotal(String[] display) {
        // display needs at least two entries: [0] is the amount and [1] is the unit. An amount of
        // exactly "0" is shown as the localized tip in hint form instead of as text. That tip is
        // also written back into display[0], which changes the caller's array.
        if (display[0].equals("0")) {
            display[0] = getString(R.string.flow_set_up_edit_tip);
            totalTrafficEdit.setTrafficHint(display[0]);
        } else {
            totalTrafficEdit.setTrafficText(display[0]);
        }
        totalTrafficEdit.setTrafficUnit(display[1]);
    }

    @Override
    public void showUsedTraffic(String text) {
        // The used amount is inserted into an HTML format string and rendered with styling by
        // Html.fromHtml.
        Spanned echo = Html.fromHtml(getString(R.string.flow_set_up_consumed_traffic_tv_echo_text,
                text));
        consumedTrafficText.setText(echo);
    }

    @Override
    public void showStartDay(int day) {
        // The start day number is formatted into the renew-date string, and the result is rendered
        // as HTML.
        Spanned echo = Html.fromHtml(getString(R.string.set_up_renew_date,
                day));
        renewDateText.setText(echo);
    }

    @Override
    public void showSaveSuccess() {
        // Hides the keyboard first, then opens FlowSetUpFinishActivity. This screen is finished so
        // that Back does not return to the form.
        setFlowEnabled(false);
        Intent intent = new Intent(this, FlowSetUpFinishActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void showStartDayList(List<Boolean> selected) {
        // Creates the adapter that setStartDayOptions later updates. This method must therefore
        // run first, or that update dereferences null.
        dateAdapter = new FlowGridAdapter(selected);
        dateGrid.setAdapter(dateAdapter);
    }

    @Override
    public void closeView() {
        // Each call alternates between expanding and collapsing the used-traffic editor, starting
        // with expand, and keeps the flag in step.
        if (!isConsumedExpanded) {
            expandConsumedEdit();
            isConsumedExpanded = true;
        } else {
            collapseConsumedEdit();
            isConsumedExpanded = false;
        }
    }

    @Override
    public void refreshUi() {
        // Each call alternates between expanding and collapsing the start-day grid, starting with
        // expand.
        if (!isDateExpanded) {
            expandDateGrid();
            isDateExpanded = true;
        } else {
            collapseDateGrid();
            isDateExpanded = false;
        }
    }

    @Override
    public void setStartDayOptions(List<Boolean> selected) {
        dateAdapter.updateSelected(selected);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    private void expandDateGrid() {
        // Target size is 160 dp turned into pixels by density and truncated (density 2.0 gives
        // 320), then passed through DisplayUtils.convert.
        int px = DisplayUtils.convert((int) (160.0f * getResources().getDisplayMetrics().density));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // An unspecified width with an exact height makes getMeasuredHeight return that pixel
        // value, which becomes the animation end.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY);
        dateGrid.measure(widthSpec, heightSpec);
        int targetHeight = dateGrid.getMeasuredHeight();
        // The animation starts from the current laid-out height, so a fast second tap continues
        // from wherever the grid is.
        int startHeight = dateGrid.getHeight();
        animateHeight(startHeight, targetHeight, dateGrid);
    }

    private void collapseDateGrid() {
        int targetHeight = 0;
        int startHeight = dateGrid.getHeight();
        animateHeight(startHeight, targetHeight, dateGrid);
    }

    private void expandConsumedEdit() {

        int px = DisplayUtils.convert((int) (35.0f * getResources().getDisplayMetrics().density));

        // A width spec of 0 equals MeasureSpec.UNSPECIFIED with size 0. The height is fixed at the
        // converted 35 dp, which becomes the expand target.
        consumedTrafficEdit.measure(0, View.MeasureSpec.makeMeasureSpec(px, View
                .MeasureSpec.EXACTLY));
        int targetHeight = consumedTrafficEdit.getMeasuredHeight();
        int startExpandHeight = consumedTrafficEdit.getHeight();
        // Focus and keyboard come before the animation, so typing is possible while the field
        // grows.
        consumedTrafficEdit.requestFocus();
        setFlowEnabled(true);
        animateHeight(startExpandHeight, targetHeight, consumedTrafficEdit);
    }

    private void collapseConsumedEdit() {
        int targetHeight = 0;
        int startHeight = consumedTrafficEdit.getHeight();
        // The keyboard is hidden before the field shrinks to height 0.
        setFlowEnabled(false);
        animateHeight(startHeight, targetHeight, consumedTrafficEdit);
    }

    @Override
    public void setFlowEnabled(boolean enabled) {
        // True force-shows the keyboard for the used-traffic editor. False hides it using that
        // editor's window token.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (enabled) {
            imm.showSoftInput(consumedTrafficEdit.getEditText(), InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(consumedTrafficEdit.getWindowToken(), 0);
        }
    }

    /**
     * Animates target's layout height from start to end over 500 ms with an accelerate-decelerate
     * curve. target's layout params must be LinearLayout.LayoutParams, or the cast in each frame
     * throws ClassCastException.
     */
    private void animateHeight(int start, int end, final View target) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setTarget(target);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int height = (int) valueAnimator.getAnimatedValue();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        target.getLayoutParams();
                // Writing the height and reassigning the params requests a new layout on every
                // animation frame.
                params.height = height;
                target.setLayoutParams(params);
            }
        });
    }
}
