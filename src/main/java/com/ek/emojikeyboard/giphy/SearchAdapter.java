package com.ek.emojikeyboard.giphy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ek.emojikeyboard.giphy.models.RecyclerItemListener;
import com.ek.emojikeyboard.giphy.net.giphy.GiphyImage;

import java.util.List;

/**
 * Shows a status message and a grid of GIFs, and tells the listener which GIF was tapped.
 */
public class SearchAdapter extends RecyclerView.Adapter {

    public SearchAdapter(RecyclerItemListener listener, Context context) {
    }

    public void showResults(String message, List<GiphyImage> images) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
