/*
 * Shows one video-on-demand item in an embedded player, with a list of category rows below it and
 * comment, share and favourite actions in a bottom bar. onCreate reads id, title and column_id
 * from the base class bundle and builds the player and the list. It then fetches the single item
 * when an id is present, and it always starts a list refresh. Both the item request and a row tap
 * end in playVideo, which sets currentVodBean; the share, comment and favourite handlers do
 * nothing until that field is set. Lifecycle and orientation callbacks are passed on to the
 * player, and favourite state returns through favorListener into isFavor and the icon.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.adapter.ModStyle14DetailAdapter;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.VodBean;
import com.zenbefen.android.factory.bean.VodCategoryBean;
import com.zenbefen.android.factory.interfaces.VodFavoriteCallBack;
import com.zenbefen.android.factory.listener.IVodStyle14PlayCallBack;
import com.zenbefen.android.factory.listeners.OnClickEffectiveListener;
import com.zenbefen.android.factory.modvodstyle14.R;
import com.zenbefen.android.factory.parse.VodJsonParse;
import com.zenbefen.android.factory.player.VideoPlayListener;
import com.zenbefen.android.factory.player.VideoPlayer;
import com.zenbefen.android.factory.player.VideoPlayerBase;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.VodStyle14JsonParse;
import com.zenbefen.android.factory.util.VodUtil;
import com.zenbefen.android.factory.util.ui.SystemBarTintUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.recyclerview.RecyclerViewLayout;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerDataLoadListener;
import com.zenbefen.android.factory.views.recyclerview.listener.RecyclerListener;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's data loader through onLoadMore and as the player's listener for
 * full-screen, share and back events.
 */
public class ModVodStyle14DetailActivity extends BaseSimpleActivity implements RecyclerDataLoadListener, VideoPlayListener {
    private LinearLayout live_play_comment_layout, live_play_share_layout, live_play_faver_layout, vod14_video_layout, bottomLayout;
    private RecyclerViewLayout xRefreshRecycleView;
    private TextView play_comment_text;
    /**
     * id selects the single item to fetch and column_id selects the category list. Either can be
     * null because both come straight from the bundle; title falls back to an empty string.
     */
    private String id, column_id, title;

    /**
     * The item now in the player. It stays null until the first playVideo with a non-null bean,
     * and every action handler checks it before use.
     */
    private VodBean currentVodBean;
    /**
     * Configuration flag read once in initConfigure, with "0" when it is not set. It is passed
     * unchanged to the favourite lookup and to the toggle.
     */
    private String isCloudCollection;
    private ImageView favorIcon;
    /**
     * Last favourite state reported through favorListener. It is handed to onFavorAction as the
     * item's current state.
     */
    private boolean isFavor;

    private VideoPlayerBase mVideoPlayView;
    private ModStyle14DetailAdapter adapter;
    /**
     * Width and height ratio given to the player layout together with Variable.WIDTH. Nothing here
     * changes it after construction.
     */
    private int ratioWidth = 4, ratioHeight = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_style14_play_layout, false);
        id = bundle.getString("id");
        title = bundle.getString("title", "");
        column_id = bundle.getString("column_id");
        // Order matters: getItemData and the refresh both end in code that uses the views, player
        // and adapter created in initView, and isCloudCollection must already be read when
        // playVideo asks for favourite state.
        initConfigure();
        initView();
        if (!TextUtils.isEmpty(id)) {
            // Without an id no item is fetched. The first video of the refreshed category list is
            // played instead (see onLoadMore).
            getItemData();
        }
        // The list loads in every case, because the category list comes from column_id and not
        // from id.
        xRefreshRecycleView.onRefresh(true);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitleColor(Color.WHITE);
    }


    private void initConfigure() {
        isCloudCollection = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/cloudCollection", "0");
    }

    private void initView() {
        xRefreshRecycleView = (RecyclerViewLayout) findViewById(R.id.vod14_recycler);
        play_comment_text = (TextView) findViewById(R.id.play_comment_text);
        live_play_comment_layout = (LinearLayout) findViewById(R.id.live_play_comment_layout);
        live_play_share_layout = (LinearLayout) findViewById(R.id.live_play_share_layout);
        live_play_faver_layout = (LinearLayout) findViewById(R.id.live_play_faver_layout);
        vod14_video_layout = (LinearLayout) findViewById(R.id.vod14_video_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.vod_bottom_layout);
        favorIcon = (ImageView) findViewById(R.id.live_play_faver_btn);
        // ARGB 0x19000000 is black at alpha 25 of 255, about 10% opacity, drawn behind the comment
        // entry text.
        ThemeUtil.setSolideBgWithoutPush(play_comment_text, 0x19000000, Util.toDip(2.0f));

        // The player is built in code and configured through chained calls. It starts in the
        // portrait layout, which matches the bottom bar being visible, and shows the bundle title
        // until playVideo replaces it.
        mVideoPlayView = VideoPlayer.createVideoPlayer(mContext);
        mVideoPlayView.setVideoLayoutBaseData(sign, module_data, ratioWidth, ratioHeight, Variable.WIDTH)
                .setOnVideoPlayListener(this)
                .showWithActionBar(actionBar)
                .setAutoRotate(true)
                .setHasFixedActionBar(false)
                .setVideoTitle(title)
                .onOrientationPortrait();
        vod14_video_layout.addView(mVideoPlayView);

        // Refreshes on the list call back into onLoadMore on this activity.
        xRefreshRecycleView.setListLoadCall(this);
        adapter = new ModStyle14DetailAdapter(mContext, sign);
        // A row tap inside the adapter plays that item through the same playVideo path as the
        // fetched item.
        adapter.setVodPlayerCallBack(new IVodStyle14PlayCallBack() {
            @Override
            public void playCallBack(VodBean bean) {
                playVideo(bean);
            }
        });
        xRefreshRecycleView.setAdapter(adapter);
        // Paging is off. The category list comes in one response, and onLoadMore keeps paging off
        // after every load.
        xRefreshRecycleView.setPullLoadEnable(false);
        xRefreshRecycleView.setItemAnimator(new DefaultItemAnimator());
        setListener();

    }


    /**
     * Opens the comment screen for the current item, with isCreate true from the comment entry
     * text and false from the comment icon. It does nothing before an item has been played.
     */
    private void goComment(boolean isCreate) {
        if (currentVodBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cmid", currentVodBean.getId());
            bundle.putString("app_uniqueid", currentVodBean.getBundle_id());
            bundle.putString("mod_uniqueid", currentVodBean.getModule_id());
            bundle.putString("content_id", currentVodBean.getContent_fromid());
            bundle.putString("column_id", currentVodBean.getColumn_id());
            bundle.putString("content_title", currentVodBean.getTitle());
            Go2Util.goToComment(mContext, sign, isCreate, bundle);
        }
    }

    private void setListener() {
        live_play_comment_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                goComment(false);
            }
        });
        play_comment_text.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                goComment(true);
            }
        });
        live_play_share_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View view) {
                if (currentVodBean != null) {
                    // The bottom bar shares with "0"; the player's own share callback passes "1".
                    VodUtil.goShare(mContext, sign, currentVodBean, "0");
                }
            }
        });
        live_play_faver_layout.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                if (currentVodBean != null) {
                    // The toggle result comes back through favorListener, which updates isFavor
                    // and the icon.
                    VodUtil.onFavorAction(mContext, currentVodBean, sign, isCloudCollection, isFavor, column_id, "ModVodStyle14Detail", favorListener);
                }
            }
        });
    }

    /**
     * Used both by checkFavor in playVideo and by onFavorAction, so the first lookup and each
     * later toggle end in the same state and icon update.
     */
    private VodFavoriteCallBack favorListener = new VodFavoriteCallBack() {

        @Override
        public void onFavor(boolean isfavor) {
            isFavor = isfavor;
            if (isfavor) {
                ThemeUtil.setImageResource(mContext, favorIcon, R.drawable.vod_style14_play_collected);
            } else {
                ThemeUtil.setImageResource(mContext, favorIcon, R.drawable.vod_style14_play_collect);
            }
        }

    };


    @Override
    protected void onResume() {
        super.onResume();
        // The status bar mode is applied again on each resume, not just once at creation.
        SystemBarTintUtil.StatusBarDarkMode(mActivity);
        if (mVideoPlayView != null) {
            mVideoPlayView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mVideoPlayView != null) {
            mVideoPlayView.onPause();
        }

        // When the activity is finishing, the player is torn down here and the field is cleared.
        // The null check in onDestroy then skips a second teardown.
        if (isFinishing() && mVideoPlayView != null) {
            mVideoPlayView.onDestroy();
            mVideoPlayView = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mVideoPlayView != null) {
            mVideoPlayView.onStop();
        }
    }

    /**
     * Makes vodBean the current item. It builds a PlayBean from the bean's video address and
     * title, hands that and the audio flag to the player, updates the player and action bar
     * titles, then looks up favourite state. A null bean is ignored, so the previous item stays in
     * place.
     */
    private void playVideo(VodBean vodBean) {
        if (vodBean != null) {
            currentVodBean = vodBean;
            PlayBean playBean = new PlayBean();
            playBean.setM3u8(vodBean.getVideo());
            playBean.setTitle(vodBean.getTitle());
            mVideoPlayView.setPlayBean(playBean);
            mVideoPlayView.setIs_audio(vodBean.getIs_audio());
            mVideoPlayView.setVideoTitle(currentVodBean.getTitle());
            actionBar.setTitle(currentVodBean.getTitle());
            VodUtil.checkFavor(mContext, sign, isCloudCollection, currentVodBean.getId(), favorListener);
        }
    }

    private void getItemData() {
        // id is added to the URL as it is, with no encoding.
        String itemUrl = ConfigureUtils.getUrl(api_data, "item") + "&id=" + id;
        mDataRequestUtil.request(itemUrl, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String info) {
                try {
                    VodBean bean;
                    // The item endpoint can answer with a JSON array or with one object. For an
                    // array only the first element is used, so "[{…},{…}]" plays the first entry.
                    if (info.startsWith("[{")) {
                        bean = (VodBean) VodJsonParse.getVodDetailList(info).get(0);
                    } else {
                        bean = VodJsonParse.getVodBean(new JSONObject(info));
                    }
                    playVideo(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    /**
     * Loads the category list for column_id. On a refresh with an empty adapter, a cached copy
     * saved under the same URL is shown first. The network response then replaces it, is cached
     * again and, when no id was given, its first video is played.
     */
    @Override
    public void onLoadMore(final RecyclerListener recyclerLayout, final boolean isRefresh) {

        int offset = 0;
        if (!isRefresh) {
            offset = adapter.getAdapterItemCount();
        }
        // The URL also serves as the cache key, so each column_id has its own cached copy.
        final String url = ConfigureUtils.getUrl(api_data, "date_list") + "&column_id=" + column_id;
        // The cache is read only on the first fill. A refresh over rows already on screen goes
        // straight to the network.
        if (isRefresh && adapter.getAdapterItemCount() == 0) {
            // 读取缓存数据
            DBDetailBean fdbDetailBean = Util.find(fdb, DBDetailBean.class, url);
            if (fdbDetailBean != null) {
                ArrayList<VodCategoryBean> items = VodStyle14JsonParse.getVodCategoryList(fdbDetailBean.getData());
                if (items != null) {
                    try {
                        if (items.size() > 0) {
                            adapter.clearData();
                            adapter.appendData(items);
                            recyclerLayout.showData(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String info) {
                try {
                    // On an invalid response, a refresh empties the list, while a load-more shows
                    // the no-more-data toast and turns paging off. The return still runs the
                    // finally block, so showData(true) is called on every success path.
                    if (!ValidateHelper.isValidData(mActivity, info)) {
                        if (isRefresh) {
                            adapter.clearData();
                        } else {
                            CustomToast.showToast(mContext, getResources().getString(R.string.no_more_data), 0);
                            xRefreshRecycleView.setPullLoadEnable(false);
                        }
                        return;
                    }
                    ArrayList<VodCategoryBean> newItems = VodStyle14JsonParse.getVodCategoryList(info);
                    if (isRefresh) {
                        // On a refresh the old rows are cleared before the emptiness check. A
                        // valid response that parses to no items therefore leaves the list empty.
                        adapter.clearData();
                    }
                    if (newItems != null && newItems.size() != 0) {
                        if (isRefresh) {// 保存缓存
                            // Only a non-empty refresh is cached, so an empty response never
                            // overwrites an earlier good copy.
                            Util.save(fdb, DBDetailBean.class, info, url);
                            try {
                                // With no id, the first video of the first category starts. If
                                // that category has no videos or no vodlist, the exception is
                                // swallowed and nothing plays.
                                if (TextUtils.isEmpty(id)) {
                                    playVideo(newItems.get(0).getVodlist().get(0));
                                }
                            } catch (Exception e) {
                            }
                        }
                        adapter.appendData(newItems);
                    } else {
                        if (!isRefresh) {
                            CustomToast.showToast(mContext, getResources().getString(R.string.no_more_data), 0);
                        }
                    }
                    xRefreshRecycleView.setPullLoadEnable(false);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    xRefreshRecycleView.showData(true);
                    xRefreshRecycleView.setPullLoadEnable(false);
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // On failure the refresh indicator stops and the connection toast appears only
                // when offline. The failure view is shown only if no rows, cached ones included,
                // are on screen.
                xRefreshRecycleView.setPullLoadEnable(false);
                xRefreshRecycleView.stopRefresh();
                if (!Util.isConnected()) {
                    CustomToast.showToast(mContext, Util.getString(R.string.error_connection), 100);
                }
                if (adapter.getAdapterItemCount() == 0) {
                    xRefreshRecycleView.showFailure();
                }
            }
        });
    }

    /****************************************************** 回调 **********************************************************/

    @Override
    public void loadVideoUrl(String url) {

    }

    /**
     * A full-screen request from the player forces landscape. onConfigurationChanged then switches
     * the player layout and hides the bottom bar.
     */
    @Override
    public void fullScreen() {
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }


    @Override
    public void share() {
        if (currentVodBean != null) {
            VodUtil.goShare(mContext, sign, currentVodBean, "1");
        }
    }

    @Override
    public void comment() {
    }


    /**
     * Back first leaves full screen by forcing portrait. Only when the player is not full screen
     * does it close the page.
     */
    @Override
    public void back() {
        if (mVideoPlayView.isFull()) {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware Back key is always consumed and sent through back(), so it never
            // reaches the default handling.
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Landscape hides the bottom bar and gives the player its landscape layout, and portrait
     * restores both. Any other orientation value changes nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoPlayView.onOrientationLandscape();
            Util.setVisibility(bottomLayout, View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mVideoPlayView.onOrientationPortrait();
            Util.setVisibility(bottomLayout, View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player may already be null here if onPause tore it down while finishing.
        if (mVideoPlayView != null) {
            mVideoPlayView.onDestroy();
        }
    }
}
