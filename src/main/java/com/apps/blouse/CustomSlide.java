/*
 * An intro slide that fills the shared fragment_custom_slide layout with the intro_wall picture
 * and the wallpaper title and description each time its view is built. Its backgroundColor and buttonsColor overrides
 * return the black_30 and colorAccent color resources, and canMoveFurther returns true.
 */
package com.apps.blouse;

import agency.tango.materialintroscreen.SlideFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class CustomSlide extends SlideFragment {

    TextView titleView;
    TextView descView;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_slide, container, false);

        titleView = (TextView) view.findViewById(R.id.tv_intro_title);
        descView = (TextView) view.findViewById(R.id.tv_intro_desc);
        imageView = (ImageView) view.findViewById(R.id.iv_intro);

        // Both strings come from getActivity()'s resources, so they follow the device's current locale
        // strings.
        Picasso.with(getActivity()).load(R.drawable.intro_wall).into(imageView);
        titleView.setText(getActivity().getResources().getString(R.string.amazing_wall));
        descView.setText(getActivity().getResources().getString(R.string.get_amazing_wall));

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
}
