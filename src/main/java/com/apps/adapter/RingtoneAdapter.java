/*
 * Lists ringtones with title, category, download count, star rating and a favorite heart, and
 * searches them by title or tags. Each bind reads the row's favorite state from
 * AssetDatabaseHelper under the type "ring" and wires two click handlers: the heart toggles the
 * stored favorite, and the row copies the shown list into AppConstants.ringtoneList before opening
 * DetailRingtone with an index into that copy. The filter scans allRingtones and swaps ringtones,
 * which every other method reads.
 */
package com.apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatRatingBar;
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
import com.apps.blouse.DetailRingtone;
import com.apps.blouse.R;
import com.apps.model.RingtoneItem;
import com.apps.utils.AppConstants;
import com.apps.utils.AppHelper;
import com.apps.utils.AssetDatabaseHelper;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Ringtone list adapter; ringtones is the list shown and allRingtones keeps the full list
 * that searches scan.
 */
public class RingtoneAdapter extends RecyclerView.Adapter {

    private ArrayList<RingtoneItem> ringtones, allRingtones;
    private RingtoneFilter filter;
    private Context context;
    /**
     * One Boolean for all rows; each bind and each heart click assigns it before reading it, so no
     * row's value carries over to another.
     */
    private Boolean favorite;
    private AssetDatabaseHelper favoriteDb;

    public RingtoneAdapter(Context context, ArrayList<RingtoneItem> ringtones) {
        this.context = context;
        this.ringtones = ringtones;
        favoriteDb = new AssetDatabaseHelper(context);
        // Starts as the same list object as ringtones, so the shown and full lists are one until a
        // search replaces ringtones.
        allRingtones = ringtones;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Every row uses layout_latest_ringtone whatever viewType is; onCreateViewHolder only
     * delegates here.
     */
    public RingtoneHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_ringtone, parent, false);
        return new RingtoneHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RingtoneHolder) holder, position);
    }

    /**
     * Every view of the holder is set again here, both click listeners included, so a recycled
     * holder keeps nothing from the row it showed before.
     */
    public void bindHolder(final RingtoneHolder holder, final int position) {

        // Read from the store on every bind, because the heart of a recycled holder would
        // otherwise show the previous row's state.
        favorite = favoriteDb.isFavorite(ringtones.get(position).getId(), "ring");
        AppHelper.setFavIcon(favorite, holder.favIcon);

        holder.title.setText(ringtones.get(position).getTitle());
        holder.category.setText(ringtones.get(position).getCategoryName());
        holder.downloads.setText(ringtones.get(position).getTotalDownloads());
        //Loads Image from url images
        Picasso.with(this.context).load(ringtones.get(position).getImage()).placeholder(R.drawable.placeholder_small).into(holder.image);

        // A blank rating shows as 0 stars; any other text must parse as a float, since
        // Float.parseFloat throws otherwise, and "3.5" shows three and a half stars.
        if (ringtones.get(position).getAverageRating().trim().isEmpty()) {
            holder.rating.setRating(0);
        } else {
            holder.rating.setRating(Float.parseFloat(ringtones.get(position).getAverageRating()));
        }

        //Favorite ringtone on click
        holder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is taken from getAdapterPosition at click time rather than the bound
                // position, because rows can move after binding; the store is asked again so the
                // toggle follows the saved state, not the icon.
                favorite = favoriteDb.isFavorite(ringtones.get(holder.getAdapterPosition()).getId(), "ring");

                if (!favorite) {
                    // The whole item is stored on add, while removal below needs only the id and
                    // the type.
                    favoriteDb.addRingtone(ringtones.get(holder.getAdapterPosition()));
                    favorite = true;
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    // Favorites are checked and removed under the same type, "ring".
                    favoriteDb.removeFavorite(ringtones.get(holder.getAdapterPosition()).getId(), "ring");
                    favorite = false;
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }

                AppHelper.setFavIcon(favorite, holder.favIcon);
            }
        });

        //Jumps to detail ringtone on click of item
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DetailRingtone reads its list from this shared static list, so it is cleared and
                // refilled with the shown list, filtered or not, before the activity starts, and
                // "pos" indexes that same copy.
                AppConstants.ringtoneList.clear();
                AppConstants.ringtoneList.addAll(ringtones);

                Intent intent = new Intent(context, DetailRingtone.class);
                // The position is found from the item id; this gives the same index as holder.getAdapterPosition()
                // unless the id is missing, in which case it falls back to 0.
                intent.putExtra("pos", findPositionByKey(getItemKey(holder.getAdapterPosition())));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so during a search only the matches are counted.
        return ringtones.size();
    }

    public String getItemKey(int position) {
        return this.ringtones.get(position).getId();
    }


    public Filter getFilter() {
        if (filter == null) {
            filter = new RingtoneFilter();
        }

        return filter;
    }

    private int findPositionByKey(String key) {
        // Scans the shown list by id and returns the first match, so if ids repeat the earliest
        // row wins.
        for (int i = 0; i < ringtones.size(); i++) {
            if (key.equals(ringtones.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    private class RingtoneFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<RingtoneItem> filteredItems = new ArrayList<RingtoneItem>();
                int count = allRingtones.size();
                for (int i = 0; i < count; i++) {
                    // A ringtone matches when its lowercased title or tags contain the lowercased
                    // query; "Bell" becomes "bell" and matches tags "door,bell".
                    String filterableString = allRingtones.get(i).getTags();
                    String titleString = allRingtones.get(i).getTitle();
                    if (titleString.toLowerCase().contains(constraint) || filterableString.toLowerCase().contains(constraint)) {
                        filteredItems.add(allRingtones.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query returns allRingtones itself, so clearing a search makes the shown
                // and full lists one object again.
                synchronized (this) {
                    result.values = allRingtones;
                    result.count = allRingtones.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is replaced; allRingtones is left alone, so later searches
            // still run over every item.
            ringtones = (ArrayList<RingtoneItem>) results.values;
            notifyDataSetChanged();
        }
    }

    public class RingtoneHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView favIcon;
        AppCompatRatingBar rating;
        RoundedImageView image;
        TextView title, category, downloads;

        public RingtoneHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_latest_ring);
            title = (TextView) itemView.findViewById(R.id.tv_latest_ring_title);
            category = (TextView) itemView.findViewById(R.id.tv_latest_ring_cat);
            downloads = (TextView) itemView.findViewById(R.id.tv_latest_ring_downloads);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_latset_ringtone);
            favIcon = (ImageView) itemView.findViewById(R.id.iv_fav_latest_ring);
            rating = (AppCompatRatingBar) itemView.findViewById(R.id.rating_latest_ringtone);
        }
    }
}
