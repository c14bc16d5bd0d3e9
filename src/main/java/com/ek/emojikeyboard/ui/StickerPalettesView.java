package com.ek.emojikeyboard.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.keyboard.KeyboardActionListener;
import com.ek.emojikeyboard.keyboard.internal.KeyLabelNames;
import com.ek.emojikeyboard.keyboard.internal.KeyVisualAttributes;

/**
 * The sticker page of the palettes: a grid of the items of R.array.sticker_items, shown large.
 * Nothing is built until checkInit; a tap commits the item's text.
 */
public class StickerPalettesView extends LinearLayout implements Initializer, PalettesHost {
    private final int columnCount = 3;
    private boolean initialized;
    private LatinIME latinIme;

    public StickerPalettesView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void checkInit(Context context) {
        if (initialized) return;
        final String[] stickers = getResources().getStringArray(R.array.sticker_items);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.gif_recycler_view, this);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        recyclerView.setAdapter(new StickerGridAdapter(stickers));
        initialized = true;
    }

    @Override
    public void startPalettes(String initialSearchQuery, String tabToShow, KeyVisualAttributes keyVisualAttributes, KeyLabelNames keyLabelNames, int minHeight) {
    }

    @Override
    public void stopPalettes() {
    }

    @Override
    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
    }

    @Override
    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
    }

    @Override
    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    private class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private StickerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (latinIme != null) {
                latinIme.getInputLogic().commitText(((TextView) v).getText(), 1);
            }
        }
    }

    private class StickerGridAdapter extends RecyclerView.Adapter {
        private final String[] stickers;

        private StickerGridAdapter(String[] stickers) {
            this.stickers = stickers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.sticker_item, parent, false);
            return new StickerViewHolder(item);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(stickers[position]);
        }

        @Override
        public int getItemCount() {
            return stickers.length;
        }
    }
}
