package com.gauravk.bubblenavigation.listener;

import android.view.View;

/** Stand-in for the bubble navigation library (not served): tells which item was picked. */
public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
