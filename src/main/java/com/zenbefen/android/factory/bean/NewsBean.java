/*
 * Carries a news item between components as a Parcelable, with five strings and getters but no
 * setters.
 */
package com.zenbefen.android.factory.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news item of a list: what opens its page.
 */
public class NewsBean implements Parcelable {
    private String id;
    private String title;
    private String outlink;
    private String module_id;
    private String imgUrl;

    /**
     * Reads the strings in the same order that writeToParcel writes them: id, title, outlink,
     * module_id, imgUrl. A new field must be added at the same place in both, or later values land
     * in the wrong fields.
     */
    public static final Creator<NewsBean> CREATOR = new Creator<NewsBean>() {
        @Override
        public NewsBean createFromParcel(Parcel in) {
            NewsBean bean = new NewsBean();
            bean.id = in.readString();
            bean.title = in.readString();
            bean.outlink = in.readString();
            bean.module_id = in.readString();
            bean.imgUrl = in.readString();
            return bean;
        }

        @Override
        public NewsBean[] newArray(int size) {
            return new NewsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(title);
        out.writeString(outlink);
        out.writeString(module_id);
        out.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOutlink() {
        return outlink;
    }

    public String getModule_id() {
        return module_id;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
