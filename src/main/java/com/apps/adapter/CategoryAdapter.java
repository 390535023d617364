/*
 * Shows categories as a two-column grid of rounded images with titles, and narrows them by
 * category name through a search filter. The constructor works out one cell width from the screen
 * width, and every bind sizes the image and its container from that width before Picasso loads the
 * image URL. The filter always scans allItems and replaces only items, which is the list that
 * binding, counting and getItemKey read, then asks the RecyclerView to redraw.
 */
package com.apps.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.apps.blouse.R;
import com.apps.model.Category;
import com.apps.utils.AppHelper;
import com.github.siyamed.shapeimageview.RoundedImageView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * items is the list shown and allItems the full list; both start as the same list object the
     * caller passed in, so they stay one list until a search replaces items.
     */
    private ArrayList<Category> items, allItems;
    private CategoryFilter filter;
    private Context context;
    AppHelper viewHelper;
    int itemWidth = 0;

    public CategoryAdapter(Context context, ArrayList<Category> items) {
        this.context = context;
        this.items = items;
        viewHelper = new AppHelper(context);
        allItems = items;
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        // Three 5dp gaps are taken off the screen width and the rest is split into two columns;
        // with a reported width of 1080 and 5dp equal to 15 pixels, (1080 - 45) / 2 gives 517
        // after truncation.
        itemWidth = (int) ((viewHelper.getScreenWidth() - (width * 3)) / 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        return new CategoryHolder(view);
    }

    /**
     * The image gets itemWidth by half of it (517 by 258 in the example above) and the container
     * (517 + 12) / 2 = 264, a little taller than the image; both params assume a RelativeLayout
     * parent in layout_cat.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CategoryHolder) holder).image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((CategoryHolder) holder).image.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemWidth / 2));
        ((CategoryHolder) holder).container.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, (itemWidth + 12) / 2));
        ((CategoryHolder) holder).title.setText(items.get(position).getCategoryName());
        //Loads Image from url images
        Picasso.with(context).load(items.get(position).getImage()).placeholder(R.drawable.placeholder_long).into(((CategoryHolder) holder).image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getItemKey(int position) {
        // Returns the category id of a row in the shown list, which during a search is not the
        // same index as in allItems.
        return items.get(position).getCategoryId();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test: the query is lowercased here and each
            // name below, so "sil" matches "Silk Blouse".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Category> filteredItems = new ArrayList<Category>();
                int count = allItems.size();
                for (int i = 0; i < count; i++) {
                    String filterableString = allItems.get(i).getCategoryName();
                    if (filterableString.toLowerCase().contains(constraint)) {
                        filteredItems.add(allItems.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty query hands back allItems itself, so after a search is cleared the
                // shown list and the full list are again one object.
                synchronized (this) {
                    result.values = allItems;
                    result.count = allItems.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread after running performFiltering on a worker
            // thread; the reference is swapped before notifyDataSetChanged so the redraw reads the
            // new list.
            items = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RoundedImageView image;
        private View container;

        private CategoryHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_cat);
            image = (RoundedImageView) itemView.findViewById(R.id.iv_cat);
            container = itemView.findViewById(R.id.view_cat);
        }
    }
}
