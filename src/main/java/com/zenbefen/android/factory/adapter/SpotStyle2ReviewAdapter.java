/*
 * Turns a list of SpotBean items into list rows whose picture size comes from module
 * configuration. Each row shows either an ad container or a content card with title, start-time
 * age, participant count, type tag, status text and cover image. appendData may splice the single
 * ad bean into an incoming page at its configured position before adding the page. getView reuses
 * rows through ViewHolder, switches between the two layouts and wires taps to a detail page chosen
 * by configuration and live type. The ad bean must be set through setAdcdspBean before the page
 * that reaches its position is appended.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.SpotBean;
import com.zenbefen.android.factory.modspotstyle2.R;
import com.zenbefen.android.factory.util.AdCDSPUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.SpotUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Map;

public class SpotStyle2ReviewAdapter extends DataListAdapter {
    /**
     * Module key, used to load this module's configuration and to build the names of the detail
     * pages opened on tap.
     */
    private String sign;
    private Context mContext;
    private Map<String, String> module_data;

    /**
     * Every row is sized once from the screen width; height is width times the configured picture
     * scale.
     */
    private int width = 0;
    private int height = 0;
    /**
     * When true, every tapped row opens the merged detail page regardless of live type.
     */
    private boolean isTextAndLiveDetail;
    /**
     * Kept as a string and compared with "1"; any other value, including "0", gives a transparent
     * overlay.
     */
    private String showMask;
    private boolean showSpotListTitle;
    private boolean isShowCloudLiveLogo;

    /**
     * Ad item spliced into the list; its position from getAdcdsp_pos is treated as 1-based over
     * the whole list.
     */
    private SpotBean adcdspBean;
    public SpotStyle2ReviewAdapter(Context mContext, String sign) {
        this.mContext = mContext;
        this.sign = sign;
        this.module_data = ConfigureUtils.getModuleData(sign);

        width = Variable.WIDTH;
        // With width 1080 and the default scale "0.45", height is (int)(1080 * 0.45) = 486.
        height = (int)(width * ConvertUtils.toFloat(ConfigureUtils.getMultiValue(module_data,"attrs/spotListPicScale","0.45")));
        isTextAndLiveDetail = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isTextAndLiveDetail", "0"));

        showMask = ConfigureUtils.getMultiValue(module_data, "attrs/showMask", "1");
        showSpotListTitle = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/showSpotListTitle", "1"));
        isShowCloudLiveLogo = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isShowCloudLiveLogo", "1"));
    }

    /**
     * Only affects later appendData calls; an ad already spliced into items stays where it was.
     */
    public void setAdcdspBean(SpotBean adcdspBean) {
        this.adcdspBean = adcdspBean;
    }


    @Override
    public void appendData(ArrayList data) {
        // Count taken before the page is added, so the ad index can be made relative to this page.
        int adapterItemCount = getCount();
        try {
            if (null != adcdspBean) {
                // Inserts only when existing count < pos <= existing count + page size + 1. With
                // 10 rows and a page of 10: pos 15 goes to page index 4, overall index 14; pos 21
                // goes to page index 10, the end; pos 5 is skipped because earlier pages are
                // already shown.
                if ((data.size() + adapterItemCount + 1 >= adcdspBean.getAdcdsp_pos()) && (adapterItemCount < adcdspBean.getAdcdsp_pos())) {
                    data.add(adcdspBean.getAdcdsp_pos() - adapterItemCount - 1, adcdspBean);
                }
            }
        } catch (Exception e) {
            // A failed insertion is only logged, and the page is still added without the ad.
            e.printStackTrace();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Sizes are set only when a row is inflated, because width and height are fixed for the
        // adapter's life.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.spot2_list_item4_spot, null);
            holder.live_lite_item4_spot_title = (TextView) convertView
                    .findViewById(R.id.live_lite_item4_spot_title);
            holder.live_lite_item4_spot_img = (ImageView) convertView
                    .findViewById(R.id.live_lite_item4_spot_img);
            holder.live_clock = (ImageView) convertView
                    .findViewById(R.id.live_clock);
            holder.live_lite_item4_spot_tag = (ImageView) convertView
                    .findViewById(R.id.live_lite_item4_spot_tag);
            holder.live_lite_item4_spot_statu = (TextView) convertView
                    .findViewById(R.id.live_lite_item4_spot_statu);
            holder.live_lite_item4_spot_person = (TextView) convertView
                    .findViewById(R.id.live_lite_item4_spot_person);
            holder.live_lite_item4_spot_time = (TextView) convertView
                    .findViewById(R.id.live_lite_item4_spot_time);
            holder.live_lite_item4_spot_base = (RelativeLayout) convertView.findViewById(R.id.live_lite_item4_spot_base);
            holder.spot2_live_tag = (ImageView) convertView.findViewById(R.id.spot2_live_tag);
            holder.cdsp_layout = (FrameLayout) convertView.findViewById(R.id.ad_cdsp_layout);
            holder.content_layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);


            holder.live_lite_item4_spot_statu.setBackgroundDrawable(SpotUtil.getGradientDrawable(
                    Color.parseColor("#cc0000"), 0));
            holder.live_lite_item4_spot_statu.setBackgroundDrawable(SpotUtil.getGradientDrawable(
                    Color.parseColor("#5977bc"), 0));

            // The image and overlay get layout params only when the inflated layout provides them.
            if (null != holder.live_lite_item4_spot_img.getLayoutParams()) {
                holder.live_lite_item4_spot_img.getLayoutParams().width = width;
                holder.live_lite_item4_spot_img.getLayoutParams().height = height;
            }
            if (null != holder.live_lite_item4_spot_base.getLayoutParams()) {
                holder.live_lite_item4_spot_base.getLayoutParams().width = width;
                holder.live_lite_item4_spot_base.getLayoutParams().height = height;
            }

            holder.cdsp_layout.getLayoutParams().width = width;
            holder.cdsp_layout.getLayoutParams().height = height;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item, the ad one included, is cast to SpotBean.
        final SpotBean bean = (SpotBean) items.get(position);

        if(bean.isCdsp()){
            final FrameLayout cdlayout =holder.cdsp_layout;
            // The tag records which bean the container serves now, so a late ad response for an
            // earlier bean is dropped after the row is reused.
            cdlayout.setTag(bean);
            // a row that showed an item drops its tap, which would open that item
            convertView.setOnClickListener(null);
            Util.setVisibility(holder.cdsp_layout,View.VISIBLE);
            Util.setVisibility(holder.content_layout,View.GONE);
            // The ad is requested at full width and half that height. The returned view takes the
            // place of the ad in the container of the row that asked for it, while that row still
            // shows the ad.
            AdCDSPUtil.requestCDSPData(mContext, width, (int)(width*0.5), Variable.ADCDSP_SPOT_FEED_POSTID, new AdCDSPUtil.AdCDSPResponseListener() {
                @Override
                public void successAD(View view) {
                    if (cdlayout.getTag() == bean) {
                        cdlayout.removeAllViews();
                        cdlayout.addView(view);
                    }
                }

                @Override
                public void click(String url) {
                    // Ad clicks open the given url through Go2Util with no module name and no
                    // extras.
                    Go2Util.goTo(mContext,"",url,"",null);
                }
            });

        }else{
            // Clearing the tag makes a pending ad response from this row's earlier ad bean fail
            // its identity check, so it cannot fill a content row.
            holder.cdsp_layout.setTag(null);
            Util.setVisibility(holder.content_layout,View.VISIBLE);
            Util.setVisibility(holder.cdsp_layout,View.GONE);
            Util.setText(holder.live_lite_item4_spot_title, bean.getTitle());
            Util.setVisibility(holder.live_lite_item4_spot_title, showSpotListTitle ? View.VISIBLE : View.GONE);
            Util.setVisibility(holder.spot2_live_tag, isShowCloudLiveLogo ? View.VISIBLE : View.GONE);
            // "0" means no start time, so the clock icon and time text are hidden. A null start
            // time throws here.
            if (bean.getStart_time().equals("0")) {
                holder.live_clock.setVisibility(View.GONE);
                holder.live_lite_item4_spot_time.setVisibility(View.GONE);
            } else {
                holder.live_lite_item4_spot_time.setText(getStandardDate(bean
                        .getStart_time()));
                holder.live_clock.setVisibility(View.VISIBLE);
                holder.live_lite_item4_spot_time.setVisibility(View.VISIBLE);
            }

            // "#4d000000" is a translucent black overlay over the picture; "#00000000" is fully
            // transparent.
            if (TextUtils.equals("1", showMask)) {
                holder.live_lite_item4_spot_base.setBackgroundColor(Color.parseColor("#4d000000"));
            } else {
                holder.live_lite_item4_spot_base.setBackgroundColor(Color.parseColor("#00000000"));
            }

            // Above 10000 the count is shown in units of 10000. For 12345, 1.2345 is rounded to
            // one decimal and the unit string is added. Exactly 10000 shows "10000". A negative
            // count leaves an empty number, so only the participant suffix is shown.
            int times = ConvertUtils.toInt(bean.getClickCount());
            String timesStr = "";
            if (times > 10000) {
                timesStr = ConvertUtils.round((float) (times * 1.0 / 10000.0), 1)
                        + ResourceUtils.getString(R.string.spot_wan_tv);
            } else if (times >= 0) {
                timesStr = "" + times;
            }

            Util.setText(holder.live_lite_item4_spot_person, timesStr + ResourceUtils.getString(R.string.spot_participator_num));

            // Live type "0" gets the plain spot tag; every other value, null excepted, gets the
            // video tag.
            if (bean.getLive_type().equals("0")) {
                holder.live_lite_item4_spot_tag
                        .setBackgroundResource(R.drawable.spot2_spottype);
            } else {
                holder.live_lite_item4_spot_tag
                        .setBackgroundResource(R.drawable.spot2_spottype_video);
            }
            // Status "1" shows the recorded label; empty, null or any other status shows the live
            // label.
            if (!TextUtils.isEmpty(bean.getStatus()) && bean.getStatus().equals("1")) {
                holder.live_lite_item4_spot_statu.setText(ResourceUtils.getString(R.string.spot_status_record_tv));
            } else {
                holder.live_lite_item4_spot_statu.setText(ResourceUtils.getString(R.string.spot_status_living));
            }
            SpotUtil.loadImage(mContext, bean.getIndexPic(),
                    holder.live_lite_item4_spot_img, width, height,
                    ImageLoaderUtil.loading_400);


            // A new listener is set on each bind so that it captures the bean now in this row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", bean.getId());
                    // The merged page takes priority. Otherwise live type "1" opens the
                    // configurable live detail class, and everything else opens the plain detail
                    // page.
                    if (isTextAndLiveDetail) {//直播和图文详情页聚合
                        Go2Util.goTo(mContext, Go2Util.join(sign, "ModSpotStyle2MergerDetail", null), bean.getOutlink(), "", bundle);
                    } else if (TextUtils.equals(bean.getLive_type(), "1")) {
                        // The live detail page class can be overridden per module through
                        // "attrs/spotLiveDetailStyle".
                        String className = ConfigureUtils.getMultiValue(module_data, "attrs/spotLiveDetailStyle", "ModSpotStyle2LiveDetail");
                        Go2Util.goTo(mContext, Go2Util.join(sign, className, null), bean.getOutlink(), "", bundle);
                    } else {
                        Go2Util.goTo(mContext, Go2Util.join(sign, "ModSpotStyle2Detail", null), bean.getOutlink(), "", bundle);
                    }
                }
            });
        }



        return convertView;
    }

    /**
     * 时间标准化
     */
    public static String getStandardDate(String timeStr) {
        // Empty or null input returns an empty string at once, and no unit strings are looked up.
        if (TextUtils.isEmpty(timeStr)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        try {
            // The input is a timestamp in seconds, so it is scaled by 1000 to compare with the
            // current time in milliseconds.
            long t = Long.parseLong(timeStr);
            long time = System.currentTimeMillis() - t * 1000;
            // Each unit is a ceiling, and the branches subtract 1 to get whole elapsed units. For
            // 90 minutes: week and day are 1, hour is ceil(1.5) = 2, so the hour branch prints "1"
            // with the hour string.
            long second = (long) Math.ceil(time / 1000);// 秒前
            long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
            long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
            long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
            long week = (long) Math.ceil(time / 7 / 24 / 60 / 60 / 1000.0f);// 周前
            // Branches run from the largest unit down, and the first unit with at least one whole
            // elapsed unit wins. A time in the future makes every unit 0 or less and falls through
            // to "now".
            if (week - 1 > 0) {
                sb.append((week - 1) + ResourceUtils.getString(R.string.spot_time_week_tv));
            } else if (day - 1 > 0) {
                sb.append((day - 1) + ResourceUtils.getString(R.string.spot_time_day_tv));
            } else if (hour - 1 > 0) {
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
                    sb.append((second) + ResourceUtils.getString(R.string.spot_time_second_tv));
                }
            } else {
                sb.append(ResourceUtils.getString(R.string.spot_time_now_tv));
            }
            // The "ago" suffix is added to every result except the "now" text.
            if (!sb.toString().equals(ResourceUtils.getString(R.string.spot_time_now_tv))) {
                sb.append(ResourceUtils.getString(R.string.spot_time_ago_tv));
            }
        } catch (Exception e) {
            // A timestamp that does not parse as a long leaves the buffer empty, so the method
            // returns an empty string.
            sb.append("");
        }
        return sb.toString();
    }

    /**
     * Holds the views of one inflated row, stored as its tag so reused rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        TextView live_lite_item4_spot_title;
        ImageView live_lite_item4_spot_img;
        ImageView live_clock;
        ImageView live_lite_item4_spot_tag;
        TextView live_lite_item4_spot_statu;
        TextView live_lite_item4_spot_person;
        TextView live_lite_item4_spot_time;
        RelativeLayout live_lite_item4_spot_base;
        ImageView spot2_live_tag;
        /**
         * The ad container and the content layout are toggled so that exactly one of them is
         * visible in a row.
         */
        FrameLayout cdsp_layout;
        RelativeLayout  content_layout;
    }

}
