/*
 * Shows the title and brief of one channel's current topic in a padded TextView inside a
 * ScrollView, fetched from the module's channel_curr_topic URL with the channel id appended. The
 * view is built once and kept in mContentView. setDetailParams can switch the channel before or
 * after that, and the fetch runs as soon as the view exists.
 */
package com.zenbefen.android.factory.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseFragment;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.util.HGLNet;

import org.json.JSONObject;

import java.util.Map;

/**
 * The live room's topic tab: the title and text of the channel's current topic
 * (channel_curr_topic's info).
 */
public class ComLiveInteractiveStyle2DetailFragment extends BaseFragment {
    private String id = "";
    private TextView topic;

    public ComLiveInteractiveStyle2DetailFragment() {
    }

    public ComLiveInteractiveStyle2DetailFragment(Map<String, String> module_data, String id) {
        this.module_data = module_data;
        this.id = id;
    }

    /**
     * Shows another channel's topic.
     */
    public void setDetailParams(String id) {
        this.id = id;
        // topic is null until onCreateView has run, so an earlier call only stores the id, and
        // onCreateView then fetches it.
        if (topic != null) {
            getTopic();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            ScrollView scroll = new ScrollView(mContext);
            topic = new TextView(mContext);
            int padding = Util.toDip(12);
            topic.setPadding(padding, padding, padding, padding);
            scroll.addView(topic);
            mContentView = scroll;
            getTopic();
        }
        // The kept view may still hang on the container of an earlier view creation; it is
        // detached so it can be returned again.
        if (mContentView.getParent() != null) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        return mContentView;
    }

    private void getTopic() {
        String url = ConfigureUtils.getUrl(api_data, "channel_curr_topic") + "&channel_id=" + id;
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    JSONObject info = new JSONObject(response).getJSONObject("info");
                    topic.setText(info.optString("title") + "\n\n" + info.optString("brief"));
                } catch (Exception e) {
                    // A reply without an info object clears the text instead of leaving the last
                    // channel's topic.
                    topic.setText("");
                }
            }
        }, null);
    }
}
