/*
 * Shows VOD columns in a RecyclerView, each row a banner image that expands into a two-column grid
 * of its sub-columns. Each bind resets the row to collapsed, reuses the inner list's spacing
 * decoration from a view tag and attaches a new ModStyle14SubAdapter. It then requests the
 * column's sub-columns through DataRequestUtil and appends the parsed beans when the reply
 * validates. openMap holds each position's expanded state, and mItemDecorations the decoration
 * each position last bound, read back through getItemDecorationAt.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.decoration.VodStyle14SpacingItemDecoration;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle14.R;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;
import com.zenbefen.android.factory.views.recyclerview.adapter.RVBaseViewHolder;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.Map;

public class ModStyle14Adapter extends BaseSimpleRecycleAdapter<RVBaseViewHolder> {
    private Context mContext;
    private String sign;
    private Map<String, String> module_data;
    private Map<String, String> api_data;
    private DataRequestUtil mDataRequestUtil;
    /**
     * Expanded state keyed by adapter position. It is reset to false on every bind, so a row bound
     * again after scrolling comes back collapsed.
     */
    private SparseArray<Boolean> openMap;
    /**
     * Written on each bind, so it holds the decoration of the inner list that last showed each
     * position.
     */
    private SparseArray<RecyclerView.ItemDecoration> mItemDecorations;

    public ModStyle14Adapter(Context mContext, String sign, Map<String, String> api_data, DataRequestUtil mDataRequestUtil) {
        super(mContext);
        this.mContext = mContext;
        this.sign = sign;
        this.module_data = ConfigureUtils.getModuleData(sign);
        this.api_data = api_data;
        this.mDataRequestUtil = mDataRequestUtil;
        openMap = new SparseArray<>();
        mItemDecorations = new SparseArray<>();
    }


    @Override
    public RVBaseViewHolder getViewHolder(View view) {
        return new RVBaseViewHolder(view);
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Rows are inflated without a parent, so the root layout params from the item layout are
        // not applied here.
        View view = inflater.inflate(R.layout.vod_style14_item, null, false);
        return new RVBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RVBaseViewHolder holder, final int position, boolean isItem) {
        super.onBindViewHolder(holder, position, isItem);
        VodBean bean = (VodBean) items.get(position);

        //适配图片高度
        int picHeight = Variable.WIDTH * Util.toDip(44) / (Variable.WIDTH - Util.toDip(20));
        // The image height follows the screen width: width × 44 dp ÷ (width − 20 dp). At 1080 px
        // and 3 px per dp this gives 1080 × 132 / 1020 = 139 px, for an image 1020 px wide.
        holder.setImageView(R.id.vod14_item_name, bean.getIndexpic(), Variable.WIDTH - Util.toDip(20), picHeight);

        // Each bind starts collapsed, with the up arrow and a hidden inner list, matching the
        // false state stored in openMap.
        openMap.put(position, false);
        final RecyclerView mRecyclerView = (RecyclerView) holder.retrieveView(R.id.item_recycler);
        final ImageView mArrow = (ImageView) holder.retrieveView(R.id.vod14_arrow);
        mRecyclerView.setVisibility(View.GONE);
        ThemeUtil.setImageResource(mContext, mArrow, R.drawable.vod_style14_arrow_up);

        // A new two-column layout manager is set on each bind, replacing the one a recycled inner
        // list carried.
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(manager);

        // The decoration goes with the row's inner list, which a recycled row brings along to
        // another position: the list is decorated once, and keeps its decoration in a tag.
        RecyclerView.ItemDecoration itemDecoration = (RecyclerView.ItemDecoration) mRecyclerView.getTag(R.id.item_recycler);
        if (itemDecoration == null) {
            itemDecoration = new VodStyle14SpacingItemDecoration(Util.toDip(15));
            mRecyclerView.setTag(R.id.item_recycler, itemDecoration);
            mRecyclerView.addItemDecoration(itemDecoration);
        }
        // Stored per position even when the decoration is reused, so positions that shared one
        // recycled inner list map to the same decoration.
        mItemDecorations.put(position, itemDecoration);

        // A new sub-adapter per bind means the inner list starts empty until the request below
        // answers.
        final ModStyle14SubAdapter adapter = new ModStyle14SubAdapter(mContext, sign);
        mRecyclerView.setAdapter(adapter);

        // The "sub_column" URL from api_data gets "&fid=" plus the column id appended, so the
        // configured URL is expected to carry a query string already. No failure listener is
        // passed.
        String urlString = ConfigureUtils.getUrl(api_data, "sub_column") + "&fid=" + bean.getId();
        mDataRequestUtil.request(urlString, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Replies that fail ValidateHelper are dropped. Valid ones are parsed and appended
                // to the adapter created in this bind.
                if (ValidateHelper.isValidData(mContext, response)) {
                    ArrayList<VodBean> newItems = VodJsonParse.getVodList(response);
                    adapter.appendData(newItems);
                }
            }
        }, null);

        holder.setOnClickListener(R.id.vod14_layout, new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                //如果展开，则收起
                if (openMap.get(position)) {
                    ThemeUtil.setImageResource(mContext, mArrow, R.drawable.vod_style14_arrow_up);
                    mRecyclerView.setVisibility(View.GONE);
                    openMap.put(position, false);
                } else {
                    ThemeUtil.setImageResource(mContext, mArrow, R.drawable.vod_style14_arrow_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    openMap.put(position, true);
                }
            }
        });
    }

    /**
     * The decoration of the inner list that last showed the position; null when none has yet.
     */
    public RecyclerView.ItemDecoration getItemDecorationAt(int index) {
        // indexOfKey separates an absent position from a stored one, and negative indices also
        // return null.
        if (index < 0 || mItemDecorations.indexOfKey(index) < 0) {
            return null;
        }
        return mItemDecorations.get(index);
    }
}
