/*
 * Feeds a RecyclerView with one status row followed by GIF cells. showResults replaces the message
 * and the image list and redraws everything. The view-type, span and bind methods all share the
 * same offset of one, so adapter position p above 0 shows image p - 1. Taps on a GIF cell go to
 * the RecyclerItemListener given at construction.
 */
package com.ek.emojikeyboard.giphy;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.giphy.models.RecyclerItemListener;
import com.ek.emojikeyboard.giphy.net.giphy.GiphyImage;
import com.ek.emojikeyboard.giphy.views.GiphyDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a status message and a grid of GIFs, and tells the listener which GIF was tapped.
 * Position 0 is the message, across the whole row; the GIFs follow.
 */
public class SearchAdapter extends RecyclerView.Adapter {
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_IMAGE = 1;

    private final RecyclerItemListener listener;
    private final LayoutInflater inflater;
    private String message;
    /**
     * Refilled from the caller's list on each showResults, so later changes to that list do not
     * show until the next call.
     */
    private final List<GiphyImage> images = new ArrayList<GiphyImage>();

    public SearchAdapter(RecyclerItemListener listener, Context context) {
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    /** images may be null: only the message is shown then. */
    public void showResults(String message, List<GiphyImage> images) {
        this.message = message;
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a grid gets the full-width message row; other layout managers show it as a normal
        // item. With GifSearchView's two columns, five images give rows of message, 2, 2 and 1.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_MESSAGE : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MESSAGE) {
            // ViewHolder is abstract, hence the empty anonymous subclass. The message layout's
            // root must be a TextView, since binding casts it.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.gif_search_message, parent, false)) {
            };
        }
        final GiphyDraweeView view = (GiphyDraweeView) inflater.inflate(R.layout.gif_item, parent, false);
        // Reads the image at click time, so a recycled cell reports whatever image it was last
        // bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageTouched(view.getGiphyImage());
            }
        });
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ((TextView) holder.itemView).setText(message);
        } else {
            ((GiphyDraweeView) holder.itemView).setGiphyImage(images.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // Always at least one, so the message row shows even with no images or a null list.
        return images.size() + 1;
    }
}
