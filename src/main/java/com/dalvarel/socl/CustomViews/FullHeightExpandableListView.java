/*
 * Measures the expandable list against a fixed at-most height of 20000 instead of the parent's
 * height limit, so the list takes the height of its rows up to that bound.
 */
package com.dalvarel.socl.CustomViews;

import android.content.Context;
import android.widget.ExpandableListView;

public final class FullHeightExpandableListView extends ExpandableListView {
    public FullHeightExpandableListView(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int expandSpec = MeasureSpec.makeMeasureSpec( 20000, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
