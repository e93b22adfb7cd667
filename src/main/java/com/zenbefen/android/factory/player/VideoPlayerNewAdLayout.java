/*
 * Shows start, pause and end ads as an overlay on a content player, and hands playback back to
 * that player when an ad finishes, is skipped or fails. initAdLayout must run first: it stores the
 * ad and play beans, the player and the listener, gets the audio service, loads the start ad and
 * wires the controls. loadAd picks the ad for a state and sends it to a video, full image or small
 * image display; action records the slot, and each countdown's end hands over according to it.
 * Video ad timing passes from a background Timer poll to a handler on the thread that built the
 * view. The lifecycle callbacks pause, resume and tear down the countdowns and the player.
 */
package com.zenbefen.android.factory.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.player.util.DownTimer;
import com.zenbefen.android.factory.player.util.VideoPlayerUtil;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.CoreImageLoaderUtil;
import com.zenbefen.android.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the inflated ad layout as its child, so this view's own visibility shows or hides the
 * whole ad.
 */
public class VideoPlayerNewAdLayout extends FrameLayout implements IVideoPlayerLifeCycle{
    /**
     * isAdOn is true while a start, end or video ad runs, and touches, resumes and start
     * hand-overs check it; a small pause image leaves it false.
     */
    private boolean skip = false, isAdOn;
    private TextView skip_ad;
    private AudioManager mAM;
    public static final int START = 0;
    public static final int PAUSE = 1;
    public static final int END = 2;
    public static final int PAUSE_AD = 4;

    /**
     * States passed to loadAd and kept in action; every hand-over branches on them.
     */
    public static final int AD_START = 0;
    public static final int AD_PAUSE = 1;
    public static final int AD_END = 2;
    public static final int AD_RESUME = 3;
    /**
     * Music stream volume read at each loadAd. It is restored when a video ad ends, is skipped or
     * fails, unless it read 0.
     */
    private int savedVolume = 0;
    private ImageView big_ad_img, small_ad_img, close_image_ad;
    private TextView ad_time;
    private LinearLayout volumn_layout;
    private ToggleButton ad_volume;
    /**
     * Countdowns for full image and video ads. Each is null when no countdown of its kind exists,
     * and onPrepared and the lifecycle methods test that.
     */
    private ImageAdCount imageAdCount;
    private VideoAdCount videoAdCount;
    private ProgressBar ad_progressbar;

    /**
     * Timer and task of the one-second poll started in onPrepared; cancelTimer clears both.
     */
    private Timer timer;
    private TimerTask timerTask;

    private View adview_layout, video_ad_cover;
    private ImageView video_ad_fullscreen;
    private FrameLayout ad_layout;
    private RelativeLayout big_image_ad_layout, small_image_ad_layout, new_ad_layout;
    private Context context;
    private VideoPlayListener mVideoLayoutListener;
    private VideoPlayerBase mVideoViewLayout;
    private PlayBean bean;
    private MyVideoView video_ad;
    private AdBaseBean adbasebean;
    private long pauseTime = 0;
    private long totalTime = 0;
    /**
     * Ad slot last loaded, or -1 before any loadAd.
     */
    private int action = -1;
    /**
     * 1 for a video ad and 0 for an image ad; skip stops the video player only for 1.
     */
    private int adType = 0;
    private int maxWidth;
    /**
     * Link opened on a press; when it is empty, a press opens nothing.
     */
    private String outLink = "";
    /**
     * Pixel size of the ad video as reported by the player. setVideoSize uses it as the aspect
     * ratio, and it stays 0 until onPrepared sets it.
     */
    private int ratioWidth = 0, ratioHeight = 0;
    /**
     * True once the start slot is loaded; onStop pauses the image countdown only then.
     */
    private boolean isStart = false;
    private ImageView back_view;

    public VideoPlayerNewAdLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerNewAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerNewAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout directly under this view.
        adview_layout = LayoutInflater.from(context).inflate(R.layout.video_player_ad_layout, this);
        assignViews(adview_layout);
        // The check uses the canonical class name of the context, so any class whose name contains
        // that text hides the fullscreen button.
        if (context.getClass().getCanonicalName().contains("VideoPlayerActivity")) {
            Util.setVisibility(video_ad_fullscreen, GONE);
        }
    }

    private void assignViews(View v) {
        ad_layout = (FrameLayout) v.findViewById(R.id.ad_layout);
        new_ad_layout = (RelativeLayout) v.findViewById(R.id.new_ad_layout);
        big_image_ad_layout = (RelativeLayout) v.findViewById(R.id.big_ad_image_layout);
        small_image_ad_layout = (RelativeLayout) v.findViewById(R.id.small_ad_image_layout);
        video_ad = (MyVideoView) v.findViewById(R.id.video_ad);
        big_ad_img = (ImageView) v.findViewById(R.id.big_ad_img);
        small_ad_img = (ImageView) v.findViewById(R.id.small_ad_img);
        ad_time = (TextView) v.findViewById(R.id.ad_time);
        volumn_layout = (LinearLayout) v.findViewById(R.id.volumn_layout);
        ad_volume = (ToggleButton) v.findViewById(R.id.ad_volume);
        skip_ad = (TextView) v.findViewById(R.id.skip_ad);
        video_ad_fullscreen = (ImageView) v.findViewById(R.id.video_ad_fullscreen);
        ad_progressbar = (ProgressBar) v.findViewById(R.id.ad_progressbar);
        close_image_ad = (ImageView) v.findViewById(R.id.close_image_ad);
        video_ad_cover = v.findViewById(R.id.video_ad_cover);
        back_view = (ImageView) v.findViewById(R.id.back_view);
    }

    /**
     * When true, the back button stays hidden for every ad shown afterwards.
     */
    private boolean hideBackView = false;

    /**
     * Setting false doesn't reshow the button now; the next playVideoAd or playFullImageAd shows
     * it.
     */
    public void setHideBackView(boolean hideBackView) {
        this.hideBackView = hideBackView;
        if (hideBackView) {
            Util.setVisibility(back_view, GONE);
        }
    }

    public boolean isAdOn() {
        return isAdOn;
    }

    public void setAdOn(boolean adOn) {
        isAdOn = adOn;
    }

    /**
     * loadAd does nothing while adbasebean is null, so no ad can show before this call. mAM is
     * fetched before the start ad loads because loadAd reads the volume through it, and the start
     * ad is loaded before the listeners below are attached.
     */
    public void initAdLayout(final AdBaseBean baseBean, final PlayBean playBean, final VideoPlayerBase videoPlayerBase, final VideoPlayListener videoPlayListener) {
        this.bean = playBean;
        this.adbasebean = baseBean;
        this.mVideoViewLayout = videoPlayerBase;
        this.mVideoLayoutListener = videoPlayListener;
        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        loadAd(AD_START);
        // Pins all four edges so ad_layout fills its RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ad_layout.setLayoutParams(layoutParams);
        back_view.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Outside fullscreen the back button finishes the hosting activity, so context
                // must be an Activity there; in fullscreen it calls the listener's back().
                if (!videoPlayerBase.isFull()) {
                    ((Activity) context).finish();
                } else {
                    videoPlayListener.back();
                }
            }
        });
        close_image_ad.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                // Only hides the overlay: a running countdown keeps going and still hands over
                // when it ends.
                VideoPlayerNewAdLayout.this.setVisibility(View.GONE);
            }
        });
        ad_layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards each touch so that a press opens the ad link. Returning false lets
                // ad_layout handle the touch itself as well.
                onTouchEvent(event);
                return false;
            }
        });
        //全屏
        video_ad_fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: outside fullscreen it asks the listener for fullscreen, inside it calls
                // back().
                if (!videoPlayerBase.isFull()) {
                    videoPlayListener.fullScreen();
                } else {
                    videoPlayListener.back();
                }
            }
        });

        // Skipping hides the overlay at once. Play resumes the same way as when the ad finishes:
        // content starts after a start ad, and the next episode or completion follows an end ad.
        // The countdown timers are cancelled here, so that they don't hand over a second time.
        skip_ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.setVisibility(video_ad, GONE);
                setVisibility(GONE);
                Util.setVisibility(ad_progressbar, GONE);
                isAdOn = false;
                if (imageAdCount != null) {
                    imageAdCount.cancel();
                    imageAdCount = null;
                }
                if (videoAdCount != null) {
                    videoAdCount.cancel();
                    videoAdCount = null;
                }
                // Only a video ad has a player to stop.
                if (adType == 1) {
                    video_ad.stopPlayback();
                }
                // No branch runs for a skipped pause ad; it is only hidden.
                if (action == AD_START) {
                    videoPlayerBase.setPlayBean(bean);
                } else if (action == AD_END) {
                    onEnd();
                }
                if (savedVolume != 0) {
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        });

        ad_volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means muted. The stream goes to 0 and the saved value in savedVolume is kept
                // for restoring later.
                if (isChecked) {
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    ad_volume.setBackgroundResource(R.drawable.video_player_ad_quiet);
                } else {
                    ad_volume.setBackgroundResource(R.drawable.video_player_ad_volume);
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
        });
        video_ad.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // If reading the size throws, the earlier ratio values stay and setVideoSize works
                // from them.
                try {
                    ratioWidth = mediaPlayer.getVideoWidth();
                    ratioHeight = mediaPlayer.getVideoHeight();
                } catch (Exception e) {
                }
                setVideoSize();
                video_ad.start();
                Util.setVisibility(video_ad_cover, GONE);
                // When a countdown already exists, playback jumps to the time it has counted so
                // far. Example: a 15000 ms ad with 11000 ms left seeks to 4000.
                int pos = 0;
                if (videoAdCount != null) {
                    pos = (int) videoAdCount.getElapsedTime();
                    video_ad.seekTo(pos);
                }
                // Any earlier poll is cancelled so that only one runs.
                cancelTimer();
                timer = new Timer();
                final int finalPos = pos;
                // Runs on the Timer thread until playback moves. Past the seek point it asks the
                // handler to resume the existing countdown; with no countdown, any position past 0
                // asks for a new one of totalTime. So the countdown doesn't run while the player
                // still sits at its start position.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (videoAdCount != null) {
                            LogUtil.e("#########" + finalPos);
                            if (video_ad.getCurrentPosition() > finalPos) {
                                handler.sendEmptyMessage(1);
                                cancelTimer();
                            }
                        } else {
                            if (video_ad.getCurrentPosition() > 0) {
                                // totalTime goes as arg1, cast to int milliseconds.
                                handler.sendMessage(handler.obtainMessage(2, (int) totalTime, 0));
                                cancelTimer();
                            }
                        }
                    }
                };
                // The first check runs at once, then one every 1000 ms.
                timer.schedule(timerTask, 0, 1000);
            }
        });
        // A failed ad acts like a finished one, its countdown stopped: content starts after a start
        // ad, controls show after a pause ad, and the next episode or completion follows an end ad.
        // Returning false leaves the platform's default error handling in place.
        video_ad.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isAdOn = false;
                if (videoAdCount != null) {
                    videoAdCount.cancel();
                    videoAdCount = null;
                }
                ad_time.setText("0 " + getResources().getString(R.string.video_second));
                video_ad.pause();
                Util.setVisibility(video_ad, View.GONE);
                Util.setVisibility(big_image_ad_layout, View.GONE);
                Util.setVisibility(small_image_ad_layout, View.GONE);
                setVisibility(View.GONE);
                if (action == AD_START) {
                    videoPlayerBase.setPlayBean(bean);
                } else if (action == AD_PAUSE) {
                    videoPlayerBase.show(5000);
                } else if (action == AD_END) {
                    onEnd();
                }
                if (savedVolume != 0)
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                return false;
            }
        });
    }

    /**
     * Each call hides the volume controls, cover and video view, reads the current volume into
     * savedVolume, resets the mute toggle, then shows the ad for state. A missing start ad hands
     * the play bean straight to the player; a missing pause or end ad shows nothing but still
     * leaves action set.
     */
    public void loadAd(int state) {
        if (adbasebean != null) {
            isStart = false;
            Util.setVisibility(volumn_layout, View.GONE);
            Util.setVisibility(video_ad_cover, View.GONE);
            Util.setVisibility(video_ad, View.GONE);
            // The volume is read before the toggle is unchecked, so if unchecking fires the
            // listener, it writes back this same level.
            savedVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
            ad_volume.setBackgroundResource(R.drawable.video_player_ad_volume);
            ad_volume.setChecked(false);
            AdBean start_bean = adbasebean.getStart_bean();
            AdBean pause_bean = adbasebean.getPause_bean();
            AdBean endAd = adbasebean.getEnd_bean();
            switch (state) {
                case AD_START:
                    action = AD_START;
                    isStart = true;
                    if (start_bean != null) {
                        outLink = start_bean.getLink();
                        totalTime = VideoPlayerUtil.getAdTime(start_bean);
                        overAd(start_bean);
                        // Any type other than "video" is shown as a full image.
                        if (start_bean.getType().equals("video")) {
                            adType = 1;
                            playVideoAd(start_bean);
                        } else {
                            adType = 0;
                            isStart = true;
                            playFullImageAd(start_bean);
                        }
                    } else {
                        mVideoViewLayout.setPlayBean(bean);
                    }
                    break;
                case AD_PAUSE:
                    action = AD_PAUSE;
                    if (pause_bean != null) {
                        outLink = pause_bean.getLink();
                        totalTime = VideoPlayerUtil.getAdTime(pause_bean);
                        overAd(pause_bean);
                        if (pause_bean.getType().equals("video")) {
                            // A video countdown left over from an earlier ad is cancelled and then
                            // finished. Its onFinish runs the hand-over for the current action,
                            // now AD_PAUSE, restores the volume and clears videoAdCount before the
                            // new ad starts.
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
                case AD_END:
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
                            playFullImageAd(endAd);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows the video surface and its controls and sets the material as the path. The countdown
     * does not start here but in the prepared listener's poll, once playback moves. An empty
     * material leaves the player's path unchanged.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void playVideoAd(AdBean adBean) {
        isAdOn = true;
        setVisibility(View.VISIBLE);
        if (hideBackView) {
            Util.setVisibility(back_view, View.GONE);
        } else {
            Util.setVisibility(back_view, View.VISIBLE);
        }
        Util.setVisibility(volumn_layout, View.VISIBLE);
        Util.setVisibility(video_ad_cover, View.VISIBLE);
        Util.setVisibility(ad_progressbar, View.VISIBLE);
        Util.setVisibility(small_image_ad_layout, View.GONE);
        Util.setVisibility(big_image_ad_layout, View.VISIBLE);
        Util.setVisibility(video_ad, View.VISIBLE);
        // Layers this player's surface above other media surfaces in the window.
        video_ad.setZOrderMediaOverlay(true);
        if (!Util.isEmpty(adBean.getMaterial())) {
            video_ad.setVideoPath(adBean.getMaterial());
        }
        StringBuilder sb = new StringBuilder();
        // Shows the full length in whole seconds before counting starts, e.g. 15000 ms gives 15,
        // with the number in red and the unit in white.
        sb.append("<font color='#ff0000'>").append(VideoPlayerUtil.getAdTime(adBean) / 1000).append("</font>").append("<font color='#ffffff'>").append(" " + getResources().getString(R.string.video_second) + "</font>");
        ad_time.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Shows a full-size image ad, requested at the player's current width and height. Its
     * countdown of getAdTime starts only after the image has loaded.
     */
    public void playFullImageAd(AdBean adBean) {
        isAdOn = true;
        if (hideBackView) {
            Util.setVisibility(back_view, View.GONE);
        } else {
            Util.setVisibility(back_view, View.VISIBLE);
        }
        Util.setVisibility(ad_progressbar, View.VISIBLE);
        Util.setVisibility(small_image_ad_layout, View.GONE);
        Util.setVisibility(big_image_ad_layout, View.VISIBLE);
        setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#ff0000'>").append(VideoPlayerUtil.getAdTime(adBean) / 1000).append("</font>").append("<font color='#ffffff'>").append(" " + getResources().getString(R.string.video_second) + "</font>");
        ad_time.setText(Html.fromHtml(sb.toString()));
        ImageLoaderUtil.loadingImg(context, adBean.getMaterial(), big_ad_img, ImageLoaderUtil.loading_50, new CoreImageLoaderUtil.LoadingImageListener() {
            @Override
            public void onLoadFailed() {
                // A failed image ends as a finished one: content starts after a start ad, and the
                // next episode or completion follows a full image end ad.
                isAdOn = false;
                Util.setVisibility(ad_progressbar, View.GONE);
                setVisibility(View.GONE);
                if (action == AD_START) {
                    mVideoViewLayout.setPlayBean(bean);
                } else {
                    onEnd();
                }
            }

            @Override
            public <T> void onResourceReady(T response) {
                Util.setVisibility(ad_progressbar, View.GONE);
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
     * 展示小图广告
     *
     * @param adBean
     */
    public void playImageAd(AdBean adBean) {
        // The small pause image leaves isAdOn false, so a press opens no link and onResume resumes
        // nothing; it runs no countdown of its own.
        isAdOn = false;
        Util.setVisibility(back_view, View.GONE);
        Util.setVisibility(small_image_ad_layout, View.VISIBLE);
        Util.setVisibility(big_image_ad_layout, View.GONE);
        Util.setVisibility(ad_progressbar, View.VISIBLE);
        setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Insets the small image 50 dp left and right and 40 dp top and bottom.
        lp.setMargins(Util.dip2px(50), Util.dip2px(40), Util.dip2px(50), Util.dip2px(40));
        small_image_ad_layout.setLayoutParams(lp);
        ImageLoaderUtil.loadingImg(context, adBean.getMaterial(), small_ad_img, ImageLoaderUtil.loading_50, new CoreImageLoaderUtil.LoadingImageListener() {
            @Override
            public void onLoadFailed() {
                // A failed small image only hides the overlay; no hand-over runs.
                Util.setVisibility(ad_progressbar, View.GONE);
                setVisibility(View.GONE);
            }

            @Override
            public <T> void onResourceReady(T response) {
                Util.setVisibility(ad_progressbar, View.GONE);
            }
        }, false, false, mVideoViewLayout.getPlayerWidth(), mVideoViewLayout.getPlayerHeight());
    }

    /**
     * Sets every ad container and this view to one size, creating layout params if the view has
     * none yet, then refits the video to its aspect ratio.
     */
    public void setAdVideoSize(int width, int height) {
        ad_layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        new_ad_layout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        big_image_ad_layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        video_ad.setVideoSize(width, height);
        ViewGroup.LayoutParams layoutpar = getLayoutParams();
        if (layoutpar == null) {
            layoutpar = new ViewGroup.LayoutParams(width, height);
        } else {
            layoutpar.width = width;
            layoutpar.height = height;
        }
        setLayoutParams(layoutpar);
        setVideoSize();
    }

    public int getAction() {
        return action;
    }

    public String getOutLink() {
        return outLink;
    }

    /**
     * The skip button shows when is_over parses to 1. It also shows when is_over is null or not a
     * number, because the default of 1 survives the failed parse. Any other number hides it.
     */
    public void overAd(AdBean adBean) {
        String is_over = adBean.getIs_over();
        int over = 1;
        try {
            over = Integer.parseInt(is_over);
        } catch (NumberFormatException e) {
        }
        if (over == 1) {
            skip_ad.setVisibility(View.VISIBLE);
        } else {
            skip_ad.setVisibility(View.GONE);
        }

    }

    /**
     * While an ad is on, a press with a non-empty link opens it through Go2Util, and every event
     * is consumed. With no ad on, events pass through unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isAdOn) return false;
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
     * Moves to the next item when the drama adapter holds more than one, otherwise reports
     * completion. End ads, and their skips and failures, route here.
     */
    public void onEnd() {
        if (mVideoViewLayout.getDramaAdapter() != null && mVideoViewLayout.getDramaAdapter().getCount() > 1) {
            mVideoViewLayout.getDramaAdapter().next();
        } else {
            mVideoViewLayout.onComplete();
        }
    }


    /** lifecycle **/

    @Override
    public void onResume() {
        // Only an ad still marked on is resumed. A video ad restarts its player here, and the
        // countdown paused at onStop goes on.
        if (imageAdCount != null && isAdOn()) {
            imageAdCount.resume();
        }
        if (videoAdCount != null && isAdOn()) {
            Util.setVisibility(ad_progressbar, View.VISIBLE);
            video_ad.start();
            videoAdCount.resume();
        }
    }

    /**
     * Shows the pause ad only when the player's isPause flag is set; otherwise the small pause
     * image is hidden.
     */
    @Override
    public void onPause() {
        if (mVideoViewLayout.isPause) {
            loadAd(AD_PAUSE);
        } else {
            small_image_ad_layout.setVisibility(GONE);
        }
    }

    @Override
    public void onStop() {//这儿没有考虑isAdOn
        // The image countdown is paused only when the start slot was loaded; otherwise the small
        // image is hidden.
        if (imageAdCount != null && isStart) {
            imageAdCount.pause();
        } else {
            Util.setVisibility(small_image_ad_layout, GONE);
        }
        // A video countdown pauses together with its player. Its pause finishes the ad at once
        // when 1000 ms or less remain.
        if (videoAdCount != null) {
            videoAdCount.pause();
            video_ad.pause();
        }
        // The poll is cancelled; the next onPrepared starts a new one.
        cancelTimer();
    }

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
        if (video_ad != null) {
            video_ad.stopPlayback();
        }
        cancelTimer();
        // A muted ad that is still on gives the sound back.
        if (isAdOn && ad_volume.isChecked()) {
            mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Loads the end ad when content completes.
     */
    public void onComplement() {
        loadAd(AD_END);
    }

    /**
     * Fields already null are skipped, so repeated calls do nothing more.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Keeps the ad's aspect ratio at a fixed height: Variable.HEIGHT in fullscreen, otherwise the
     * player's height. Example: a 1280x720 ad at height 540 gets width 1280*540/720 = 960. Nothing
     * changes until onPrepared has set both ratio values.
     */
    public void setVideoSize() {
        if (ratioWidth != 0 && ratioHeight != 0) {
            if (mVideoViewLayout.isFull()) {
                video_ad.setDimensions(ratioWidth * Variable.HEIGHT / ratioHeight, Variable.HEIGHT);
            } else {
                video_ad.setDimensions(ratioWidth * mVideoViewLayout.getHeight() / ratioHeight, mVideoViewLayout.getHeight());
            }
        }
    }

    /**
     * Countdown for full image ads. Each interval rewrites the whole seconds left, and onFinish
     * hides the ad and hands over according to action.
     */
    private class ImageAdCount extends DownTimer {
        public ImageAdCount(long millisInFuture) {
            super(millisInFuture);
        }

        @Override
        public void onInterval(long millisUntilFinished) {
            super.onInterval(millisUntilFinished);
            StringBuilder sb = new StringBuilder();
            int time = (int) (millisUntilFinished / 1000);
            sb.append("<font color='#ff0000'>").append(time).append("</font>").append("<font color='#ffffff'>").append(" " + getResources().getString(R.string.video_second) + "</font>");
            ad_time.setText(Html.fromHtml(sb.toString()));
        }

        @Override
        public void onFinish() {
            Util.setVisibility(big_image_ad_layout, View.GONE);
            setVisibility(View.GONE);
            if (action == AD_START) {
                // When the ad is no longer on, the start hand-over is skipped and isAdOn is left
                // as it is.
                if (!isAdOn()) return;
                mVideoViewLayout.setPlayBean(bean);
            } else if (action == AD_PAUSE) {
                mVideoViewLayout.show(5000);
            } else {
                onEnd();
            }
            isAdOn = false;
        }
    }

    /**
     * Countdown for video ads. It also tracks the time left, so that onPrepared can seek to the
     * elapsed point and pause can finish an ad near its end.
     */
    private class VideoAdCount extends DownTimer {
        private long remainTime = 0L;
        private long totalTime;

        public VideoAdCount(long millisInFuture) {
            super(millisInFuture);
            this.totalTime = millisInFuture;

        }

        @Override
        public void onInterval(long millisUntilFinished) {
            super.onInterval(millisUntilFinished);
            // The first interval shows that counting has begun, so the loading bar is hidden.
            Util.setVisibility(ad_progressbar, View.GONE);
            StringBuilder sb = new StringBuilder();
            int time = (int) (millisUntilFinished / 1000);
            sb.append("<font color='#ff0000'>").append(time).append("</font>").append("<font color='#ffffff'>").append(" " + getResources().getString(R.string.video_second) + "</font>");
            ad_time.setText(Html.fromHtml(sb.toString()));
            // Saved for getElapsedTime and for the near-end check in pause.
            remainTime = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            // A finished countdown is let go: the next video ad gets one of its own, and a stop
            // doesn't end this one again.
            videoAdCount = null;
            ad_time.setText("0 " + getResources().getString(R.string.video_second));
            video_ad.pause();
            Util.setVisibility(video_ad, View.GONE);
            Util.setVisibility(big_image_ad_layout, View.GONE);
            Util.setVisibility(small_image_ad_layout, View.GONE);
            setVisibility(View.GONE);
            if (action == AD_START) {
                // A start ad that is no longer on doesn't reach the player again; this return also
                // skips the volume restore and the isAdOn reset below.
                if (!isAdOn()) return;
                mVideoViewLayout.setPlayBean(bean);
            } else if (action == AD_PAUSE) {
                mVideoViewLayout.show(5000);
            } else if (action == AD_END) {
                onEnd();
            }
            if (savedVolume != 0) {
                mAM.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            isAdOn = false;
        }

        /**
         * Elapsed equals total minus remaining, e.g. 15000 - 11000 = 4000 ms. Before the first
         * interval remainTime is 0, so this returns the full length.
         */
        public long getElapsedTime() {
            return totalTime - remainTime;
        }

        public long getVideoPos() {
            return remainTime;
        }

        /**
         * Within the last second the ad is finished now instead of being left to resume.
         * remainTime is also 0 before the first interval, so a pause at that point finishes the ad
         * too.
         */
        @Override
        public void pause() {
            super.pause();
            if (remainTime <= 1000) {
                onFinish();
            }
        }
    }

    /**
     * Receives the poll's messages on the thread that built this view: 1 resumes the existing
     * video countdown, 2 starts a new one of arg1 ms, and 0 does nothing.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    videoAdCount.resume();
                    break;
                case 2:
                    videoAdCount = new VideoAdCount(msg.arg1);
                    videoAdCount.start();
                    break;
            }
        }

    };
}
