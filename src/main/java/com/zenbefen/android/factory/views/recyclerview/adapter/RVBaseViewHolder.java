package com.zenbefen.android.factory.views.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

/**
 * A row holder that finds its views by id once.
 */
public class RVBaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RVBaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Each id is looked up once and cached. An id with no view caches null, so it is looked up
     * again next time.
     */
    public View retrieveView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * Sizes the image view to w x h and loads the url into it.
     */
    public void setImageView(int id, String url, int w, int h) {
        ImageView image = (ImageView) retrieveView(id);
        // Changes the existing layout params in place, so the view must already have them. The
        // loader gets the same w and h.
        image.getLayoutParams().width = w;
        image.getLayoutParams().height = h;
        ImageLoaderUtil.loadingImg(image.getContext(), url, image, ImageLoaderUtil.loading_400, w, h);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        retrieveView(id).setOnClickListener(listener);
    }
}
