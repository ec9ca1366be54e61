/*
 * Attaches an AutofitTextHelper to each child added to this layout, set up from the layout's own
 * autofit attributes. The constructor reads the attributes once; addView then applies them to each
 * new child and keeps its helper in a map keyed by the child view.
 */
package com.jb.networkmaster.common.ui.AutofitTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jb.networkmaster.R;

import java.util.WeakHashMap;

/**
 * AutofitLayout will automatically adjust the size of the TextViews inside it.
 *
 */
public class AutofitLayout extends FrameLayout {

    private boolean autofitEnabled;
    private float minTextSize;
    private float precision;
    private WeakHashMap<View, AutofitTextHelper> helpers = new WeakHashMap<>();

    public AutofitLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        boolean autofitEnabled = true;
        // -1 means unset: addView passes a minimum size or precision only when it is above zero,
        // and otherwise leaves the helper's defaults.
        int minTextSize = -1;
        float precision = -1;

        if (attrs != null) {
            // Reads the same styleable as AutofitTextView, so the layout accepts sizeToFit,
            // minTextSize and precision.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);

            autofitEnabled = typedArray.getBoolean(R.styleable.AutofitTextView_sizeToFit, autofitEnabled);
            // Read as a whole number of pixels.
            minTextSize = typedArray.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = typedArray.getFloat(R.styleable.AutofitTextView_precision, precision);

            typedArray.recycle();
        }

        this.autofitEnabled = autofitEnabled;
        this.minTextSize = minTextSize;
        this.precision = precision;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Every child must be a TextView: any other view is added by the call above and then makes
        // this cast throw ClassCastException.
        TextView textView = (TextView) child;

        AutofitTextHelper helper = AutofitTextHelper.create(textView).setEnabled(autofitEnabled);

        if (precision > 0) {
            helper.setPrecision(precision);
        }

        if (minTextSize > 0) {
            // The stored value is already in pixels, so it is passed with the pixel unit.
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        // Keyed weakly by view, so an entry does not keep a removed child alive.
        helpers.put(textView, helper);
    }
}
