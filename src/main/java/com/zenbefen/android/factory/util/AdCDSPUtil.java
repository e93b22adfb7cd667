package com.zenbefen.android.factory.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.util.HGLNet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feed ad of an ad slot (post id): asks the ad service (the app's "cdsp_ad" API) for the slot's
 * ad, {pic, link}, and hands its picture as a view of w x h px (its own size when 0) to the
 * listener; a tap on it hands over the link.
 */
public class AdCDSPUtil {

    public interface AdCDSPResponseListener {
        void successAD(View ad);

        void click(String url);
    }

    public static void requestCDSPData(final Context context, final int w, final int h, String postId, final AdCDSPResponseListener listener) {
        // Joined with "&", so the configured API URL must already hold a "?". postId is appended
        // as given.
        String url = ConfigureUtils.getUrl(ConfigureUtils.api_map, "cdsp_ad") + "&postid=" + postId;
        // No error listener is given: on a failed request the listener hears nothing.
        DataRequestUtil.getInstance(context).request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                JSONObject ad;
                try {
                    // Only the first ad is used. A non-array answer, an empty array or a
                    // non-object first item ends here without any call to the listener.
                    ad = new JSONArray(response).optJSONObject(0);
                } catch (Exception e) {
                    ad = null;
                }
                if (ad == null) {
                    return;
                }
                final String link = ad.optString("link");
                ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // 0 or less means fill the width and follow the picture's height.
                view.setLayoutParams(new ViewGroup.LayoutParams(w > 0 ? w : ViewGroup.LayoutParams.MATCH_PARENT,
                        h > 0 ? h : ViewGroup.LayoutParams.WRAP_CONTENT));
                ImageLoaderUtil.loadingImg(context, ad.optString("pic"), view, w, h);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // optString gives "" when the ad has no link; the listener gets it as it
                        // is.
                        listener.click(link);
                    }
                });
                // Handed over right after the picture is asked for, not once it has loaded.
                listener.successAD(view);
            }
        }, null);
    }
}
