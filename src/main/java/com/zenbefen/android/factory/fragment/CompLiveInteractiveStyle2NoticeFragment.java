/*
 * Loads a notice for a channel from the live_interactive_new_notice API and shows its about HTML
 * in a WebView. The view is inflated once and reused. Every onCreateView call sends a new request
 * for the current channel_id, and so does setNoticeParams once the view exists.
 */
package com.zenbefen.android.factory.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.bean.UserBean;
import com.zenbefen.android.factory.compLiveInteractivestyle2.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.util.HGLNet;

import java.util.Map;

public class CompLiveInteractiveStyle2NoticeFragment extends BaseFragment {
    private String channel_id = "";
    private WebView mWebView;

    public CompLiveInteractiveStyle2NoticeFragment() {}

    public CompLiveInteractiveStyle2NoticeFragment(Map<String, String> module_data, String channel_id) {
        this.module_data = module_data;
        this.channel_id = channel_id;
    }

    public void setNoticeParams(String channel_id) {
        this.channel_id = channel_id;
        // Before the view exists only the id is stored; onCreateView requests it later.
        if(mDataRequestUtil!=null&&mContentView != null) {
            setAbout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = mLayoutInflater.inflate(R.layout.live_interactive_notice_web, null);
            mContentView.setBackgroundColor(ConfigureUtils.getMultiColor(module_data,"attrs/listBackground","#ffffff"));
            mWebView = mContentView.findViewById(R.id.web_view);
        }
        // A reused view may still sit in an earlier container and must be detached before it is
        // returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        setAbout();
        return mContentView;
    }


    private void setAbout() {
        if (!Util.isConnected()) {
            // Offline, only a toast is shown and the WebView keeps its content.
            showToast(R.string.no_connection, 101);
        } else {
            String about_url = ConfigureUtils.getUrl(api_data, "live_interactive_new_notice") + "&topic_id=" + channel_id;
            mDataRequestUtil.request(about_url, new HGLNet.SuccessResponseListener() {

                @Override
                public void successResponse(String about_json) {
                    // Only the first parsed entry is used; a parse failure or an empty list is
                    // printed and leaves userBean null, so nothing is shown.
                    UserBean userBean = null;
                    try {
                        userBean = JsonUtil.getSettingList(about_json).get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userBean != null) {
                        // An empty about text leaves the previous page in place.
                        if (!TextUtils.isEmpty(userBean.getAbout())) {
                            Util.setWebViewData(mWebView, userBean.getAbout());
                        }
                    }
                }
            }, null);
        }
    }
}
