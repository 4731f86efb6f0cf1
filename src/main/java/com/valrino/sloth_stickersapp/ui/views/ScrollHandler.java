package com.valrino.sloth_stickersapp.ui.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Slides the bubble navigation up out of sight while the list scrolls down, and back while it
 * scrolls up.
 */
public class ScrollHandler extends CoordinatorLayout.Behavior<View> {

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are followed, so horizontal ones never reach
        // onNestedPreScroll.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Positive dy (scrolling down) moves the view up, clamped to between -height and 0. For
        // example, with height 56, translation -50 and dy 10 the result is -56, not -60. Nothing
        // is put in consumed, so the list still scrolls the full amount.
        child.setTranslationY(Math.max(-child.getHeight(), Math.min(0, child.getTranslationY() - dy)));
    }
}
