package com.zenbefen.android.factory;

import android.widget.AbsoluteLayout;

import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.views.NewsDetailBottomBaseView;
import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;

/**
 * The news article page (style 5): the article in the template's web view, with the audio bar
 * over it, the bullet comments and the footer. The page uses the API of its own module unless it
 * is given another (moduleSignForApi).
 */
public class NewsDetailStyle5Activity extends NewsDetailStyle5BaseActivity {

    @Override
    protected String getTemplate() {
        return "newstemplate/news_detail_style5.html";
    }

    @Override
    protected int getResId() {
        return R.layout.news_detail_style5;
    }

    @Override
    protected void getBundleData() {
        // Defaults the API module to this page's own sign before the base class reads the bundle;
        // a caller's value is kept.
        if (bundle.getString("moduleSignForApi") == null) {
            bundle.putString("moduleSignForApi", sign);
        }
        super.getBundleData();
    }

    @Override
    protected void initView() {
        mWebView = (SimpleBridgeWebView) findViewById(R.id.web_view);
        detailBottomView = (NewsDetailBottomBaseView) findViewById(R.id.news_detail_bottom);
        audio_container = (AbsoluteLayout) findViewById(R.id.audio_container);
        setView();
    }

    @Override
    protected void handlerFavoriteAction(boolean isCollect, boolean needAnim) {
        // needAnim is ignored; the footer only shows the favourite state.
        detailBottomView.setFavor(isCollect);
    }

    @Override
    protected void onStoreAction() {
        super.onStoreAction();
        // Updates the footer from isFavor once the base class has handled the store action.
        handlerFavoriteAction(isFavor, true);
    }
}
