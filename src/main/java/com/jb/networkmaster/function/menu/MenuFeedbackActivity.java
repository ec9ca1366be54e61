/*
 * Lets the user type feedback, pick a category from a drop-down, and hand both to a presenter,
 * which answers through showCheckNetwork, showNoMailApp and clearContent. initViews builds the
 * presenter with this activity as its view, wires the back, drop-down and send controls, then
 * focuses the text box and shows the keyboard 100 ms later. Opening the drop-down resets the
 * category label, flips the arrow image and shows a popup of three options. Picking one copies its
 * text into the label and restores the arrow. The back button and the system back key both detach
 * the presenter's view.
 */
package com.jb.networkmaster.function.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkmaster.BaseActivity;
import com.jb.networkmaster.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppInfoUtils;
import unnamed.FeedbackContract;
import unnamed.FeedbackInfoImpl;
import unnamed.FeedbackPresenterImpl;

/**
 * 意见反馈界面
 */
public class MenuFeedbackActivity extends BaseActivity implements FeedbackContract.FeedbackView {
    private ImageButton backButton; // 返回按钮
    private ImageButton btnSendFeedback; // 发送反馈信息的按钮
    private EditText etContentFeedback; // 输入反馈信息的Editext
    private TextView tvFeedbackSuggest; // 里面为意见反馈的具体类型选项
    private TextView tvNotice; // 温馨提示的TextView
    private ImageView menuImageView; //menu图片
    private LinearLayout linearLayout;
    private TextView suggestion;
    private TextView problem;
    private TextView forceInstall;
    /**
     * Created in initViews before any listener that uses it; it is detached on both back paths.
     */
    private FeedbackContract.FeedbackPresenter mFeedbackPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_feedback);

        initViews();
    }

    private void initViews() {
        // The presenter gets this activity as its view, so its callbacks land in the methods at
        // the end of this class.
        mFeedbackPresenter = new FeedbackPresenterImpl(this, new FeedbackInfoImpl());
        backButton = (ImageButton) findViewById(R.id.common_title_back_btn); // 为后退键的View
        btnSendFeedback = (ImageButton) findViewById(R.id.common_title_main_extra_btn); // 为发送按键的View
        etContentFeedback = (EditText) findViewById(R.id.container_setting_feedback); // 为输入内容的View
        tvFeedbackSuggest = (TextView) findViewById(R.id.setting_feedback_menu_select); // 为叠层显示的意见反馈的类型
        tvNotice = (TextView) findViewById(R.id.notice_setting_feedback); // 为叠层显示的温馨提示
        menuImageView = (ImageView) findViewById(R.id.menu_imageview);
        linearLayout = (LinearLayout) findViewById(R.id.setting_feedback_menu);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detaches the view before closing, as onBackPressed also does for the system back
                // key.
                if (mFeedbackPresenter != null) {
                    mFeedbackPresenter.detachView();
                }
                finish();
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each opening resets the label to the common category text. If the popup is
                // dismissed without a choice, that text is what gets sent as the tag.
                tvFeedbackSuggest.setText(getResources().getString(R.string.activity_setting_feedback_common));
                menuImageView.setDrawingCacheEnabled(true);
                Bitmap arrowBitmap = Bitmap.createBitmap(menuImageView.getDrawingCache());
                Matrix matrix = new Matrix();
                matrix.postRotate(180);

                Bitmap rotatedBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
                menuImageView.setImageBitmap(rotatedBitmap);
                menuImageView.setDrawingCacheEnabled(false);
                showFeedbackMenu(v);
            }
        });

        btnSendFeedback.setOnClickListener(new View.OnClickListener() { // 对于发送意见反馈按钮的处理
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so it shows the toast
                // instead of sending.
                String content = etContentFeedback.getText().toString().trim();
                // The tag is whatever the label shows: the chosen option's text, the common text,
                // or the layout's initial text.
                String tag = tvFeedbackSuggest.getText().toString();
                if (content.equals("")) {
                    Toast.makeText(MenuFeedbackActivity.this, getString(R.string.no_contain_setting_feedback), Toast.LENGTH_SHORT).show();
                } else {
                    // The screen closes right after handing off; it does not wait for the
                    // presenter's result.
                    submitFeedback(content, tag);
                    finish();
                }
            }
        });
        etContentFeedback.setHint(R.string.container_hint_setting_feedback);

        // 让EditText获取焦点并延迟弹出输入法
        final Timer timer = new Timer();
        etContentFeedback.setFocusable(true);
        etContentFeedback.setFocusableInTouchMode(true);
        etContentFeedback.requestFocus();
        // The task runs on the Timer's own thread 100 ms after focus is requested here.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) etContentFeedback.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etContentFeedback, 0);
                // One run only, so the timer's thread ends here.
                timer.cancel();
            }

        }, 100);
        tvNotice.setText(R.string.notice_setting_feedback);
    }

    @Override
    public void onBackPressed() {
        // The base call closes the screen first; the view is detached afterwards.
        super.onBackPressed();
        if (mFeedbackPresenter != null) {
            mFeedbackPresenter.detachView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInfoUtils.cancelToast(this);
    }

    private void showFeedbackMenu(View view) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent on every opening, so the three option fields always point at the
        // newest popup's views.
        View layout = inflater.inflate(R.layout.activity_setting_feedback_menu, null);
        suggestion = (TextView) layout.findViewById(R.id.setting_feedback_suggestion);
        problem = (TextView) layout.findViewById(R.id.setting_feedback_problem);
        forceInstall = (TextView) layout.findViewById(R.id.setting_feedback_forceinstall);
        // The popup is two pixels narrower than the category row and is created focusable.
        final PopupWindow popup = new PopupWindow(layout, linearLayout.getWidth() - 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        // Any touch that reaches the popup, including one outside it, restores the arrow image.
        // Returning false lets the popup still handle the touch, either as a selection or as a
        // dismissal.
        popup.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                menuImageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                return false;
            }
        });
        popup.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        // Drops below the row, shifted 1 px right and 5 px up.
        popup.showAsDropDown(view, 1, -5);


        // Each option does the same three steps: copy its text into the label, restore the arrow,
        // close the popup.
        suggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFeedbackSuggest.setText(suggestion.getText().toString());
                menuImageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popup.dismiss();
            }
        });


        problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFeedbackSuggest.setText(problem.getText().toString());
                menuImageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popup.dismiss();
            }
        });


        forceInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFeedbackSuggest.setText(forceInstall.getText().toString());
                menuImageView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popup.dismiss();
            }
        });
    }


    /**
     * The category is the label text read at send time.
     */
    private void submitFeedback(String feedbackMessage, String category) {
        mFeedbackPresenter.sendFeedback(feedbackMessage, category);
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCheckNetwork() {
        showToast(R.string.checknet_setting_feedback);
    }

    @Override
    public void showNoMailApp() {
        Toast.makeText(this, getResources().getString(R.string.activity_setting_feedback_no_email), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearContent() {
        // Setting null empties the text box when the presenter asks for it.
        etContentFeedback.setText(null);
    }

}
