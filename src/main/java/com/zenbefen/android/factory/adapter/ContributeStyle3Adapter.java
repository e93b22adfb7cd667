/*
 * Renders each ContributeBean in the inherited items list as a card row. A row shows an avatar, a
 * display name, an optional tag, the update time, a replied or not-replied label and the title. It
 * then shows either one video cover or up to three picture thumbnails. getView inflates a row only
 * when no recycled view is passed, keeps its child views in a ViewHolder stored as the view's tag,
 * and rebinds every part on each call. The thumbnail helpers size pictures by count from the
 * screen width in Variable.WIDTH, and the two drawable builders supply rounded backgrounds.
 * Tapping a row opens the detail screen for that bean's id under the same sign.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.ContributeBean;
import com.zenbefen.android.factory.bean.ImageData;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modcontributestyle3.R;
import com.zenbefen.android.factory.parse.ContributeJsonUtil;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.DataConvertUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContributeStyle3Adapter extends DataListAdapter {
    private int selectColor;
    private Context mContext;
    private String sign;
    private Map<String, String> module_data;

    /**
     * The sign serves two purposes: it looks up this module's configuration here, and it is passed
     * again when a row opens its detail screen.
     */
    public ContributeStyle3Adapter(Context c, String sign) {
        this.mContext = c;
        this.sign = sign;
        module_data = ConfigureUtils.getModuleData(sign);
        this.selectColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#3d9ac6");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the list has no view to recycle. The holder stored as
        // its tag lets later calls skip every findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contribute3_item_layout, null);
            holder.contribute_all_head_img = (RoundedImageView) convertView.findViewById(R.id.contribute_style3_all_head_img);
            holder.contribute_style3_layout = (LinearLayout) convertView.findViewById(R.id.contribute_style3_layout);
            holder.contribute_style3_name_layout = (LinearLayout) convertView.findViewById(R.id.contribute_style3_name_layout);
            holder.contribute_style3_all_name = (TextView) convertView.findViewById(R.id.contribute_style3_all_name);
            holder.contribute_style3_all_tag = (TextView) convertView.findViewById(R.id.contribute_style3_all_tag);


            holder.contribute_style3_video_layout = (RelativeLayout) convertView.findViewById(R.id.contribute_style3_video_layout);
            holder.contribute_style3_video_img = (ImageView) convertView.findViewById(R.id.contribute_style3_video_img);

            holder.contribute_list_img_layout = (LinearLayout) convertView.findViewById(R.id.contribute_list_img_layout);
            holder.contribute_list_img_1 = (ImageView) convertView.findViewById(R.id.contribute_list_img_1);
            holder.contribute_list_img_2 = (ImageView) convertView.findViewById(R.id.contribute_list_img_2);
            holder.contribute_list_img_3 = (ImageView) convertView.findViewById(R.id.contribute_list_img_3);
            holder.contribute_list_img3_layout = (RelativeLayout) convertView.findViewById(R.id.contribute_list_img3_layout);
            holder.contribute_list_img_3_num = (TextView) convertView.findViewById(R.id.contribute_list_img_3_num);
            holder.contribute_style3_content = (TextView) convertView.findViewById(R.id.contribute_style3_content);

            holder.contribute_all_time = (TextView) convertView.findViewById(R.id.contribute_all_time);
            holder.contribute_all_reply = (TextView) convertView.findViewById(R.id.contribute_all_reply);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The card gets a 10 dp margin on the left, top and right and none at the bottom. The cast
        // assumes the card sits in a LinearLayout, and the null check skips this step when no
        // params are attached.
        if (holder.contribute_style3_layout.getLayoutParams() != null){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.contribute_style3_layout.getLayoutParams();
            lp.setMargins(Util.toDip(10), Util.toDip(10), Util.toDip(10), 0);
        }
        //设置背景
        holder.contribute_style3_name_layout.setBackgroundDrawable(ContributeJsonUtil.getGradientDrawable(Color.parseColor("#eef2f3"), Util.toDip(12)));
        // The tag gets a white rounded box with a grey 2-pixel outline. The picture count gets a
        // badge of black at alpha 0xb2, rounded only on its left side.
        holder.contribute_style3_all_tag.setBackgroundDrawable(getDrawableOfStroke(Color.parseColor("#999999"), Util.toDip(3)));
        holder.contribute_list_img_3_num.setBackgroundDrawable(getDrawableOfPicNumStroke(0xb2000000, Util.toDip(9)));


        // The bean is read from the items list kept by DataListAdapter, so the position must lie
        // inside it, and the cast throws for any element that is not a ContributeBean.
        final ContributeBean bean = (ContributeBean) items.get(position);
        ImageData imageData = bean.getAvatarUrl();
        // Without an avatar, the default icon is set directly, which also clears an image left on
        // a recycled row. With one, the loader gets that icon as placeholder and a 26 dp square
        // target.
        if(imageData!=null){
            ImageLoaderUtil.loadingImg(mContext, imageData.url, holder.contribute_all_head_img, R.drawable.modcontributestyle3_user_default_icon, Util.toDip(26), Util.toDip(26));
        }else{
            holder.contribute_all_head_img.setImageResource(R.drawable.modcontributestyle3_user_default_icon);
        }
        // The shown name is chosen by ContributeJsonUtil from the nickname, user name, phone
        // number and client.
        holder.contribute_style3_all_name.setText(ContributeJsonUtil.getUNameText(bean.getNickName(), bean.getUserName(), bean.getTel(),bean.getClient()));

        // update_time holds seconds as a decimal string and is scaled to milliseconds, then
        // formatted as month, day and 24-hour time. Long.parseLong throws NumberFormatException
        // for null or non-numeric text.
        holder.contribute_all_time.setText(DataConvertUtil.timestampToString(Long.parseLong(bean.getUpdate_time()) * 1000,"MM月dd日 HH:mm"));

        // Any non-empty reply marks the row as answered in red; an empty or null reply gets the
        // grey not-answered label.
        if(!TextUtils.isEmpty(bean.getReply())){
            holder.contribute_all_reply.setText("已回复");
            holder.contribute_all_reply.setTextColor(Color.parseColor("#ef4850"));
        }else{
            holder.contribute_all_reply.setText("未回复");
            holder.contribute_all_reply.setTextColor(Color.parseColor("#999999"));
        }
        Util.setText(holder.contribute_style3_content,bean.getTitle());
        // The tag shows the bean's name and is hidden when the name is empty, so a recycled row
        // never keeps another bean's tag.
        if(!Util.isEmpty(bean.getName())){
            Util.setVisibility(holder.contribute_style3_all_tag,View.VISIBLE);
            Util.setText(holder.contribute_style3_all_tag,bean.getName());
        }else{
            Util.setVisibility(holder.contribute_style3_all_tag,View.GONE);
        }
        // The video cover is used only when videolog is exactly "1" and an index picture exists. A
        // video flag without a picture falls through to the picture grid.
        if(TextUtils.equals("1", bean.getVideolog()) && !TextUtils.isEmpty(bean.getIndexPic())){
            //视频
            Util.setVisibility(holder.contribute_style3_video_layout, View.VISIBLE);
            Util.setVisibility(holder.contribute_list_img_layout, View.GONE);
            // The cover spans the screen width less 20 dp, matching the 10 dp card margins on each
            // side, and is 150 dp tall. The loader is asked for the same size.
            if (holder.contribute_style3_video_layout.getLayoutParams() != null) {
                holder.contribute_style3_video_layout.getLayoutParams().width = Variable.WIDTH - Util.dip2px(20);
                holder.contribute_style3_video_layout.getLayoutParams().height = Util.toDip(150);
            }
            ImageLoaderUtil.loadingImg(mContext, bean.getIndexPic(), holder.contribute_style3_video_img, Variable.WIDTH-Util.dip2px(20) , Util.toDip(150));

        }else{
            Util.setVisibility(holder.contribute_style3_video_layout, View.GONE);
            // A null or empty picture list hides the whole grid.
            if(bean.getPicsList()!=null && bean.getPicsList().size()>0){
                Util.setVisibility(holder.contribute_list_img_layout, View.VISIBLE);
                ArrayList<String> imgUrls = bean.getPicsList();
                // With one or two pictures, the slots are sized by count and the unused slots
                // hidden. For example, on a 1080 px screen where 1 dp is 3 px, one picture is 1020
                // px wide and two are 502 px each, all 150 dp tall.
                if(imgUrls.size()==1){
                    show(imgUrls.get(0), holder.contribute_list_img_1, getPicWidth(1), getPicHeigth(1));
                    Util.setVisibility(holder.contribute_list_img_2, View.GONE);
                    Util.setVisibility(holder.contribute_list_img3_layout, View.GONE);
                }else if(imgUrls.size()==2){
                    show(imgUrls.get(0), holder.contribute_list_img_1, getPicWidth(2), getPicHeigth(2));
                    show(imgUrls.get(1), holder.contribute_list_img_2, getPicWidth(2), getPicHeigth(2));
                    Util.setVisibility(holder.contribute_list_img3_layout, View.GONE);
                }else {
                    if(imgUrls.size()==3){
                        Util.setVisibility(holder.contribute_list_img_3_num,View.GONE);
                    }else{
                        Util.setVisibility(holder.contribute_list_img_3_num,View.VISIBLE);
                        holder.contribute_list_img_3_num.setText(imgUrls.size()+"图");
                    }
                    show(imgUrls.get(0), holder.contribute_list_img_1, getPicWidth(3), getPicHeigth(3));
                    show(imgUrls.get(1), holder.contribute_list_img_2, getPicWidth(3), getPicHeigth(3));
                    show(imgUrls.get(2), holder.contribute_list_img_3, getPicWidth(3), getPicHeigth(3));
                    Util.setVisibility(holder.contribute_list_img3_layout, View.VISIBLE);
                }
            }else{
                Util.setVisibility(holder.contribute_list_img_layout, View.GONE);
            }
        }
        // A new listener is set on each bind so the click captures this position's bean, not the
        // one a recycled view last showed. The bean id travels in the extras map under "id".
        convertView.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("id", bean.getId());
                Go2Util.startDetailActivity(mContext, sign, "ModContributeStyle3Detail", map, null);            }
        });
        return convertView;
    }


    /**
     * The target size is written into the view's existing layout params, which must be non-null,
     * so the view measures at the size the loader decodes. The view is then made visible again,
     * since another bind may have hidden that slot.
     */
    private void show(String url, ImageView imageView, int picWidth, int picHeight){
        imageView.getLayoutParams().width = picWidth;
        imageView.getLayoutParams().height = picHeight;
        ImageLoaderUtil.loadingImg(mContext, url, imageView, picWidth,picHeight);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Each width is the screen width less outer margins and gaps, split among the pictures: 20 dp
     * less for one, 25 dp for two, 30 dp for three. Any count other than 1 or 2 takes the
     * three-picture rule.
     */
    private int getPicWidth(int picNum){
        int picWidth;
        if(picNum==1){
            picWidth = Variable.WIDTH - Util.dip2px(20);
        }else if(picNum==2){
            picWidth = (Variable.WIDTH - Util.dip2px(25))/2;
        }else{
            picWidth = (Variable.WIDTH - Util.dip2px(30))/3;
        }
        return picWidth;
    }
    /**
     * One or two pictures get a fixed 150 dp height. Three get 0.74 of a third of the width less
     * 50 dp, with the integer division done first: at 1080 px and 3 px per dp, (1080 − 150) / 3 =
     * 310, times 0.74 is 229 px.
     */
    private int getPicHeigth(int picNum){
        if(picNum==1 || picNum==2){
            return Util.toDip(150);
        }
        return (int) ((Variable.WIDTH - Util.dip2px(50))/3*0.74);
    }


    /**
     * Holds a row's child views, found once at inflation, so rebinding a recycled row needs no
     * lookups.
     */
    class ViewHolder {
        RoundedImageView contribute_all_head_img;  //头像
        LinearLayout contribute_style3_layout;    //大布局
        LinearLayout contribute_style3_name_layout;  //名字和标签布局
        TextView contribute_style3_all_name;   //名字
        TextView contribute_style3_all_tag;   //标签

        RelativeLayout contribute_style3_video_layout;  //视频布局
        ImageView contribute_style3_video_img;        //视频图片

        LinearLayout contribute_list_img_layout;      //图片布局
        ImageView contribute_list_img_1;          //第一二三张图
        ImageView contribute_list_img_2;
        ImageView contribute_list_img_3;
        RelativeLayout contribute_list_img3_layout;     //第三张图上面的布局
        TextView       contribute_list_img_3_num;    //第三张图上面的当图片大于三张显示的图片数量

        TextView contribute_style3_content;    // 内容

        TextView contribute_all_time;    //日期
        TextView contribute_all_reply;    //回复还是未回复
    }


    /**
     * Builds a white rectangle with a 2-pixel outline in the given colour. All eight corner radii,
     * the x and y of each corner, are equal.
     */
    public Drawable getDrawableOfStroke(int color, int radius) {
        GradientDrawable normal_drawable = new GradientDrawable();
        normal_drawable.setColor(Color.WHITE);
        normal_drawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        normal_drawable.setStroke(2, color);
        return normal_drawable;
    }
    /**
     * The fill and the 2-pixel outline share one colour. Radii run top-left, top-right,
     * bottom-right, bottom-left as x,y pairs, so only the two left corners are rounded.
     */
    public Drawable getDrawableOfPicNumStroke(int color, int radius) {
        GradientDrawable normal_drawable = new GradientDrawable();
        normal_drawable.setColor(color);
        normal_drawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});
        normal_drawable.setStroke(2, color);
        return normal_drawable;
    }
}
