/*
 * Shrinks a TextView's text size until the text fits the view's content width within its line
 * limit. It searches by bisection between zero and a maximum and never sets a size below a
 * minimum. A helper is bound to one TextView; while enabled it listens for text and layout changes
 * and reruns autofit, which resizes the text and then tells registered listeners if the size
 * changed. Setters store a new value and re-fit only when it differs from the old one, and
 * disabling restores the size captured when the helper was created. Sizes are kept in pixels; the
 * public setters convert from the given unit with the view's display metrics.
 */
package com.jb.networkmaster.common.ui.AutofitTextView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jb.networkmaster.R;

import java.util.ArrayList;

public class AutofitTextHelper {

    private TextView textView;
    private TextPaint textPaint;
    /**
     * Pixel size read from the view at construction; it is reapplied when autofit is disabled and
     * is the starting value of maxTextSize.
     */
    private float originalTextSize;
    private float minTextSize;
    private float maxTextSize;
    /**
     * 1 for single-line views, otherwise the view's max lines; -1 or Integer.MAX_VALUE means no
     * limit, and then resizeText does nothing.
     */
    private int maxLines;
    /**
     * Width of the search interval, in pixels, below which the bisection stops.
     */
    private float precision;
    /**
     * True only while autofit is running resizeText.
     */
    private boolean resizing;

    /**
     * Starts false, so the first setEnabled(true) attaches the listeners.
     */
    private boolean enabled;
    private TextWatcher textWatcher = new TextChangeWatcher();
    private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

    private ArrayList<OnTextSizeChangeListener> listeners;

    private class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit re-fits the text at once.
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Fires after each layout pass that reports a change, such as the view getting its
            // first non-zero width.
            autofit();
        }
    }

    public static AutofitTextHelper create(TextView textView) {
        return createFromAttributes(textView, null, 0);
    }

    public static AutofitTextHelper createFromAttributes(TextView textView, AttributeSet attrs, int defStyle) {
        AutofitTextHelper result = new AutofitTextHelper(textView);

        boolean autofitEnabled = true;
        // Cut to whole pixels: with a scaled density of 2.625 the default 15.75 becomes 15 when
        // attributes are given without a minTextSize.
        int minTextSize = (int) result.getMinTextSize();
        float precision = result.getPrecision();

        if (attrs != null) {
            Context context = textView.getContext();
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);

            autofitEnabled = typedArray.getBoolean(R.styleable.AutofitTextView_sizeToFit, autofitEnabled);
            minTextSize = typedArray.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
            precision = typedArray.getFloat(R.styleable.AutofitTextView_precision, precision);

            typedArray.recycle();

            // Without attributes these setters are skipped and the constructor's unrounded
            // defaults stay.
            result
                    .setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }

        // A false value changes nothing, since the field already starts false, so the listeners
        // are never attached.
        result.setEnabled(autofitEnabled);

        return result;
    }

    private static void resizeText(TextView textView, TextPaint paint, float minTextSize, float maxTextSize, int maxLines, float precision) {
        // If there is no max number of lines, we don't need to check that text fits in given bounds
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            return;
        }

        final int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        // Before the first layout the width is 0, so nothing changes until the layout listener
        // fires again.
        if (targetWidth <= 0) {
            return;
        }

        CharSequence text = textView.getText();
        // Measuring the transformed text matches what is shown, such as the single-line form.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        Context context = textView.getContext();
        // System resources are the fallback when the view has no context.
        Resources r = Resources.getSystem();

        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();

        // Copying the view's paint keeps its typeface and style; only the helper's own paint gets
        // the trial sizes, so the view's paint is not touched.
        paint.set(textView.getPaint());
        paint.setTextSize(maxTextSize);

        // One line is checked by its measured width, more lines by the wrapped line count at the
        // maximum size. If neither exceeds the limit the text gets maxTextSize, which can also
        // grow it back after shorter text.
        if ((maxLines == 1 && paint.measureText(text, 0, text.length()) > targetWidth)
                || countLines(text, paint, maxTextSize, targetWidth, displayMetrics) > maxLines) {
            maxTextSize = binarySearchSize(text, paint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
        }

        // The minimum wins over the search: with a minimum of 15.75 px and a search result of 12,
        // the view gets 15.75 even if the text then no longer fits.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize < minTextSize ? minTextSize : maxTextSize);
    }

    /**
     * Bisects [low, high] over pixel text sizes. For one line lineCount stays 1, so only the
     * measured width decides. For more lines a StaticLayout at the target width gives the wrapped
     * count, and when that equals maxLines the widest line is compared with the width. With one
     * line, high 48 and precision 0.5, the ranges are 48, 24, 12, 6, 3, 1.5, 0.75 and then 0.375,
     * so the eighth call returns low.
     */
    private static float binarySearchSize(CharSequence text, TextPaint paint, float targetWidth,
                                          int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {
        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // applyDimension with the pixel unit returns mid unchanged.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

        if (maxLines != 1) {
            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        // Too many lines: search the lower half, or return low once the range is narrower than
        // precision.
        if (lineCount > maxLines) {
            // TOO BIG
            return (high - low) < precision ? low : binarySearchSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
        } else if (lineCount < maxLines) {
            // TOO SMALL
            return binarySearchSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
        } else {
            // POSSIBLY THE ONE
            float maxWidth = 0;

            if (maxLines == 1) {
                maxWidth = paint.measureText(text, 0, text.length());
            } else {
                for (int i = 0; i < lineCount; i++) {
                    maxWidth = layout.getLineWidth(i) > maxWidth ? layout.getLineWidth(i) : maxWidth;
                }
            }

            if ((high - low) < precision) {
                return low;
            } else if (maxWidth > targetWidth) {
                return binarySearchSize(text, paint, targetWidth, maxLines, low, mid, precision, displayMetrics);
            } else if (maxWidth < targetWidth) {
                return binarySearchSize(text, paint, targetWidth, maxLines, mid, high, precision, displayMetrics);
            } else {
                // An exact match of width returns mid itself.
                return mid;
            }
        }
    }

    /**
     * Returns the number of lines the text wraps to at the given pixel size and width; that size
     * is left set on the paint.
     */
    private static int countLines(CharSequence text, TextPaint paint, float size, float width, DisplayMetrics displayMetrics) {
        // Set the text size to the current target size.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));

        // Measure using a static layout.
        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

        return layout.getLineCount();
    }

    private static int findMaxLines(TextView textView) {
        int result = -1;

        TransformationMethod method = textView.getTransformationMethod();
        // setSingleLine installs this transformation, so such views count as one line.
        if (method != null && method instanceof SingleLineTransformationMethod) {
            result = 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result = textView.getMaxLines();
        }

        return result;
    }

    private AutofitTextHelper(TextView textView) {
        Context context = textView.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        this.textView = textView;
        // A separate paint used for all measuring, so the view's own paint is never resized during
        // the search.
        this.textPaint = new TextPaint();

        setOriginalTextSizePx(textView.getTextSize());
        maxLines = findMaxLines(textView);
        // The default minimum is 6sp in pixels, for example 12 px at a scaled density of 2.
        minTextSize = 6.0f * metrics.scaledDensity;
        // The maximum starts at the view's current size, so by default text only shrinks.
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice for each change.
     */
    public AutofitTextHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
        return this;
    }

    public float getPrecision() {
        return precision;
    }

    public AutofitTextHelper setPrecision(float precision) {
        // Setting the same value again does nothing; a new value re-fits at once, even while
        // disabled, since autofit does not check enabled.
        if (this.precision != precision) {
            this.precision = precision;

            autofit();
        }
        return this;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * Set the lower text size limit and invalidate the view
     */
    public AutofitTextHelper setMinTextSize(int unit, float minTextSize) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        // For example 10sp at a scaled density of 3 becomes 30 px.
        setMinTextSizePx(TypedValue.applyDimension(unit, minTextSize, r.getDisplayMetrics()));
        return this;
    }

    private void setMinTextSizePx(float minTextSize) {
        if (minTextSize != this.minTextSize) {
            this.minTextSize = minTextSize;

            autofit();
        }
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    /**
     * Set the upper text size limit and invalidate the view
     */
    public AutofitTextHelper setMaxTextSize(float maxTextSize) {
        // Plain numbers are taken as sp.
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, maxTextSize);
    }

    /**
     * Set the upper text size limit and invalidate the view
     */
    public AutofitTextHelper setMaxTextSize(int unit, float maxTextSize) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setMaxTextSizePx(TypedValue.applyDimension(unit, maxTextSize, r.getDisplayMetrics()));
        return this;
    }

    private void setMaxTextSizePx(float maxTextSize) {
        if (maxTextSize != this.maxTextSize) {
            this.maxTextSize = maxTextSize;

            autofit();
        }
    }

    /**
     * Set the maximum number of lines in which the text should be set
     */
    public AutofitTextHelper setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;

            autofit();
        }
        return this;
    }

    /**
     * Enable or disable auto resizing
     */
    public AutofitTextHelper setEnabled(boolean enabled) {
        // The listeners change only when the flag flips, so they are never attached twice or
        // removed twice.
        if (this.enabled != enabled) {
            this.enabled = enabled;

            if (enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutListener);

                autofit();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutListener);

                // Disabling puts back the original size and drops any fitted size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    public void setOriginalTextSize(int unit, float size) {
        // Calls made while autofit runs are ignored, so a size the helper itself applies is not
        // recorded as the original.
        if (this.resizing) {
            return;
        }

        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        setOriginalTextSizePx(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    /**
     * Only records the value; it neither applies the value to the view nor re-fits.
     */
    private void setOriginalTextSizePx(float originalTextSize) {
        if (this.originalTextSize != originalTextSize) {
            this.originalTextSize = originalTextSize;
        }
    }

    /**
     * Wraps resizeText in the resizing flag and compares the view's size before and after, so
     * listeners hear only about real changes.
     */
    private void autofit() {
        float oldSize = textView.getTextSize();

        resizing = true;
        resizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
        resizing = false;

        float newSize = textView.getTextSize();
        if (newSize != oldSize) {
            notifyTextSizeChanged(newSize, oldSize);
        }
    }

    private void notifyTextSizeChanged(float newSize, float oldSize) {
        if (listeners != null) {
            // Listeners are called in the order they were added, with the new size first.
            for (OnTextSizeChangeListener l : listeners) {
                l.onTextSizeChanged(newSize, oldSize);
            }
        }
    }


    /**
     * Both sizes are in pixels, as getTextSize returns them.
     */
    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(float newSize, float oldSize);
    }
}
