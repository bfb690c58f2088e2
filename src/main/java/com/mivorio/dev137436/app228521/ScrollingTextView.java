/*
 * A TextView that always reports itself focused and ignores focus losses, so behaviour TextView
 * applies only to a focused view, such as marquee scrolling, keeps running.
 */
package com.mivorio.dev137436.app228521;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect){
        // Passing on only gains keeps the superclass from reacting to a loss of focus.
        if(gainFocus) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Window focus losses are dropped the same way.
        if(hasWindowFocus) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
