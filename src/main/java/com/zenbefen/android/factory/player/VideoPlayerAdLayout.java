/*
 * Runs the ad overlay for one player. initAdLayout stores the ad bean, video URL, player layer and
 * callback, gets the AudioManager, starts the pre-roll via loadAd(START) and wires the listeners;
 * it must run before loadAd or any lifecycle method. loadAd picks the start, pause or end bean and
 * plays it as a video ad, a full pre-roll image or a small image. Countdown ends, skips and video
 * errors hide the layer and hand back: a pre-roll loads the main video, and a pause ad's countdown
 * calls show(5000). isAdOn, action, adType and both countdowns are shared by all of these paths.
 */
package com.zenbefen.android.factory.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenbefen.android.factory.bean.AdBaseBean;
import com.zenbefen.android.factory.bean.AdBean;
import com.zenbefen.android.factory.compplayerbase.R;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.player.util.DownTimer;
import com.zenbefen.android.factory.player.util.VideoPlayerUtil;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.library.CoreImageLoaderUtil;

/**
 * 广告层
 * <p>
 * Ad overlay over the player. It shows pre-roll full-size image or video ads, and pause or end
 * small image or video ads. It raises isAdOn while a blocking ad runs and hands control back
 * through VideoPlayListener.
 */
public class VideoPlayerAdLayout extends FrameLayout implements IVideoPlayerLifeCycle {

    private Context context;
    private View adview_layout;
    private FrameLayout ad_layout;

    private RelativeLayout new_ad_layout;//全屏需要改变监视视频的大小

    private RelativeLayout big_image_ad_layout;//大屏广告
    private RelativeLayout small_image_ad_layout;//小屏广告
    private MyVideoView video_ad;//播放广告视频
    private ImageView big_ad_img;//大屏广告图像
    private ImageView small_ad_img;//小屏广告图像
    private TextView ad_time;//广告剩余时间显示
    private LinearLayout volumn_layout;//音量控制布局
    private ToggleButton ad_volume;//音量控制
    private TextView skip_ad;//跳过广告

    private ImageView video_ad_fullscreen;//播放器全屏
    private ProgressBar ad_progressbar;//进度条
    private ImageView close_image_ad;//关闭广告

    /**
     * True while a pre-roll image or a video ad blocks the player; small pause and end images set
     * it false, and onTouchEvent then ignores touches.
     */
    private boolean isAdOn;//是否在播放广告

    //定义广告播放的生命周期状态
    /**
     * These are the values loadAd switches on. They are kept numerically equal to AD_START,
     * AD_PAUSE and AD_END.
     */
    public static final int START = 0;//播放前
    public static final int PAUSE = 1;//播放中
    public static final int END = 2;//播放结束

    public static final int PAUSE_AD = 4;//暂停广告

    private boolean skip = false;//广告是否能跳过
    private AdBaseBean adbasebean;
    /**
     * Music stream level read at each loadAd. Skip, the end of the video countdown and unmuting
     * write it back; skip and finish leave the stream alone when this level is 0.
     */
    private int savedVolume = 0;
    /**
     * Null when no video countdown is held. onPrepared resumes an existing one or makes a new one,
     * and finish, skip, error and destroy reset it to null.
     */
    private VideoAdCount videoAdCount;//视频广告播放情况
    private ImageAdCount imageAdCount;//图片广告播放情况
    private View video_ad_cover;//视频广告的video封面
    /**
     * Seek target in milliseconds, applied each time the ad video is prepared.
     */
    private long pauseTime = 0;//暂停时，存播放到的时间点
    /**
     * Length in milliseconds of the current ad from VideoPlayerUtil.getAdTime. It is set by loadAd
     * and used when onPrepared creates a video countdown.
     */
    private long totalTime = 0;//广告播放时长

    //定义广告出现的时机
    public static final int AD_START = 0;//播放前
    public static final int AD_PAUSE = 1;//播放中
    public static final int AD_END= 2;//播放结束
    public static final int AD_RESUME = 3;//暂停继续

    /**
     * Moment of the current ad: one of AD_START, AD_PAUSE or AD_END, or -1 before any loadAd. It
     * decides the hand-back when an ad ends.
     */
    private int action = -1;//表示当前广告是哪个时机出现

    /**
     * Skip stops the ad video's playback only when this is 1.
     */
    private int adType = 0;//0图片广告,1视频广告

    /**
     * Link opened on a touch while a blocking ad runs; an empty value opens nothing.
     */
    private String outLink = "";//点击广告界面时的跳转

    private AudioManager mAM;

    private VideoPlayerBase mVideoViewLayout;//播放的视频层面

    /**
     * Reset by each loadAd and set only for a pre-roll, so onStop and onResume pause and resume
     * the image countdown only for a pre-roll image.
     */
    private boolean isStart = false;//用来标记播放前的广告

    //视频层面测量需要用到的宽高
    private int ratioWidth;
    private int ratioHeight;
    private int maxWidth;
    private VideoPlayListener mVideoLayoutListener;
    private String videoUrl;

    public VideoPlayerAdLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflating with this view as root adds the layout's views as children of this FrameLayout
     * before assignViews looks them up.
     */
    private void init(Context context) {
        this.context = context;
        adview_layout = LayoutInflater.from(context).inflate(R.layout.video_player_ad_layout, this);
        assignViews(adview_layout);
    }

    private void assignViews(View view) {
        ad_layout = (FrameLayout) view.findViewById(R.id.ad_layout);
        new_ad_layout = (RelativeLayout) view.findViewById(R.id.new_ad_layout);
        big_image_ad_layout = (RelativeLayout) view.findViewById(R.id.big_ad_image_layout);
        small_image_ad_layout = (RelativeLayout) view.findViewById(R.id.small_ad_image_layout);
        video_ad = (MyVideoView) view.findViewById(R.id.video_ad);
        big_ad_img = (ImageView) view.findViewById(R.id.big_ad_img);
        small_ad_img = (ImageView) view.findViewById(R.id.small_ad_img);
        ad_time = (TextView) view.findViewById(R.id.ad_time);
        volumn_layout = (LinearLayout) view.findViewById(R.id.volumn_layout);
        ad_volume = (ToggleButton) view.findViewById(R.id.ad_volume);
        skip_ad = (TextView) view.findViewById(R.id.skip_ad);
        video_ad_fullscreen = (ImageView) view.findViewById(R.id.video_ad_fullscreen);
        ad_progressbar = (ProgressBar) view.findViewById(R.id.ad_progressbar);
        close_image_ad = (ImageView) view.findViewById(R.id.close_image_ad);
        video_ad_cover = view.findViewById(R.id.video_ad_cover);
        // Close only hides this layer; isAdOn, the countdowns and the ad video are left as they
        // are.
        close_image_ad.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                setVisibility(GONE);
            }
        });

        // Touches on the ad area go to this view's onTouchEvent to open the link, and returning
        // false lets ad_layout still handle them itself.
        ad_layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * 提供给播放器获取是否处于广告状态
     *
     * @return
     */
    public boolean isAdOn() {
        return isAdOn;
    }

    public void setAdOn(boolean adOn) {
        isAdOn = adOn;
    }

    /**
     * Stores the inputs, gets the AudioManager that loadAd reads, and shows the pre-roll at once,
     * before the listeners below are attached. With a null adbasebean, loadAd does nothing, so
     * nothing here starts the main video.
     */
    public void initAdLayout(AdBaseBean adbasebean, String videourl, VideoPlayerBase videolayout, VideoPlayListener callback) {
        this.videoUrl = videourl;
        this.adbasebean = adbasebean;
        this.mVideoViewLayout = videolayout;
        this.mVideoLayoutListener = callback;
        this.mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        loadAd(START);

        video_ad_fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going full screen first stretches ad_layout to fill its parent on all four
                // sides, then asks the callback; in full screen the same button calls back()
                // instead.
                if (!videolayout.isFull()) {
                    RelativeLayout .LayoutParams param = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ad_layout.setLayoutParams(param);
                    callback.fullScreen();

                } else {
                    callback.back();
                }
            }
        });

        skip_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.setVisibility(video_ad, GONE);
                setVisibility(GONE);
                Util.setVisibility(ad_progressbar, GONE);
                isAdOn = false;
                // The countdowns end here, so that they don't hand over a second time.
                if (imageAdCount != null) {
                    imageAdCount.cancel();
                    imageAdCount = null;
                }
                if (videoAdCount != null) {
                    videoAdCount.cancel();
                    videoAdCount = null;
                }
                if (adType == 1) { //视频转态跳过，stopplayback(); 播放器移除之前占用的surface ，
                    video_ad.stopPlayback();
                }
                // Only a pre-roll starts the main video; a skipped pause or end ad just hides.
                if (action == AD_START) {
                    callback.loadVideoUrl(videoUrl);
                }
                // With a saved level of 0 there is nothing to restore, so the stream is left as it
                // is.
                if(savedVolume != 0) {
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        });

        ad_volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means muted: the music stream goes to 0 and the quiet icon shows.
                // Unchecking writes savedVolume back.
                if (isChecked) {
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    ad_volume.setBackgroundResource(R.drawable.video_player_ad_quiet);
                } else {
                    ad_volume.setBackgroundResource(R.drawable.video_player_ad_volume);
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        });

        video_ad.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts, then seeks to pauseTime; the cover and spinner hide only once
                // the video is ready.
                video_ad.start();
                video_ad.seekTo((int) pauseTime); //视频开始的时间，从暂停到后台，

                Util.setVisibility(video_ad_cover, GONE);
                Util.setVisibility(ad_progressbar, GONE);
                // A countdown kept across a pause is resumed; otherwise a new one of totalTime
                // runs, for example 15000 ms for a 15 second ad.
                if (videoAdCount != null) {
                    videoAdCount.resume();
                } else {
                    videoAdCount = new VideoAdCount(totalTime);
                    videoAdCount.start();
                }
            }
        });

        // Returning false lets the player run its default error handling. A failed ad ends as a
        // skipped one: its countdown stops, the layout hides and a pre-roll starts the main video.
        video_ad.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isAdOn = false;
                if (videoAdCount != null) {
                    videoAdCount.cancel();
                    videoAdCount = null;
                }
                setVisibility(GONE);
                if (action == AD_START) {
                    callback.loadVideoUrl(videoUrl);
                }
                return false;
            }
        });

    }

    /**
     * Shows the ad for one moment: START, PAUSE or END. It first hides the volume bar, cover and
     * ad video, saves the music level and unmutes the toggle. It then plays the matching bean as a
     * video or image ad and sets outLink, totalTime and the skip button. Nothing happens when no
     * ad bean was given.
     */
    public void loadAd(int ad_start_state) {
        if (adbasebean != null) {
            isStart = false;
            Util.setVisibility(volumn_layout, GONE);
            Util.setVisibility(video_ad_cover, GONE);
            Util.setVisibility(video_ad, GONE);
            savedVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前音量
            ad_volume.setBackgroundResource(R.drawable.video_player_ad_volume);
            ad_volume.setChecked(false);

            AdBean start_bean = adbasebean.getStart_bean();//播放前
            AdBean pause_bean = adbasebean.getPause_bean();//播放中
            AdBean endAd = adbasebean.getEnd_bean();//播放结束

            // Any other value only leaves the reset above in place.
            switch (ad_start_state) {
                case START:
                    action = AD_START;
                    isStart = true;
                    if (start_bean != null) {
                        outLink = start_bean.getLink();
                        totalTime = VideoPlayerUtil.getAdTime(start_bean);
                        overAd(start_bean);
                        // Type "video" plays through the ad video view; any other type is shown as
                        // an image.
                        if (start_bean.getType().equals("video")) {
                            adType = 1;
                            playVideoAd(start_bean);
                        } else {
                            adType = 0;
                            isStart = true;
                            playFullImageAd(start_bean);
                        }
                    } else {
                        // Without a pre-roll bean, the main video starts at once.
                        mVideoLayoutListener.loadVideoUrl(videoUrl);
                    }
                    break;

                case PAUSE:
                    action = AD_PAUSE;
                    // Without a pause bean this case shows nothing; the END case below works the
                    // same way.
                    if (pause_bean != null) {
                        //暂停动作，应该等视频起来的时候再执行上面的执行效果
                        outLink = pause_bean.getLink();
                        totalTime = VideoPlayerUtil.getAdTime(pause_bean);
                        overAd(pause_bean);
                        if (pause_bean.getType().equals("video")) {
                            // A video countdown still held is cancelled and finished by hand
                            // first. Since action is already AD_PAUSE, its finish calls show(5000)
                            // and restores any saved volume. Only then does the pause video start
                            // and get a fresh countdown from onPrepared.
                            if (videoAdCount != null) {
                                videoAdCount.cancel();
                                videoAdCount.onFinish();
                            }
                            playVideoAd(pause_bean);
                            adType = 1;
                        } else {
                            adType = 0;
                            playImageAd(pause_bean);
                        }
                    }
                    break;

                case END: //播放完成后 应该返回到视频主界面，，这里怎么开，有一个消息出来的时间
                    action = AD_END;
                    if (endAd != null) {
                        outLink = endAd.getLink();
                        totalTime = VideoPlayerUtil.getAdTime(endAd);
                        overAd(endAd);
                        if (endAd.getType().equals("video")) {
                            playVideoAd(endAd);
                            adType = 1;
                        } else {
                            adType = 0;
                            playImageAd(endAd);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 视频广告播放
     *
     * @param adBean
     */
    public void playVideoAd(AdBean adBean) {
        // Shows the big ad area with the ad video on top of the player surface and sets its path.
        // The countdown waits for onPrepared, so until then the label only shows the full length.
        isAdOn = true;
        setVisibility(VISIBLE);
        Util.setVisibility(volumn_layout, VISIBLE);
        Util.setVisibility(video_ad_cover, VISIBLE);
        Util.setVisibility(ad_progressbar, VISIBLE);
        Util.setVisibility(small_image_ad_layout, GONE);
        Util.setVisibility(big_image_ad_layout, VISIBLE);
        Util.setVisibility(video_ad, VISIBLE);
        video_ad.setZOrderMediaOverlay(true);//video_ad放到surfaceview上面
        video_ad.setVideoPath(adBean.getMaterial());
        // The label shows whole seconds: 15500 ms gives a red 15 followed by the seconds text in
        // white.
        StringBuilder builder = new StringBuilder();
        builder.append("<font color='#ff0000'>")
                .append(VideoPlayerUtil.getAdTime(adBean) / 1000)
                .append("</font>");
        builder.append("<font color='#ffffff'>")
                .append(getResources().getString(R.string.video_second))
                .append("</font>");
        ad_time.setText(Html.fromHtml(builder.toString()));
    }

    /**
     * 播放器播放前，播放大图广告
     *
     * @param adBean
     */
    public void playFullImageAd(final AdBean adBean) {
        // A pre-roll image blocks the player at once, but its countdown starts only after the
        // image loads. A failed load hides the layer and starts the main video.
        isAdOn = true;
        Util.setVisibility(ad_progressbar, VISIBLE);
        Util.setVisibility(small_image_ad_layout, GONE);
        Util.setVisibility(big_image_ad_layout, VISIBLE);
        setVisibility(VISIBLE);

        StringBuilder builder = new StringBuilder();
        builder.append("<font color='#ff0000'>")
                .append(VideoPlayerUtil.getAdTime(adBean) / 1000)
                .append("</font>");
        builder.append("<font color='#ffffff'>")
                .append(getResources().getString(R.string.video_second))
                .append("</font>");
        ad_time.setText(Html.fromHtml(builder.toString()));

        // The image is requested at the player layer's current width and height.
        ImageLoaderUtil.loadingImg(context, adBean.getMaterial(), big_ad_img,
                ImageLoaderUtil.loading_50, new CoreImageLoaderUtil.LoadingImageListener() {
                    @Override
                    public void onLoadFailed() {
                        isAdOn = false;
                        Util.setVisibility(ad_progressbar, GONE);
                        setVisibility(GONE);
                        if (mVideoLayoutListener != null) {
                            mVideoLayoutListener.loadVideoUrl(videoUrl);
                        }
                    }

                    @Override
                    public <T> void onResourceReady(T response) {
                        Util.setVisibility(ad_progressbar, GONE);
                        // An ad skipped while its image loaded starts no countdown.
                        if (!isAdOn) {
                            return;
                        }
                        imageAdCount = new ImageAdCount(VideoPlayerUtil.getAdTime(adBean));
                        imageAdCount.start();
                    }
                }, false, false, mVideoViewLayout.getPlayerWidth(), mVideoViewLayout.getPlayerHeight());
    }

    /**
     * 播放器暂停或播放结束时，播放小图广告
     *
     * @param adBean
     */
    public void playImageAd(AdBean adBean) {
        // A pause or end image is small and inset, does not block the player, and runs no
        // countdown. It stays until it is closed or hidden by onPause, onStop or another ad.
        isAdOn = false;
        Util.setVisibility(small_image_ad_layout, VISIBLE);
        Util.setVisibility(big_image_ad_layout, GONE);
        Util.setVisibility(ad_progressbar, VISIBLE);
        setVisibility(VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins of 50 dp left and right and 40 dp top and bottom inset the image inside the
        // player.
        lp.setMargins(Util.dip2px(50), Util.dip2px(40), Util.dip2px(50), Util.dip2px(40));
        small_image_ad_layout.setLayoutParams(lp);
        ImageLoaderUtil.loadingImg(context, adBean.getMaterial(), small_ad_img,
                ImageLoaderUtil.loading_50, new CoreImageLoaderUtil.LoadingImageListener() {

                    @Override
                    public void onLoadFailed() {
                        Util.setVisibility(ad_progressbar, GONE);
                        setVisibility(GONE);
                    }

                    @Override
                    public <T> void onResourceReady(T response) {
                        Util.setVisibility(ad_progressbar, GONE);
                    }
                }, false, false, mVideoViewLayout.getPlayerWidth(), mVideoViewLayout.getPlayerHeight());
    }

    /**
     * 设置广告的宽高
     *
     * @param w
     * @param h
     */
    public void setAdVideoSize(int w, int h) {
        // Applies one size to the ad container, the inner layout, the big image area, the ad video
        // and this view; missing layout params on this view are created.
        ad_layout.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        new_ad_layout.setLayoutParams(new FrameLayout.LayoutParams(w, h));//设置整体范围卸载框架布局里
        big_image_ad_layout.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        video_ad.setVideoSize(w, h);//广告定义
        ViewGroup.LayoutParams layoutpar = this.getLayoutParams();
        if (layoutpar == null) {
            layoutpar = new ViewGroup.LayoutParams(w, h);
        } else {
            layoutpar.width = w;
            layoutpar.height = h;
        }
        this.setLayoutParams(layoutpar);
    }

    /**
     * 视频广告时长控制
     */
    private class VideoAdCount extends DownTimer {
        /**
         * Time left at the last tick, 0 before the first tick. getElapsedTime subtracts it from
         * totalTime to give the seek position on resume: a 15000 ms ad paused with 6000 ms left
         * resumes at 9000.
         */
        private long remainTime = 0;
        /**
         * Shadows the outer totalTime and keeps this countdown's own length.
         */
        private long totalTime = 0;

        public VideoAdCount(long millisInFuture) {
            super(millisInFuture);
            totalTime = millisInFuture;
        }

        @Override
        public void onInterval(long millisUntilFinished) {
            super.onInterval(millisUntilFinished);
            StringBuilder builder = new StringBuilder();
            // Seconds are truncated, so 4999 ms shows as 4.
            int time = (int) (millisUntilFinished / 1000);
            builder.append("<font color='#ff0000'>")
                    .append(time)
                    .append("</font>");
            builder.append("<font color='#ffffff'>")
                    .append(getResources().getString(R.string.video_second))
                    .append("</font>");
            ad_time.setText(Html.fromHtml(builder.toString()));
            remainTime = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // A finished countdown is let go: the next video ad gets one of its own, and a stop
            // doesn't end this one again.
            videoAdCount = null;
            // Clearing isAdOn lets touches pass again, and hiding both image areas and this layer
            // leaves the main video in view.
            isAdOn = false;
            ad_time.setText("0 " + getResources().getText(R.string.video_second));
            video_ad.pause();//把广告视频停止，
            Util.setVisibility(video_ad, GONE);
            Util.setVisibility(big_image_ad_layout, GONE);
            Util.setVisibility(small_image_ad_layout, GONE);
            setVisibility(GONE);
            // A pre-roll starts the main video, and a pause ad calls show(5000) on the player
            // layer; an end ad only hides.
            if (action == AD_START) {
                mVideoLayoutListener.loadVideoUrl(videoUrl);
            } else if (action == AD_PAUSE) {
                mVideoViewLayout.show(5000);
            }
            if(savedVolume != 0) {
                mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }

        public long getElapsedTime() {
            return (totalTime - remainTime);
        }

        @Override
        public void pause() {
            super.pause();
            // If 1000 ms or less was left at the last tick, the ad finishes and hands back now
            // instead of pausing. Before the first tick remainTime is still 0, so a pause then
            // finishes too.
            if (remainTime <= 1000) {
                onFinish();
            }
        }
    }

    /**
     * 图片广告时长控制
     */
    private class ImageAdCount extends DownTimer {
        /**
         * Image countdowns keep no remaining time. Their end hides the big image area and hands
         * back by action like the video countdown, without touching the volume.
         */
        public ImageAdCount(long millisInFuture) {
            super(millisInFuture);
        }

        @Override
        public void onInterval(long millisUntilFinished) {
            super.onInterval(millisUntilFinished);
            StringBuilder builder = new StringBuilder();
            int time = (int) (millisUntilFinished / 1000);
            builder.append("<font color='#ff0000'>")
                    .append(time)
                    .append("</font>");
            builder.append("<font color='#ffffff'>")
                    .append(getResources().getString(R.string.video_second))
                    .append("</font>");
            ad_time.setText(Html.fromHtml(builder.toString()));
        }

        @Override
        public void onFinish() {
            isAdOn = false;
            Util.setVisibility(big_image_ad_layout, GONE);
            setVisibility(GONE);
            if (action == AD_START) {
                mVideoLayoutListener.loadVideoUrl(videoUrl);
            } else if (action == AD_PAUSE) {
                mVideoViewLayout.show(5000);
            }
        }
    }

    public int getAction() {
        return action;
    }

    public String getOutLink() {
        return outLink;
    }

    /**
     * Shows the skip button when is_over parses to 1 or fails to parse, as with null or "abc",
     * since over starts at 1. Any other number, such as 0, hides it.
     */
    public void overAd(AdBean adBean) {
        String is_over = adBean.getIs_over();
        int over = 1;
        try {
            over = Integer.parseInt(is_over);
        } catch (NumberFormatException e) {

        }
        if (over == 1) {
            skip_ad.setVisibility(VISIBLE);
        } else {
            skip_ad.setVisibility(GONE); //界面变了，但是点击事件没有变
        }

    }

    /**
     * Only a blocking ad takes touches. It consumes every event and, on a press with a non-empty
     * outLink, opens the link through Go2Util; otherwise returning false passes the touch on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isAdOn) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!outLink.equals("")) {
                    if (adType == 0) {
                    }
                    Go2Util.goTo(context, "", outLink, "", null);
                }
                break;
        }
        return true;
    }

    /**
     * Resumes a pre-roll image countdown. For a video ad it shows the spinner, restarts the ad
     * video and seeks it back to the elapsed time.
     */
    @Override
    public void onResume() {
        if (imageAdCount != null && isStart) {
            imageAdCount.resume();
        }
        if (videoAdCount != null) {
            Util.setVisibility(ad_progressbar, VISIBLE);
            // The value is the elapsed time from getElapsedTime, used as the seek target in
            // milliseconds.
            int currentposition = (int) videoAdCount.getElapsedTime();//系统真正结束时间
            video_ad.start();
            video_ad.seekTo(currentposition);
            // The countdown paused at onStop goes on.
            videoAdCount.resume();
        }
    }

    /**
     * Reads isPause from the player layer, so initAdLayout must have run. A paused player gets the
     * pause ad; otherwise the small image is hidden.
     */
    @Override
    public void onPause() {
        if (mVideoViewLayout.isPause) {
            loadAd(PAUSE);
        } else {
            small_image_ad_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Pauses a pre-roll image countdown or else hides the small image. A video ad's countdown and
     * video pause too, and VideoAdCount.pause may finish the ad right here.
     */
    @Override
    public void onStop() {
        if (imageAdCount != null && isStart) {
            imageAdCount.pause();
        } else {
            Util.setVisibility(small_image_ad_layout, GONE);
        }
        if (videoAdCount != null) {
            videoAdCount.pause();
            video_ad.pause();
        }
    }

    /**
     * Shows the end ad through loadAd(END).
     */
    public void onComplement() {
        loadAd(END);
    }

    /**
     * Cancels and drops both countdowns, so onResume finds none, and stops the ad video.
     */
    @Override
    public void onDestroy() {
        if (imageAdCount != null) {
            imageAdCount.cancel();
            imageAdCount = null;
        }
        if (videoAdCount != null) {
            videoAdCount.cancel();
            videoAdCount = null;
        }
        if(video_ad != null){
            video_ad.stopPlayback();
        }
        // A muted ad that is still on gives the sound back.
        if (isAdOn && ad_volume.isChecked()) {
            mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }
}
