/*
 * Binds SpotBean items into compact preview rows showing a cover image, title and formatted start
 * time, reusing rows through a ViewHolder stored in the view tag. The constructor reads the module
 * configuration for the sign once. getView uses that configuration in the click handler to pick
 * which detail screen Go2Util opens, passing the item id in a bundle.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SpotUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.DataConvertUtil;

import java.util.Map;

public class SpotStyle2PreviewAdapter extends DataListAdapter {
	private Context mContext;
	protected String sign;
	private Map<String,String> module_data;
	private boolean isTextAndLiveDetail;
	
	public SpotStyle2PreviewAdapter(Context context, String sign) {
		this.mContext = context;
		this.sign = sign;
		this.module_data = ConfigureUtils.getModuleData(sign);
		// Read once here; when true, every click opens the merged detail screen whatever the
		// live_type.
		this.isTextAndLiveDetail = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isTextAndLiveDetail", "0"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.spot2_list_item4_spot_preview_item, null);
			holder.live_spot_preview_img = (ImageView) convertView.findViewById(R.id.live_spot_preview_img);
			holder.live_spot_preview_title = (TextView) convertView.findViewById(R.id.live_spot_preview_title);
			holder.live_spot_preview_time = (TextView) convertView.findViewById(R.id.live_spot_preview_time);
			holder.live_spot_preview_tag = (TextView) convertView.findViewById(R.id.live_spot_preview_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SpotBean bean = (SpotBean) items.get(position);
		// The cover is requested at a fixed 150 × 110 through Util.toDip, independent of screen
		// width.
		SpotUtil.loadImage(mContext, bean.getIndexPic(), holder.live_spot_preview_img, Util.toDip(150.0f), Util.toDip(110.0f), 0);
		Util.setText(holder.live_spot_preview_title, bean.getTitle());
		//转换日期格式
		try {
			// start_time holds epoch seconds, so it is multiplied by 1000 before formatting to
			// month, day, hour and minute; a null or non-numeric value makes parseLong throw, and
			// the text is cleared so a recycled row never keeps the previous item's time.
			holder.live_spot_preview_time.setText(DataConvertUtil.timestampToString(Long.parseLong(bean.getStart_time())*1000,"MM月dd日  HH:mm"));
		} catch (Exception e) {
			holder.live_spot_preview_time.setText("");
		}
		
		convertView.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("id", bean.getId());
				// The merged detail screen wins when configured; otherwise live_type "1" opens the
				// screen named by spotLiveDetailStyle, defaulting to ModSpotStyle2LiveDetail, and
				// any other or null type opens ModSpotStyle2Detail.
				if(isTextAndLiveDetail){
					Go2Util.goTo(mContext,
							Go2Util.join(sign, "ModSpotStyle2MergerDetail", null), bean.getOutlink(), "", bundle);
					return;
				}
				if(TextUtils.equals(bean.getLive_type(), "1")){
					String className = ConfigureUtils.getMultiValue(module_data, "attrs/spotLiveDetailStyle", "ModSpotStyle2LiveDetail");
					Go2Util.goTo(mContext,
							Go2Util.join(sign, className, null), bean.getOutlink(), "", bundle);
					return;
				}else{
					Go2Util.goTo(mContext,
							Go2Util.join(sign, "ModSpotStyle2Detail", null), bean.getOutlink(), "", bundle);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Cached in the row's tag so the child views are looked up once per inflated row.
	 */
	class ViewHolder {
		ImageView live_spot_preview_img;
		TextView live_spot_preview_title;
		TextView live_spot_preview_tag;
		TextView live_spot_preview_time;
	}
}
