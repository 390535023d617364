package com.apps.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The detail screens' pager. Its pages may be zoomable images: ViewPager already lets a page
 * that can still scroll sideways (a zoomed TouchImageView) take a drag before it swipes.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
