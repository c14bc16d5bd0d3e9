package com.ek.emojikeyboard.ui.PullToRefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

/**
 * Adapter for PullToRefreshRecyclerView: the item count is set from outside.
 */
public abstract class PullToRefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected LayoutInflater inflater;
    private int itemCount;

    public PullToRefreshAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
