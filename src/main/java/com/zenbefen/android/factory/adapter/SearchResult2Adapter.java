/*
 * Builds the rows of a search-results list. Each row shows a result's picture, its title with the
 * search keyword highlighted, its column name and its publish time, and opens the result on tap.
 * The constructor reads the highlight color and the picture size from module configuration once.
 * getView applies them to each newly inflated row and reuses rows through a ViewHolder stored as
 * the row's tag. Rows bound after setKeyword highlight the new keyword, while rows already on
 * screen keep the old highlighting until they are bound again.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.SearchResultBean;
import com.zenbefen.android.factory.modsearchstyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.utils.SearchParseJson;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.DataConvertUtil;

import java.util.HashMap;
import java.util.Map;

public class SearchResult2Adapter extends DataListAdapter{
    private String columnCheckColor;
    private Context mContext;
    private FrameLayout.LayoutParams indexpicpar;
    private Map<String, String> list_data;
    private String sign;
    /**
     * Default picture size as fractions of the screen width; for example, with Variable.WIDTH 1080
     * these give 331 by 218 after truncation.
     */
    private int picWidth = (int) (Variable.WIDTH * 0.307);
    private int picHeight = (int) (Variable.WIDTH * 0.2027);
    private String keyword;

    public SearchResult2Adapter(Context context, String sign, Map<String, String> module_data) {
        mContext = context;
        this.sign = sign;
        try {
            // Defaults to #f44336 when unset; any exception here is swallowed, and
            // columnCheckColor keeps the value it had at that point.
            columnCheckColor = ConfigureUtils.getMultiValue(module_data, "attrs/button_backgroundcolor", "#f44336");

            // Drop the alpha part of an #AARRGGBB color
            if (columnCheckColor.startsWith("#") && columnCheckColor.length() == 9) {
                // For example, #80FF0000 becomes #FF0000.
                columnCheckColor = "#" + columnCheckColor.substring(3);
            }
        } catch (Exception e) {

        }

        // Per-module list style settings, which getConfigData consults first.
        list_data = ConfigureUtils.toMap(ConfigureUtils.getMultiValue(module_data, "attrs/_listStyleSet", ""));

        String imgWidthRadio = getConfigData("imageWidthAsScreenRatio", "");
        String imgHeightRadio = getConfigData("imageHeightAsWidthRatio", "");

        if (!TextUtils.isEmpty(imgWidthRadio)){
            // A ratio of "0.3" with WIDTH 1080 gives a picWidth of 324.
            picWidth = (int) (Variable.WIDTH * ConvertUtils.toFloat(imgWidthRadio));
        }

        // Must run after the width override, because the height is picWidth divided by the
        // configured ratio: a ratio of "1.5" turns 324 into 216.
        if (!TextUtils.isEmpty(imgHeightRadio)){
            picHeight = (int) (picWidth / ConvertUtils.toFloat(imgHeightRadio));
        }
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }


    public String getConfigData(String listStyleName, String defaultValue) {
        // The lookup order is this module's list style set, then the shared
        // ConfigureUtils.list_style_map, then defaultValue; an empty value in the module set falls
        // through to the shared map.
        String value = ConfigureUtils.getSingleValue(list_data, listStyleName, "");
        if (TextUtils.isEmpty(value)) {
            value = ConfigureUtils.getSingleValue(ConfigureUtils.list_style_map, listStyleName, defaultValue);
        }

        return value;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search2_result_list_item, null);
            holder.search_result_image = (ImageView) convertView.findViewById(R.id.search_result_image);
            holder.search_vido_iv = (ImageView) convertView.findViewById(R.id.search_vido_iv);
            holder.search_time_tv = (TextView) convertView.findViewById(R.id.search_time_tv);
            holder.search_result_title_tv = (TextView) convertView.findViewById(R.id.search_result_title_tv);
            holder.search_result_brief_tv = (TextView)convertView.findViewById(R.id.search_result_brief_tv);
            holder.search_result_topline = convertView.findViewById(R.id.search_result_topline);
            holder.search_result_text = (RelativeLayout)convertView.findViewById(R.id.search_result_text);
            holder.search_result_time_tv = (TextView)convertView.findViewById(R.id.search_result_time_tv);

            // Sizes are applied only when a row is first inflated and recycled rows keep them,
            // which holds because picWidth and picHeight do not change after construction; the
            // text block's height is matched to the picture height.
            if (holder.search_result_text.getLayoutParams() != null)
                holder.search_result_text.getLayoutParams().height = picHeight;
            // The cast requires the picture's parent in the row layout to be a FrameLayout.
            indexpicpar = (FrameLayout.LayoutParams) holder.search_result_image.getLayoutParams();
            indexpicpar.width = picWidth;
            indexpicpar.height = picHeight;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the top divider; both branches are needed because a recycled
        // row may have come from any position.
        if(position == 0){
			Util.setVisibility(holder.search_result_topline, View.VISIBLE);
		}else{
			Util.setVisibility(holder.search_result_topline, View.GONE);
		}

        final SearchResultBean bean = (SearchResultBean) items.get(position);

        if (bean != null) {
            if (!Util.isEmpty(bean.getImg_url())) {
                holder.search_result_image.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadingImg(mContext,bean.getImg_url(), holder.search_result_image, picWidth, picHeight);
            } else {
                holder.search_result_image.setVisibility(View.GONE);
            }
            // The video marker is shown only when bundle_id is "livmedia" and ishavevideo is "1".
            if (bean.getBundle_id() != null && bean.getBundle_id().equals("livmedia") && bean.getIshavevideo().equals("1")) {
                holder.search_vido_iv.setVisibility(View.VISIBLE);
            } else {
                holder.search_vido_iv.setVisibility(View.GONE);
            }

            // setWordColorByLabel2 marks up the title using the highlight color and the keyword,
            // and the result is then parsed as HTML.
            holder.search_result_title_tv.setText(Html.fromHtml(SearchParseJson.setWordColorByLabel2(bean.getTitle(), columnCheckColor, keyword)));
            holder.search_result_brief_tv.setText(bean.getColumn_name());
            // publish_time is in seconds and is multiplied by 1000 to give milliseconds before
            // formatting.
            holder.search_result_time_tv.setText(DataConvertUtil.standard_MixList(ConvertUtils.toLong(bean.getPublish_time()) * 1000));
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The target receives the result's id, its content_fromid and a fixed
                    // statistics action label; navigation joins these with the result's module_id
                    // and passes the result's outlink together with the outlink configured for the
                    // NewsSearch module of sign.
                    Map<String, String> map = new HashMap<>();

                    map.put("id", bean.getId());
                    map.put("content_fromid", bean.getContent_fromid());
                    map.put("Statitics_Action_Name", "搜索");

                    Go2Util.goTo(mContext, Go2Util.join(bean.getModule_id(), "", map), bean.getOutlink(), Go2Util.parseConfigOutLink(sign, "NewsSearch", 1), null);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView search_result_image;
        ImageView search_vido_iv;
        TextView search_time_tv;
        TextView search_result_title_tv;
        TextView search_result_brief_tv;
        View search_result_topline;
        RelativeLayout search_result_text;
        TextView search_result_time_tv;
    }
}
