/*
 * Caps a ScrollView's measured height by rewriting the height spec before the normal measure runs.
 */
package com.weltaria.game.eligibleage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height, then scrolls.
 */
public class MaxHeightScrollerView extends ScrollView {
    /**
     * Stays 0, meaning no cap, until setMaxHeight gives a positive value.
     */
    private int maxHeight;

    public MaxHeightScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Triggers a new layout so the new cap takes effect without waiting for another change.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With no parent limit the cap alone applies; otherwise the smaller value wins. For
            // example, a parent allowing 900 with a max of 600 gives AT_MOST 600, so short content
            // stays short and tall content scrolls.
            int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
