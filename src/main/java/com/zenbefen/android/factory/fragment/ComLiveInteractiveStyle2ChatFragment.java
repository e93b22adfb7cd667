/*
 * Shows a live channel's chat as a tab: it looks up the channel's chatroom, polls that room's
 * messages on a timer, and lets the user post text, a recorded voice clip, camera or picked
 * images, or a recorded video. onCreateView builds the view once and calls getChatRoomData, whose
 * chatroom_id every later poll and post needs; refreshChatList and the handler then loop through
 * onLoadMore, and each reply schedules the next request after REFRESH_TIME while canAutoRefresh
 * holds. Each send first goes through needLoginFirst, then requestUrl or the one-by-one image
 * chain in sendImageMsg, and sendMsgOK or sendMsgFail reopens canSend and drops the pending
 * attachments. Voice playback runs through record_handler messages from the adapter, and a window
 * layout listener lifts the bottom bar above the soft keyboard.
 */
package com.zenbefen.android.factory.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.LiveInteractive2ChatAdapter;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.ComLiveInteractiveCompereBean;
import com.zenbefen.android.factory.bean.ComLiveInteractiveMessageBean;
import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.constants.CameraConfig;
import com.zenbefen.android.factory.images.Bimp;
import com.zenbefen.android.factory.interfaces.DataListView;
import com.zenbefen.android.factory.interfaces.DataLoadListener;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.parse.LiveInteractiveJsonParse;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.MultiMediaUtil;
import com.zenbefen.android.factory.util.PermissionUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ListViewLayout;
import com.zenbefen.android.factory.views.RecordImageViewWXStyle;
import com.zenbefen.android.factory.views.emoji.EmojiSelectFaceHelper;
import com.zenbefen.android.factory.views.xlistview.XListView;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.HGLNet;
import com.zenbefen.android.util.LogUtil;
import com.zenbefen.android.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements DataLoadListener so the list layout, once setListLoadCall(this) has run, can call
 * onLoadMore; the polling handler calls the same method.
 */
public class ComLiveInteractiveStyle2ChatFragment extends BaseFragment implements DataLoadListener {
    /**
     * Request code for the system camera started in takePicture; onActivityResult matches it to
     * send the photo taken.
     */
    public static final int IMAGE_CAPTURE_CODE = 11;
    /**
     * The only message code the polling handler acts on; refreshChatList removes it before sending
     * it again, so at most one poll is waiting at a time.
     */
    private static final int MSG_REFRESH = 0;
    /**
     * Polling interval in ms for the message list, set by the constructor for this tab.
     */
    private int REFRESH_TIME = 10000;
    private LiveInteractive2ChatAdapter adapter;
    public static final int IMAGE_CODE = 21;
    public static final int RECORD_CODE = 23;
    /**
     * Read from the module config with a grey default; it tints the send progress bar and is
     * passed to the image picker.
     */
    private int buttonColor;
    public RecordImageViewWXStyle record_btn;
    public ImageView show_btn;
    /**
     * Set by the recorder's onFinish and sent by sendAudio; a non-empty audio_url makes the
     * recorder's touch handler refuse a new clip until clearAudio empties it.
     */
    private String audio_url = "", duration = "";
    /**
     * video_url comes from CameraConfig in the receiver. video_pic_path is the folder for video
     * thumbnails, created in init, and video_pic_name is the thumbnail file inside it, null until
     * the first video arrives.
     */
    private String video_url = "", video_pic_path = Variable.FILE_PATH + "video/", video_pic_name = null;
    /**
     * Path of the image being uploaded; while it is non-empty, takePicture starts no camera and
     * the recorder refuses a voice clip.
     */
    private String filepath = "";
    private FrameLayout camera_btn;
    private FrameLayout photo_btn;
    private FrameLayout video_btn;
    private LinearLayout media_layout;
    private CameraSelectorReceiver receiver;
    /**
     * Built again on each send; it carries the chatroom id and the current user token.
     */
    private String send_url = "";
    /**
     * Reply target set by the adapter's reply click; mfid is sent as "fid" and is cleared by a
     * successful send.
     */
    protected String mfid = "", mfname = "";
    /**
     * Passed in by the constructor or setLiveChatParams and used only to look up the chatroom.
     */
    private String channel_id = "";
    /**
     * Empty until getChatRoomData succeeds; onLoadMore does nothing while it is empty, and posts
     * carry it in the URL.
     */
    private String chatroom_id = "";
    /**
     * Playback state written by record_handler as "play", "playing" or "pause"; onPrepared reads
     * it to decide whether a newly prepared clip may start.
     */
    private String play = "";

    private File dir;
    private final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;
    /**
     * canSend blocks a second post while one is in flight; isRecord means the record button stands
     * in place of the text field; isEmojiShow and isMediaShow track the two panels; canAutoRefresh
     * gates every poll that refreshChatList would schedule.
     */
    private boolean hasAudioPermission = false, canSend = true, isPrivate = false, isRecord = false, isEmojiShow = false, canAutoRefresh = true, isMediaShow = false;
    /**
     * Target file for the camera capture, read back in onActivityResult once the camera returns
     * RESULT_OK.
     */
    private String imgPath;
    /**
     * Player owned by the host screen, null with the no-argument constructor; it is paused when a
     * recording starts and resumed when the recording ends or is sent.
     */
    private VideoPlayerBase video_layout;
    private ImageView audio_top_bg;
    private RelativeLayout emoji_layout;
    public EditText input;
    private int replyPrefixLength = 0;
    private EmojiSelectFaceHelper mFaceHelper;
    public ImageView reply_audio, reply_emoji;
    private InputMethodManager minputMethodManager;
    public ProgressBar send_pressbar;
    public ListViewLayout live_chat_list_layout;
    public LinearLayout main_layout;
    public LinearLayout input_layout;
    private int currentVolume = -1;
    private LinearLayout interactive2_chat_bottom_view;
    /**
     * Kept so onDestroyView can remove the same listener that controlKeyboardLayout added to the
     * window.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so setup and the first room request
        // run only once per instance. The receivers, which onDestroyView lets go, are registered
        // each time.
        if (mContentView == null) {
            // Inflated with no parent so the same view can be attached again to whichever
            // container asks for it later.
            mContentView = mLayoutInflater.inflate(R.layout.live_interactive_chat2, null);
            assignViews(mContentView);
            //设定刷新和加载回调接口
            live_chat_list_layout.setListLoadCall(this);
            live_chat_list_layout.setPullLoadEnable(false);
            adapter = new LiveInteractive2ChatAdapter(mContext, record_handler, sign);
            live_chat_list_layout.setAdapter(adapter);
            // The colour key and the grey default go to ConfigureUtils.getMultiColor, which reads
            // them from module_data.
            buttonColor = ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", "#929292");
            // The clip drawable shows its left part in proportion to progress, and with a max of
            // 100 a progress of 40 fills 40 percent of the bar in the button colour.
            ClipDrawable drawable = new ClipDrawable(new ColorDrawable(buttonColor), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            send_pressbar.setProgressDrawable(drawable);
            send_pressbar.setMax(100);
            init();
            setListeners();
            getChatRoomData();
        }
        registerBroadCast();
        controlKeyboardLayout();
        // Because the view is reused, it may still hang in the container of an earlier
        // onCreateView; it is detached first, since a view can have only one parent.
        ViewGroup viewGroup = (ViewGroup) mContentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mContentView);
        }
        return mContentView;
    }

    /**
     * Leaves channel_id empty, isPrivate false, REFRESH_TIME at 10000 ms and no video player or
     * header image.
     */
    public ComLiveInteractiveStyle2ChatFragment() {
    }

    /**
     * Private chat polls every 60 s, public chat every 10 s; with isPrivate true the line below
     * gives (60) * 1000 = 60000 ms.
     */
    public ComLiveInteractiveStyle2ChatFragment(Map<String, String> module_data, String id,
                                                boolean isPrivate, VideoPlayerBase video_layout,
                                                ImageView audio_top_bg) {
        this.channel_id = id;
        this.isPrivate = isPrivate;
        this.module_data = module_data;
        this.video_layout = video_layout;
        this.audio_top_bg = audio_top_bg;
        REFRESH_TIME = (isPrivate ? 60 : 10) * 1000;
    }

    /**
     * Switches this tab to another channel: old messages go at once, and the chatroom is looked up
     * again only when mDataRequestUtil exists, so before first creation onCreateView's own lookup
     * uses the new id.
     */
    public void setLiveChatParams(String id, boolean isPrivate) {
        this.channel_id = id;
        this.isPrivate = isPrivate;
        if (adapter != null) {
            adapter.clearData();
        }
        if (mDataRequestUtil != null) {//已请求过数据
            getChatRoomData();
        }
    }

    /**
     * Each call adds a new listener and keeps it in keyboardListener; onDestroyView removes it,
     * and the next onCreateView adds another.
     */
    private void controlKeyboardLayout() {
        final View decorView = mActivity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                //计算视图可视高度
                int displayHight = rect.bottom - rect.top;
                //获取屏幕的高度
                int height = decorView.getHeight();
                //可视高度不足八成时视为软键盘弹出
                boolean visible = ((double) displayHight / height) < 0.8;
                int resultHeight = 0;
                Class<?> decorViewClazz;
                try {
                    // The status bar height is read by reflection from the platform's internal
                    // dimension resources; if any step throws, resultHeight stays 0 and the
                    // keyboard height includes the status bar.
                    decorViewClazz = Class.forName("com.android.internal.R$dimen");
                    Object obj = decorViewClazz.newInstance();
                    Field field = decorViewClazz.getField("status_bar_height");
                    int statusBarResId = Integer.parseInt(field.get(obj).toString());
                    resultHeight = mActivity.getResources().getDimensionPixelSize(statusBarResId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //获取状态栏的高度
                int statusBarHeight = resultHeight;
                //计算软键盘高度
                int heightDifference = height - displayHight - statusBarHeight;
                onSoftKeyBoardVisible(visible, heightDifference);
            }
        });
    }

    private void onSoftKeyBoardVisible(boolean visible, int heightDifference) {
        // The cast holds only while the bottom bar sits inside a LinearLayout in the layout file.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) interactive2_chat_bottom_view.getLayoutParams();
        if (lp.bottomMargin == (visible ? heightDifference : 0)) {
            // Setting the same margin again would lay the screen out again, endlessly.
            return;
        }
        if (visible) {
            lp.setMargins(0, 0, 0, heightDifference);
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        interactive2_chat_bottom_view.setLayoutParams(lp);
    }

    /**
     * Each cast must match the view type in live_chat_list_layout's layout file, or creation fails
     * with a ClassCastException.
     */
    private void assignViews(View view) {
        live_chat_list_layout = (ListViewLayout) view.findViewById(R.id.live_chat_list_layout);
        interactive2_chat_bottom_view = (LinearLayout) view.findViewById(R.id.interactive2_chat_bottom_view);
        send_pressbar = (ProgressBar) view.findViewById(R.id.send_pressbar);
        reply_audio = (ImageView) view.findViewById(R.id.reply_audio);
        show_btn = (ImageView) view.findViewById(R.id.show_btn);
        reply_emoji = (ImageView) view.findViewById(R.id.reply_emoji);
        input = (EditText) view.findViewById(R.id.input);
        record_btn = (RecordImageViewWXStyle) view.findViewById(R.id.record_btn);
        emoji_layout = (RelativeLayout) view.findViewById(R.id.emoji_layout);
        input_layout = (LinearLayout) view.findViewById(R.id.input_layout);
        camera_btn = (FrameLayout) view.findViewById(R.id.camera_btn);
        media_layout = (LinearLayout) view.findViewById(R.id.media_layout);
        photo_btn = (FrameLayout) view.findViewById(R.id.photo_btn);
        video_btn = (FrameLayout) view.findViewById(R.id.video_btn);
    }

    private void init() {
        // Makes sure the storage folder exists before the recorder is given a file path inside it.
        dir = new File(StorageUtils.getPath(mContext.getApplicationContext()));
        minputMethodManager = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // 设置文件保存路径
        record_btn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".aac");
        // aac格式
        record_btn.setRecordType(3);

        // Thumbnail folder for recorded videos; CameraSelectorReceiver writes into it and
        // sendVideo checks the file exists there.
        File file_video = new File(video_pic_path);
        if (!file_video.exists()) {
            file_video.mkdirs();
        }
    }

    /**
     * The receiver is registered once for each view, and onDestroyView unregisters it. The event
     * bus registration lets onEventMainThread receive the image picker's selection.
     */
    private void registerBroadCast() {
        // 注册广播
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CameraConfig.camera_broadcast_action);
            receiver = new CameraSelectorReceiver();
            mContext.registerReceiver(receiver, intentFilter);
        }

        // Runs on every onCreateView, matched by the unregister in onDestroyView.
        EventUtil.getInstance().register(this);
    }

    /**
     * Polling stops while the tab is not visible. refreshChatList checks this flag before it
     * schedules anything; showing the tab again starts it again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            canAutoRefresh = true;
            refreshChatList(true);
        } else {
            canAutoRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the foreground starts polling at once rather than after REFRESH_TIME.
        canAutoRefresh = true;
        refreshChatList(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A poll that is already queued still fires once, but its reply calls refreshChatList,
        // which then schedules nothing more.
        canAutoRefresh = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //停止音乐播放
        record_handler.sendEmptyMessage(STATE_PAUSE);
        canAutoRefresh = false;

        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
            receiver = null;
        }
        // Removing the pending MSG_REFRESH stops the polling loop; onResume starts it again when
        // the view is made again.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventUtil.getInstance().unregister(this);
        mActivity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        // Pending attachments are dropped so a later view does not send what this one left behind.
        clearAudio();
        clearImage();
        clearVideo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen capture permission result is stored in global variables only the first time;
        // later results with the same code fall through to the switch below and match nothing.
        if (requestCode == Variable.REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_OK && Variable.CAPTUREINTENT == null) {
            Variable.CAPTUREINTENT = data;
            Variable.CAPTURERESULT = resultCode;
            mSharedPreferenceService.put("screenpermission", true);
        } else if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case IMAGE_CAPTURE_CODE:
                    // A camera photo is sent as a one-item list through the same chain as picked
                    // images, starting at index 0.
                    filepath = imgPath;
                    imgList = new ArrayList<>();
                    imgList.add(filepath);
                    sendImageMsg(0);
                    break;
            }

        }
    }

    @TargetApi(3)
    private void setListeners() {
        live_chat_list_layout.getListView().setTapListener(new XListView.ListTapClickListener() {

            @Override
            public void onTapClick() {
                // Tapping the list hides the keyboard.
                Util.hideSoftInput(input);
            }
        });
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emoji_layout.setVisibility(View.GONE);
                    media_layout.setVisibility(View.GONE);
                    isEmojiShow = false;
                    isMediaShow = false;
                }
            }
        });
        input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                emoji_layout.setVisibility(View.GONE);
                media_layout.setVisibility(View.GONE);
                isMediaShow = false;
                isEmojiShow = false;
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send is ignored while another post is in flight; returning false lets the editor
                // run its default action as well.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (canSend) {
                        sendMsg();
                    }
                }
                return false;
            }
        });
        // A delete key press on text that starts with a reply prefix clears the whole field and
        // drops the prefix length. Only that press is handled here; other keys go on as usual.
        input.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (replyPrefixLength > 0) {
                        input.setText("");
                        replyPrefixLength = 0;
                        return true;
                    }
                }
                return false;
            }
        });
        // Toggles the media panel; opening it hides the keyboard, closes the emoji panel and
        // leaves record mode, and closing it brings the keyboard back.
        show_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.hideSoftInput(input);
                if (isMediaShow) {
                    Util.showSoftInput(input);
                    media_layout.setVisibility(View.GONE);
                    isMediaShow = false;
                } else {
                    Util.hideSoftInput(input);
                    media_layout.setVisibility(View.VISIBLE);
                    if (isEmojiShow) {
                        emoji_layout.setVisibility(View.GONE);
                        isEmojiShow = false;
                    }
                    if (isRecord) {
                        input.setVisibility(View.VISIBLE);
                        record_btn.setVisibility(View.GONE);
                        reply_emoji.setVisibility(View.VISIBLE);
                        ThemeUtil.setImageResource(mContext, reply_audio, R.drawable.live_reply_audio);
                        isRecord = false;
                    }
                    isMediaShow = true;
                }
            }
        });

        // Toggles the emoji panel in the same way; the face helper is created only on first
        // opening and then reused.
        reply_emoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isEmojiShow) {
                    Util.showSoftInput(input);
                    emoji_layout.setVisibility(View.GONE);
                    isEmojiShow = false;
                } else {
                    Util.hideSoftInput(input);
                    if (isRecord) {
                        input.setVisibility(View.VISIBLE);
                        record_btn.setVisibility(View.GONE);
                        reply_emoji.setVisibility(View.VISIBLE);
                        ThemeUtil.setImageResource(mContext, reply_audio, R.drawable.live_reply_audio);
                        isRecord = false;
                    }
                    if (isMediaShow) {
                        media_layout.setVisibility(View.GONE);
                        isMediaShow = false;
                    }
                    if (mFaceHelper == null) {
                        mFaceHelper = new EmojiSelectFaceHelper(mContext, emoji_layout);
                        mFaceHelper.setFaceOperateListener(mOnFaceOperateListener);
                    }
                    emoji_layout.setVisibility(View.VISIBLE);
                    isEmojiShow = true;
                }
            }
        });

        // Switches between the record button and the text field, changing the icon to match; both
        // panels close either way.
        reply_audio.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                Util.hideSoftInput(input);
                emoji_layout.setVisibility(View.GONE);
                media_layout.setVisibility(View.GONE);
                if (isRecord) {
                    isRecord = false;
                    Util.setVisibility(record_btn, View.GONE);
                    Util.setVisibility(input, View.VISIBLE);
                    ThemeUtil.setImageResource(mContext, reply_audio, R.drawable.live_reply_audio);
                } else {
                    isRecord = true;
                    Util.setVisibility(record_btn, View.VISIBLE);
                    Util.setVisibility(input, View.GONE);
                    ThemeUtil.setImageResource(mContext, reply_audio, R.drawable.live_reply_keyroad);
                }

            }
        });
        record_btn.setOnStateChangedListener(new RecordImageViewWXStyle.OnStateChangedListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onMove(boolean onView) {
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onFinish(String audioPath, long recordTime) {
                if (!TextUtils.isEmpty(audioPath)) {
                    audio_url = audioPath;
                    duration = recordTime + "";
                    sendAudio();
                } else {
                    if (video_layout != null && !video_layout.isPlaying()) {
                        video_layout.doPauseOrResume();
                    }
                }
            }
        });
        record_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only one attachment may be pending: any audio, image or video still held refuses
                // the recording with a toast.
                if (!TextUtils.isEmpty(audio_url) || !TextUtils.isEmpty(filepath)
                        || (imgList != null && imgList.size() > 0)
                        || !TextUtils.isEmpty(video_url)) {

                    showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件", 0);
                } else {
                    // Permission is checked only until it has once been granted; a missing
                    // permission resets the button and asks with request code 1, which
                    // onRequestPermissionsResult handles.
                    if (!hasAudioPermission) {
                        if (!PermissionUtil.Audio(mActivity)) {
                            record_btn.reset();
                            hasAudioPermission = false;
                            PermissionUtil.AudioPermission(mActivity, 1);
                        } else {
                            if (video_layout != null && video_layout.isPlaying()) {
                                video_layout.doPauseOrResume();
                            }
                            hasAudioPermission = true;
                        }
                    }

                }
                // Returning false lets the touch reach the record button's own handling.
                return false;
            }
        });
        adapter.setOnDianZanClickListener(new LiveInteractive2ChatAdapter.SetOnDianZanClickListener() {
            @Override
            public void onDianZanClickListener(String messageid, String state) {
                // The message id and the like state go in the query string as "id" and "op"; a
                // success reply is ignored and only a failure gives a toast.
                String url = ConfigureUtils.getUrl(api_data, "live_praise") + "&id=" + messageid
                        + "&op=" + state + "&access_token=" + Variable.SETTING_USER_TOKEN;
                mDataRequestUtil.request(url,
                        new HGLNet.SuccessResponseListener() {
                            @Override
                            public void successResponse(String response) {
                            }
                        }, new HGLNet.ErrorResponseListener() {
                            @Override
                            public void errorResponse(String error) {
                                showToast("点赞失败");
                            }
                        });
            }
        });


        adapter.setOnReplyClickListener(new LiveInteractive2ChatAdapter.SetOnReplyClickListener() {
            @Override
            public void onReplyClickListener(String fid, String send_name, String session_id) {
                input.setFocusable(true);
                // Toggles the soft keyboard; when fid or send_name is empty the reply target stays
                // cleared and the text is left as it was.
                minputMethodManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                mfid = "";
                mfname = "";
                if (!TextUtils.isEmpty(fid) && !TextUtils.isEmpty(send_name)) {

                    mfid = fid;
                    mfname = send_name;
                    input.setText("@" + mfname + " ");
                    // Example: replying to "Li" puts "@Li " in the field, so replyPrefixLength is
                    // 4 and the cursor goes after the space.
                    replyPrefixLength =  input.getText().length();
                    input.setSelection(replyPrefixLength);
                    input.setFocusable(true);
                }
            }
        });

        camera_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                takePicture();
            }
        });
        photo_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // Opens the image picker with at most 10 images; the selection comes back through
                // onEventMainThread, not onActivityResult.
                Bundle bundle = new Bundle();
                bundle.putInt(CameraConfig.camera_button_color, buttonColor);
                bundle.putInt(CameraConfig.camera_image_max_num, 10);
                Go2Util.go2ImagesSelection(mContext,bundle);
            }
        });
        video_btn.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                // The recorded video comes back through the CameraSelectorReceiver broadcast, not
                // onActivityResult.
                Go2Util.goCamera(mContext, sign, 1, 10, 60, false, true, false,
                        1, true, null, false, false);
            }
        });
    }

    /**
     * 拍照
     */
    private void takePicture() {
        requestPermission(0, com.zenbefen.android.util.rom.PermissionUtil.getCameraPermission(),
                new com.zenbefen.android.util.rom.PermissionUtil.IPermissionCallBack() {
            @Override
            public void permissionsGranted() {
                // A photo is taken only when no image upload is pending; otherwise the tap does
                // nothing.
                if (Util.isEmpty(filepath)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    imgPath = StorageUtils.getPath(BaseApplication.getInstance())
                            + new SimpleDateFormat("yyyyMMdd_HHmmss",
                            Locale.CHINA).format(new Date())
                            + ".jpg";
                    File file = new File(imgPath);
                    // From Android 7.0, passing a file URI to another app throws, so the output
                    // location is registered in MediaStore and given as a content URI instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        /*7.0及以上通过媒体库获取输出Uri*/
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    }
                    startActivityForResult(intent, IMAGE_CAPTURE_CODE);

                }
            }
            @Override
            public void permissionsDenied() {
            }
        });
    }

    /**
     * 先登录再发言
     */
    private boolean needLoginFirst(final int action) {
        // Returns true when there is no user token and a login has been started; the caller must
        // then stop, and loginResult replays the action. Action codes are 1 text, 2 images, 3
        // video and 4 audio.
        boolean shouldLogin = false;
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            shouldLogin = true;
            showToast("请先登录", 0);
            LoginUtil.getInstance(mContext).register(mContext);
            LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {

                @Override
                public void onLoginSuccess(Context mContext) {
                    loginResult(action, 1);
                }

                @Override
                public void onLoginCancel(Context mContext) {
                    loginResult(action, 2);
                }

                @Override
                public void onLoginFailure(Context mContext) {
                    loginResult(action, 3);
                }
            });
        }
        return shouldLogin;
    }

    /**
     * State 1 is success, 2 cancel and 3 failure. Success replays the send; otherwise the pending
     * attachment of that action is dropped, while text (action 1) stays in the field.
     */
    private void loginResult(int action, int state) {
        LoginUtil.getInstance(mContext).unregister(mContext);
        if (state == 1) {
            switch (action) {
                case 1:
                    sendMsg();
                    break;
                case 2:
                    // Sending images again starts from index 0, which holds only while mposition
                    // is still 0.
                    sendImageMsg(0);
                    break;
                case 3:
                    sendVideo();
                    break;
                case 4:
                    sendAudio();
                    break;
            }
        } else {
            switch (action) {
                case 2:
                    clearImage();
                    break;
                case 3:
                    clearVideo();
                    break;
                case 4:
                    clearAudio();
                    break;
            }
        }
    }

    private void sendMsg() {
        if (!needLoginFirst(1)) {
            HashMap<String, Object> params = new HashMap<>();
            // Example: "@Li hello" with a prefix length of 4 becomes "hello"; "@Li " trims to
            // "@Li", length 3, which is not longer than 4, so the content becomes empty and a
            // toast asks for text.
            String content = input.getText().toString().trim();
            if (replyPrefixLength > 0) {
                if (content.length() > replyPrefixLength) {
                    content = content.substring(replyPrefixLength, content.length());
                } else {
                    content = "";
                }
            }

            if (TextUtils.isEmpty(content)) {
                showToast("请输入内容");
            } else {
                if (!TextUtils.isEmpty(content)) {
                    params.put("message", content);
                }
                requestUrl(params);
            }
        }
    }

    private void sendAudio() {
        if (!needLoginFirst(4)) {
            // The host video paused when recording began is resumed before the upload.
            if (video_layout != null && !video_layout.isPlaying()) {
                video_layout.doPauseOrResume();
            }
            HashMap<String, Object> params = new HashMap<>();
            // Any typed text goes with the clip, with the reply prefix stripped as in sendMsg.
            String content = input.getText().toString().trim();
            if (replyPrefixLength > 0) {
                if (content.length() > replyPrefixLength) {
                    content = content.substring(replyPrefixLength, content.length());
                } else {
                    content = "";
                }
            }

            if (!TextUtils.isEmpty(content)) {
                params.put("message", content);
            }
            if (!TextUtils.isEmpty(audio_url)) {
                params.put("audiofile", new File(audio_url));
                params.put("audio_duration", duration);
            }

            requestUrl(params);
        }
    }

    private void sendVideo() {
        if (!needLoginFirst(3)) {
            HashMap<String, Object> params = new HashMap<>();
            String content = input.getText().toString().trim();
            if (replyPrefixLength > 0) {
                if (content.length() > replyPrefixLength) {
                    content = content.substring(replyPrefixLength, content.length());
                } else {
                    content = "";
                }
            }

            if (!TextUtils.isEmpty(content)) {
                params.put("message", content);
            }
            // The video and its thumbnail are added only when the thumbnail file exists; otherwise
            // the post carries only the text, if any.
            if (!TextUtils.isEmpty(video_url)) {
                File pic_f = new File(video_pic_path + video_pic_name);
                if (pic_f.exists()) {
                    params.put("videofile", new File(video_url));
                    params.put("videoimg[]", new File(video_pic_path + video_pic_name));
                }
            }

            requestUrl(params);
        }
    }

    private void requestUrl(HashMap<String, Object> params) {
        // is_pm is 1 for private chat and 2 otherwise; fid is added only when a reply target is
        // set.
        params.put("is_pm", this.isPrivate ? 1 : 2);
        if (!TextUtils.isEmpty(mfid)) {
            params.put("fid", mfid);
        }
        // While a post is in flight canSend is false, and this call is dropped with no message;
        // sendMsgOK or sendMsgFail sets it back.
        if (canSend) {
            canSend = false;
            send_url = ConfigureUtils.getUrl(api_data, "replay_message") + "&chatroom_id=" + chatroom_id
                    + "&access_token=" + Variable.SETTING_USER_TOKEN;
            mDataRequestUtil.postWithProgress(send_url,
                    new HGLNet.SuccessResponseListener() {
                        @Override
                        public void successResponse(String response) {
                            sendMsgOK(response);
                        }
                    }, new HGLNet.ErrorResponseListener() {
                        @Override
                        public void errorResponse(String error) {
                            sendMsgFail();
                        }
                    }, new HGLNet.ProgressResponseListener() {
                        @Override
                        public void progressResponse(int progress) {
                            // Each progress callback shows the bar and sets it; sendMsgOK and
                            // sendMsgFail hide it again.
                            Util.setVisibility(send_pressbar, View.VISIBLE);
                            send_pressbar.setProgress(progress);
                        }
                    }, params);
            Log.i("TAG", "当前的params值：" + params.toString());
        }
    }

    /**
     * imgList holds the paths queued for upload, from the picker or the camera; mposition is the
     * index of the one in flight.
     */
    private List<String> imgList;
    private int mposition = 0;

    /**
     * Uploads the images one per request: each reply, success or error, calls this again with the
     * next index, and only the reply for the last image calls sendMsgOK or sendMsgFail. It does
     * not check canSend, and fid is always sent, empty when there is no reply target.
     */
    private void sendImageMsg(final int position) {
        if (!needLoginFirst(2)) {
            send_url = ConfigureUtils.getUrl(api_data, "replay_message")
                    + "&chatroom_id=" + chatroom_id + "&access_token=" + Variable.SETTING_USER_TOKEN;
            HashMap<String, Object> params = new HashMap<>();
            params.put("is_pm", this.isPrivate ? 1 : 2);
            params.put("fid", mfid);

            if (position < imgList.size()) {
                filepath = imgList.get(position);
                params.put("imgs[]", new File(filepath));
                mDataRequestUtil.postWithProgress(send_url, new HGLNet.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        // Example with three images: replies for indexes 0 and 1 only move on; the
                        // reply for index 2 runs sendMsgOK, whose clearImage empties the list and
                        // sets mposition to 0, so the next call gets index 1, finds the empty list
                        // and clears again.
                        if (mposition == imgList.size() - 1) {// 发送到底一张图片则刷新列表
                            sendMsgOK(response);
                        }
                        sendImageMsg(++mposition);

                    }
                }, new HGLNet.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        if (mposition == imgList.size() - 1) {// 发送到底一张图片则刷新列表
                            sendMsgFail();
                        }
                        sendImageMsg(++mposition);
                    }
                }, new HGLNet.ProgressResponseListener() {
                    @Override
                    public void progressResponse(int progress) {
                        Util.setVisibility(send_pressbar, View.VISIBLE);
                        send_pressbar.setProgress(progress);
                    }
                }, params);
            } else {// 发送完图片，清空信息
                clearImage();
            }
        }
    }

    private void sendMsgOK(String response) {
        // canSend reopens and the list refreshes at once so the new post can show up, before the
        // reply body is read.
        canSend = true;
        refreshChatList(true);
        resetSendData(true);
        Util.setVisibility(send_pressbar, View.GONE);
        // A "message.status" of "0" and of "1" pick two different toasts; any other status, or a
        // body that fails to parse, shows none.
        if (ValidateHelper.isValidData(getActivity(), response, false) && !TextUtils.isEmpty(response)) {
            if (response.contains("message")) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj != null) {
                        String status = obj.optJSONObject("message").optString("status");
                        if (TextUtils.equals("0", status)) {
                            showToast("发送成功,请等待审核");
                        } else if (TextUtils.equals("1", status)) {
                            showToast("发送成功");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * A failure keeps the typed text, but resetSendData still drops the pending attachments.
     */
    private void sendMsgFail() {
        canSend = true;
        Util.setVisibility(send_pressbar, View.GONE);
        resetSendData(false);
    }

    /**
     * With clearMsg the text, the reply prefix and mfid are reset as well; either way the panels
     * close, record mode ends and all pending attachments are dropped.
     */
    private  void resetSendData(boolean clearMsg) {


        Util.hideSoftInput(input);
        if (clearMsg) {
            input.setText("");
            replyPrefixLength = 0;
            mfid = "";
        }
        if (isEmojiShow) {
            Util.setVisibility(emoji_layout, View.GONE);
            isEmojiShow = false;
        }

        if (isMediaShow) {
            media_layout.setVisibility(View.GONE);
            isMediaShow = false;
        }
        if (isRecord) {
            Util.setVisibility(record_btn, View.GONE);
            Util.setVisibility(input, View.VISIBLE);
            ThemeUtil.setImageResource(mContext, reply_audio, R.drawable.live_reply_audio);
            isRecord = false;
        }
        clearImage();
        clearAudio();
        clearVideo();
    }

    public void clearImage() {
        Bimp.clearContainer();
        // Resetting mposition lets the next image chain start at index 0.
        mposition = 0;
        filepath = "";
        if (imgList != null) {
            imgList.clear();
        }

    }

    public void clearVideo() {
        video_url = "";
        video_pic_name = "";
        CameraConfig.cleanContainer();
    }

    public void clearAudio() {
        audio_url = "";
        duration = "";
    }

    /**
     * Message codes for record_handler; the adapter gets the handler at construction, and
     * onDestroyView sends STATE_PAUSE.
     */
    public static final int STATE_PLAY = 0, STATE_PLAYING = 1, STATE_PAUSE = 2;
    /**
     * One player at a time; prepared turns true only in onPrepared, and start or pause calls wait
     * for it.
     */
    private MediaPlayer player = null;
    private boolean prepared;

    /**
     * Any earlier clip is released first, so starting a new clip stops the old one.
     */
    private void playRecord(String url, int position) throws Exception {
        if (!TextUtils.isEmpty(url)) {
            if (player != null) {
                player.release();
                player = null;
            }
            Log.i("TAG", url);
            player = new MediaPlayer();
            player.reset();

            prepared = false;
            try {
                player.setDataSource(url);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // A remote voice is prepared without holding up the main thread. It starts once it
                // is ready, unless it was paused meanwhile.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        if (!"pause".equals(play)) {
                            mp.start();
                        }
                    }
                });
                player.prepareAsync();
                // A voice that fails to play is told to the user; returning false then runs the
                // completion below.
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        showToast("语音播放失败");
                        return false;
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        // When the clip ends, AudioService gets a "playing" state in "live" mode
                        // and the adapter is told the clip's position.
                        Intent intent = new Intent(mContext, AudioService.class);
                        intent.putExtra("state", "playing");
                        intent.putExtra("mode", "live");
                        mContext.startService(intent);
                        if (adapter != null) {
                            adapter.setPlayState(position);
                        }
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread, so onPrepared, which comes later through the same looper, always
     * sees the play value set just after playRecord returns.
     */
    private Handler record_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // STATE_PLAY always builds a new player from the URL in msg.obj, with the list
                // position in arg1.
                case STATE_PLAY:
                    String url = "" + msg.obj;
                    int position = msg.arg1;
                    try {
                        playRecord(url, position);
                        play = "play";
                    } catch (Exception e) {
                    }
                    break;
                // STATE_PLAYING resumes the current player once it is prepared; with no player it
                // starts the clip afresh like STATE_PLAY.
                case STATE_PLAYING:
                    if (player != null) {
                        if (prepared) {
                            player.start();
                        }
                        play = "playing";
                    } else {
                        url = "" + msg.obj;
                        position = msg.arg1;
                        try {
                            playRecord(url, position);
                            play = "play";
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Pausing before preparation finishes still sets "pause", so onPrepared then
                // leaves the clip stopped.
                case STATE_PAUSE:
                    if (player != null) {
                        if (prepared) {
                            player.pause();
                        }
                        play = "pause";
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };
    public static ComLiveInteractiveCompereBean comperebean;

    /**
     * The last message-list URL built by onLoadMore.
     */
    private String url;

    /**
     * Asks for the channel's current topic and takes chatroom_id from its "info" object; until
     * this succeeds, polls do nothing and posts carry an empty chatroom id. A failure only shows a
     * toast and is not retried.
     */
    private void getChatRoomData() {

        String url = ConfigureUtils.getUrl(api_data, "channel_curr_topic") + "&channel_id=" + channel_id;
        Log.i("TAG", "频道id" + url);
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (!Util.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response).optJSONObject("info");
                        chatroom_id = JsonUtil.parseJsonBykey(obj, "chatroom_id");
                        // For public chat with a header image view, the picture URL is host, dir,
                        // filepath and filename joined in that order.
                        if (null != audio_top_bg && !isPrivate) {
                            obj = obj.optJSONObject("indexpic_url");
                            StringBuffer pic_url = new StringBuffer();
                            pic_url.append(JsonUtil.parseJsonBykey(obj, "host"))
                                    .append(JsonUtil.parseJsonBykey(obj, "dir"))
                                    .append(JsonUtil.parseJsonBykey(obj, "filepath"))
                                    .append(JsonUtil.parseJsonBykey(obj, "filename"));
                            ImageLoaderUtil.loadingImgWithOutAnim(mContext, pic_url.toString(),
                                    audio_top_bg, R.drawable.comliveinteractive_detail_channel_defimg);
                        }
                        // Polling starts here, once chatroom_id is known.
                        refreshChatList(true);
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                if (!Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                } else {
                    showToast("获取聊天室信息失败");
                }
            }
        });
    }


    /**
     * True until the first load that leaves messages in the list, which then scrolls to the newest
     * one once.
     */
    private boolean isfirst = true;
    /**
     * Polling handler: each MSG_REFRESH runs a poll as a non-refresh load, which replaces the
     * list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    onLoadMore(live_chat_list_layout, false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing while canAutoRefresh is false. Any queued poll is removed first, so a quick
     * poll replaces a delayed one instead of adding a second loop.
     */
    private void refreshChatList(boolean isSoon) {
        if (canAutoRefresh) {
            LogUtil.d((this.isPrivate ? "@主持人" : "聊天室") + "    " + (isSoon ? "立即刷新" : "延时刷新"));
            handler.removeMessages(MSG_REFRESH);
            if (isSoon) {
                handler.sendEmptyMessage(MSG_REFRESH);
            } else {
                handler.sendEmptyMessageDelayed(MSG_REFRESH, REFRESH_TIME);
            }
        }
    }


    @Override
    public void onLoadMore(DataListView xListLayout, boolean isRefresh) {
        // isRefresh true loads older messages and appends them; false, used by polling, reloads
        // the newest block and replaces the list.
        if (!TextUtils.isEmpty(chatroom_id)) {
            if (isRefresh || adapter == null || adapter.getCount() == 0) {
                // The progress view shows for a pull and for a first load into an empty list, not
                // for routine polls over existing messages.
                live_chat_list_layout.showRefreshProgress((int) (60 * Variable.DESITY));
            }
            url = ConfigureUtils.getUrl(api_data, "get_chatroom_messages_new") + "&chatroom_id="
                    + chatroom_id + "&access_token=" + Variable.SETTING_USER_TOKEN;
            if (isRefresh) {

                // Example: with 12 messages shown, a pull asks for 5 more from offset 12.
                url += ("&count=5&offset=" + adapter.getCount());
            } else {
                // A poll asks for one more message than is shown, 5 when the list is empty: with
                // 12 shown it asks for 13 and replaces all 12.
                url += ("&count=" + (adapter.getCount() == 0 ? 5 : (adapter.getCount() + 1)));
            }
            mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
                @TargetApi(Build.VERSION_CODES.FROYO)
                @Override
                public void successResponse(String response) {
                    live_chat_list_layout.stopRefresh();
                    if (!ValidateHelper.isValidData(mContext, response, false)) {
                        // An invalid reply still schedules the next poll and turns pulling off.
                        refreshChatList(false);
                        live_chat_list_layout.showData(true);
                        live_chat_list_layout.setPullRefreshEnable(false);
                    } else {
                        List<ComLiveInteractiveMessageBean> list = LiveInteractiveJsonParse
                                .parseInteractiveMessageData_New(response);
                        Log.i("TAG", "LIST" + list.toString());
                        if (list != null && list.size() > 0) {
                            if (!isRefresh) {
                                adapter.clearData();
                            }
                            adapter.appendData((ArrayList<ComLiveInteractiveMessageBean>) list);
                            live_chat_list_layout.setPullRefreshEnable(true);
                        } else {
                            live_chat_list_layout.setPullRefreshEnable(false);
                        }
                        live_chat_list_layout.showData(true);
                        if (isfirst && adapter.getCount() > 0) {
                            live_chat_list_layout.getListView().smoothScrollToPosition((live_chat_list_layout.getListView().getCount() - 1));
                            isfirst = false;
                        }
                        live_chat_list_layout.setPullLoadEnable(false);
                        // Every valid reply schedules the next poll, even an empty one, which also
                        // turns pulling off.
                        refreshChatList(false);
                    }
                }
            }, new HGLNet.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection, 100);
                    }
                    live_chat_list_layout.stopRefresh();
                    // The failure view is shown only when there is nothing to keep on screen;
                    // polling goes on either way.
                    if (null == adapter || adapter.getCount() == 0) {
                        live_chat_list_layout.showFailure();
                    }
                    refreshChatList(false);
                }
            });
        }
    }

    /**
     * Receives the recorded video from the camera screen, writes a 960x720 thumbnail with a
     * time-based name, and posts both, in the tab shown, which opened the camera.
     */
    private class CameraSelectorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getUserVisibleHint limits the post to the tab on screen.
            if (action.equals(CameraConfig.camera_broadcast_action) && getUserVisibleHint()) {
                video_url = CameraConfig.video_url;
                if (!TextUtils.isEmpty(video_url)) {
                    // The thumbnail file name is the current time in milliseconds; sendVideo
                    // attaches the video only if this file was written.
                    video_pic_name = System.currentTimeMillis() + ".png";
                    MultiMediaUtil.getVideoThumbnail(video_url,
                            video_pic_path + video_pic_name, 960, 720);
                    sendVideo();
                }
            }
        }
    }

    EmojiSelectFaceHelper.OnFaceOperateListener mOnFaceOperateListener = new EmojiSelectFaceHelper.OnFaceOperateListener() {
        @Override
        public void onFaceSelected(String spanEmojiStr) {
            // The emoji text goes in at the cursor, not at the end of the field.
            int index = input.getSelectionStart();//获取光标所在位置
            Editable editable = input.getText();
            editable.insert(index, spanEmojiStr);
        }

        @Override
        public void onFaceDeleted() {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Util.hideSoftInput(input);
        if (player != null) {
            // The player is released here, after the view; onDestroyView only pauses it.
            player.release();
            player = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the audio request from the record button's touch handler; every entry in
            // grantResults must be granted.
            case 1:
                hasAudioPermission = true;
                for (Integer i : grantResults) {
                    if (i != PackageManager.PERMISSION_GRANTED) {
                        hasAudioPermission =  false;
                        break;
                    }
                }
                // The record button is reset whatever the outcome, so the press that asked for
                // permission records nothing.
                record_btn.reset();
                if (!hasAudioPermission) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(Util.getString(R.string.app_tip));
                    builder.setMessage(Util.getString(R.string.permission_audio));
                    // The positive button asks again with the same code, so this method runs once
                    // more.
                    builder.setPositiveButton(Util.getString(R.string.app_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PermissionUtil.AudioPermission((Activity) mContext, 1);
                        }
                    });
                    builder.setNegativeButton(Util.getString(R.string.hoge_exit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }

                break;
        }
    }

    @Override
    public void onEventMainThread(EventBean eventBean) {
        super.onEventMainThread(eventBean);
        if (eventBean != null) {
            // The image picker's selection starts the sequential upload from index 0, in the tab
            // shown, which opened the picker. An empty selection sends nothing.
            if (TextUtils.equals(Bimp.imageSelectedAction, eventBean.action) && getUserVisibleHint()) {
                imgList = (List<String>) eventBean.object;
                if (imgList != null && imgList.size() > 0) {
                    sendImageMsg(0);
                }
                
            }
        }
    }
    /**
     * Receives the height found by GetKeyRoardHight; set it with setOnSoftKeyWordHeightListener
     * before the keyboard opens.
     */
    protected ComLiveInteractiveStyle2ChatFragment.OnSoftKeyWordHeightListener monSoftKeyWordHeightListener;

    public void setOnSoftKeyWordHeightListener(ComLiveInteractiveStyle2ChatFragment.OnSoftKeyWordHeightListener onSoftKeyWordHeightListener) {
        monSoftKeyWordHeightListener = onSoftKeyWordHeightListener;
    }

    /**
     * 监听软键盘高度
     */
    public void GetKeyRoardHight(final View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = rootView.getRootView().getHeight();

                        int heightDifference = screenHeight - r.height();
                        // 遮挡高度超过根视图三分之一时视为软键盘弹出
                        boolean isKeyboardShowing = heightDifference - screenHeight / 3 > 0;

                        if (isKeyboardShowing) {// 表明弹出了软键盘回调出去
                            monSoftKeyWordHeightListener.onHeight(heightDifference);
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * 软键盘回调方法，返回给外部弹出的高度，可以根据自己的需求重新布局界面
     */
    public interface OnSoftKeyWordHeightListener {
        /**
         * Gets the covered height in pixels, as worked out in GetKeyRoardHight.
         */
        void onHeight(int value);
    }
}
