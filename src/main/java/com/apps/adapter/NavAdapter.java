/*
 * Builds a fixed navigation grid of nine tiles, each with an icon, a title and a square tinted
 * background. The constructor fills two parallel lists, icons and titles, in the same order and
 * computes one tile size for three columns; binding reads both lists at the same position. The
 * item count comes from icons alone, so a tile added to one list must be added to the other at the
 * same index.
 */
package com.apps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.apps.blouse.R;
import com.apps.utils.AppHelper;

import java.util.ArrayList;

public class NavAdapter extends RecyclerView.Adapter {

    private Context context;
    ArrayList<Integer> icons ;
    ArrayList<String> titles ;
    AppHelper viewHelper;
    int itemSize;

    public NavAdapter(Context context) {
        this.context = context;
        viewHelper = new AppHelper(context);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        // Four 4dp gaps surround three columns; with a reported width of 1080 and 4dp equal to 12
        // pixels, (1080 - 48) / 3 gives 344, and each tile background is 344 by 344.
        itemSize = (int) ((viewHelper.getScreenWidth() - (width*4))/3);

        icons = new ArrayList<>();
        icons.add(R.mipmap.home_nav);
        icons.add(R.mipmap.wallpaper);
        icons.add(R.mipmap.ringtone);
        icons.add(R.drawable.prry);
        icons.add(R.mipmap.profile);
        icons.add(R.mipmap.feedback);
        icons.add(R.mipmap.about);
        icons.add(R.mipmap.share);
        icons.add(R.mipmap.rate);

        titles = new ArrayList<>();
        titles.add(context.getResources().getString(R.string.home));
        titles.add(context.getResources().getString(R.string.wallpaper));
        titles.add(context.getResources().getString(R.string.ringtone));
        titles.add(context.getResources().getString(R.string.privacy));
        titles.add(context.getResources().getString(R.string.profile));
        titles.add(context.getResources().getString(R.string.feedback));
        titles.add(context.getResources().getString(R.string.about));
        titles.add(context.getResources().getString(R.string.shareapp));
        titles.add(context.getResources().getString(R.string.rateapp));

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_nav, parent, false);
        return new NavHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Even positions get nav_item_bg_30 and odd ones nav_item_bg_80, so neighbouring tiles
        // alternate; the tint is set on every bind because a recycled holder still carries the
        // last row's tint.
        if(position%2==0){
            ((NavHolder) holder).background.setBackgroundDrawable(context.getResources().getDrawable(R.color.nav_item_bg_30));
        }else {
            ((NavHolder) holder).background.setBackgroundDrawable(context.getResources().getDrawable(R.color.nav_item_bg_80));
        }


        ((NavHolder) holder).background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((NavHolder) holder).background.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));

        ((NavHolder) holder).title.setText(titles.get(position));
        //Loads icon from resources
        Picasso.with(context).load(icons.get(position)).placeholder(R.mipmap.ic_launcher).into(((NavHolder) holder).icon);
    }

    @Override
    public int getItemCount() {
        // Counts icons only; titles.get(position) during binding relies on titles being at least
        // as long as icons.
        return icons.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base adapter, which gives every row the same type, so all tiles share the
        // single layout_nav holder.
        return super.getItemViewType(position);
    }


    private class NavHolder extends RecyclerView.ViewHolder {
        private ImageView icon, background;
        private TextView title;

        private NavHolder(View itemView) {
            super(itemView);
            // The background ImageView is the view resized to itemSize and tinted per position.
            background=(ImageView)itemView.findViewById(R.id.item);
            icon = (ImageView) itemView.findViewById(R.id.iv_nav_icon);
            title=(TextView) itemView.findViewById(R.id.tv_nav_title);
        }
    }
}
