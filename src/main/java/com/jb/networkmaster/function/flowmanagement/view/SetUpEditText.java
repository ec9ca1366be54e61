/*
 * Combines a text field, a divider line and an MB/GB radio group, inflated from
 * flow_set_up_edit_text, into one input for a traffic amount. Focus changes recolor the text and
 * divider (blue while focused, the subtitle color otherwise) and update the public focusable flag.
 * Checking a radio button copies that button's trimmed label into the unit that getTrafficUnit
 * returns. Callers attach their own editor-action and text-change listeners through the setters,
 * and read the trimmed text with getEditTextContent.
 */
package com.jb.networkmaster.function.flowmanagement.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jb.networkmaster.R;

public class SetUpEditText extends LinearLayout {

    private Context context;
    /**
     * Starts as "MB"; after each checked-change event it equals the label of the checked radio
     * button, so it depends on the layout's button texts, not on their ids.
     */
    private String trafficUnit;
    public EditText editText;
    /** 指示用户是否在使用编辑框 */
    public boolean focusable;
    public View dividerLine;
    public RadioGroup unitRadioGroup;

    public SetUpEditText(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SetUpEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        String namespace = "http://schemas.android.com/apk/res/com.jb.networkmaster";
        // The "focusable" attribute in the app namespace defaults to false when absent. It is read
        // before initViews so that the first setColor call uses it; the other two constructors
        // leave it false, which gives the unfocused color.
        focusable = attributeSet.getAttributeBooleanValue(namespace, "focusable", false);
        initViews();
    }

    public SetUpEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // 默认单位为MB
        trafficUnit = "MB";
        View rootView = View.inflate(getContext(), R.layout.flow_set_up_edit_text, null);
        addView(rootView);

        editText = (EditText) rootView.findViewById(R.id.flow_set_up_et);
        dividerLine = rootView.findViewById(R.id.divider_line);

        unitRadioGroup = (RadioGroup) rootView.findViewById(R.id.flow_set_up_radio_group);

        setColor(focusable);

        editText.setOnFocusChangeListener(new FocusChangeListener());

        unitRadioGroup.setOnCheckedChangeListener(new UnitCheckedListener());
    }

    public void setEditorListener(TextView.OnEditorActionListener editorActionListener) {
        editText.setOnEditorActionListener(editorActionListener);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setTextWatcherListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    public String getTrafficUnit() {
        return trafficUnit;
    }

    public String getEditTextContent() {
        return editText.getText().toString().trim();
    }

    public void setTrafficHint(String hint) {
        editText.setHint(hint);
    }

    public void setTrafficText(String text) {
        // Null or empty input returns early and leaves the current text untouched.
        if (null == text || text.length() <= 0 || text.equals("")) {
            return;
        }

        // Commas are stripped, so a formatted value such as "1,024" becomes "1024"; the cursor
        // then goes to its end, index 4.
        text = text.replace(",", "");
        editText.setText(text);
        int pos = text.length();
        editText.setSelection(pos);
    }

    public void setTextHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Any value other than exactly "GB", including null or "gb", selects MB. The stored unit
     * changes only through the checked-change listener, not here.
     */
    public void setTrafficUnit(String trafficUnit) {
        if ("GB".equals(trafficUnit)) {
            unitRadioGroup.check(R.id.flow_set_up_rbtn_gb);
        } else {
            unitRadioGroup.check(R.id.flow_set_up_rbtn_mb);
        }
    }

    private void setColor(boolean focusable) {
        if (focusable) {
            int color = ContextCompat.getColor(context, R.color.flow_blue_1c72b4);
            editText.setTextColor(color);
            dividerLine.setBackgroundColor(color);
        } else {
            int color = ContextCompat.getColor(context, R.color.flow_set_up_sub_title);
            editText.setTextColor(color);
            dividerLine.setBackgroundColor(color);
        }
    }

    class FocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setColor(hasFocus);
            // The flag is updated after recoloring, so it always matches the field's latest focus
            // state.
            focusable = hasFocus;
        }
    }

    class UnitCheckedListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton unitButton = (RadioButton) group.findViewById(checkedId);
            trafficUnit = unitButton.getText().toString().trim();
        }
    }
}
