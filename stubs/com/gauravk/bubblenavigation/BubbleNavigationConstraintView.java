/*
 * Lays its children out as a LinearLayout row in this stub, unlike the library's view, which
 * extends ConstraintLayout.
 */
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

/**
 * Stand-in for the bubble navigation library (not served): a row of its child views, one item
 * each, where the active item is the selected one.
 */
public class BubbleNavigationConstraintView extends LinearLayout {
    private BubbleNavigationChangeListener listener;

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(item -> {
                setCurrentActiveItem(position);
                if (listener != null) {
                    listener.onNavigationChanged(item, position);
                }
            });
        }
        setCurrentActiveItem(0);
    }

    public void setCurrentActiveItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        this.listener = listener;
    }
}
