package com.zenbefen.android.factory;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.util.VideoDownloadIcon;
import com.zenbefen.android.factory.views.NewsDetailBottomBaseView;
import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;

/**
 * The video page (style 5): the video in the player on top, with its pre-roll, and the article in
 * the news template's web view under it, with the bullet comments and the footer. The page uses
 * the API of its own module unless it is given another (moduleSignForApi).
 */
public class VideoDetailStyle5Activity extends VideoDetailStyle5BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written into the intent before super.onCreate, so the base class already sees it during
        // its own setup. A caller's moduleSignForApi is kept, and only a missing one defaults to
        // the page's sign.
        if (getIntent().getStringExtra("moduleSignForApi") == null) {
            getIntent().putExtra("moduleSignForApi", getIntent().getStringExtra("sign"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getResId() {
        return R.layout.video_detail_style5;
    }

    @Override
    protected String getTemplate() {
        return "newstemplate/news_detail_style5.html";
    }

    @Override
    protected void initSingleView() {
        video_back = (ImageView) findViewById(R.id.video_back);
        video_play_img = (ImageView) findViewById(R.id.video_play_img);
        video_img = (ImageView) findViewById(R.id.video_img);
        video_more = (ImageView) findViewById(R.id.video_more);
        mWebView = (SimpleBridgeWebView) findViewById(R.id.web_view);
        video_layout = (RelativeLayout) findViewById(R.id.video_layout);
        detailBottomView = (NewsDetailBottomBaseView) findViewById(R.id.news_detail_bottom);
        // The footer gets the module's settings before the page uses it.
        detailBottomView.setModuleData(module_data);
        // the page's detail helper is made without downloads, so the icon stays hidden
        video_download = new VideoDownloadIcon(this);
        video_download.setVisibility(View.GONE);
        video_layout.addView(video_download);
    }

    @Override
    protected void handlerFavoriteAction(boolean isCollect, boolean needAnim) {
        // needAnim is ignored; the footer only shows the favourite state.
        detailBottomView.setFavor(isCollect);
    }

    @Override
    protected void onStoreAction() {
        super.onStoreAction();
        // Checks the favourite state again, where the news page instead takes it straight from
        // isFavor.
        checkFavorite();
    }
}
