/*
 * An intro slide that inflates fragment_custom_slide but fills none of its views, so the layout's
 * own defaults show. backgroundColor and buttonsColor return black_30 and colorAccent, canMoveFurther returns true, and cantMoveFurtherErrorMessage returns getString
 * applied to net_not_conn.
 */
package com.apps.blouse;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomSlide2 extends SlideFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_slide, container, false);
        return view;
    }

    @Override
    public int backgroundColor() {
        return R.color.black_30;
    }

    @Override
    public int buttonsColor() {
        return R.color.colorAccent;
    }

    @Override
    public boolean canMoveFurther() {
        return true;
    }

    @Override
    public String cantMoveFurtherErrorMessage() {
        return getString(R.string.net_not_conn);
    }
}
