/*
 * A GridView that ignores dragging: move events are swallowed, while down, up and other actions
 * reach the normal GridView handling. Items still respond to taps, but a finger can never scroll
 * the grid.
 */
package com.jb.networkmaster.function.flowmanagement.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewNoScroll extends GridView {

    public GridViewNoScroll(Context context) {
        super(context);
    }

    public GridViewNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewNoScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction()==MotionEvent.ACTION_MOVE){

            return true;
        }else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
