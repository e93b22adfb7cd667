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
import com.zenbefen.android.factory.adapter.DataListAdapter;
import com.zenbefen.android.factory.bean.AdBaseBean;
import com.zenbefen.android.factory.bean.LiveBaseBean;
import com.zenbefen.android.factory.compplayerbase.R;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.ui.views.MyVideoView;
import com.zenbefen.android.factory.util.ThirdStatisticsUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.CustomToast;

import java.util.List;
import java.util.Map;

/**
 * The video player view: the video with its controls (play/pause and full screen; in full screen
 * also a top bar with back, the title, share and comment). A tap on the video shows or hides the
 * controls, which hide by themselves while playing. In portrait it is maxWidth wide at the host's
 * ratio; in landscape it fills the screen. An action bar given to it shows and hides with the
 * controls unless it is fixed, and is hidden in full screen. With auto-rotate, turning the device
 * asks the host for full screen or back. The host forwards its lifecycle: the video pauses with the screen,
 * lets its decoder go when the screen stops, and goes on where it was when the screen comes back.
 * The setters return the player, for chaining.
 */
public class VideoPlayerBase extends FrameLayout implements IVideoPlayerLifeCycle {
    /**
     * Milliseconds the controls stay up while playing before they hide.
     */
    private static final int HIDE_DELAY = 3000;

    protected String sign;
    protected Map<String, String> module_data;
    /**
     * 4:3 until setVideoLayoutBaseData. Until then maxWidth is 0, so the portrait size is 0 by 0.
     */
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
        TextView share = text(R.string.player_share);
        topBar.addView(share);
        TextView comment = text(R.string.player_comment);
        topBar.addView(comment);
        // Shown only in full screen, by showControls.
        topBar.setVisibility(GONE);

        bottomBar = bar(Gravity.BOTTOM);
        playButton = text(R.string.player_pause);
        bottomBar.addView(playButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        fullButton = text(R.string.player_full);
        bottomBar.addView(fullButton);

        // The bottom bar shows in both orientations, so its visibility decides whether a tap shows
        // or hides.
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
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.share();
                }
            }
        });
        comment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.comment();
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // play also reloads the video after the decoder was let go.
                if (isPause) {
                    play();
                } else {
                    // Set before showControls, so the button reads play and no hide gets posted.
                    isPause = true;
                    videoView.pause();
                    showControls(true);
                }
                // Called for both pause and play; the ad layer hears of it only while no ad is on.
                adPause();
            }
        });
        fullButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // The host decides the orientation. The player sizes itself only when the host
                // calls onOrientationPortrait or onOrientationLandscape.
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
                // The controls stay up, and the button offers to play it again.
                isPause = true;
                showControls(true);
                if (onCompletionListener != null) {
                    onCompletionListener.onComplement();
                }
                adComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPause = true;
                // Marks the decoder as gone, so the next play sets the path again and seeks to
                // stopPosition.
                released = true;
                showControls(true);
                CustomToast.showToast(getContext(), R.string.player_error, 0);
                // True marks the error as handled, so MediaPlayer doesn't call the completion
                // listener as well.
                return true;
            }
        });
    }

    private TextView text(int resId) {
        TextView view = new TextView(getContext());
        // 0 means no text yet: the title and the channel rows get theirs later.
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
        // Half-transparent black, so the video shows through the bars.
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

    public VideoPlayerBase setAutoRotate(boolean autoRotate) {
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
        // Integer division: maxWidth 1080 at 16:9 gives 1080 * 9 / 16 = 607.
        setSize(maxWidth, maxWidth * ratioHeight / ratioWidth);
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullButton.setText(R.string.player_full);
        // Shown in portrait, so the action bar comes back with the controls.
        showControls(true);
    }

    public void onOrientationLandscape() {
        isFull = true;
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullButton.setText(R.string.player_exit_full);
        // Hidden here because showControls leaves the action bar alone while full.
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
        // An untitled bean keeps the title set before.
        if (!Util.isEmpty(playBean.getTitle())) {
            setVideoTitle(playBean.getTitle());
        }
        videoView.setVideoPath(playBean.getM3u8());
        // Must be reset after the new path is set, so play starts it from 0 rather than reloading
        // an old position.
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
        // After a release the view holds no video. The path is set again and sought to
        // stopPosition before start.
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
        // Before the player is in a parent it has no params, so new ones carry the size until it
        // is added.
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
        // Any pending hide is dropped first, so each showing gets the full delay and no hide
        // follows a pause.
        removeCallbacks(hideControls);
        playButton.setText(isPause ? R.string.player_play : R.string.player_pause);
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        topBar.setVisibility(show && isFull ? VISIBLE : GONE);
        // In full screen the action bar stays hidden, as onOrientationLandscape left it.
        if (!isFull) {
            Util.setVisibility(actionBar, show || hasFixedActionBar ? VISIBLE : GONE);
        }
        // Paused controls stay up until tapped away.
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
        // Made once; later calls only enable or disable it.
        if (follow && orientationListener == null) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    if (degrees == ORIENTATION_UNKNOWN || listener == null) {
                        return;
                    }
                    // Within 30 degrees of 90 or 270 is landscape, and within 30 of 0 is portrait.
                    // Between those it keeps the last sensed value, so 75 gives landscape, 340
                    // portrait, and 45 changes nothing.
                    int sensed = degrees > 60 && degrees < 120 || degrees > 240 && degrees < 300 ? Configuration.ORIENTATION_LANDSCAPE
                            : degrees < 30 || degrees > 330 ? Configuration.ORIENTATION_PORTRAIT : sensedOrientation;
                    if (sensed == sensedOrientation) {
                        return;
                    }
                    // The first reading is only recorded, so enabling the listener while the
                    // device is already on its side doesn't ask for full screen.
                    boolean first = sensedOrientation == Configuration.ORIENTATION_UNDEFINED;
                    sensedOrientation = sensed;
                    if (first) {
                        return;
                    }
                    // Asks only when the player's mode differs from what was sensed.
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
        if (adLayer != null) {
            adLayer.onResume();
        }
        // Turned on again here, because onPause turned it off.
        followDevice(autoRotate);
        // Plays on only if the user hadn't paused. After onStop, play reloads the video at
        // stopPosition.
        if (playBean != null && !isPause) {
            play();
        }
    }

    @Override
    public void onPause() {
        followDevice(false);
        // isPause stays as it was, so onResume knows whether to play on.
        videoView.pause();
        if (adLayer != null && !isAdOn()) {
            adLayer.onPause();
        }
    }

    @Override
    public void onStop() {
        if (adLayer != null) {
            adLayer.onStop();
        }
        // The position is taken before stopPlayback. released keeps a second stop, or a stop after
        // a failure, from overwriting it.
        if (playBean != null && !released) {
            stopPosition = videoView.getCurrentPosition();
            videoView.stopPlayback();
            released = true;
        }
    }

    @Override
    public void onDestroy() {
        if (adLayer != null) {
            adLayer.onDestroy();
        }
        followDevice(false);
        removeCallbacks(hideControls);
        videoView.stopPlayback();
    }

    // The members the article pages use: a video by its url, from a position, with a picture over
    // it, and the host told when it ends.

    private OnCompletionListener onCompletionListener;
    /**
     * Not reset: every later setVideoUrl seeks here as well until it is set again.
     */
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
            // Index 1 puts the picture over the video, below the audio text and the bars.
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
        // The seek comes after setPlayBean has started the video; 0 or less plays it from the
        // start.
        if (playPosition > 0) {
            videoView.seekTo((int) playPosition);
        }
        if (upload) {
            // Counted once for each setVideoUrl call.
            ThirdStatisticsUtil.onNormalAction(getContext(), uploadName, uploadId, uploadModule, "play", uploadColumn);
        }
    }

    // ---- the live room's calls and the ad layers ----

    private AdBaseBean adbasebean;
    private VideoPlayerNewAdLayout newAdLayout;
    private VideoPlayerAdLayout adLayout;
    /**
     * The ad layer in use: newAdLayout for a bean, adLayout for a URL.
     */
    private IVideoPlayerLifeCycle adLayer;
    /**
     * Kept so that a layer made later gets it too; initAdData applies it to each one.
     */
    private boolean hideNewAdBackView;
    private DataListAdapter dramaAdapter;
    private ImageView logoView;
    private LinearLayout channelList;
    private TextView channelButton;

    /**
     * What the ad layers ask of the host goes to the listener the player has at that time.
     */
    private final VideoPlayListener adListener = new VideoPlayListener() {
        @Override
        public void loadVideoUrl(String url) {
            if (listener != null) {
                listener.loadVideoUrl(url);
            }
        }

        @Override
        public void fullScreen() {
            if (listener != null) {
                listener.fullScreen();
            }
        }

        @Override
        public void share() {
            if (listener != null) {
                listener.share();
            }
        }

        @Override
        public void comment() {
            if (listener != null) {
                listener.comment();
            }
        }

        @Override
        public void back() {
            if (listener != null) {
                listener.back();
            }
        }

        @Override
        public void finish() {
            if (listener != null) {
                listener.finish();
            }
        }
    };

    /**
     * The channel's logo in the player's top-right corner, below the top bar's controls.
     */
    public VideoPlayerBase displayLogo(String logo) {
        if (logoView == null) {
            logoView = new ImageView(getContext());
            LayoutParams params = new LayoutParams(Util.toDip(40), Util.toDip(40), Gravity.TOP | Gravity.RIGHT);
            // Measured unspecified because the bar may be hidden and not laid out. The margin is
            // set once, when the logo is made.
            topBar.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            params.topMargin = topBar.getMeasuredHeight();
            addView(logoView, params);
        }
        // An empty logo hides the view and loads nothing.
        logoView.setVisibility(Util.isEmpty(logo) ? GONE : VISIBLE);
        if (!Util.isEmpty(logo)) {
            ImageLoaderUtil.loadingImg(getContext(), logo, logoView);
        }
        return this;
    }

    /**
     * The other channels, listed by the channel button; a tap posts the event
     * (sign, "video_change_list_action", the channel). The channel id plays now.
     */
    public VideoPlayerBase setRelateChannelList(String id, List<LiveBaseBean> list) {
        // Built on the first call; later calls only refill the rows.
        if (channelList == null) {
            channelList = new LinearLayout(getContext());
            channelList.setOrientation(LinearLayout.VERTICAL);
            channelList.setBackgroundColor(0xb0000000);
            channelList.setVisibility(GONE);
            addView(channelList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
            channelButton = text(R.string.player_channels);
            // Placed just before the full button.
            bottomBar.addView(channelButton, bottomBar.indexOfChild(fullButton));
            channelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelList.setVisibility(channelList.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
        }
        channelList.removeAllViews();
        for (int i = 0; list != null && i < list.size(); i++) {
            final LiveBaseBean bean = list.get(i);
            TextView item = text(0);
            item.setText(bean.getName());
            // A null id selects no row.
            item.setSelected(bean.getId() != null && bean.getId().equals(id));
            item.setTextColor(item.isSelected() ? Color.YELLOW : Color.WHITE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    channelList.setVisibility(GONE);
                    // Only posts the event; the player doesn't switch channel by itself.
                    EventUtil.getInstance().post(new EventBean(sign, "video_change_list_action", bean));
                }
            });
            channelList.addView(item);
        }
        // The button shows only with more than one channel.
        channelButton.setVisibility(list != null && list.size() > 1 ? VISIBLE : GONE);
        return this;
    }

    /**
     * Sizes the player for the orientation it is in.
     */
    public void setVideoLayout() {
        if (isFull) {
            onOrientationLandscape();
        } else {
            onOrientationPortrait();
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * The play/pause button's action.
     */
    public void doPauseOrResume() {
        // Goes through the button, so the ad layer hears of it as with a tap.
        playButton.performClick();
    }

    /**
     * Plays the bean after the pre-roll of the ads (none when null); the pause and end ads follow
     * on the player's pause and end.
     */
    public void initAdData(AdBaseBean adBaseBean, PlayBean bean) {
        // useAdLayer must come first, because it may be what makes newAdLayout.
        useAdLayer(adBaseBean, true);
        newAdLayout.setHideBackView(hideNewAdBackView);
        newAdLayout.initAdLayout(adbasebean, bean, this, adListener);
    }

    /**
     * Plays the URL after the pre-roll: the old ad layer hands it to the listener's loadVideoUrl.
     */
    public void initAdData(AdBaseBean adBaseBean, String url) {
        useAdLayer(adBaseBean, false);
        adLayout.initAdLayout(adbasebean, url, this, adListener);
    }

    private void useAdLayer(AdBaseBean adBaseBean, boolean forBean) {
        // No ads becomes an empty AdBaseBean, so the layers always get a bean.
        adbasebean = adBaseBean != null ? adBaseBean : new AdBaseBean();
        // Only one layer shows at a time. The layers are reused, not made again.
        if (adLayer != null) {
            adLayer.onDestroy();
            ((View) adLayer).setVisibility(GONE);
        }
        // The video waits while the pre-roll plays.
        videoView.pause();
        if (forBean && newAdLayout == null) {
            newAdLayout = new VideoPlayerNewAdLayout(getContext());
            addView(newAdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (!forBean && adLayout == null) {
            adLayout = new VideoPlayerAdLayout(getContext());
            addView(adLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        adLayer = forBean ? newAdLayout : adLayout;
    }

    public AdBaseBean getAdbasebean() {
        return adbasebean;
    }

    /**
     * Hides the ad layer's back button (for a host that has its own).
     */
    public void setNewADHideBackView(boolean hide) {
        hideNewAdBackView = hide;
        if (newAdLayout != null) {
            newAdLayout.setHideBackView(hide);
        }
    }

    /**
     * The list of what plays (e.g. a day's programmes): after the end ad, its next row plays.
     */
    public void setDramaAdapter(DataListAdapter adapter) {
        dramaAdapter = adapter;
        // The adapter must not be null. Rows that aren't PlayBeans are ignored.
        adapter.setOnNextListener(new DataListAdapter.OnNextListener() {
            @Override
            public void onNext(Object item) {
                if (item instanceof PlayBean) {
                    setPlayBean((PlayBean) item);
                }
            }
        });
    }

    public DataListAdapter getDramaAdapter() {
        return dramaAdapter;
    }

    public int getPlayerWidth() {
        return getWidth();
    }

    public int getPlayerHeight() {
        return getHeight();
    }

    /**
     * Shows the controls for ms, or until playing goes on when paused.
     */
    public void show(int ms) {
        showControls(true);
        // Drops the HIDE_DELAY hide that showControls posted and puts ms in its place.
        removeCallbacks(hideControls);
        if (!isPause) {
            postDelayed(hideControls, ms);
        }
    }

    /**
     * The end of what played, with no next one: the player shows its controls to play it again.
     */
    public void onComplete() {
        isPause = true;
        showControls(true);
    }

    private boolean isAdOn() {
        // Called only while adLayer is set: when it isn't newAdLayout, it is adLayout.
        return adLayer == newAdLayout ? newAdLayout.isAdOn() : adLayout.isAdOn();
    }

    /**
     * The user paused (the layer shows the pause ad) or plays on (it hides it).
     */
    private void adPause() {
        if (adLayer != null && !isAdOn()) {
            adLayer.onPause();
        }
    }

    private void adComplete() {
        // The null check stops an unset adLayer from matching an unmade newAdLayout.
        if (adLayer == newAdLayout && newAdLayout != null) {
            newAdLayout.onComplement();
        } else if (adLayer != null) {
            adLayout.onComplement();
        }
    }
}
