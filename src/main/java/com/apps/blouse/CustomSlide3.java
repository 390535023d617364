/*
 * The video counterpart of CustomSlide. It fills the same fragment_custom_slide layout with the
 * intro_video picture and the amazing_videos and get_amazing_video strings whenever its view is
 * built. Both backgroundColor and buttonsColor return colorAccent, and canMoveFurther returns true.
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

public class CustomSlide3 extends SlideFragment {

    TextView titleView;
    TextView descView;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_slide, container, false);

        titleView = (TextView) view.findViewById(R.id.tv_intro_title);
        descView = (TextView) view.findViewById(R.id.tv_intro_desc);
        imageView = (ImageView) view.findViewById(R.id.iv_intro);

        // Views are found and filled again on every onCreateView, so a rebuilt view gets its
        // picture and texts back. The three fields always point at the newest view.
        Picasso.with(getActivity()).load(R.drawable.intro_video).into(imageView);
        titleView.setText(getActivity().getResources().getString(R.string.amazing_videos));
        descView.setText(getActivity().getResources().getString(R.string.get_amazing_video));

        return view;
    }

    @Override
    public int backgroundColor() {
        return R.color.colorAccent;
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
