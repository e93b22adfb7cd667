/*
 * Shows videos as a list of equally sized images and opens a detail page for the tapped video.
 * appendData adds videos to the held list and refreshes. Each bind sizes the image view, loads the
 * picture and installs a click handler that navigates using the adapter's sign.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle14.R;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;

import java.util.ArrayList;
import java.util.List;

public class ModStyle14SubAdapter extends RecyclerView.Adapter<ModStyle14SubAdapter.SubItem1ViewHolder>{

    private List<VodBean> list;
    private Context mContext;
    private String sign;
    private int width;
    private int height;

    public ModStyle14SubAdapter(Context mContext,String sign){
        this.mContext = mContext;
        this.sign = sign;
        this.list = new ArrayList<>();

        // Example: with Variable.WIDTH 1080 and toDip(45) returning 135, width is 945/2 = 472 by
        // integer division, and height is 472*160/330 = 228, keeping a 330:160 shape.
        width = (Variable.WIDTH - Util.toDip(45))/2;
        height = (width*160)/330;
    }

    public void appendData(List<VodBean> list){
        // Null or empty input changes nothing; otherwise the videos are added after the existing
        // ones and never replace them.
        if(list == null || list.size() == 0)return;
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public SubItem1ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vod_style14_sub_item,null);
        return new SubItem1ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubItem1ViewHolder holder, int position) {
        // The holder's constructor finds no views, so initView must run before setData or iconImg
        // is still null.
        holder.initView();
        holder.setData(list.get(position));
    }

    class SubItem1ViewHolder extends RecyclerView.ViewHolder{

        ImageView iconImg;

        public SubItem1ViewHolder(View itemView) {
            super(itemView);
        }

        private void initView(){

            iconImg = (ImageView)itemView.findViewById(R.id.vod_style14_sub_indepic);

            iconImg.getLayoutParams().width = width;
            iconImg.getLayoutParams().height = height;
        }

        public void setData(final VodBean bean){

            // Uses the icon when one is present, otherwise the index picture.
            String icon = TextUtils.isEmpty(bean.getIcon()) ? bean.getIndexpic() : bean.getIcon();
            ImageLoaderUtil.loadingImg(mContext,icon,iconImg, ImageLoaderUtil.loading_50,width,height);

            itemView.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View v) {
                    Bundle bundle = new Bundle();
                    // The video id is passed to the detail page as column_id.
                    bundle.putString("column_id",bean.getId());
                    Go2Util.goTo(mContext, Go2Util.join(sign, "ModVodStyle14Detail", null), bean.getOutlink(), "", bundle);
                }
            });
        }
    }
}
