package com.ek.emojikeyboard.giphy;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ek.emojikeyboard.ImeApplication;
import com.ek.emojikeyboard.LatinIME;
import com.ek.emojikeyboard.R;
import com.ek.emojikeyboard.giphy.models.RecyclerItemListener;
import com.ek.emojikeyboard.giphy.net.NetworkManager;
import com.ek.emojikeyboard.giphy.net.giphy.GiphyImage;
import com.ek.emojikeyboard.giphy.net.giphy.GiphyResponse;
import com.ek.emojikeyboard.giphy.net.giphy.SearchRequest;
import com.ek.emojikeyboard.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * The results of a GIF search typed in the top panel, in the keyboard's place: the GIFs a Giphy
 * search finds, two a row, as the GIF page shows a category; a tap commits the share text with the
 * GIF's link.
 */
public class GifSearchView extends RecyclerView implements RecyclerItemListener {
    private LatinIME latinIme;

    public GifSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 2));
    }

    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /** As tall as the keyboard it stands for. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(
                DisplayUtils.getKeyboardHeight(getResources(), null), MeasureSpec.EXACTLY));
    }

    public void search(final String term) {
        final SearchAdapter adapter = new SearchAdapter(this, getContext());
        setAdapter(adapter);
        adapter.showResults("Searching...", new ArrayList<GiphyImage>());
        NetworkManager.getInstance(getContext()).addToRequestQueue(new SearchRequest(term,
                new Response.Listener<GiphyResponse>() {
                    @Override
                    public void onResponse(GiphyResponse response) {
                        adapter.showResults("Results for \u201c" + term + "\u201d", response.getImages());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ImeApplication.getContext(),
                                getContext().getString(R.string.gif_failed_toast), Toast.LENGTH_LONG).show();
                    }
                }));
    }

    @Override
    public void onImageTouched(GiphyImage image) {
        if (image != null && latinIme != null && !TextUtils.isEmpty(image.getHttpUrl())) {
            latinIme.getInputLogic().commitText(
                    String.format(getResources().getString(R.string.share_gif), image.getHttpUrl()), 1);
        }
    }
}
