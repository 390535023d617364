/*
 * Shows wallpapers as a two-column grid of square images with view and download counts and a
 * favorite heart, and searches them by tags only. The constructor sizes the squares from the
 * screen width; each bind sizes the image and a bottom panel, reads the favorite state from
 * AssetDatabaseHelper under the type "wall", and sets handlers that toggle the favorite or copy
 * the shown list into AppConstants.wallpaperList and open DetailWallpaper at the row's index. The
 * filter scans allWallpapers and replaces wallpapers, which every bind, count and lookup reads.
 */
package com.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.apps.blouse.DetailWallpaper;
import com.apps.blouse.R;
import com.apps.model.Wallpaper;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Wallpaper grid adapter; wallpapers is the list shown and allWallpapers keeps the full list
 * that searches scan.
 */
public class WallpaperAdapter extends RecyclerView.Adapter {

    private ArrayList<Wallpaper> wallpapers, allWallpapers;
    private WallpaperFilter filter;
    private Context context;
    /**
     * Shared by all rows; each bind and each heart click assigns it before reading it.
     */
    private Boolean favorite;
    private AssetDatabaseHelper favoriteDb;
    int itemSize;
    private AppHelper viewHelper;
    public WallpaperAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        viewHelper = new AppHelper(context);
        // Starts as the same list object as wallpapers, so the shown and full lists are one until
        // a search replaces wallpapers.
        allWallpapers = wallpapers;
        favoriteDb = new AssetDatabaseHelper(context);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        // Three 4dp gaps come off the width and the rest is split into two columns; with a
        // reported width of 1080 and 4dp equal to 12 pixels, (1080 - 36) / 2 gives 522.
        itemSize = (int) ((viewHelper.getScreenWidth() - (width * 3)) / 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Every cell uses layout_latest_wallpaper whatever viewType is; onCreateViewHolder only
     * delegates here.
     */
    public WallpaperHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_wallpaper, parent, false);
        return new WallpaperHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WallpaperHolder) holder, position);
    }

    public void bindHolder(final WallpaperHolder holder, final int position) {

        // The heart is set from the store on every bind because holders are recycled.
        favorite = favoriteDb.isFavorite(wallpapers.get(position).getId(), "wall");
        AppHelper.setFavIcon(favorite, holder.favIcon);

        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is a square of itemSize, 522 by 522 in the example above; these params assume
        // a RelativeLayout parent in the layout.
        holder.image.setLayoutParams(new RelativeLayout.LayoutParams(itemSize, itemSize));

        // The container is as wide as the image and half its height, 522 by 261 in the example,
        // and ALIGN_PARENT_BOTTOM pins it to the bottom edge of its RelativeLayout parent.
        RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(itemSize, itemSize/2);
        paramsContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        holder.container.setLayoutParams(paramsContainer);
        holder.views.setText(wallpapers.get(position).getViews());
        holder.downloads.setText(wallpapers.get(position).getDownloads());

        //Loads Image from url images
        Picasso.with(this.context).load(wallpapers.get(position).getImage()).placeholder(R.drawable.placeholder_small).into(holder.image);


        //Fav Image on click of Heart
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row comes from getAdapterPosition at click time rather than the bound
                // position, since cells can move after binding; the store is asked again so the
                // toggle follows the saved state.
                favorite = favoriteDb.isFavorite(wallpapers.get(holder.getAdapterPosition()).getId(), "wall");

                if (!favorite) {
                    // The whole wallpaper is stored on add; removal below needs only the id and
                    // the type.
                    favoriteDb.addWallpaper(wallpapers.get(holder.getAdapterPosition()));
                    favorite = true;
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    // Favorites are checked and removed under the same type, "wall".
                    favoriteDb.removeFavorite(wallpapers.get(holder.getAdapterPosition()).getId(), "wall");
                    favorite = false;
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }

                AppHelper.setFavIcon(favorite, holder.favIcon);
            }
        });

        //Jumps to detail wallpaper on click of image
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DetailWallpaper reads its list from this shared static list, so it is cleared
                // and refilled with the shown list, filtered or not, before the activity starts.
                AppConstants.wallpaperList.clear();
                AppConstants.wallpaperList.addAll(wallpapers);

                Intent intent = new Intent(context, DetailWallpaper.class);
                // The index is found by id in wallpapers, the list just copied, so "pos" points at
                // the tapped wallpaper in wallpaperList.
                intent.putExtra("pos", findPositionByKey(getItemKey(holder.getAdapterPosition())));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemKey(int position) {
        return this.wallpapers.get(position).getId();
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so during a search only the matches are counted.
        return wallpapers.size();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new WallpaperFilter();
        }

        return filter;
    }

    private int findPositionByKey(String key) {
        // Returns the first index whose id equals key, or 0 when no id matches, which opens the
        // first wallpaper.
        for (int i = 0; i < wallpapers.size(); i++) {
            if (key.equals(wallpapers.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    private class WallpaperFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Wallpaper> filteredItems = new ArrayList<>();
                int count = allWallpapers.size();
                for (int i = 0; i < count; i++) {
                    String filterableString = allWallpapers.get(i).getTags();
                    // Only tags are searched, lowercased on both sides: "floral" matches tags
                    // "Floral,Summer", while text found in no tag finds nothing.
                    if (filterableString.toLowerCase().contains(constraint)) {
                        filteredItems.add(allWallpapers.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query returns allWallpapers itself, so clearing a search makes the
                // shown and full lists one object again.
                synchronized (this) {
                    result.values = allWallpapers;
                    result.count = allWallpapers.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering on a worker thread; only wallpapers is
            // replaced, so allWallpapers keeps every item for later searches.
            wallpapers = (ArrayList<Wallpaper>) results.values;
            notifyDataSetChanged();
        }
    }

    public class WallpaperHolder extends RecyclerView.ViewHolder {
        TextView views, downloads;
        RoundedImageView image;
        ImageView favIcon;
        View container;

        public WallpaperHolder(View itemView) {
            super(itemView);
            views = (TextView) itemView.findViewById(R.id.tv_views_latest_wall);
            downloads = (TextView) itemView.findViewById(R.id.tv_downloads_latest_wall);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_latest_wall);
            favIcon= (ImageView) itemView.findViewById(R.id.iv_fav_latest_wall);
            container = itemView.findViewById(R.id.view_latest_wall);
        }
    }
}
