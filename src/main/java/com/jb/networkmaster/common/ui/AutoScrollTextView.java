/*
 * Draws the view's text itself and, while scrolling, slides it rightward from fully off the left
 * edge until its left edge reaches zero. startScrolling resets the offset and asks for a redraw.
 * Each onDraw then adds velocity pixels and asks for another frame until the end is reached.
 * initTextMetrics captures the text, width, color and baseline, so it must run again after the
 * text changes.
 */
package com.jb.networkmaster.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动滚动的TextView
 */
public class AutoScrollTextView extends TextView {

    public static final String TAG = AutoScrollTextView.class.getSimpleName();

    private float textWidth = 0;
    /**
     * Pixels moved so far. The text's left edge is drawn at scrollX minus textWidth, so 0 hides
     * the text to the left and textWidth puts it at the view's left edge.
     */
    private float scrollX = 0;
    private float baseline = 0;
    public boolean scrolling = false;
    private Paint paint = null;
    private String text = "";
    private int velocity = 30;

    public AutoScrollTextView(Context context) {
        super(context);
        initTextMetrics();
    }

    public AutoScrollTextView(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        initTextMetrics();
    }

    public AutoScrollTextView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        initTextMetrics();
    }

    /**
     * 初始化
     */
    public void initTextMetrics(){

        paint = getPaint();
        paint.setColor(getCurrentTextColor());
        text = this.getText().toString();
        textWidth = paint.measureText(text);
        scrollX = 0;
        // Text size plus top padding approximates the first line's baseline.
        baseline = getTextSize() + getPaddingTop();
    }

    /**
     * 开始滚动
     */
    public void startScrolling(){
        scrollX = 0;
        scrolling = true;
        invalidate();
    }

    /**
     * 停止滚动
     */
    public void stopScrolling(){
        scrolling = false;
        invalidate();
    }

    /**
     * 设置滚动的速度
     */
    public void setVelocity(int velocity){
        this.velocity = velocity;
    }

    @Override
    public void onDraw(Canvas canvas){

        // 滚动的起点
        float startX = 0 - textWidth + scrollX;
        // Only this copy of the text is drawn; super.onDraw is not called, so the TextView's own
        // drawing does not run.
        canvas.drawText(text, startX, baseline, paint);
        if (scrolling){

            scrollX += velocity;

            // With textWidth 100 and velocity 30 the offset goes 30, 60, 90, 120. The last value
            // is clamped to 100 and scrolling stops, and the redraw from stopScrolling shows the
            // text at 0. A velocity of zero or less never reaches the end, so redraws go on until
            // stopScrolling is called.
            if (scrollX < textWidth) {
                // 如果滚动没做完
                invalidate(); // 刷新
            }else if (scrollX > textWidth) {
                // 如果超过终点，停在终点
                scrollX = textWidth;
                stopScrolling();
            }else {
                // 刚好滚动到终点
                stopScrolling();
            }
        }
    }
}
