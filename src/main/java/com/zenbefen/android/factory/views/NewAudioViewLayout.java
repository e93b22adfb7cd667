/*
 * Builds the bar in code as two rows: a row with the play toggle, the name, the time and the
 * download icon, and below it a progress bar that stays hidden until showSeekbar. Taps send
 * intents with "state", "url" or "seek" extras to AudioService. The receiver takes the service's
 * AudioService.ACTION broadcasts back into the label and the progress bar. State and progress go
 * into AudioSharedPreference as they change, and initProgress reads the progress back. setUrl,
 * setName and setTime must come before play, which stores and sends those fields, and each
 * registerReceiver needs one matching unregisterReceiver.
 */
package com.zenbefen.android.factory.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.AudioSharedPreference;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.VideoDownloadIcon;
import com.zenbefen.android.util.SharedPreferenceService;

/**
 * The audio bar of an article: play/pause, the clip's name and time, its download button and the
 * progress bar. It plays through AudioService and keeps the audio's url, name, time, state and
 * progress (the AUDIO_ keys of AudioSharedPreference), so that the bar comes back as it was.
 */
public class NewAudioViewLayout extends LinearLayout {
    public static final String AUDIO_STATE = "audio_state";
    public static final String AUDIO_PROGRESS = "audio_progress";
    public static final String AUDIO_URL = "audio_url";
    public static final String AUDIO_NAME = "audio_name";
    public static final String AUDIO_TIME = "audio_time";

    private final AudioSharedPreference preference;
    private final TextView playView, nameView, timeView;
    private final VideoDownloadIcon downloadIcon;
    private final SeekBar seekBar;
    private String url, name, time;
    private boolean touching;
    private DownLoadCallBack downLoadCallBack;

    public interface DownLoadCallBack {
        void download(String url);
    }

    /**
     * Each broadcast sets the label and the stored state. The progress is taken only while the
     * user is not dragging, so a broadcast does not pull the thumb from under the finger. A
     * broadcast without a "progress" extra puts the bar at 0.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setState(intent.getStringExtra("state"));
            if (!touching) {
                seekBar.setProgress(intent.getIntExtra("progress", 0));
                // Stores the bar's own value rather than the extra, since SeekBar clamps to its
                // range: with the default max of 100, a broadcast of 150 is stored as 100.
                preference.putInt(AUDIO_PROGRESS, seekBar.getProgress());
            }
        }
    };

    public NewAudioViewLayout(Context context, SharedPreferenceService service, String id) {
        super(context);
        preference = AudioSharedPreference.getInstance(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        playView = text(R.string.news_audio_play);
        row.addView(playView);
        nameView = text(0);
        nameView.setSingleLine(true);
        // Width 0 with weight 1 gives the name whatever the play toggle, the time and the icon
        // leave over.
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = text(0);
        row.addView(timeView);
        downloadIcon = new VideoDownloadIcon(context);
        row.addView(downloadIcon, new LayoutParams(Util.toDip(24), Util.toDip(24)));
        addView(row);
        seekBar = new SeekBar(context);
        seekBar.setVisibility(GONE);
        addView(seekBar);
        resetBg();

        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes by the service's static flag, not by this bar: while any audio plays, a tap
                // pauses it instead of starting this bar's url.
                if (AudioService.playing) {
                    getContext().startService(new Intent(getContext(), AudioService.class).putExtra("state", "pause"));
                    // The label changes at once rather than waiting for the service's next
                    // broadcast.
                    setState("pause");
                } else {
                    play();
                }
            }
        });
        downloadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback the tap does nothing; the url passed is null until setUrl is
                // called.
                if (downLoadCallBack != null) {
                    downLoadCallBack.download(url);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stays set for the whole drag so the receiver leaves the progress alone.
                touching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                touching = false;
                // Seeks once, on release, with the final position; onProgressChanged sends
                // nothing, so dragging alone does not move the audio.
                getContext().startService(new Intent(getContext(), AudioService.class).putExtra("seek", bar.getProgress()));
            }
        });
    }

    private TextView text(int resId) {
        TextView view = new TextView(getContext());
        // A resId of 0 leaves the view empty, as 0 is never a valid resource id; name and time get
        // their text later.
        if (resId != 0) {
            view.setText(resId);
        }
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(Util.toDip(8), Util.toDip(8), Util.toDip(8), Util.toDip(8));
        return view;
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter(AudioService.ACTION);
        // From API 33 the receiver is registered as not exported, so other apps' broadcasts do not
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    /**
     * Stops hearing the audio; with releasePaused, a paused audio lets its player go (a playing one
     * goes on in the background).
     */
    public void unregisterReceiver(boolean releasePaused) {
        // Throws IllegalArgumentException when the receiver is not registered, so each call must
        // follow a registerReceiver.
        getContext().unregisterReceiver(receiver);
        if (releasePaused && !AudioService.playing) {
            getContext().stopService(new Intent(getContext(), AudioService.class));
        }
    }

    /**
     * True while the user drags the progress bar.
     */
    public boolean getTouchEvent() {
        return touching;
    }

    public VideoDownloadIcon getDownloadIcon() {
        return downloadIcon;
    }

    public void setState(String state) {
        // Any state but "playing", null included, counts as paused; while playing, the toggle
        // shows the pause text because a tap pauses.
        boolean playing = "playing".equals(state);
        playView.setText(playing ? R.string.news_audio_pause : R.string.news_audio_play);
        preference.putString(AUDIO_STATE, playing ? "playing" : "pause");
    }

    /**
     * The look of the bar in the article.
     */
    public void resetBg() {
        // "#03b6a7" is the fallback colour when the config map gives no attrs/colorScheme.
        setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#03b6a7"));
    }

    /**
     * The look of the bar floating at the top while its place is scrolled away.
     */
    public void setBg() {
        setBackgroundColor(0xEE333333);
    }

    public void setCacheAudio(boolean cache) {
        downloadIcon.setVisibility(cache ? VISIBLE : GONE);
    }

    /**
     * Puts the progress bar where the kept audio got to.
     */
    public void initProgress() {
        seekBar.setProgress(preference.getInt(AUDIO_PROGRESS, 0));
    }

    public void setUrl(String url) {
        this.url = url;
        downloadIcon.setVideoUrl(url);
    }

    public void setName(String name) {
        this.name = name;
        nameView.setText(name);
    }

    public void setTime(String time) {
        this.time = time;
        timeView.setText(time);
    }

    /**
     * Plays the bar's audio and keeps it as the audio being played.
     */
    public void play() {
        // The url, name and time are stored before the service starts, so the kept audio matches
        // what is playing.
        preference.putString(AUDIO_URL, url);
        preference.putString(AUDIO_NAME, name);
        preference.putString(AUDIO_TIME, time);
        getContext().startService(new Intent(getContext(), AudioService.class).putExtra("url", url).putExtra("state", "playing"));
        setState("playing");
    }

    public void showSeekbar() {
        seekBar.setVisibility(VISIBLE);
    }

    public void setDownload(DownLoadCallBack callBack) {
        downLoadCallBack = callBack;
    }
}
