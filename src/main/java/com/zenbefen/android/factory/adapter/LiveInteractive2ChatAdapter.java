/*
 * Binds the messages of a live chat list into rows and fills each row's sender header, text,
 * audio, image, video, reply block and praise controls. getItemViewType picks one of two layouts
 * from the message's is_my flag, and both layouts share one ViewHolder. A separate states list is
 * kept index-aligned with items; playAudio flips its flags, starts AudioService and sends play or
 * pause messages to the handler given to the constructor, then redraws. Whether each message's
 * main and reply audio has been played is stored per message id in a FinalDb table, and that
 * record drives the unplayed tip dots. Praise and reply taps are forwarded to listeners that must
 * be set first.
 */
package com.zenbefen.android.factory.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.bean.ComLiveInteractiveAudioBean;
import com.zenbefen.android.factory.bean.ComLiveInteractiveMessageBean;
import com.zenbefen.android.factory.bean.CompLiveInteractionDbBean;
import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.fragment.ComLiveInteractiveStyle2ChatFragment;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.imageview.CircleImageView;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InteractionDbUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.DataConvertUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.db.FinalDb;

public class LiveInteractive2ChatAdapter extends DataListAdapter {

    /**
     * One audio state bean per entry of items, at the same index. Only appendData adds to it,
     * prepending as many beans as rows it prepends to items, so states.get(i) keeps describing
     * items.get(i). getView still checks position < states.size() before reading it.
     */
    private ArrayList<ComLiveInteractiveAudioBean> states = new ArrayList<>();
    private int imageWidth, imageHeight;
    private LinearLayout.LayoutParams imageLayout;
    /**
     * Passed to Go2Util to build the navigation targets for the full-screen video player and the
     * image viewer.
     */
    private String sign;
    /**
     * Row index whose audio was last tapped, or -1 before any tap. appendData adds the count of
     * prepended rows to it so it keeps pointing at the same message: with play_position 2,
     * prepending 3 rows makes it 5.
     */
    private int play_position = -1;
    /**
     * Receives the STATE_PLAY, STATE_PLAYING and STATE_PAUSE messages sent by playAudio. For the
     * play messages, obj holds the audio URL and arg1 the row position.
     */
    private Handler record_handler;
    private Context mContext;
    /**
     * Whether the last tap at play_position was on the reply audio (true) or on the main audio
     * (false). playAudio uses it to clear the right flag on the row that was playing.
     */
    private boolean isReplyAudio;
    //点赞动画
    private TranslateAnimation showAnim;
    /**
     * Together with showAnim these slide the praise tip in and out; each is built once in the
     * constructor and shared by every row.
     */
    private TranslateAnimation hideAnim;
    /**
     * Database handle used by getView to look up, delete and save played records.
     */
    private FinalDb fdb;


    /**
     * The handler and sign are stored for playAudio and navigation. The image size is derived from
     * the screen width, and the two praise-tip animations are built here.
     */
    public LiveInteractive2ChatAdapter(Context context, Handler handler, String sign) {
        mContext = context;
        this.sign = sign;
        record_handler = handler;
        // Thumbnails are 48% of the screen width, with height 3/4 of that computed with integer
        // division. For example, width 1080 gives 518, then 518 / 4 = 129 and 129 * 3 = 387.
        imageWidth = (int) (Variable.WIDTH * 0.48);
        imageHeight = imageWidth / 4 * 3;
        imageLayout = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        imageLayout.setMargins(0, Util.toDip(5.0f), 0, 0);
        fdb = Util.getFinalDb();

        //添加动画
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        // From-Y 1f to 0f relative to the view itself, so the tip rises from one of its own
        // heights below into place. hideAnim does the reverse. Each lasts 200 ms.
        showAnim.setDuration(200);
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        hideAnim.setDuration(200);
    }

    /**
     * Called by doDianZan without a null check, so it must be set before the first praise tap on
     * an unpraised message.
     */
    protected SetOnDianZanClickListener msetOnDianZanClickListener;

    public void setOnDianZanClickListener(SetOnDianZanClickListener msetOnDianZanClickListener) {
        this.msetOnDianZanClickListener = msetOnDianZanClickListener;
    }

    public interface SetOnDianZanClickListener {
        /**
         * id is the message id. doDianZan always passes "add" as type.
         */
        void onDianZanClickListener(String id, String type);

    }

    /**
     * Called by the reply button's click handler without a null check, so it must be set before
     * any reply tap.
     */
    protected SetOnReplyClickListener msetOnReplyClickListener;

    public void setOnReplyClickListener(SetOnReplyClickListener msetOnReplyClickListener) {
        this.msetOnReplyClickListener = msetOnReplyClickListener;
    }

    public interface SetOnReplyClickListener {
        /**
         * Receives the message id, the sender's name and the message's session id.
         */
        void onReplyClickListener(String id, String name, String session_id);

    }

    /**
     * Clears both the main and the reply playing flag of one row and redraws, which returns its
     * icons to the static image. position must be a valid index into states, or get throws.
     */
    public void setPlayState(int position) {
        states.get(position).setPlay_state(false);
        states.get(position).setReply_play_state(false);
        notifyDataSetChanged();

    }

    /**
     * Inserts the new rows at the front of items, above the rows already shown, and prepends the
     * same number of stopped state beans so states stays aligned. play_position is moved down by
     * the same count first, so the row that was playing keeps its flags.
     */
    @Override
    public void appendData(ArrayList data) {
        play_position = play_position + data.size();
        items.addAll(0, data);
        //添加状态列表
        ArrayList<ComLiveInteractiveAudioBean> newStates = new ArrayList<>();
        for (int i = 0, size = data.size(); i < size; i++) {
            ComLiveInteractiveAudioBean bean = new ComLiveInteractiveAudioBean();
            bean.setPlay_state(false);
            bean.setReply_play_state(false);
            newStates.add(bean);
        }

        states.addAll(0, newStates);
        notifyDataSetChanged();
    }

    //区分我和他人
    @Override
    public int getItemViewType(int position) {

        // "0" gives type 0, the left layout used for other users, and any other value gives type
        // 1, the right layout used for the user's own messages. is_my is compared without a null
        // check.
        return ((ComLiveInteractiveMessageBean) items.get(position)).getIs_my().equals("0") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two layouts, so ListView only hands back a recycled convertView inflated
        // from the same layout as the row's type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Type 0 is the left layout for other users. Both branches fill the same ViewHolder
        // fields, because the two layouts share their view ids.
        boolean isOthers = getItemViewType(position) == 0;

        final ViewHolder holder;
        View itemView;

        if (isOthers) {
            itemView = convertView;
            if (itemView == null) {
                holder = new ViewHolder();
                itemView = LayoutInflater.from(mContext).inflate(R.layout.chat_message_list_item_left, null);
                initViewHolder(holder, itemView);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

        } else {
            View ownView = convertView;
            if (ownView == null) {
                holder = new ViewHolder();
                ownView = LayoutInflater.from(mContext).inflate(R.layout.chat_message_list_item_right, null);
                initViewHolder(holder, ownView);
                ownView.setTag(holder);
            } else {
                holder = (ViewHolder) ownView.getTag();
            }
            itemView = ownView;
        }
        final ComLiveInteractiveMessageBean bean = (ComLiveInteractiveMessageBean) items.get(position);
        // Own messages always show the locally stored user avatar, and others show the avatar URL
        // from the message. Both are loaded at 110 by 110 with live_chat_avatar as the
        // placeholder.
        if (getItemViewType(position) == 1) {
            ImageLoaderUtil.loadingImgWithOutAnim(mContext, Variable.SETTING_USER_AVATAR, holder.item_header, R.drawable.live_chat_avatar, 110, 110);
        } else {
            ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getSend_uavatar(), holder.item_header, R.drawable.live_chat_avatar, 110, 110);
        }

        // playAudio reads the message back from the clicked view's tag, so this tag must be set
        // before any click on the audio layout.
        holder.item_left_audio_layout.setTag(bean);
        holder.item_left_name.setText(bean.getSend_uname());
        // send_time is in seconds and is turned into milliseconds here. A value that converts to 0
        // yields an empty string from getTime.
        holder.item_left_time.setText(getTime(ConvertUtils.toLong(bean.getSend_time()) * 1000));
        if (!Util.isEmpty(bean.getMessage())) {
            holder.item_left_message.setText(bean.getMessage());
            Util.setVisibility(holder.item_left_message, View.VISIBLE);
        } else {
            Util.setVisibility(holder.item_left_message, View.GONE);
        }


        //数据库查找播放记录
        final List<CompLiveInteractionDbBean> fdbbeanlist = InteractionDbUtil.getDataById(fdb, bean.getId());
        final CompLiveInteractionDbBean dbBean = fdbbeanlist != null && fdbbeanlist.size() > 0 ? fdbbeanlist.get(0) : null;

        if (Util.isEmpty(bean.getAudio_url())) {
            Util.setVisibility(holder.item_left_audio_layout, View.GONE);
        } else {
            Util.setVisibility(holder.item_left_audio_layout, View.VISIBLE);
            // The duration is in milliseconds and is rounded up to whole seconds followed by a
            // double quote, e.g. "2300" gives 2.3, then 3, then 3". If it is empty or does not
            // parse, the text view keeps whatever it held before.
            if (!TextUtils.isEmpty(bean.getAudio_duration())) {
                try {
                    holder.item_left_audio_time.setText((int) (Math.ceil(Double.parseDouble(bean.getAudio_duration()) / 1000))
                            + "\"");
                } catch (Exception e) {
                }
            }

            // The unplayed tip dot is hidden once the main audio has been played. Otherwise it is
            // white on the user's own layout and red on other users' layouts.
            if (dbBean != null && dbBean.isPlayed()) {
                Util.setVisibility(holder.item_left_audio_tip, View.GONE);
            } else {
                if (getItemViewType(position) == 1) {
                    holder.item_left_audio_tip.setImageResource(R.drawable.circle_white_tip);
                } else {
                    holder.item_left_audio_tip.setImageResource(R.drawable.circle_red_tip);
                }

                Util.setVisibility(holder.item_left_audio_tip, View.VISIBLE);
            }


            // Shows the animated playing icon while this row's main-audio flag is set, and the
            // static icon otherwise. Each case has its own drawable for the user's own layout.
            if (states != null && position < states.size() && states.get(position).isPlay_state()) {
                if (getItemViewType(position) == 1) {
                    ThemeUtil.loadGif(mContext, holder.item_left_audio_icon, R.raw.live_interaction_icon_audio_playing_self);
                } else {
                    ThemeUtil.loadGif(mContext, holder.item_left_audio_icon, R.raw.live_interaction_icon_audio_playing);
                }

            } else {
                if (getItemViewType(position) == 1) {
                    ThemeUtil.setImageResource(mContext, holder.item_left_audio_icon, R.drawable.live_interaction_icon_audio_self);
                } else {
                    ThemeUtil.setImageResource(mContext, holder.item_left_audio_icon, R.drawable.live_interaction_icon_audio);
                }

            }


            holder.item_left_audio_layout.setTag(bean);
            holder.item_left_audio_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dot is hidden at once. The database is written only when no record
                    // exists yet or the main audio is not yet marked played.
                    Util.setVisibility(holder.item_left_audio_tip, View.GONE);
                    // The played flag is set here, and the reply flag is kept as it was.
                    if (dbBean == null || !dbBean.isPlayed()) {
                        CompLiveInteractionDbBean saveBean = new CompLiveInteractionDbBean();
                        saveBean.setContent_id(bean.getId());
                        saveBean.setPlayed(true);
                        saveBean.setReisPlayed(dbBean != null && dbBean.isReisPlayed());
                        // Deletes and then saves, so each message id has at most one record.
                        // Because the new record replaces the old one instead of updating it, the
                        // other flag has to be copied across.
                        InteractionDbUtil.deleteById(fdb, bean.getId());
                        fdb.save(saveBean);
                    }
                    // position is the bound row index captured when this listener was created;
                    // playAudio uses it to find the state bean.
                    playAudio(v, position, false);
                }
            });

        }

        // Only the first image is shown as a thumbnail, at the computed thumbnail size. Tapping it
        // opens the viewer with every image of the message.
        if (bean.getImgs() != null && bean.getImgs().size() > 0) {
            Util.setVisibility(holder.item_left_img, View.VISIBLE);
            ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getImgs().get(0), holder.item_left_img, imageWidth, imageHeight);

            holder.item_left_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showImage(bean);

                }
            });
        } else {
            Util.setVisibility(holder.item_left_img, View.GONE);
        }

        if (Util.isEmpty(bean.getVideo_url())) {
            Util.setVisibility(holder.item_left_video_layout, View.GONE);
        } else {
            // The video's preview picture is loaded as the thumbnail. A tap opens the full-screen
            // player, using the thumbnail's position on screen.
            Util.setVisibility(holder.item_left_video_layout, View.VISIBLE);
            ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getVideo_pic_url(), holder.item_left_video_img, imageWidth, imageHeight);
            holder.item_left_video_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goPlayVideo(holder.item_left_video_img, bean.getVideo_url(), bean.getVideo_pic_url());
                }
            });
        }
        //回复相关信息
        if (!Util.isEmpty(bean.getReply_uid())) {
            holder.reply_item_left_rl.setVisibility(View.VISIBLE);
            holder.reply_item_left_name.setText("用户" + " | " + bean.getReply_uname());
        } else {
            holder.reply_item_left_rl.setVisibility(View.GONE);
        }
        // Set on every bind, even when the reply block is hidden. A reply_time of 0 gives an empty
        // string.
        holder.reply_item_left_time.setText(getTime(ConvertUtils.toLong(bean.getReply_time()) * 1000));
        if (!Util.isEmpty(bean.getReply_message())) {
            holder.reply_item_left_message.setVisibility(View.VISIBLE);
            holder.reply_item_left_message.setText(bean.getReply_message());
        } else {
            holder.reply_item_left_message.setVisibility(View.GONE);
        }

        if (!Util.isEmpty(bean.getReply_imgs())) {
            holder.reply_item_left_img.setVisibility(View.VISIBLE);
            // Reply images are a single URL string here, loaded through the animated loading call
            // without a size, unlike the main thumbnails.
            ImageLoaderUtil.loadingImg(mContext, bean.getReply_imgs(), holder.reply_item_left_img);
        } else {
            holder.reply_item_left_img.setVisibility(View.GONE);
        }

        // As with the main audio, playAudio recovers the message from this tag to choose the reply
        // URL.
        holder.reply_item_left_audio_layout.setTag(bean);
        if (!Util.isEmpty(bean.getReply_audios())) {
            holder.reply_item_left_audio_layout.setVisibility(View.VISIBLE);
            // The reply audio's tip is hidden once the stored record's reply-played flag is set;
            // otherwise it is always the red dot, whatever the layout.
            if (dbBean != null && dbBean.isReisPlayed()) {
                Util.setVisibility(holder.reply_item_left_audio_tip, View.GONE);
            } else {
                holder.reply_item_left_audio_tip.setImageResource(R.drawable.circle_red_tip);
                Util.setVisibility(holder.reply_item_left_audio_tip, View.VISIBLE);
            }
            // The reply audio has its own playing flag in the same state bean, so a row can show
            // its main and reply icons separately.
            if (states != null && position < states.size() && states.get(position).isReply_play_state()) {
                ThemeUtil.loadGif(mContext, holder.reply_item_left_audio_icon, R.raw.live_interaction_icon_audio_playing);
            } else {
                ThemeUtil.setImageResource(mContext, holder.reply_item_left_audio_icon, R.drawable.live_interaction_icon_audio);
            }

            holder.reply_item_left_audio_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Util.setVisibility(holder.reply_item_left_audio_tip, View.GONE);
                    // This mirrors the main-audio branch. It marks the reply as played and keeps
                    // the main played flag.
                    if (dbBean == null || !dbBean.isReisPlayed()) {
                        CompLiveInteractionDbBean saveBean = new CompLiveInteractionDbBean();
                        saveBean.setContent_id(bean.getId());
                        saveBean.setReisPlayed(true);
                        saveBean.setPlayed(dbBean != null && dbBean.isPlayed());
                        InteractionDbUtil.deleteById(fdb, bean.getId());
                        fdb.save(saveBean);
                    }
                    // true makes playAudio use the reply audio URL and the reply playing flag.
                    playAudio(v, position, true);
                }
            });

        } else {
            holder.reply_item_left_audio_layout.setVisibility(View.GONE);
        }

        if (!Util.isEmpty(bean.getReply_videos())) {
            holder.reply_item_left_video_layout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.loadingImgWithOutAnim(mContext, bean.getReply_video_img_url(), holder.reply_item_left_video_img, imageWidth, imageHeight);
            holder.reply_item_left_video_layout.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {
                    // The launch bounds come from the reply thumbnail view.
                    goPlayVideo(holder.reply_item_left_video_img, bean.getReply_videos(), bean.getReply_video_img_url());

                }
            });
        } else {
            holder.reply_item_left_video_layout.setVisibility(View.GONE);
        }

        // Picks one of four like icons from is_my and isPraise: "0" means not yet praised. When
        // is_my is neither "0" nor "1", the icon is left unchanged.
        if (bean != null && bean.getIs_my().equals("0")) {
            if (bean.getIsPraise().equals(String.valueOf(0))) {
                ThemeUtil.setImageResource(mContext, holder.item_left_zan_icon, R.drawable.live_interaction_icon_like);
            } else {
                ThemeUtil.setImageResource(mContext, holder.item_left_zan_icon, R.drawable.live_interaction_icon_like_press0);
            }
        } else if (bean != null && bean.getIs_my().equals("1")) {
            if (bean.getIsPraise().equals(String.valueOf(0))) {
                ThemeUtil.setImageResource(mContext, holder.item_left_zan_icon, R.drawable.live_interaction_icon_like1);
            } else {
                ThemeUtil.setImageResource(mContext, holder.item_left_zan_icon, R.drawable.live_interaction_icon_like_press);
            }

        }


        //点赞
        holder.item_left_zan_icon.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                doDianZan(bean, holder);
            }
        });
        // The count shown here is what doDianZan reads back and increments, not the number stored
        // in the message.
        holder.item_left_zan.setText(bean.getPraise_num());
        holder.item_left_zan.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                doDianZan(bean, holder);

            }
        });
        holder.item_left_reply.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // Passes the original sender's name and the session id, so the listener knows whom
                // the reply answers.
                msetOnReplyClickListener.onReplyClickListener(bean.getId(), bean.getSend_uname(), bean.getSession_id());
            }
        });


        return itemView;

    }

    /**
     * This increments the shown count locally, notifies the listener and marks the message
     * praised, only when isPraise is "0", so tapping again only shows that it was praised.
     */
    private void doDianZan(ComLiveInteractiveMessageBean bean, ViewHolder holder) {
        // The new count comes from the text shown, not from the message: "12" becomes 13, and text
        // that does not convert gives 0, which becomes 1. The new count and praised flag are also
        // written into the message, so later binds keep them.
        if (bean != null && bean.getIsPraise().equals(String.valueOf(0))) {
            holder.item_left_zan_tip.setText("赞 +1 ");
            int currentCount = ConvertUtils.toInt(holder.item_left_zan.getText().toString(), 0);
            currentCount++;
            holder.item_left_zan.setText(currentCount + "");
            bean.setIsPraise("1");
            bean.setPraise_num(currentCount + "");
            // Only the "add" action is ever sent; a second tap on a praised message sends nothing.
            msetOnDianZanClickListener.onDianZanClickListener(bean.getId(), "add");
        } else {
            holder.item_left_zan_tip.setText("已赞");
        }

        // The tip slides in and shows for 1000 ms, then the posted runnable slides it out and
        // hides it. The runnable acts on the holder captured now, so if the view has been reused
        // for another row by then, that row's tip is the one hidden.
        holder.item_left_zan_tip.startAnimation(showAnim);
        Util.setVisibility(holder.item_left_zan_tip, View.VISIBLE);
        Util.getHandler(mContext).postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.item_left_zan_tip.clearAnimation();
                holder.item_left_zan_tip.startAnimation(hideAnim);
                Util.setVisibility(holder.item_left_zan_tip, View.GONE);
            }
        }, 1000);
    }

    /**
     * Packs the screen position and size of the tapped thumbnail as strings (left, top, width,
     * height), together with isvideo "true", the video URL and the picture URL. It then navigates
     * to the VideoFullPlay target built from sign.
     */
    private void goPlayVideo(ImageView view, String url, String video_thum_url) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Bundle bundle = new Bundle();
        bundle.putString("left", location[0] + "");
        bundle.putString("top", location[1] + "");
        bundle.putString("width", view.getWidth() + "");
        bundle.putString("height", view.getHeight() + "");
        bundle.putString("isvideo", "true");
        bundle.putString("url", url);
        bundle.putString("pic_url", video_thum_url);
        Go2Util.goTo(mContext, Go2Util.join(sign, "VideoFullPlay", null), "", "", bundle);
    }

    /**
     * Copies the message's image URLs into a String array under "urls" and opens the ImageViewer
     * target. Nothing happens when there are no images.
     */
    private void showImage(ComLiveInteractiveMessageBean bean) {
        if (bean != null && bean.getImgs().size() != 0) {
            String[] imgUrls = bean.getImgs().toArray(new String[bean.getImgs().size()]);
            Bundle bundle = new Bundle();
            bundle.putSerializable("urls", imgUrls);
            Go2Util.startDetailActivity(mContext, sign, "ImageViewer", null, bundle);
        }


    }

    /**
     * Toggles playback for one part of a row and tells the handler and AudioService. If either
     * part of this row is already playing, tapping either part stops it: the main flag is cleared
     * if set, otherwise the reply flag. The service then gets state "playing" and the handler gets
     * STATE_PAUSE. Otherwise the tapped part's flag is set, the other part's flag is cleared and
     * the service gets state "pause". If audiobean is null, because position is past states, only
     * play_position and isReplyAudio are updated.
     */
    private void playAudio(final View v, int position, boolean isReply) {
        ComLiveInteractiveMessageBean bean = (ComLiveInteractiveMessageBean) v.getTag();
        ComLiveInteractiveAudioBean audiobean = null;
        if (states.size() > position) {
            audiobean = states.get(position);
        }

        String playUrl;
        if (isReply) {
            playUrl = bean.getReply_audios();
        } else {
            playUrl = bean.getAudio_url();
        }
        if (audiobean != null) {
            // Example: row 7 is not playing. A tap on its reply skips this branch, sets the reply
            // flag and clears the main flag.
            if (audiobean.isPlay_state() || audiobean.isReply_play_state()) {
                if (audiobean.isPlay_state()) {
                    audiobean.setPlay_state(false);
                } else {
                    audiobean.setReply_play_state(false);
                }

                Intent intent = new Intent(mContext, AudioService.class);
                intent.putExtra("state", "playing");
                intent.putExtra("mode", "live");

                mContext.startService(intent);
                record_handler.sendEmptyMessage(ComLiveInteractiveStyle2ChatFragment.STATE_PAUSE);
            } else {
                if (isReply) {
                    audiobean.setReply_play_state(true);
                    audiobean.setPlay_state(false);
                } else {
                    audiobean.setPlay_state(true);
                    audiobean.setReply_play_state(false);
                }

                Intent intent = new Intent(mContext, AudioService.class);
                intent.putExtra("state", "pause");
                intent.putExtra("mode", "live");
                mContext.startService(intent);
                // A different row was playing earlier, so the flag of the part tapped last there
                // (isReplyAudio) is cleared. The handler then gets message 0 with the new URL.
                if (play_position != position && play_position > -1) {

                    if (isReplyAudio) {
                        states.get(play_position).setReply_play_state(false);
                    } else {
                        states.get(play_position).setPlay_state(false);
                    }
                    Message msg = new Message();
                    msg.what = ComLiveInteractiveStyle2ChatFragment.STATE_PLAY;
                    msg.obj = playUrl;
                    msg.arg1 = position;
                    record_handler.sendMessage(msg);
                } else {
                    // Same row as the last tap. Switching to the other part clears the old part's
                    // flag and sends STATE_PLAY with the new URL; tapping the same part again
                    // sends STATE_PLAYING with the same URL and position.
                    if (isReplyAudio != isReply) {
                        if (isReplyAudio) {
                            states.get(play_position).setReply_play_state(false);
                        } else {
                            states.get(play_position).setPlay_state(false);
                        }
                        Message msg = new Message();
                        msg.what = ComLiveInteractiveStyle2ChatFragment.STATE_PLAY;
                        msg.obj = playUrl;
                        msg.arg1 = position;
                        record_handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ComLiveInteractiveStyle2ChatFragment.STATE_PLAYING;
                        msg.obj = playUrl;
                        msg.arg1 = position;
                        record_handler.sendMessage(msg);
                    }

                }

            }

        }

        // Recorded on every call, including stops, so the next tap compares against this row and
        // part. The redraw then shows the new flags as icons.
        isReplyAudio = isReply;
        play_position = position;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row. Both layouts share these ids, so the fields named left also
     * serve the right layout.
     */
    static class ViewHolder {
        public LinearLayout item_left_layout;
        public CircleImageView item_header;
        public LinearLayout item_left_header_rl;
        public TextView item_left_name;
        public TextView item_left_time;
        public TextView item_left_message;
        public RelativeLayout item_left_audio_layout;
        public ImageView item_left_audio_icon;
        public ImageView item_left_audio_tip;
        public TextView item_left_audio_time;
        public ImageView item_left_img;
        public RelativeLayout item_left_video_layout;
        public ImageView item_left_video_img;
        public ImageView item_left_zan_icon;
        public TextView item_left_zan;
        public TextView item_left_zan_tip;
        public TextView item_left_reply;
        public LinearLayout reply_item_left_rl;
        public TextView reply_item_left_name;
        public TextView reply_item_left_time;
        public TextView reply_item_left_message;
        public RelativeLayout reply_item_left_audio_layout;
        public ImageView reply_item_left_audio_tip;
        public ImageView reply_item_left_img;
        public RelativeLayout reply_item_left_video_layout;
        public ImageView reply_item_left_video_img;
        public ImageView reply_item_left_audio_icon;
    }

    /**
     * Looks up each view by id once, when the row is inflated, so that rebinds reuse these
     * references.
     */
    private void initViewHolder(ViewHolder holder, View itemView) {

        holder.item_left_layout = (LinearLayout) itemView.findViewById(R.id.item_left_layout);
        holder.item_header = (CircleImageView) itemView.findViewById(R.id.item_header);
        holder.item_left_header_rl = (LinearLayout) itemView.findViewById(R.id.item_left_header_rl);
        holder.item_left_name = (TextView) itemView.findViewById(R.id.item_left_name);
        holder.item_left_time = (TextView) itemView.findViewById(R.id.item_left_time);
        holder.item_left_message = (TextView) itemView.findViewById(R.id.item_left_message);
        holder.item_left_audio_layout = (RelativeLayout) itemView.findViewById(R.id.item_left_audio_layout);
        holder.item_left_audio_icon = (ImageView) itemView.findViewById(R.id.item_left_audio_icon);
        holder.item_left_audio_tip = (ImageView) itemView.findViewById(R.id.item_left_audio_tip);
        holder.item_left_audio_time = (TextView) itemView.findViewById(R.id.item_left_audio_time);
        holder.item_left_img = (ImageView) itemView.findViewById(R.id.item_left_img);
        holder.item_left_video_layout = (RelativeLayout) itemView.findViewById(R.id.item_left_video_layout);
        holder.item_left_video_img = (ImageView) itemView.findViewById(R.id.item_left_video_img);
        holder.item_left_zan_icon = (ImageView) itemView.findViewById(R.id.item_left_zan_icon);
        holder.item_left_zan = (TextView) itemView.findViewById(R.id.item_left_zan);
        holder.item_left_zan_tip = (TextView) itemView.findViewById(R.id.item_left_zan_tip);
        holder.item_left_reply = (TextView) itemView.findViewById(R.id.item_left_reply);
        holder.reply_item_left_rl = (LinearLayout) itemView.findViewById(R.id.reply_item_left_rl);
        holder.reply_item_left_name = (TextView) itemView.findViewById(R.id.reply_item_left_name);
        holder.reply_item_left_time = (TextView) itemView.findViewById(R.id.reply_item_left_time);
        holder.reply_item_left_message = (TextView) itemView.findViewById(R.id.reply_item_left_message);
        holder.reply_item_left_audio_layout = (RelativeLayout) itemView.findViewById(R.id.reply_item_left_audio_layout);
        holder.reply_item_left_audio_tip = (ImageView) itemView.findViewById(R.id.reply_item_left_audio_tip);
        holder.reply_item_left_img = (ImageView) itemView.findViewById(R.id.reply_item_left_img);
        holder.reply_item_left_video_layout = (RelativeLayout) itemView.findViewById(R.id.reply_item_left_video_layout);
        holder.reply_item_left_video_img = (ImageView) itemView.findViewById(R.id.reply_item_left_video_img);
        holder.reply_item_left_audio_icon = (ImageView) itemView.findViewById(R.id.reply_item_left_audio_icon);

    }

    /**
     * Returns an empty string for 0. If DataConvertUtil.getDaysBetween reports "今天" for the time,
     * only the hour and minute are shown; otherwise the full date with hour and minute is shown.
     * Both use the China locale.
     */
    private String getTime(long time) {
        if (time == 0) {
            return "";
        }
        String result = "";
        if ("今天".equals(DataConvertUtil.getDaysBetween(new Date(time)))) {

            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.CHINA);
            result = formatter.format(new Date(time));
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            result = formatter.format(new Date(time));
        }

        return result;
    }


}
