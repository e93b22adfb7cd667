package com.zenbefen.android.factory.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.compplayerbase.R;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ThirdStatisticsUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.CustomToast;

import java.util.Map;

/**
 * The video player view: the video with its controls (play/pause and full screen; in full screen
 * also a top bar with back and the title). A tap on the video shows or hides the controls, which
 * hide by themselves while playing. In portrait it is maxWidth wide at the host's ratio; in
 * landscape it fills the screen. An action bar given to it shows and hides with the controls
 * unless it is fixed, and is hidden in full screen. With auto-rotate, turning the device asks the
 * host for full screen or back. The host forwards its lifecycle: the video pauses with the screen,
 * lets its decoder go when the screen stops, and goes on where it was when the screen comes back.
 * The setters return the player, for chaining.
 */
public class VideoPlayerBase extends FrameLayout implements IVideoPlayerLifeCycle {
    private static final int HIDE_DELAY = 3000;

    protected String sign;
    protected Map<String, String> module_data;
    protected int ratioWidth = 4, ratioHeight = 3, maxWidth;
    protected VideoPlayListener listener;
    protected HogeActionBar actionBar;
    protected boolean autoRotate, hasFixedActionBar;
    protected PlayBean playBean;
    protected boolean isFull;
    /**
     * The user's pause (or the end, or a failure): the video is not started again by itself.
     */
    protected boolean isPause = true;

    protected final MyVideoView videoView;
    protected final LinearLayout topBar, bottomBar;
    protected final TextView titleView, playButton, fullButton, audioView;

    /**
     * True while the decoder is let go (after onStop or a failure); playing again reloads the
     * video at stopPosition.
     */
    private boolean released;
    private int stopPosition;
    private OrientationEventListener orientationListener;
    private int sensedOrientation = Configuration.ORIENTATION_UNDEFINED;

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            showControls(false);
        }
    };

    public VideoPlayerBase(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new MyVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        audioView = text(R.string.player_audio);
        audioView.setVisibility(GONE);
        addView(audioView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        topBar = bar(Gravity.TOP);
        TextView back = text(R.string.player_back);
        topBar.addView(back);
        titleView = text(0);
        titleView.setSingleLine(true);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        topBar.setVisibility(GONE);

        bottomBar = bar(Gravity.BOTTOM);
        playButton = text(R.string.player_pause);
        bottomBar.addView(playButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullButton = text(R.string.player_full);
        bottomBar.addView(fullButton);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls(bottomBar.getVisibility() != VISIBLE);
            }
        });
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.back();
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPause) {
                    play();
                } else {
                    isPause = true;
                    videoView.pause();
                    showControls(true);
                }
            }
        });
        fullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (isFull) {
                    listener.back();
                } else {
                    listener.fullScreen();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPause = true;
                showControls(true);
                if (onCompletionListener != null) {
                    onCompletionListener.onComplement();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPause = true;
                released = true;
                showControls(true);
                CustomToast.showToast(getContext(), R.string.player_error, 0);
                return true;
            }
        });
    }

    private TextView text(int resId) {
        TextView view = new TextView(getContext());
        if (resId != 0) {
            view.setText(resId);
        }
        view.setTextColor(Color.WHITE);
        view.setPadding(Util.toDip(10), Util.toDip(8), Util.toDip(10), Util.toDip(8));
        return view;
    }

    private LinearLayout bar(int gravity) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    /**
     * The player's portrait size: maxWidth wide, ratioWidth:ratioHeight.
     */
    public VideoPlayerBase setVideoLayoutBaseData(String sign, Map<String, String> module_data, int ratioWidth, int ratioHeight, int maxWidth) {
        this.sign = sign;
        this.module_data = module_data;
        this.ratioWidth = ratioWidth;
        this.ratioHeight = ratioHeight;
        this.maxWidth = maxWidth;
        return this;
    }

    public VideoPlayerBase setOnVideoPlayListener(VideoPlayListener listener) {
        this.listener = listener;
        return this;
    }

    public VideoPlayerBase showWithActionBar(HogeActionBar actionBar) {
        this.actionBar = actionBar;
        return this;
    }

    public VideoPlayerBase setAutoRoate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        followDevice(autoRotate);
        return this;
    }

    /**
     * A fixed action bar stays while the controls hide.
     */
    public VideoPlayerBase setHasFixedActionBar(boolean hasFixedActionBar) {
        this.hasFixedActionBar = hasFixedActionBar;
        return this;
    }

    public VideoPlayerBase setVideoTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public void onOrientationPortrait() {
        isFull = false;
        setSize(maxWidth, maxWidth * ratioHeight / ratioWidth);
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullButton.setText(R.string.player_full);
        showControls(true);
    }

    public void onOrientationLandscape() {
        isFull = true;
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullButton.setText(R.string.player_exit_full);
        Util.setVisibility(actionBar, GONE);
        showControls(true);
    }

    public boolean isFull() {
        return isFull;
    }

    /**
     * Plays the bean's video from its start; its title, when it has one, becomes the player's.
     */
    public void setPlayBean(PlayBean playBean) {
        this.playBean = playBean;
        if (!Util.isEmpty(playBean.getTitle())) {
            setVideoTitle(playBean.getTitle());
        }
        videoView.setVideoPath(playBean.getM3u8());
        released = false;
        stopPosition = 0;
        play();
    }

    /**
     * "1" for a sound-only item: the player says so where the picture would be.
     */
    public void setIs_audio(String isAudio) {
        audioView.setVisibility("1".equals(isAudio) ? VISIBLE : GONE);
    }

    private void play() {
        isPause = false;
        if (released && playBean != null) {
            videoView.setVideoPath(playBean.getM3u8());
            videoView.seekTo(stopPosition);
            released = false;
        }
        videoView.start();
        showControls(true);
    }

    private void setSize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
    }

    /**
     * Shows or hides the controls (the top bar only in full screen) and the action bar with them;
     * shown while playing, they hide again after a while.
     */
    protected void showControls(boolean show) {
        removeCallbacks(hideControls);
        playButton.setText(isPause ? R.string.player_play : R.string.player_pause);
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        topBar.setVisibility(show && isFull ? VISIBLE : GONE);
        if (!isFull) {
            Util.setVisibility(actionBar, show || hasFixedActionBar ? VISIBLE : GONE);
        }
        if (show && !isPause) {
            postDelayed(hideControls, HIDE_DELAY);
        }
    }

    /**
     * Turning the device to landscape asks for full screen, turning it back asks to leave it. Only
     * a change of the sensed orientation counts, so a full screen asked for by the button stays
     * while the device is still upright.
     */
    private void followDevice(boolean follow) {
        if (follow && orientationListener == null) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    if (degrees == ORIENTATION_UNKNOWN || listener == null) {
                        return;
                    }
                    int sensed = degrees > 60 && degrees < 120 || degrees > 240 && degrees < 300 ? Configuration.ORIENTATION_LANDSCAPE
                            : degrees < 30 || degrees > 330 ? Configuration.ORIENTATION_PORTRAIT : sensedOrientation;
                    if (sensed == sensedOrientation) {
                        return;
                    }
                    boolean first = sensedOrientation == Configuration.ORIENTATION_UNDEFINED;
                    sensedOrientation = sensed;
                    if (first) {
                        return;
                    }
                    if (sensed == Configuration.ORIENTATION_LANDSCAPE && !isFull) {
                        listener.fullScreen();
                    } else if (sensed == Configuration.ORIENTATION_PORTRAIT && isFull) {
                        listener.back();
                    }
                }
            };
        }
        if (follow) {
            orientationListener.enable();
        } else if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        followDevice(autoRotate);
        if (playBean != null && !isPause) {
            play();
        }
    }

    @Override
    public void onPause() {
        followDevice(false);
        videoView.pause();
    }

    @Override
    public void onStop() {
        if (playBean != null && !released) {
            stopPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
            released = true;
        }
    }

    @Override
    public void onDestroy() {
        followDevice(false);
        removeCallbacks(hideControls);
        videoView.stopPlayback();
    }

    // The members the article pages use: a video by its url, from a position, with a picture over
    // it, and the host told when it ends.

    private OnCompletionListener onCompletionListener;
    private long playPosition;
    private long knownDuration;
    private ImageView imageOnVideo;
    private boolean upload;
    private String uploadId, uploadName, uploadModule, uploadColumn;

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    /**
     * Where the next video set starts (ms).
     */
    public void setPlay_position(long position) {
        playPosition = position;
    }

    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * The video's length when it is known beforehand (ms), for a stream that can't tell it.
     */
    public void setmDuration(long duration) {
        knownDuration = duration;
    }

    /**
     * The picture over the video, made on first use (hidden until shown).
     */
    public ImageView getImageOnVideoView() {
        if (imageOnVideo == null) {
            imageOnVideo = new ImageView(getContext());
            imageOnVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageOnVideo.setVisibility(GONE);
            addView(imageOnVideo, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return imageOnVideo;
    }

    public VideoPlayerBase setProgramName(String name) {
        return setVideoTitle(name);
    }

    /**
     * With upload, each video set is counted as a play of the item (id, name, module, column) by
     * the statistics.
     */
    public VideoPlayerBase setUploadData(boolean upload, String id, String name, String moduleId, String columnName) {
        this.upload = upload;
        uploadId = id;
        uploadName = name;
        uploadModule = moduleId;
        uploadColumn = columnName;
        return this;
    }

    /**
     * Plays the url from the position set before.
     */
    public void setVideoUrl(String url) {
        PlayBean bean = new PlayBean();
        bean.setM3u8(url);
        setPlayBean(bean);
        if (playPosition > 0) {
            videoView.seekTo((int) playPosition);
        }
        if (upload) {
            ThirdStatisticsUtil.onNormalAction(getContext(), uploadName, uploadId, uploadModule, "play", uploadColumn);
        }
    }
}
