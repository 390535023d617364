/*
 * Shows videos as rows with a thumbnail, title, view count, favorite heart and share button, and
 * searches them by tags or title. Each bind reads the stored favorite state under the type "video"
 * and sets three click handlers: the heart toggles the favorite in AssetDatabaseHelper, the image
 * copies the shown list into AppConstants.videoList and opens DetailVideos at the row's index, and
 * the share button passes the row's fields to AppHelper.shareImage. The filter always scans
 * allItems and replaces items, which binding, counting and lookups read.
 */
package com.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.apps.blouse.DetailVideos;
import com.apps.blouse.R;
import com.apps.model.Video;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Video list adapter; items is the list shown and allItems keeps the full list that searches
 * scan.
 */
public class VideoAdapter extends RecyclerView.Adapter {
    private ArrayList<Video> items, allItems;
    private VideoFilter filter;
    private Context context;
    /**
     * Shared by every row; each bind and each heart click assigns it before reading it, so one
     * row's value never reaches another.
     */
    private Boolean favorite;
    private AssetDatabaseHelper favoriteDb;
    private AppHelper viewHelper;

    public VideoAdapter(Context context, ArrayList<Video> items) {
        this.context = context;
        this.items = items;
        viewHelper = new AppHelper(context);
        // Starts as the same list object as items, so the full and shown lists are one until a
        // search replaces items.
        allItems = items;
        favoriteDb = new AssetDatabaseHelper(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Every row uses layout_latest_videos whatever viewType is; onCreateViewHolder only delegates
     * here.
     */
    public VideoHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_videos, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoHolder) holder, position);
    }

    public void bindHolder(final VideoHolder holder, final int position) {

        // Read from the store on every bind because a recycled holder still shows the previous
        // row's heart.
        favorite = favoriteDb.isFavorite(items.get(position).getId(), "video");
        AppHelper.setFavIcon(favorite, holder.favIcon);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.views.setText(items.get(position).getTotalViews());
        holder.title.setText(items.get(position).getTitle());

        //Loads Image from url images
        Picasso.with(this.context).load(items.get(position).getImage()).placeholder(R.drawable.placeholder_small).into(holder.image);

        //Fav Video on click of Heart
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row comes from getAdapterPosition at click time, not the bound position,
                // since rows can shift after binding; the store is asked again so the toggle
                // follows the saved state.
                favorite = favoriteDb.isFavorite(items.get(holder.getAdapterPosition()).getId(), "video");

                if (!favorite) {
                    favoriteDb.addVideo(items.get(holder.getAdapterPosition()));
                    favorite = true;
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    // Removal uses the same "video" type that the check above and the bind use.
                    favoriteDb.removeFavorite(items.get(holder.getAdapterPosition()).getId(), "video");
                    favorite = false;
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }

                AppHelper.setFavIcon(favorite, holder.favIcon);
            }
        });

        //Jumps to detail video on click of image
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DetailVideos reads its list from this shared static list, so it is cleared and
                // refilled with the shown list before the activity starts.
                AppConstants.videoList.clear();
                AppConstants.videoList.addAll(items);

                Intent intent = new Intent(context, DetailVideos.class);
                // The index is found by the row's id in items, the same list just copied into
                // videoList, so "pos" points at the clicked video in that copy.
                intent.putExtra("pos", findPositionByKey(getItemKey(holder.getAdapterPosition())));
                context.startActivity(intent);
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position, image URL, title and video URL are all read from the row's current
                // position at click time.
                viewHelper.shareImage(holder.getAdapterPosition() ,items.get(holder.getAdapterPosition()).getImage(), items.get(holder.getAdapterPosition()).getTitle(),items.get(holder.getAdapterPosition()).getVideoUrl());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getItemKey(int position) {
        return this.items.get(position).getId();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new VideoFilter();
        }

        return filter;
    }

    private int findPositionByKey(String key) {
        // Returns the first index whose id equals key, or 0 when no id matches, which opens the
        // first video.
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(items.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    private class VideoFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Video> filteredValues = new ArrayList<Video>();
                int count = allItems.size();
                for (int i = 0; i < count; i++) {
                    String filterableString = allItems.get(i).getTags();
                    String titleString = allItems.get(i).getTitle();
                    // Case-insensitive substring match on tags or title: the query "Tut" becomes
                    // "tut" and matches the title "Blouse Tutorial".
                    if (filterableString.toLowerCase().contains(constraint) || titleString.toLowerCase().contains(constraint)) {
                        filteredValues.add(allItems.get(i));
                    }
                }
                result.count = filteredValues.size();
                result.values = filteredValues;
            } else {
                // An empty query returns allItems itself, so the shown and full lists become one
                // object again.
                synchronized (this) {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread after filtering on a worker thread; the new list
            // is in place before notifyDataSetChanged makes the rows rebind.
            items = (ArrayList<Video>) results.values;
            notifyDataSetChanged();
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        TextView title, views;
        RoundedImageView image;
        ImageView favIcon;
        LinearLayout share;
        View container;

        public VideoHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title_latest_video);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_latest_video);
            favIcon = (ImageView) itemView.findViewById(R.id.iv_fav_latest_videos);
            container = itemView.findViewById(R.id.view_latest_video);
            views = (TextView) itemView.findViewById(R.id.tv_latest_views_videos);
            share = (LinearLayout) itemView.findViewById(R.id.ll_latest_video_share);
        }
    }
}
