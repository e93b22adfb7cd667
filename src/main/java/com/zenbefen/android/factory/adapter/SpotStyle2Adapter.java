/*
 * Binds SpotBean items into full-width spot list rows, with sizes and flags read once in the
 * constructor from the module configuration for the sign. getView inflates a row or reuses one
 * through its ViewHolder, then fills in the title, relative start time, participant count, type
 * tag, status and cover image. It also sets a click handler that opens a detail screen through
 * Go2Util. The static getStandardDate turns a start time in epoch seconds into relative text and
 * uses no adapter state.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SpotUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.ResourceUtils;

import java.util.Map;

public class SpotStyle2Adapter extends DataListAdapter{
	private Context mContext;
	private int width = 0;
	private int height = 0;
	private String sign;
	private Map<String,String> module_data;
	private boolean isTextAndLiveDetail;
	private final String showMask;
	private boolean showSpotListTitle;

	public SpotStyle2Adapter(Context context, String sign) {
		this.mContext = context;
		this.sign = sign;
		this.module_data = ConfigureUtils.getModuleData(sign);
		this.width = Variable.WIDTH;
		// Cover height follows the configured aspect scale, defaulting to 0.45; a width of 1080 px
		// gives 1080 × 0.45 = 486 px.
		this.height = (int) (width * ConvertUtils.toFloat(ConfigureUtils.getMultiValue(module_data, "attrs/spotListPicScale","0.45")));
		this.isTextAndLiveDetail = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isTextAndLiveDetail", "0"));
		// Kept as a raw string and compared with "1" in getView, so the default shows the dark
		// overlay.
		this.showMask = ConfigureUtils.getMultiValue(module_data, "attrs/showMask", "1");
		this.showSpotListTitle = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/showSpotListTitle", "1"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row is sized and looked up here; everything after this if/else
		// must be set on each call because a reused row still shows its previous item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.spot2_list_item4_spot, null);
			holder.live_lite_item4_spot_title = (TextView) convertView.findViewById(R.id.live_lite_item4_spot_title);
			holder.live_lite_item4_spot_img = (ImageView) convertView.findViewById(R.id.live_lite_item4_spot_img);
			holder.live_lite_item4_spot_tag = (ImageView) convertView.findViewById(R.id.live_lite_item4_spot_tag);
			holder.live_lite_item4_spot_statu = (TextView) convertView.findViewById(R.id.live_lite_item4_spot_statu);
			holder.live_lite_item4_spot_person = (TextView) convertView.findViewById(R.id.live_lite_item4_spot_person);
			holder.live_lite_item4_spot_time = (TextView) convertView.findViewById(R.id.live_lite_item4_spot_time);
			holder.live_lite_item4_spot_statu.setBackgroundDrawable(SpotUtil.getGradientDrawable(0xffcc0000, 0));
			holder.live_lite_item4_spot_base = (RelativeLayout) convertView.findViewById(R.id.live_lite_item4_spot_base);
			// Image and base layout both get width × height so the overlay matches the cover; the
			// null checks skip sizing when the inflated view has no layout params.
			if (holder.live_lite_item4_spot_img.getLayoutParams() != null) {
				holder.live_lite_item4_spot_img.getLayoutParams().width = width;
				holder.live_lite_item4_spot_img.getLayoutParams().height = height;
			}
			if (holder.live_lite_item4_spot_base.getLayoutParams() != null) {
				holder.live_lite_item4_spot_base.getLayoutParams().width = width;
				holder.live_lite_item4_spot_base.getLayoutParams().height = height;
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Alpha 0x4d gives a partly transparent black mask, and the other branch uses fully
		// transparent black.
		if (TextUtils.equals("1", showMask)) {
			holder.live_lite_item4_spot_base
					.setBackgroundColor(Color.parseColor("#4d000000"));
		} else {
			holder.live_lite_item4_spot_base
					.setBackgroundColor(Color.parseColor("#00000000"));
		}

		final SpotBean bean = (SpotBean) items.get(position);
		Util.setText(holder.live_lite_item4_spot_title, bean.getTitle());
		Util.setVisibility(holder.live_lite_item4_spot_title, showSpotListTitle ? View.VISIBLE : View.GONE);
		holder.live_lite_item4_spot_time.setText(getStandardDate(bean
				.getStart_time()));

		int times = ConvertUtils.toInt(bean.getClickCount());
		String timesStr = "";

		// Counts above 10000 are shown in units of ten thousand with one decimal, e.g. 25000 gives
		// 2.5 plus the spot_wan_tv text; 0 to 10000 are shown as is, and a negative count leaves
		// only the suffix.
		if (times > 10000) {
			timesStr = ConvertUtils.round((float) (times * 1.0 / 10000), 1)
					+ ResourceUtils.getString(R.string.spot_wan_tv);
		} else if (times >= 0) {
			timesStr = times + "";
		}
		Util.setText(holder.live_lite_item4_spot_person, timesStr + ResourceUtils.getString(R.string.spot_participator_num));
		// Only live_type "0" gets spot2_spottype; "1", null or anything else gets the video
		// drawable.
		if (TextUtils.equals(bean.getLive_type(), "0")) {
			holder.live_lite_item4_spot_tag
					.setBackgroundResource(R.drawable.spot2_spottype);
		} else {
			holder.live_lite_item4_spot_tag
					.setBackgroundResource(R.drawable.spot2_spottype_video);
		}
		if (!TextUtils.isEmpty(bean.getStatus())
				&& bean.getStatus().equals("1")) {
			holder.live_lite_item4_spot_statu.setText(ResourceUtils.getString(R.string.spot_status_living));
		} else {
			holder.live_lite_item4_spot_statu.setText(ResourceUtils.getString(R.string.spot_status_end));
		}
		SpotUtil.loadImage(mContext, bean.getIndexPic(),
				holder.live_lite_item4_spot_img, width, height,
				ImageLoaderUtil.loading_400);

		// The listener is replaced on every bind so a click uses this position's bean, not the one
		// the recycled row first showed.
		convertView.setOnClickListener(new OnClickEffectiveListener() {

			@Override
			public void onClickEffective(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("id", bean.getId());
				// The merged detail screen takes precedence; otherwise live_type "1" opens the
				// screen named by spotLiveDetailStyle and any other type opens
				// ModSpotStyle2Detail.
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
	 * 将秒转换成显示时间
	 */
	public static String getStandardDate(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		try {
			// A non-numeric string makes parseLong throw; the catch below leaves sb empty, so the
			// result is "".
			long t = Long.parseLong(str);
			// The input is in seconds, so it is scaled to milliseconds; t is elapsed milliseconds,
			// and a future start time makes it negative, which falls through every branch to the
			// now text.
			t = System.currentTimeMillis() - t * 1000;

			// The divisions before the float literal are integer divisions, so for seconds the
			// ceil has no effect and the value is truncated.
			long second = (long) Math.ceil(t / 1000);// 秒前
			long minute = (long) Math.ceil(t / 60 / 1000.0f);// 分钟前
			long hour = (long) Math.ceil(t / 60 / 60 / 1000.0f);// 小时
			long day = (long) Math.ceil(t / 24 / 60 / 60 / 1000.0f);// 天前
			long week = (long) Math.ceil(t / 7 / 24 / 60 / 60 / 1000.0f);// 周前

			// Branches subtract one to undo the rounding up. Example: 90 s elapsed gives second
			// 90, minute ceil(1.5) = 2, hour 1, day 1 and week 0, so only minute - 1 = 1 is
			// positive and the result is one minute plus the ago suffix.
			if (week - 1 > 0) {
				sb.append((week - 1) + ResourceUtils.getString(R.string.spot_time_week_tv));
			} else if (day - 1 > 0) {
				sb.append((day - 1) + ResourceUtils.getString(R.string.spot_time_day_tv));
			} else if (hour - 1 > 0) {
				// At 23.5 h, hour rounds up to 24 while day is still 1, so one day is shown
				// instead of 23 hours.
				if (hour >= 24) {
					sb.append("1" + ResourceUtils.getString(R.string.spot_time_day_tv));
				} else {
					sb.append((hour - 1) + ResourceUtils.getString(R.string.spot_time_hour_tv));
				}
			} else if (minute - 1 > 0) {
				if (minute == 60) {
					sb.append("1" + ResourceUtils.getString(R.string.spot_time_hour_tv));
				} else {
					sb.append((minute - 1) + ResourceUtils.getString(R.string.spot_time_minute_tv));
				}
			} else if (second - 1 > 0) {
				if (second == 60) {
					sb.append("1" + ResourceUtils.getString(R.string.spot_time_minute_tv));
				} else {
					// Seconds are not reduced by one because this value is truncated, so 5500 ms
					// shows 5; anything under 2000 ms reaches the now text.
					sb.append((second) + ResourceUtils.getString(R.string.spot_time_second_tv));
				}
			} else {
				sb.append(ResourceUtils.getString(R.string.spot_time_now_tv));
			}
			// Every result except the now text gets the ago suffix.
			if (!sb.toString().equals(ResourceUtils.getString(R.string.spot_time_now_tv))) {
				sb.append(ResourceUtils.getString(R.string.spot_time_ago_tv));
			}
		} catch (Exception e) {
			sb.append("");
		}
		return sb.toString();
	}

	/**
	 * Stored in the row's tag so each inflated row runs findViewById only once.
	 */
	class ViewHolder {
		RelativeLayout live_lite_item4_spot_base;
		ImageView live_lite_item4_spot_img;
		ImageView live_lite_item4_spot_tag;
		TextView live_lite_item4_spot_title;
		TextView live_lite_item4_spot_person;
		TextView live_lite_item4_spot_statu;
		TextView live_lite_item4_spot_time;
	}
}
