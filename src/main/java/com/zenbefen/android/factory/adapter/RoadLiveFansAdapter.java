/*
 * Fills road_fans_item rows from RoadSceneBean items: the avatar, loaded by ImageLoaderUtil into a
 * 40dp square with the loading_50 placeholder, and the user name. A row view handed back for reuse
 * is filled again rather than inflated anew.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.RoadSceneBean;
import com.zenbefen.android.factory.modnewroadstyle1.R;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;

/**
 * Rows of the users who praised a live scene: avatar and name.
 */
public class RoadLiveFansAdapter extends DataListAdapter {
    private final Context mContext;
    private final int size;

    public RoadLiveFansAdapter(Context context) {
        mContext = context;
        // Converted to pixels once, then used for every row.
        size = Util.toDip(40);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching keeps the layout's params while the
            // list adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.road_fans_item, parent, false);
        }
        // Items must be RoadSceneBean; any other type fails this cast.
        RoadSceneBean bean = (RoadSceneBean) items.get(position);
        ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), (ImageView) convertView.findViewById(R.id.road_fans_avatar),
                ImageLoaderUtil.loading_50, size, size);
        Util.setText((TextView) convertView.findViewById(R.id.road_fans_name), bean.getUser_name());
        return convertView;
    }
}
