/*
 * Shows video categories as a collapsible list in which each category becomes a header row and its
 * videos appear beneath it only while it is expanded. appendData turns the category beans into an
 * ordered map from a Section built from each title to that category's videos, then flattens the
 * map into mDataArrayList. Item count, view types and binding all read that flat list. Tapping a
 * header flips its expanded flag, re-flattens the map and refreshes the whole list. Tapping a
 * video hands it to the callback set through setVodPlayerCallBack, if one is set.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.Section;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.bean.VodCategoryBean;
import com.zenbefen.android.factory.listener.IVodStyle14PlayCallBack;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle14.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.views.recyclerview.adapter.BaseSimpleRecycleAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModStyle14DetailAdapter extends BaseSimpleRecycleAdapter<ModStyle14DetailAdapter.DetailViewHolder> {

    private Context mContext;
    private String sign;
    /**
     * Receives tapped videos; while it is null, taps on video rows do nothing.
     */
    private IVodStyle14PlayCallBack callBack;

    /**
     * Keeps insertion order, so headers appear in the same order as the category beans they are
     * built from.
     */
    private LinkedHashMap<Section, ArrayList<VodBean>> mSectionDataMap = new LinkedHashMap<>();
    /**
     * Holds Section headers and VodBean items mixed together; its positions are the adapter
     * positions, and isSection decides each row's type from the element's class.
     */
    private ArrayList<Object> mDataArrayList = new ArrayList<>();

    private Map<String,String > module_data;

    private static final int TYPE_VOD_HEADER = 0;
    private static final int TYPE_VOD_ITEM = 1;

    public ModStyle14DetailAdapter(Context mContext, String sign) {
        super(mContext);
        this.mContext = mContext;
        this.sign = sign;
        module_data = ConfigureUtils.getModuleData(sign);
    }

    public void setVodPlayerCallBack(IVodStyle14PlayCallBack callBack){
        this.callBack = callBack;
    }

    @Override
    public void appendData(ArrayList data) {
        // The base adapter takes the new beans into items, and the sections are then rebuilt from
        // the whole items list; every entry must be a VodCategoryBean or the cast throws.
        super.appendData(data);

        // Rebuilding creates fresh Section objects, so expanded or collapsed states set by earlier
        // taps are replaced by whatever a new Section starts with.
        mSectionDataMap.clear();
        for(int i = 0; i < items.size(); i++){
            VodCategoryBean bean = (VodCategoryBean) items.get(i);
            addSection(bean.getTitle(),bean.getVodlist());
        }
        generateDataList();
    }

    @Override
    public void clearData() {
        super.clearData();
        mSectionDataMap.clear();
        mDataArrayList.clear();
    }

    /**
     * Wraps the title in a new Section used as the map key; the video list is stored as passed in,
     * not copied.
     */
    public void addSection(String section, ArrayList<VodBean> items) {
        Section newSection = new Section(section);
        mSectionDataMap.put(newSection, items);
    }

    // Flattens sections into one list: each header, followed by its items when expanded
    private void generateDataList() {
        // Example: for section A (expanded, 2 videos) followed by section B (collapsed, 3 videos)
        // the list becomes [A, a1, a2, B], so the adapter reports 4 rows with headers at positions
        // 0 and 3.
        mDataArrayList.clear();
        for (Map.Entry<Section,ArrayList<VodBean>> entry : mSectionDataMap.entrySet()){
            mDataArrayList.add(entry.getKey());
            if (entry.getKey().isExpanded){
                mDataArrayList.addAll(entry.getValue());
            }
        }
    }

    @Override
    public DetailViewHolder getViewHolder(View view) {
        return new DetailViewHolder(view);
    }

    @Override
    public int getAdapterItemCount() {
        return mDataArrayList.size();
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean hasFooter) {
        // Both view types share DetailViewHolder; in a header layout the item views are not found
        // and stay null, and in an item layout the section views stay null, so binding must follow
        // the view type.
        if(viewType == TYPE_VOD_HEADER){
            // Inflating with a null parent means the layout root's own layout_ attributes are not
            // applied.
            View view = LayoutInflater.from(mContext).inflate(R.layout.vod_style14_section,null);
            return getViewHolder(view);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.vod_style14_detail_item,null);
            return getViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position, boolean hasFooter) {
        super.onBindViewHolder(holder, position, hasFooter);

        switch (getItemViewType(position)){
            case TYPE_VOD_HEADER:
                Section section = (Section)mDataArrayList.get(position);
                holder.sectionTextView.setText(section.getName());
                // The click listener is replaced on every bind, so a recycled holder always
                // toggles the section it currently shows.
                holder.setHeaderListener(section);

                // Up arrow while expanded, down arrow while collapsed.
                holder.section_arrow.setImageResource(section.isExpanded? R.drawable.vod_style14_arrow_up:R.drawable.vod_style14_arrow_down);
                break;
            case TYPE_VOD_ITEM:
                VodBean bean = (VodBean)mDataArrayList.get(position);
                holder.setData(bean);
                holder.setItemListener(bean);
                break;
        }
    }

    public void onSectionStateChanged(DetailViewHolder holder,Section section){
        // The flag lives on the Section key itself, so it survives later flattenings until the
        // next appendData rebuilds the sections.
        section.isExpanded = !section.isExpanded;
        generateDataList();
        // A full refresh re-reads every position, because toggling a section shifts all rows after
        // its header.
        notifyDataSetChanged();
    }

    @Override
    public int getAdapterItemViewType(int position) {
        return isSection(position)?TYPE_VOD_HEADER:TYPE_VOD_ITEM;
    }

    private boolean isSection(int position) {
        return mDataArrayList.get(position) instanceof Section;
    }


    class DetailViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView item_indexpic;
        TextView item_title,item_playnum;

        TextView sectionTextView;
        ImageView section_arrow;


        public DetailViewHolder(View view) {
            super(view);
            item_indexpic = (RoundedImageView)view.findViewById(R.id.vod14_detail_item_indexpic);
            item_title = (TextView)view.findViewById(R.id.vod14_detail_item_title);
            item_playnum = (TextView)view.findViewById(R.id.vod14_detail_item_playnum);

            sectionTextView = (TextView)view.findViewById(R.id.vod14_section_title);
            section_arrow = (ImageView)view.findViewById(R.id.vod14_section_arrow);
        }

        public void setData(VodBean bean){
            item_title.setText(bean.getTitle());

            // The picture is requested at toDip(110) by toDip(70) with the loading_50 placeholder.
            ImageLoaderUtil.loadingImg(mContext,bean.getIndexpic(),item_indexpic, ImageLoaderUtil.loading_50, Util.toDip(110),Util.toDip(70));

            // A click count of exactly "0" hides the counter; any other value is shown as it is.
            if(!TextUtils.equals("0",bean.getClick_num())){
                item_playnum.setText(bean.getClick_num());
                Util.setVisibility(item_playnum,View.VISIBLE);
            }else {
                Util.setVisibility(item_playnum,View.GONE);
            }
        }

        public void setHeaderListener(final Section section){
            itemView.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    onSectionStateChanged(DetailViewHolder.this, section);
                }
            });
        }

        public void setItemListener(final VodBean vodBean){
            itemView.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    if(callBack!=null){
                        callBack.playCallBack(vodBean);
                    }
                }
            });
        }


    }
}
