package com.ek.emojikeyboard.ui.PullToRefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ek.emojikeyboard.ui.PullToRefresh.PullToRefreshAdapter;

/**
 * A RecyclerView inside a pull-to-refresh layout.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {
    private final RecyclerView recyclerView;
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setSwipeEnable(boolean enable) {
        setEnabled(enable);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(PullToRefreshAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /** The listener hears the list's scroll state, its scrolls and the visible item range. */
    public void addOnScrollListener(OnScrollListener listener) {
        if (onScrollListener == null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    onScrollListener.onScrollStateChanged(view, newState);
                }

                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    onScrollListener.onScrolled(view, dx, dy);
                    RecyclerView.LayoutManager manager = view.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                        onScrollListener.onScroll(view, first, manager.getChildCount(),
                                manager.getItemCount());
                    }
                }
            });
        }
        onScrollListener = listener;
    }

    public void setLoadMoreEnabled(boolean enable, boolean showFooter) {
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
