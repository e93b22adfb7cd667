/*
 * Turns a news article's HTML and its attached material JSON into the markup a WebView shows, then
 * answers the page's JavaScript callbacks for images, galleries, video, audio, votes, comments,
 * praise, digg and sharing. handelHtmlThread parses the content on a pool thread and fills
 * per-mark maps keyed by m2o_mark values, then posts completion to the handler. getBody, run after
 * that, swaps each hidden placeholder div for generated markup and collects image URLs into urls.
 * startLoadImage then downloads those images one after another, chaining through loadimgSuccess or
 * loadimgFailed via the shared index. Request URLs come from detail_api_data when setApiData
 * supplied it, otherwise from the global api map.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.bean.CommentBean;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.NewsBean;
import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.bean.SupportBean;
import com.zenbefen.android.factory.compnewsdetail.R;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.player.bean.PlayBean;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.utils.ShareUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.videocache.DownloadInfo;
import com.zenbefen.android.factory.videocache.DownloadManager;
import com.zenbefen.android.factory.videocache.DownloadRequestCallBack;
import com.zenbefen.android.factory.videocache.DownloadService;
import com.zenbefen.android.factory.videocache.util.VideoCacheUtil;
import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.StorageUtils;
import com.zenbefen.android.util.ThreadPoolUtil;
import com.zenbefen.android.util.security.EncodeUtils;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class X5NewsDetailUtil {
    protected Context mContext;
    protected SimpleBridgeWebView mWebView;
    protected Handler handler;
    /**
     * Ordered image URLs for the sequential download pass. getBody rebuilds it and getSpecialData
     * appends to it; startLoadImage reads the entry at index.
     */
    protected ArrayList<String> urls;

    /**
     * Every anchor href found in the content, appended on each parse; handleLink turns each one
     * into a goToLink onclick.
     */
    protected ArrayList<String> urlsList;
    /**
     * m2o_mark values of the current article, in document order, except those containing "pic_".
     * It supplies the keys for every per-material map below.
     */
    protected ArrayList<String> columnList;
    /**
     * Gallery key to full image URLs in order; element 0 is the cover shown in the article and the
     * one tracked as loaded.
     */
    protected HashMap<String, ArrayList<String>> tuji_listMap;
    /**
     * Video key to stream URL; also used for the download target folder and for matching download
     * icons.
     */
    protected HashMap<String, String> videoUrlMap;
    /**
     * Video key to the numeric part of the key, e.g. "livmedia_42" gives "42".
     */
    protected HashMap<String, String> videoIdMap;
    /**
     * Video key to cover image URL. Its md5 is also the DOM id of the cover element, which the
     * position scripts look up.
     */
    protected HashMap<String, String> videoImgUrlMap;
    /**
     * Video key to the raw is_audio string; "1" marks audio.
     */
    protected HashMap<String, String> videoTypeUrlMap;
    /**
     * Video key to height divided by width, taken from an aspect string such as "16:9" (0.5625).
     */
    protected HashMap<String, Float> videoRatioMap;
    /**
     * Image URL to whether its file is on disk. The open methods unbox this value, so the URL must
     * already be a key, which getBody and getSpecialData ensure for the images they render.
     */
    protected HashMap<String, Boolean> isSuccessLoadImageMap;
    /**
     * Caption per key: gallery brief, video title or vote description, with a literal "null"
     * stored as "".
     */
    protected HashMap<String, String> mBriefMap;
    /**
     * Video key to a formatted length such as "02:05".
     */
    protected HashMap<String, String> mDurationMap;
    protected HashMap<String, String> mVoteTitleMap;
    protected HashMap<String, String> mVoteIDMap;
    protected HashMap<String, String> mVoteTypeMap;
    /**
     * Vote key to option titles; it only gets an entry when the vote has at least one option.
     */
    protected HashMap<String, ArrayList<String>> mVoteOptionsMap;
    protected List<String> share_plat;
    protected boolean isNightMode;
    /**
     * Gates the download features. When false the constructor leaves downloadManager null.
     */
    protected boolean needDownload;

    /**
     * Set from each video parsed, so after a parse it holds the value of the last video key
     * handled.
     */
    protected String is_audio;
    protected String duration;
    protected PlayBean currentPlayBean;
    protected String mCurrentVideoUrl;
    protected String mCurrentVideoId;

    /**
     * The latest DownloadInfo reported by getDownloadState or by a finished download in
     * notifyDownloadDataChange.
     */
    protected DownloadInfo mDownloadInfo;
    protected DownloadManager downloadManager;
    /**
     * Video key to its download icon. Entries are created on the handler's thread during parsing
     * and placed over the WebView by addDownloadView.
     */
    protected HashMap<String, VideoDownloadIcon> mDownloadViewMap;

    /**
     * Directory where downloaded article images are cached, each under the md5 of its URL.
     */
    protected String path = StorageUtils.getPath(BaseApplication.getInstance());

    /**
     * Position in urls of the next image for startLoadImage. Every downLoadImage call with a
     * non-empty URL increments it, including retries started by the open methods.
     */
    protected int index = 0;

    /**
     * Parsed material JSON. It stays as it was when content_material_list is "[]" or fails to
     * parse, and while it is null the per-key parsing is skipped.
     */
    protected JSONObject object = null;

    /**
     * Handle of the parse task, released by clearVariable.
     */
    protected Future<String> future;

    /**
     * Screen width bucket from getScreenLevel, "1" to "5".
     */
    protected String level = "2";

    /**
     * Theme colour as "#RRGGBB", used as the audio card background.
     */
    protected String main_color;
    /**
     * Module uniqueid (default "news"). getHotCommentList uses it to scope the locally stored like
     * records.
     */
    private String sign;

    /**
     * When "1", audio items are rendered as video cards and get download icons like videos.
     */
    protected String draftHideAudio;

    /**
     * Last value chosen by getTextSize, copied into the share bundle.
     */
    private int fontSize;

    private String moduleSignForApi;
    private Map<String,String> detail_api_data;
    /**
     * Config switches set by setModuleData: showZan is sent to the page as a boolean, daftDigg is
     * written into the digg JSON and controls replaceInTemplate.
     */
    private String showZan,daftDigg;

    /**
     * Picture placeholders counted before the first video placeholder plus one (see
     * handlerPicBeforeVideo); used to decide when download icons need repositioning.
     */
    private int picBrforeVideoNum = 0;

    /**
     * ARGB colours for night and day text, backgrounds and divider lines.
     */
    public int night_text_color = 0xFF999999;
    public int night_bg_color = 0xFF333333;
    public int day_text_color = 0xFF333333;
    public int day_bg_color = 0xFFFFFFFF;
    public int night_line_color = 0xFF666666;
    public int day_line_color = 0xFFB2B2B2;

    /**
     * Creates every collection empty so parsing and rendering can start at once, and computes
     * level from Variable.WIDTH as it stands at construction time.
     */
    public X5NewsDetailUtil(Context mContext, SimpleBridgeWebView mWebView, Handler handler, boolean needVideoDownload) {
        super();
        this.mContext = mContext;
        this.mWebView = mWebView;
        this.handler = handler;
        this.needDownload = needVideoDownload;
        share_plat = ConfigureUtils.readSharePlat();
        urls = new ArrayList<String>();
        urlsList = new ArrayList<String>();
        columnList = new ArrayList<>();
        tuji_listMap = new HashMap<>();
        videoUrlMap = new HashMap<>();
        videoIdMap = new HashMap<>();
        videoImgUrlMap = new HashMap<>();
        videoTypeUrlMap = new HashMap<>();
        videoRatioMap = new HashMap<>();
        isSuccessLoadImageMap = new HashMap<>();
        mBriefMap = new HashMap<>();
        mDurationMap = new HashMap<>();
        mVoteTitleMap = new HashMap<>();
        mVoteIDMap = new HashMap<>();
        mVoteTypeMap = new HashMap<>();
        mVoteOptionsMap = new HashMap<>();
        mDownloadViewMap = new HashMap<>();
        // downloadManager is only created when downloads are enabled. downloadVideo(DownloadInfo)
        // and downloadAudio use it without checking needDownload, so they must only be called with
        // downloads on.
        if(downloadManager == null && needDownload){
            downloadManager = DownloadService.getDownloadManager(mContext, Util.getFinalDb(),R.drawable.app_logo);
        }
        level = getScreenLevel();

    }


    /**
     * True only when the configured share platform list is non-null and non-empty; false after
     * clearVariable has nulled it.
     */
    public boolean has_SharePlat() {
        if (share_plat != null && share_plat.size() > 0) {
            return true;
        }
        return false;
    }

    public HashMap<String, Boolean> getIsSuccessLoadImageMap() {
        return isSuccessLoadImageMap;
    }

    public String getmCurrentVideoUrl() {
        return mCurrentVideoUrl;
    }

    public String getmCurrentVideoId() {
        return mCurrentVideoId;
    }

    public PlayBean getCurrentPlayBean() {
        return currentPlayBean;
    }

    /**
     * Both switches are read from the global config with "0" as default; only uniqueid is taken
     * from module_data.
     */
    public void setModuleData(Map<String, String> module_data){
        showZan = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/draftPraise","0");
        daftDigg = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/daftDigg","0");
        sign = ConfigureUtils.getSingleValue(module_data,"uniqueid","news");
    }
    /**
     * A non-null detail_api_data switches every URL builder below to short keys such as
     * "comment_url"; with null they use the global map and prefixed keys such as
     * "comment/comment_url".
     */
    public void setApiData(String moduleSignForApi,Map<String,String> detail_api_data){
        this.moduleSignForApi = moduleSignForApi;
        this.detail_api_data = detail_api_data;
    }

    //异步线程处理html
    public void handelHtmlThread(final NewsDetailBean bean, final HandelHtmlListener mHandelHtmlListener) {
        // Resolved on the caller's thread before the task starts. A 9-character value is
        // "#AARRGGBB": characters 1 to 2 are the alpha, and replaceFirst removes their first
        // occurrence, which is right after '#'. So "#FF03B6A7" becomes "#03B6A7".
        main_color = ConfigureUtils.getMultiValue(ConfigureUtils.config_map, "attrs/colorScheme", "#03b6a7");
        if (main_color.length() == 9) {
            String alpha = main_color.substring(1, 3);
            main_color = main_color.replaceFirst(alpha, "");
        }
        // Only the key list is cleared. The maps keep earlier entries, and a key parsed again
        // overwrites its own entry.
        columnList.clear();
        // The task runs on a pooled thread. The result reaches the listener through handler.post,
        // so doNext runs on the handler's thread.
        future = ThreadPoolUtil.executeCachedThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String html = bean.getContent();
                    Document doc = Jsoup.parse(html);
                    // ele.select("[m2o_mark]") also matches ele itself, and attr() of Elements
                    // returns the first match's value, which is ele's own mark. Picture marks are
                    // skipped here because getBody replaces them by index from bean.getMaterial().
                    Elements mediaTags = doc.getElementsByAttribute("m2o_mark");
                    for (Element ele : mediaTags) {
                        Elements markedTags = ele.select("[m2o_mark]");
                        boolean isContains = false;
                        if (markedTags.attr("m2o_mark").contains("pic_")) {
                            isContains = true;
                        }
                        if (!isContains) {
                            String mark_url = markedTags.attr("m2o_mark");
                            columnList.add(mark_url);
                        }
                    }
                    // The content is parsed a second time just for anchors. Every href is
                    // appended, empty ones included.
                    for (Element element : Jsoup.parse(bean.getContent()).getElementsByTag("a")) {
                        urlsList.add(element.attr("href"));
                    }
                    String content_material_list = bean.getContent_material_list();
                    // The literal "[]" means no material. A failed parse is swallowed and leaves
                    // object unchanged.
                    if (!content_material_list.equals("[]")) {
                        try {
                            object = new JSONObject(content_material_list);
                        }catch (Exception e){
                        }
                    }
                    if(object != null){
                        // Keys are typed by substring and each type has its own try block, so a
                        // malformed gallery, video or vote only loses that item's data and the
                        // loop goes on.
                        for(Iterator<String> iterator = columnList.iterator(); iterator.hasNext();){
                            final String key = iterator.next();
                            try {
                                // parseJsonBykey returns empty when the key is missing or blank,
                                // which skips the item before getJSONObject could throw.
                                if (key.contains("tuji_") && !Util.isEmpty(JsonUtil.parseJsonBykey(object,key))) {
                                    ArrayList<String> tuji_list = new ArrayList<String>();
                                    // img_src holds a JSON array encoded as a string, so it is
                                    // parsed a second time below. A "brief" of the text "null"
                                    // becomes an empty caption.
                                    JSONObject tuji_obj = object.getJSONObject(key);
                                    //获取图片数组
                                    JSONArray tuji_array = new JSONArray(tuji_obj.getString("img_src"));
                                    //图集的标题
                                    if (tuji_obj.getString("brief").equals("null")) {
                                        mBriefMap.put(key, "");
                                    } else {
                                        mBriefMap.put(key, tuji_obj.getString("brief"));
                                    }
                                    for (int j = 0; j < tuji_array.length(); j++) {
                                        JSONObject img_obj = tuji_array.getJSONObject(j);
                                        String img_url = "";
                                        String img_host = img_obj.getString("host");
                                        String img_dir = img_obj.getString("dir");
                                        String img_filepath = img_obj.getString("filepath");
                                        String img_filename = img_obj.getString("filename");
                                        img_url = img_host + img_dir + img_filepath + img_filename;
                                        tuji_list.add(img_url);
                                    }
                                    tuji_listMap.put(key, tuji_list);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try{
                                if (key.contains("livmedia_") && !Util.isEmpty(JsonUtil.parseJsonBykey(object,key))) {
                                    final JSONObject video_obj = object.getJSONObject(key);
                                    // Overwritten for each video, so HandelHtmlListener.Audio
                                    // receives the last video's value.
                                    is_audio = JsonUtil.parseJsonBykey(video_obj, "is_audio");
                                    try{
                                        // duration is in milliseconds and is formatted in GMT so
                                        // the local zone adds no offset. Hours appear only from
                                        // 3600000 up: 125000 gives "02:05", 3723000 gives
                                        // "01:02:03". A non-numeric value leaves no map entry.
                                        long times = Long.parseLong(JsonUtil.parseJsonBykey(video_obj, "duration"));
                                        SimpleDateFormat formatter = new SimpleDateFormat(times >= 3600000 ? "HH:mm:ss" : "mm:ss");
                                        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        Date date = new Date(times);
                                        duration = formatter.format(date);
                                        mDurationMap.put(key, duration);
                                    }catch (Exception e){

                                    }
                                    // If indexpic is missing this throws into the outer catch
                                    // before the URL is stored, so such a video gets no entries at
                                    // all and getBody does not render it.
                                    JSONObject index_pic_obj = video_obj.getJSONObject("indexpic");
                                    videoUrlMap.put(key, video_obj.getString("video_url"));
                                    try{
                                        // The id is parsed as an int later in
                                        // downloadVideo(String), so the suffix after "livmedia_"
                                        // must be numeric.
                                        videoIdMap.put(key, key.replace("livmedia_", ""));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        if (video_obj.getString("title").equals("null")) {
                                            mBriefMap.put(key, "");
                                        } else {
                                            mBriefMap.put(key, video_obj.getString("title"));
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        videoTypeUrlMap.put(key, JsonUtil.parseJsonBykey(video_obj, "is_audio"));
                                    }catch (Exception e){

                                    }
                                    try{
                                        // Cover URL is joined like the gallery URLs. For aspect
                                        // "16:9" the ratio is 9/16 = 0.5625. A non-numeric part
                                        // throws here and also skips creating the download icon
                                        // below.
                                        videoImgUrlMap.put(key, index_pic_obj.getString("host") + index_pic_obj.getString("dir") + index_pic_obj.getString("filepath") + index_pic_obj.getString("filename"));
                                        String aspect = JsonUtil.parseJsonBykey(video_obj, "aspect");
                                        String[] ratio = aspect.split(":");
                                        if(ratio != null && ratio.length > 1 && Integer.parseInt(ratio[0]) > 0 && Integer.parseInt(ratio[1]) > 0){
                                            videoRatioMap.put(key,(float)((Integer.parseInt(ratio[1]) * 1.0) / Integer.parseInt(ratio[0])));
                                        }
                                        if(needDownload){
                                            // Views are created on the handler's thread. These
                                            // runnables are posted before the completion runnable
                                            // at the end, so on the same handler queue the icons
                                            // exist before doNext runs.
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    try {
                                                        final VideoDownloadIcon iconView = new VideoDownloadIcon(mContext);
                                                        iconView.setVideoUrl(video_obj.getString("video_url"));
                                                        iconView.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Clicking the icon starts the download for this
                                                                // key; downloadVideo(String) returns with a toast if
                                                                // the target folder already exists.
                                                                downloadVideo(key);
                                                            }
                                                        });
                                                        mDownloadViewMap.put(key,iconView);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                        Log.d("app_factory", "videoImgUrl = " + videoImgUrlMap.get(key));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            try {
                                // Vote parsing: getJSONArray throws when option_title is missing,
                                // and that discards the whole vote.
                                if (key.contains("vote_") && !Util.isEmpty(JsonUtil.parseJsonBykey(object,key))) {
                                    //添加投票的数据
                                    JSONObject vote_obj = object.getJSONObject(key);
                                    JSONArray options_arr = vote_obj.getJSONArray("option_title");
                                    if (vote_obj.getString("title").equals("null")) {
                                        mVoteTitleMap.put(key, "");
                                    } else {
                                        mVoteTitleMap.put(key, vote_obj.getString("title"));
                                    }
                                    if (vote_obj.getString("describes").equals("null")) {
                                        mBriefMap.put(key, "");
                                    } else {
                                        mBriefMap.put(key, vote_obj.getString("describes"));
                                    }
                                    // Vote id is the key without "vote_". It is written unquoted
                                    // into the JavaScript calls, so it must be numeric.
                                    mVoteIDMap.put(key, key.replace("vote_", ""));
                                    try {
                                        // "1" gets the single-choice label and "2" the
                                        // multiple-choice label; any other value leaves no entry
                                        // for the key.
                                        if (vote_obj.getString("option_type").equals("null")) {
                                            mVoteTypeMap.put(key, "");
                                        } else {
                                            if(TextUtils.equals(vote_obj.getString("option_type"), "1")){
                                                mVoteTypeMap.put(key, mContext.getResources().getString(R.string.news_detail_single));
                                            }else if(TextUtils.equals(vote_obj.getString("option_type"), "2")){
                                                mVoteTypeMap.put(key, mContext.getResources().getString(R.string.news_detail_multiselect));
                                            }
                                        }
                                        // The options list is stored only when non-empty. getBody
                                        // renders a vote only when this entry exists, so otherwise
                                        // the placeholder stays.
                                        if (options_arr != null && options_arr.length() > 0) {
                                            ArrayList<String> list = new ArrayList<>();
                                            for (int vi = 0, vl = options_arr.length(); vi < vl; vi++) {
                                                JSONObject option_obj = options_arr.getJSONObject(vi);
                                                String option = JsonUtil.parseJsonBykey(option_obj,"title");
                                                list.add(option);
                                            }
                                            mVoteOptionsMap.put(key, list);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    // Posted even when object was null or some items failed, so callers always get
                    // doNext followed by Audio, whose value may be null. Only a failure parsing
                    // the content itself skips this.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mHandelHtmlListener != null) {
                                mHandelHtmlListener.doNext();
                                mHandelHtmlListener.Audio(is_audio);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * get all images filename,include image filename replace,tuji,livemedia
     * tuji,livemedia filename by bean,
     */
    public String getBody(NewsDetailBean bean, int style) {
        // Rebuilds urls in download order: inline pictures, then gallery covers and video covers;
        // getSpecialData may append more. Must run after handelHtmlThread completes, since it
        // reads the maps that task fills.
        urls.clear();
        String data = bean.getContent();
        // Anchors wrapping picture placeholders are unwrapped first so the exact-match
        // replacements below can find them, and other hrefs become goToLink calls.
        data = handleLink(urlsList,data);
        // Counts on the text after handleLink, the same text the page will show.
        handlerPicBeforeVideo(data);//解析出视频前的图片个数
        String img;
        // material and outurl are parallel: outurl[i] is the link for picture i, so outurl must be
        // at least as long and its entries must not be null.
        String[] matericalpic = bean.getMaterial();
        String[] outurl = bean.getOuturl();
        if (matericalpic != null && matericalpic.length > 0) {
            String picurl;
            String link;
            for (int i = 0, l = matericalpic.length; i < l; i++) {
                picurl = matericalpic[i];
                link = outurl[i];
                // Each picture starts as not loaded; openImageUrl reads this entry.
                isSuccessLoadImageMap.put(picurl, false);
                if (picurl != null) {
                    urls.add(picurl);
                    if (link.equals("")) {
                        // src shows the bundled placeholder and src_link holds the local cache
                        // path. The id is md5(url), the same name downLoadImage gives the file, so
                        // showPic(filename) and the position scripts can find the element.
                        img = "<div class='medias'><img onclick=\"window.news.openImageUrl('"
                                + picurl
                                + "')\" class=\"medias-img\" id='"
                                + EncodeUtils.md5(picurl)
                                + "' src='file:///android_asset/default_pic.png'   src_link='file://"
                                + getCacheFileName(picurl) + "' /></div>";
                    } else {
                        // Same image markup plus an anchor labelled from resources that opens the
                        // material's link through goToLink.
                        img = "<div class='medias'><img onclick=\"window.news.openImageUrl('"
                                + picurl
                                + "')\" class=\"medias-img\" "
                                + "id='"
                                + EncodeUtils.md5(picurl)
                                + "' src='file:///android_asset/default_pic.png'   src_link='file://"
                                + getCacheFileName(picurl) + "' /> <a onclick=\"window.news.goToLink('" + link + "')\" class='articleLink'><span class='icon'></span>" + mContext.getResources().getString(R.string.news_detail_view_link) + "</a></div>";
                    }
                    // The placeholder must match exactly, e.g. <div m2o_mark="pic_0"
                    // style="display:none"></div> for material 0; different attribute order or
                    // quoting leaves it untouched.
                    data = data.replace("<div m2o_mark=\"" + "pic_" + i + "\" style=\"display:none\"></div>", img);
                }
            }
        }
        for (Iterator<String> iterator = columnList.iterator(); iterator.hasNext(); ) {
            final String key = iterator.next();
            // A gallery shows only its cover plus a gallery flag icon and its caption; a tap
            // passes the key to openImageUrls, which opens all its images.
            if (key.contains("tuji_") && tuji_listMap.get(key) != null && tuji_listMap.get(key).size() > 0) {
                img = "<div class='medias'><a onclick=\"window.news.openImageUrls('" + key + "')\">" + "<img class=\"medias-img\" "
                        + "id='"
                        + EncodeUtils.md5(tuji_listMap.get(key).get(0))
                        + "' src='file:///android_asset/default_pic.png'" + " src_link='file://"
                        + getCacheFileName(tuji_listMap.get(key).get(0)) + "'"
                        + " /><img class='tuji' src='file:///android_asset/img_set_flag.png'/></a></div><div class='livemedia-title'>" + mBriefMap.get(key) + "</div>";

                data = data.replace("<div m2o_mark=\"" + key + "\" style=\"display:none\"></div>", img);
                isSuccessLoadImageMap.put(tuji_listMap.get(key).get(0), false);
            }
            // Videos without a cover URL are not rendered. is_audio is read again from the JSON
            // here so each key uses its own value.
            if (key.contains("livmedia_") && !TextUtils.isEmpty(videoImgUrlMap.get(key))) {
                try {
                    is_audio = JsonUtil.parseJsonBykey(object.getJSONObject(key),"is_audio");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Audio renders as a coloured card with title and duration unless draftHideAudio
                // is "1". The card id is md5 of the cover URL so loadAudioPosition can locate it.
                if (TextUtils.equals(is_audio, "1") && !TextUtils.equals(draftHideAudio, "1")){
                    img =  "<div class='voice mb15' style='background-color:" + main_color + "' " + "id='" + EncodeUtils.md5(videoImgUrlMap.get(key)) + "'>" +
                            "<a class='voice-img' onclick=\"window.news.openAudioUrl('" + key + "')\"></a>" +
                            "<div class='hg-flex voice-box' onclick=\"window.news.openAudioUrl('" + key + "')\">" +
                            "<span class='voice-box-img' onclick=\"window.news.openAudioUrl('" + key + "')\">" +
                            "<img src='file:///android_asset/audio_on.png' />" +
                            "</span>" +
                            "<span  class='play-voice  hg-flex-one  overhidden' style='color:white'>"+ mBriefMap.get(key)+ "</span>" +
                            "<span  class='play-time' style='color:white'>" + mDurationMap.get(key) + "</span>" +
                            "</div></div>";
                }else {
                    String widStr = "";
                    try {
                        // Width and height attributes are set only when a ratio is known; a key
                        // without one throws on unboxing, is caught and leaves widStr empty. With
                        // WIDTH 1080, DESITY 3 and ratio 0.5625, height is 607 and the attributes
                        // are 1080/3 and 607/3.
                        if (videoRatioMap.size() > 0 && videoRatioMap.get(key) > 0) {
                            int height = (int) (videoRatioMap.get(key) * Variable.WIDTH);
                            widStr = "width=\"" + (Variable.WIDTH / Variable.DESITY) + "\" height=\"" + (height / Variable.DESITY) + "\"";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    img = "<div class='video-desc'><a onclick=\"window.news.openVideoUrl('" + key + "')\">"
                            + "<img class=\"medias-img\" "+ widStr + " "
                            + "id='"
                            + EncodeUtils.md5(videoImgUrlMap.get(key))
                            + "' src='file:///android_asset/default_pic.png'" + " src_link='file://"
                            + getCacheFileName(videoImgUrlMap.get(key)) + "'"
                            + " /><img class='ximg' src='file:///android_asset/news_video_play.png'/>"
                            + "</a></div><div class='livemedia-title'>" + mBriefMap.get(key) + "</div>";
                }
                // The video or audio markup takes the place of this key's placeholder, matched
                // exactly as for pictures.
                data = data.replace("<div m2o_mark=\"" + key + "\" style=\"display:none\"></div>", img);

                try {
                    // Restores the icon state of an earlier download. getDownloadState calls back
                    // synchronously, only when the cache folder exists and the manager knows the
                    // URL, so errors inside are caught here: cancelled or failed shows progress,
                    // success marks it downloaded.
                    getDownloadState(videoUrlMap.get(key), new IVideoDownloadCallBack() {
                        @Override
                        public void doNext(DownloadInfo downloadInfo) {
                            if (downloadInfo != null) {
                                mDownloadInfo = downloadInfo;
                                int state_int = downloadInfo.getState_int();
                                int progress = downloadInfo.getProgress();
                                switch (HttpHandler.State.valueOf(state_int)) {
                                    case CANCELLED:
                                    case FAILURE:
                                        mDownloadViewMap.get(key).setProgress(progress);
                                        break;
                                    case SUCCESS:
                                        mDownloadViewMap.get(key).downloadSuccess();
                                        break;
                                    default:
                                        break;
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cover starts as not loaded; openVideoUrl and openAudioUrl check it before
                // playing.
                isSuccessLoadImageMap.put(videoImgUrlMap.get(key), false);

            }
            // Vote markup: type label, title, description, numbered option list, and two buttons
            // calling multivotesubmit and submitVote with the numeric vote id.
            if (key.contains("vote_") && mVoteOptionsMap.get(key) != null) {
                img = "<div class='votes'><span class='votetype' style='margin-right:5px;'>" + mVoteTypeMap.get(key) + "</span>" + mVoteTitleMap.get(key);
                img += "<br /><p style='font-size:14px;line-height:18px;'>"
                        + (TextUtils.isEmpty(mBriefMap.get(key)) ? "" : mBriefMap.get(key))
                        + "</p>";
                img += "<ul class='decimal'>";
                for (int i = 0, l = mVoteOptionsMap.get(key).size(); i < l; i++) {
                    img += "<li>" + mVoteOptionsMap.get(key).get(i) + "</li>";
                }
                img += "<div class='btns'><a class='votebutton' style='margin-right:10px;' type='button' onclick=\"window.news.multivotesubmit("
                        + mVoteIDMap.get(key)
                        + ")\">"
                        + mContext.getResources().getString(R.string.news_detail_view) + "</a>"
                        + "<a class='votebutton' type='button' onclick=\"window.news.submitVote("
                        + mVoteIDMap.get(key) + ")\">" + mContext.getResources().getString(R.string.news_detail_vote) + "</a>" + "</div>";

                img += "</div>";
                data = data.replace("<div m2o_mark=\"" + key + "\" style=\"display:none\"></div>", img);
            }
        }

        // Gallery and video covers go after the inline pictures, so they download later in the
        // chain.
        for (Iterator<String> iterator = columnList.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (key.contains("tuji_")) {
                if (tuji_listMap.get(key) != null) {
                    urls.add(tuji_listMap.get(key).get(0));
                }
            }
            if (key.contains("livmedia_")) {
                urls.add(videoImgUrlMap.get(key));
            }
        }
        return data;
    }

    /**
     * 替换html模板中不是语言英文化的文字
     * @param html
     * @return
     */
    public String replaceChineseInTemplate(String html){
        // Each {##name##} token becomes the localised string with the same name; tokens not listed
        // here stay as they are.
        return html.replace("{##newspage_pengyouquan##}", mContext.getResources().getString(R.string.newspage_pengyouquan))
                .replace("{##newspage_weixinfriend##}", mContext.getResources().getString(R.string.newspage_weixinfriend))
                .replace("{##newspage_sina##}", mContext.getResources().getString(R.string.newspage_sina))
                .replace("{##newspage_qq##}", mContext.getResources().getString(R.string.newspage_qq))
                .replace("{##newspage_qzone##}", mContext.getResources().getString(R.string.newspage_qzone))
                .replace("{##newspage_shareto##}", mContext.getResources().getString(R.string.newspage_shareto))
                .replace("{##newspage_aboutnews##}", mContext.getResources().getString(R.string.newspage_aboutnews))
                .replace("{##newspage_source##}", mContext.getResources().getString(R.string.newspage_source))
                .replace("{##newspage_qqfriend##}", mContext.getResources().getString(R.string.newspage_qqfriend))
                .replace("{##newspage_more##}", mContext.getResources().getString(R.string.newspage_more))
                .replace("{##newspage_hot_recommend##}", mContext.getResources().getString(R.string.newspage_hot_recommend));
    }

    /**
     * With daftDigg "1", the exact script statement that removes the article footer is deleted, so
     * the footer stays.
     */
    public String replaceInTemplate(String html){
        if(TextUtils.equals(daftDigg,"1"))
            html = html.replace("MC.find('.article_footer').remove();", "");
        return html;
    }

    /**
     * Only runs with downloads enabled. videoParts[0] is the text before the first video (all text
     * if there is none); splitting it on the picture marker yields pictures plus one. Two pictures
     * then a video give 3.
     */
    public void handlerPicBeforeVideo(String data) {
        if (needDownload) {
            String[] videoParts = data.split("<div m2o_mark=\"livmedia_");
            if (videoParts != null && videoParts.length > 0) {
                String[] picParts = videoParts[0].split("<div m2o_mark=\"pic_");
                picBrforeVideoNum = picParts != null ? picParts.length : 0;
            }
        }
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * A folder named after md5 of the URL marks an existing download. It is created before the
     * download is queued, so a started download also counts as existing. The save path on
     * downloadInfo is left as the caller set it.
     */
    public void downloadVideo(DownloadInfo downloadInfo) {
        String target = VideoCacheUtil.getPath(mContext, Variable.PACKAGE_NAME)
                + EncodeUtils.md5(downloadInfo.getDownloadUrl()) + "/";
        File fileDir = new File(target);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
            downloadManager.addNewDownload(mContext,downloadInfo, new DownloadRequestCallBack());
        } else {
            CustomToast.showToast(mContext,R.string.news_detail_downloaded, 0);
        }
    }
    /**
     * Same as downloadVideo(DownloadInfo), but first points downloadInfo's save path at the
     * md5-named folder.
     */
    public void downloadAudio(DownloadInfo downloadInfo){
        String target = VideoCacheUtil.getPath(mContext, Variable.PACKAGE_NAME)
                + EncodeUtils.md5(downloadInfo.getDownloadUrl()) + "/";
        downloadInfo.setFileSavePath(target);
        File fileDir = new File(target);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
            downloadManager.addNewDownload(mContext,downloadInfo, new DownloadRequestCallBack());
        } else {
            CustomToast.showToast(mContext,R.string.news_detail_downloaded, 0);
        }
    }

    /**
     * Builds the DownloadInfo from the maps filled during parsing: title as file name, cover as
     * index picture, current time in millis as creation time, and the is_audio flag.
     */
    public void downloadVideo(final String key) {
        if(needDownload){
            final String videoUrl = videoUrlMap.get(key);
            final String id = videoIdMap.get(key);
            String target = VideoCacheUtil.getPath(mContext, Variable.PACKAGE_NAME)
                    + EncodeUtils.md5(videoUrl) + "/";

            File fileDir = new File(target);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
                DownloadInfo downloadInfo = new DownloadInfo();
                downloadInfo.setDownloadUrl(videoUrl);
                downloadInfo.setAutoRename(true);
                downloadInfo.setAutoResume(true);
                downloadInfo.setFileName(mBriefMap.get(key));
                downloadInfo.setFileSavePath(target);
                downloadInfo.setVideo_id(Integer.parseInt(id));
                downloadInfo.setIndexpic(videoImgUrlMap.get(key));
                downloadInfo.setCreate_time("" + System.currentTimeMillis());
                downloadInfo.setIs_audio(videoTypeUrlMap.get(key));
                downloadManager.addNewDownload(mContext,downloadInfo, new DownloadRequestCallBack());
            } else {
                CustomToast.showToast(mContext,R.string.news_detail_downloaded, 0);
            }
        }
    }

    /**
     * 加载下载图标
     * @param positionStr 视频图片的位置 x,y,w
     * @param key 视频对应的标记
     * @param isAll 为true时重新添加，否则只更新位置
     */
    public void addDownloadView(String positionStr,String key,boolean isAll){
        // Audio items get no icon unless draftHideAudio is "1". positionStr is
        // "left,top,width[,height]" in CSS pixels, scaled by density; top adds the WebView scroll
        // because the rectangle is relative to the viewport.
        if(needDownload){
            if(TextUtils.equals(videoTypeUrlMap.get(key),"1") && !TextUtils.equals(draftHideAudio,"1")){
                return;
            }
            String[] bounds = positionStr.split(",");

            // Example: "20,100,320" with density 3 and scroll 0 gives left 60, top 300, width 960;
            // the icon goes at x = 60 + 960 - toDip(40), y = 300 + toDip(10).
            int left = (int) (ConvertUtils.toFloat(bounds[0]) * Variable.DESITY);
            int top  = (int) (ConvertUtils.toFloat(bounds[1].trim()) * Variable.DESITY + mWebView.getScrollY() );
            int videoWidth = (int)(ConvertUtils.toFloat(bounds[2]) * Variable.DESITY);
            VideoDownloadIcon tempDownloadView = mDownloadViewMap.get(key);
            // With isAll false and the icon already attached, only its y is updated and x stays;
            // an unattached icon falls through and is added.
            if(!isAll){
                //已添加过，则刷新位置
                if(tempDownloadView.getParent() != null){
                    AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)tempDownloadView.getLayoutParams();
                    if (params !=null){
                        params.y = Util.toDip(10) + top;
                        mWebView.updateViewLayout(tempDownloadView,params);
                    }
                    return;
                }
            }
            // A view that still has a parent cannot be added again, so it is removed before the
            // new layout is applied.
            if(tempDownloadView.getParent() != null){
                mWebView.removeView(tempDownloadView);
            }
            int imgHeight = Util.toDip(30);
            int imgWidth = Util.toDip(30);
            int downStartX = left + videoWidth - Util.toDip(40);
            int downStartY = top + Util.toDip(10);
            AbsoluteLayout.LayoutParams imgPar = new AbsoluteLayout.LayoutParams(imgWidth, imgHeight, downStartX, downStartY);
            mWebView.addView(tempDownloadView, imgPar);
        }
    }

    /**
     * Only the first entry of the download queue is considered. The given view is updated if its
     * URL matches; otherwise the icon whose video URL matches is found and updated. Progress of
     * 100 or more marks it downloaded.
     */
    public void notifyDownloadDataChange(VideoDownloadIcon progressView,String downloadUrl) {
        if(needDownload && downloadManager.getDownloadQueue() != null && downloadManager.getDownloadQueue().size() > 0){
            DownloadInfo downloadInfo = (DownloadInfo) downloadManager.getDownloadQueue().get(0);
            if (downloadInfo != null) {

                if (progressView != null && TextUtils.equals(downloadInfo.getDownloadUrl(), downloadUrl)) {
                    progressView.setProgress(downloadInfo.getProgress());
                    if(downloadInfo.getProgress() >= 100){
                        progressView.downloadSuccess();
                    }
                } else {
                    for (Map.Entry<String, VideoDownloadIcon> entry : mDownloadViewMap.entrySet()) {
                        VideoDownloadIcon view = entry.getValue();
                        if (TextUtils.equals(downloadInfo.getDownloadUrl(), view.getVideoUrl())) {
                            view.setProgress(downloadInfo.getProgress());
                            if(downloadInfo.getProgress() >= 100){
                                mDownloadInfo = downloadInfo;
                                view.downloadSuccess();
                            }
                            break;
                        }

                    }
                }
            }
        }
    }

    /**
     * The callback runs synchronously and only when the md5-named folder exists and the manager
     * has an entry for the URL; otherwise nothing is called.
     */
    public void getDownloadState(String mCurrentVideoUrl, IVideoDownloadCallBack listener){
        if(needDownload){
            String target = VideoCacheUtil.getPath(mContext, Variable.PACKAGE_NAME)
                    + EncodeUtils.md5(mCurrentVideoUrl) + "/";
            File fileDir = new File(target);
            if (fileDir.exists()) {
                DownloadInfo downloadInfo = downloadManager.getDownloadInfoByVideoUrl(mCurrentVideoUrl);
                if(downloadInfo != null && listener != null){
                    listener.doNext(downloadInfo);
                }
            }
        }
    }

    /**
     * For every video cover, runs a script that measures the element with id md5(cover URL) and
     * calls window.news.getDownloadPosition with "left,top,width,height" and the key. Map order is
     * unspecified and the top is relative to the viewport.
     */
    public void loadDownloadPosition(final SimpleBridgeWebView mWebView) {

        try {
            for (Map.Entry<String, String> entry : videoImgUrlMap.entrySet()) {
                String imgName = EncodeUtils.md5(entry.getValue());
                String s = "javascript:(function f(){ var imgs = document.getElementById('" + imgName + "');"
                        +"var retVal = []; var r = imgs.getBoundingClientRect(); retVal.push(''+" +
                        "r.left+','+r.top+','+r.width+','+r.height+''); window.news.getDownloadPosition" +
                        "(retVal.join(';'),'" + entry.getKey() + "'); })()";
                mWebView.loadUrl(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like loadDownloadPosition, but adds document.body.scrollTop so the top is relative to the
     * document, and reports through getAudioPosition.
     */
    public void loadAudioPosition(final SimpleBridgeWebView mWebView) {

        try {
            for (Map.Entry<String, String> entry : videoImgUrlMap.entrySet()) {
                String imgName = EncodeUtils.md5(entry.getValue());
                String s = "javascript:(function f(){ var imgs = document.getElementById('" + imgName + "');"
                        +"var retVal = []; var r = imgs.getBoundingClientRect(); retVal.push(''+" +
                        "r.left+','+(r.top+document.body.scrollTop)+','+r.width+','+r.height+'');" +
                        " window.news.getAudioPosition(retVal.join(';'),'" + entry.getKey() + "'); })()";
                mWebView.loadUrl(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新下载图标的显示
     * @param view
     * @param visibility
     */
    public void updateDownloadIcon(View view,int visibility) {
        // A null view applies the visibility to every download icon.
        if(needDownload && mDownloadViewMap != null){
            if(view != null){
                Util.setVisibility(view, visibility);
            }else{
                for(Map.Entry<String,VideoDownloadIcon> entry : mDownloadViewMap.entrySet()){
                    Util.setVisibility(entry.getValue(),visibility);
                }
            }
        }
    }

    /**
     * Measures one element and reports its viewport rectangle together with the key through
     * window.news.getPosition.
     */
    public void loadVideoPosition(final SimpleBridgeWebView mWebView,String imgName,final String column) {
        String s = "javascript:(function f(){ var imgs = document.getElementById('" + imgName + "');var retVal = []; var r = imgs.getBoundingClientRect();" +
                " retVal.push(''+r.left+','+r.top+','+r.width+','+r.height+''); window.news.getPosition(retVal.join(';'),'" + column + "'); })()";
        mWebView.loadUrl(s);
    }

    /**
     * Measures the fixed element content_head_img and reports it through getPosition without a
     * key.
     */
    public void getHeadImgPosition(final SimpleBridgeWebView mWebView) {
        String s = "javascript:(function f(){ var imgs = document.getElementById('content_head_img');var retVal = []; var r = imgs.getBoundingClientRect();" +
                " retVal.push(''+r.left+','+r.top+','+r.width+','+r.height+''); window.news.getPosition(retVal.join(';')); })()";
        mWebView.loadUrl(s);
    }

    /**
     * Single-element form of loadAudioPosition: the top includes page scroll and the key is passed
     * back through getAudioPosition.
     */
    public void loadAudioPosition(final SimpleBridgeWebView mWebView,String imgName,final String column) {
        String s = "javascript:(function f(){ var imgs = document.getElementById('" + imgName + "');"
                +"var retVal = []; var r = imgs.getBoundingClientRect(); retVal.push(''+" +
                "r.left+','+(r.top+document.body.scrollTop)+','+r.width+','+r.height+'');" +
                " window.news.getAudioPosition(retVal.join(';'),'" + column + "'); })()";
        mWebView.loadUrl(s);
    }

    /**
     * First, an anchor that wraps exactly one picture placeholder is replaced by the bare
     * placeholder: <a href="u"><div m2o_mark="pic_2" style="display:none"></div></a> becomes the
     * inner div. The groups are non-greedy, and the matcher keeps scanning the text it started
     * with.
     */
    public String handleLink(ArrayList<String> urlsList,String data){
        try{
            Pattern p=Pattern.compile("<a href=\"(.*?)\"><div m2o_mark=\"pic_(.*?)\" style=\"display:none\"></div></a>");

            Matcher m=p.matcher(data);
            Matcher m1;
            while(m.find())
            {
                m1=Pattern.compile("<div m2o_mark=\"pic_(.*?)\" style=\"display:none\"></div>").matcher(m.group(0));
                if(m1.find()){
                    data = data.replace(m.group(0),m1.group(0));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each collected href="url" is replaced by an onclick calling goToLink with the URL plus a
        // link colour. After the first replacement of a URL, a later copy of it in the list finds
        // nothing.
        if(urlsList != null){
            for(String url : urlsList){
                data = data.replace("href=\""+url+"\"","onclick=\"window.news.goToLink('"+ url +"')\" style=\"color:rgb(79, 148, 205)\";");
            }
        }
        return data;
    }

    /**
     * One ad image per special item, its URL resized to (WIDTH - 40) by 60 * density and added to
     * urls so the download chain fetches it. Items without an outlink link to "special#" plus
     * their id.
     */
    public String getSpecialData(NewsDetailBean bean) {
        ArrayList<NewsBean> specialList = bean.getSpecialData();
        String specialHtml = "";

        if (specialList == null || specialList.size() == 0) {
            return specialHtml;
        }
        int l = specialList.size();
        for (int i = 0; i < l; i++) {
            String outLink = specialList.get(i).getOutlink();
            String imgUrl = specialList.get(i).getImgUrl();
            imgUrl = Util.getImageUrlByWidthHeight(imgUrl, (Variable.WIDTH - 40), (int) (60 * Variable.DESITY));

            urls.add(imgUrl);
            if (TextUtils.isEmpty(outLink)) {
                outLink = "special#" + specialList.get(i).getId();
            }
            specialHtml += "<div class='ad-place'>"
                    + "<img onclick=\"window.news.goToLink('"
                    + outLink
                    + "')\" " + "id='"
                    + EncodeUtils.md5(imgUrl)
                    + "' src='file:///android_asset/default_pic.png'"
                    + "   src_link='file://" + getCacheFileName(imgUrl)
                    + "' />" + "</div>";
        }
        return specialHtml;
    }

    public void openAudioUrl(final String column,final OpenAudioListener listener) {
        // These fields record the selected item for later getters.
        mCurrentVideoUrl = videoUrlMap.get(column);
        mCurrentVideoId = videoIdMap.get(column);
        final String imgUrl = videoImgUrlMap.get(column);
        // Once the cover is downloaded, the listener gets URL, title and duration, and the card's
        // position is measured on the UI thread. Otherwise the element is reset to the placeholder
        // and the cover is fetched again, and the no-Wi-Fi setting still applies because isFShow
        // is false.
        if (isSuccessLoadImageMap.get(imgUrl)) {
            if(listener != null){
                listener.setAudio(videoUrlMap.get(column),mBriefMap.get(column),mDurationMap.get(column));
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAudioPosition(mWebView, EncodeUtils.md5(imgUrl), column);
                }
            });
        } else {
            mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('"
                    + EncodeUtils.md5(imgUrl) + "');   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
            downLoadImage(imgUrl, path, false);
        }
    }

    public void openImageUrl(final String url,final String sign, final NewsDetailBean bean) {
        // Work runs on the handler's thread. A tapped image not yet on disk is fetched with
        // isFShow true, so it downloads even when pictures are off without Wi-Fi.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isSuccessLoadImageMap.get(url)) {
                    if (Util.hasStorage()) {
                        String[] imgUrls =  bean.getMaterial();
                        // The viewer opens at the tapped picture's index in the material array;
                        // columnList.indexOf is kept only when the URL is not found there.
                        int position = columnList.indexOf(url);
                        for (int i = 0; i < imgUrls.length; i++) {
                            if (("" + imgUrls[i]).equals(url)) {
                                position = i;
                                break;
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("urls", imgUrls);
                        bundle.putInt("position", position);
                        bundle.putBoolean("noWifiShowPic", true);
                        Go2Util.goTo(mContext, Go2Util.join(sign, "ImageViewer", null), null, null, bundle);
                    } else {
                        showToast(mContext,mContext.getResources().getString(R.string.news_detail_no_sdcard), 0);
                    }
                } else {
                    mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('"
                            + EncodeUtils.md5(url)
                            + "');   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
                    downLoadImage(url, path, true);
                }

            }

        });

    }

    /**
     * The cover (first image) decides readiness. The viewer gets all gallery URLs and no position;
     * a missing cover is fetched again with the no-Wi-Fi rule still in effect.
     */
    public void openImageUrls(final String column,String sign) {
        final String url = tuji_listMap.get(column).get(0);
        if (isSuccessLoadImageMap.get(url)) {
            if (Util.hasStorage()) {
                ArrayList<String> urls = tuji_listMap.get(column);
                String[] pics = new String[urls.size()];
                urls.toArray(pics);
                Bundle bundle = new Bundle();
                bundle.putStringArray("urls", pics);
                bundle.putBoolean("noWifiShowPic", true);
                Go2Util.goTo(mContext, Go2Util.join(sign, "ImageViewer", null), null, null, bundle);
            } else {
                showToast(mContext,mContext.getResources().getString(R.string.news_detail_no_sdcard), 0);
            }
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('"
                            + EncodeUtils.md5(url) + "');   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
                    downLoadImage(url, path, false);
                }
            });
        }
    }

    /**
     * Stores the selection as a PlayBean whose m3u8 is the stream URL. Once the cover is on disk,
     * audio gets its cover via the listener and video gets null, then the element position is
     * measured for the player.
     */
    public void openVideoUrl(final String column, final OpenVideoListener listener) {
        mCurrentVideoUrl = videoUrlMap.get(column);
        mCurrentVideoId = videoIdMap.get(column);
        currentPlayBean = new PlayBean();
        currentPlayBean.setId(mCurrentVideoId);
        currentPlayBean.setM3u8(mCurrentVideoUrl);
        final String imgUrl = videoImgUrlMap.get(column);
        if (isSuccessLoadImageMap.get(imgUrl)) {
            if(listener != null){
                if("1".equals(videoTypeUrlMap.get(column))){
                    listener.setImageOnVideo(imgUrl);
                }else {
                    listener.setImageOnVideo(null);
                }
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadVideoPosition(mWebView, EncodeUtils.md5(imgUrl), column);
                }
            });
        } else {
            mWebView.loadUrl("javascript:(function(){var obj = document.getElementById('" + EncodeUtils.md5(imgUrl) + "');" +
                    "   obj.setAttribute(\"src\",'file:///android_asset/default_pic.png');})()");
            downLoadImage(imgUrl, path, false);
        }
    }

    // 开始下载图片
    public void startLoadImage() {
        // downLoadImage increments index and, when done, calls back here through loadimgSuccess or
        // loadimgFailed, so one call walks urls in order until index passes the end.
        if (urls != null && urls.size() > 0) {
            if (index <= (urls.size() - 1)) {
                String url = urls.get(index);
                downLoadImage(url, path, false, true);
            }
        }
    }

    /**
     * Used by the open methods for retries; isFShow true bypasses the no-Wi-Fi rule.
     */
    private void downLoadImage(final String url, String path,
                               final boolean isFShow) {
        downLoadImage(url, path, isFShow, false);
    }

    /**
     * The file name is md5(url), the same string getBody uses as the element id, so showPic can
     * find the element. A non-empty cached file counts as success at once without a request.
     */
    private void downLoadImage(final String url, final String path,
                               final boolean isFShow, final boolean needToAddVideo) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Incremented before any result; the success callback reads the field when it runs, not
        // the value at this call.
        index++;
        final String filename = EncodeUtils.md5(url);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(path, filename);
        if (file.exists()  && file.length() > 0) {
            loadimgSuccess(url, filename,index);
        } else {
            // With no Wi-Fi, the no-picture setting on and no explicit tap, the image is marked
            // failed without a request.
            if (!Util.isWifiActive(mContext) && Variable.NO_WIFI_NO_PIC && !isFShow) {
                loadimgFailed(url, filename);

            } else {
                DataRequestUtil.getInstance(mContext).downLoad(url, path, filename,
                        new DataRequestUtil.FileResponseListener() {
                            @Override
                            public void successResponse(File file) {
                                loadimgSuccess(url, filename,index);
                            }
                        }, new DataRequestUtil.ErrorResponseListener() {
                            @Override
                            public void errorResponse(String error) {
                                loadimgFailed(url, filename);
                            }
                        }, null);
            }
        }
    }

    /**
     * Marks the URL loaded and asks the page to show the file. When there is more than one icon,
     * or the finished image comes before the first video, icon positions are measured again after
     * 200 ms, as an image above a video can move it.
     */
    private void loadimgSuccess(String url, String filename,final int currentIndex) {
        try {
            if (isSuccessLoadImageMap != null) {
                isSuccessLoadImageMap.put(url, true);
            }
            if (mWebView != null) {
                mWebView.loadUrl("javascript:showPic('" + filename + "')");
            }
            if (mDownloadViewMap.size() > 1 || currentIndex < picBrforeVideoNum) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadDownloadPosition(mWebView);
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try so the chain continues even if updating the page throws.
        startLoadImage();
    }

    /**
     * A failure marks the URL unloaded, shows the reload image in the page and still moves on, so
     * one bad image does not stop later ones.
     */
    private void loadimgFailed(String url, String filename) {
        if (isSuccessLoadImageMap != null) {
            isSuccessLoadImageMap.put(url, false);
        }
        if (mWebView != null) {
            mWebView.loadUrl("javascript:showReloadPic('" + filename + "')");
        }
        startLoadImage();
    }

    /**
     * Buckets Variable.WIDTH: up to 320 gives "1", 720 "2", 960 "3", 1080 "4", wider "5"; e.g.
     * 1080 gives "4" and 1440 gives "5".
     */
    public String getScreenLevel(){
        if (Variable.WIDTH <= 320){
            return "1";
        } else if (Variable.WIDTH > 320 && Variable.WIDTH <= 720){
            return "2";
        } else if (Variable.WIDTH > 720 && Variable.WIDTH <= 960){
            return "3";
        } else if (Variable.WIDTH > 960 && Variable.WIDTH <= 1080){
            return "4";
        } else {
            return "5";
        }
    }

    public String getCacheFileName(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String s = path + EncodeUtils.md5(url);

        if (!"mounted".equals(Environment.getExternalStorageState())) {
            s = mContext.getCacheDir().getPath() + "/" + EncodeUtils.md5(url);
        }
        return s;
    }

    /**
     * Query built from the article's ids. The list is passed on only when validation returns
     * "success"; with no error listener and the exception swallowed, a failure never reaches the
     * listener.
     */
    public void loadCommentList(NewsDetailBean bean, String cmid, final  ICommentListListener listener){
        Map<String, String> map = new HashMap<>();
        map.put("cmid", cmid);
        map.put("app_uniqueid", bean.getBundle_id());
        map.put("mod_uniqueid", bean.getModule_id());
        map.put("content_id", bean.getContent_fromid());
        map.put("column_id", bean.getColumn_id());
        String commentUrl;
        if(detail_api_data != null){
            commentUrl = ConfigureUtils.getUrl(detail_api_data, "comment_url", map);
        }else{
            commentUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map);
        }

        DataRequestUtil.getInstance(mContext).request(commentUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                try {
                    String code = ValidateHelper.getHogeValidData(mContext, t);
                    if (TextUtils.equals("success", code)) {
                        ArrayList<CommentBean> mCommentList= JsonUtil.getCommentBeanList(t);
                        if (listener != null){
                            listener.onNext(mCommentList);
                        }
                    }
                }catch (Exception e){

                }
            }
        },null);
    }

    /**
     * Adds a=count to the comment URL. The Handler created here binds to the calling thread's
     * Looper, so this must run on a thread that has one. Only counts above zero reach the
     * listener, so zero is never reported.
     */
    public void getCommentCount(NewsDetailBean bean, String cmid, final ICommentCountListener listener) {

        if(bean!= null){
            Map<String, String> map = new HashMap<>();
            map.put("cmid", cmid);
            map.put("app_uniqueid", bean.getBundle_id());
            map.put("mod_uniqueid", bean.getModule_id());
            map.put("content_id", bean.getContent_fromid());
            map.put("column_id", bean.getColumn_id());
            map.put("a", "count");
            String countUrl;
            if(detail_api_data != null){
                countUrl = ConfigureUtils.getUrl(detail_api_data, "comment_url", map);
            }else{
                countUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_url", map);
            }
            CommentCountProcessor processor = new CommentCountProcessor();
            processor.getCommentCount(mContext, countUrl, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(msg != null){
                        if(msg.what == CommentCountProcessor.COUNT){
                            int count = msg.arg1;
                            if(count > 0 && listener!= null){
                                listener.onNext(count);
                            }
                        }
                    }
                }
            });

        }

    }
    /**
     * isComment "0" shows the comments-closed toast; null or any other value opens the comment
     * screen with the article ids, night mode and API sign.
     */
    public void goCommentActivity(String sign, NewsDetailBean bean, String cmId, boolean isOpenVideoAllscreenInStart) {
        if(bean != null){
            if (!TextUtils.isEmpty(bean.getIsComment()) && "0".equals(bean.getIsComment())) {
                showToast(mContext,mContext.getResources().getString(R.string.news_detail_uncomment), 0);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("cmid", cmId);
                bundle.putString("app_uniqueid", bean.getBundle_id());
                bundle.putString("mod_uniqueid", bean.getModule_id());
                bundle.putString("content_id", bean.getContent_fromid());
                bundle.putString("column_id", bean.getColumn_id());
                bundle.putBoolean("is_night_mode", isNightMode);
                bundle.putString("moduleSignForApi",moduleSignForApi);
                Go2Util.goToComment(mContext, sign, isOpenVideoAllscreenInStart, bundle);
            }
        }
    }

    /**
     * The like is saved locally first, anonymously or under the user id, so the stored state does
     * not wait for the server. A valid response reports the fixed {"ErrorCode":0}; errors are
     * ignored.
     */
    public void praiseAction(String sign, final FinalDb fdb, CommentBean bean, final IGetDataCallBack  listener) {
        if(bean != null){
            if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                SupportUtil.saveUnLoginSupportData(fdb, sign, bean.getId());
            } else {
                SupportUtil.saveSupportData(fdb, sign, bean.getId(), Variable.SETTING_USER_ID);
            }


            String praseUrl;
            if(detail_api_data != null){
                praseUrl = ConfigureUtils.getUrl(detail_api_data, "comment/comment_vote_url");
            }else{
                praseUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_vote_url");
            }

            // Parameters are appended with '&', so the configured vote URL must already carry a
            // query string.
            praseUrl += "&app_uniqueid=" + bean.getApp_uniqueid() + "&mod_uniqueid=" + bean.getMod_uniqueid() + "&content_id=" + bean.getContentID() + "&id=" + bean.getId() +"&cmid=" + bean.getCmid();

            DataRequestUtil.getInstance(mContext).request( praseUrl, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    if(ValidateHelper.isHogeValidData(mContext, response)){
                        if (listener != null){
                            listener.next("{\"ErrorCode\":0}");
                        }
                    }
                }
            },new DataRequestUtil.ErrorResponseListener(){
                @Override
                public void errorResponse(String error) {

                }
            });
        }
    }


    /**
     * The goShareActivity overloads only supply defaults: full_screen "" and showOtherMenu true
     * when omitted.
     */
    public void goShareActivity(String sign,NewsDetailBean bean, String news_id, String hgOutlink, boolean isFavor) {
        shareActivity(sign, bean,news_id,hgOutlink,"",isFavor,true);
    }
    public void goShareActivity(String sign,NewsDetailBean bean, String news_id, String hgOutlink, boolean isFavor,boolean showOtherMenu) {
        shareActivity(sign, bean,news_id,hgOutlink,"",isFavor,showOtherMenu);
    }
    public void goShareActivity(String sign,NewsDetailBean bean, String news_id, String hgOutlink,String full_screen, boolean isFavor){
        shareActivity(sign, bean,news_id,hgOutlink,full_screen,isFavor,true);
    }
    public void goShareActivity(String sign,NewsDetailBean bean, String news_id, String hgOutlink,String full_screen, boolean isFavor,boolean showOtherMenu){
        shareActivity(sign, bean,news_id,hgOutlink,full_screen,isFavor,showOtherMenu);
    }
    /**
     * Nothing happens when getShareBundle returns null. showOtherMenu false sets "0" since
     * getShareBundle writes "1" only when true; full_screen is added only when non-empty.
     */
    public void shareActivity(String sign,NewsDetailBean bean, String news_id, String hgOutlink, String full_screen ,boolean isFavor, boolean showOtherMenu){
        Bundle bundle = getShareBundle(bean,news_id,hgOutlink,showOtherMenu);
        if (bundle != null) {
            if(!showOtherMenu){
                bundle.putString("show_other_menu","0");
            }
            bundle.putString("share_collect_state", isFavor ? "1" : "0");
            if(!TextUtils.isEmpty(full_screen)){
                bundle.putString("from_full_video", full_screen);
            }
            Go2Util.goShareActivity(mContext, sign, bundle,bean.getShareMap());
        }
    }


    public Bundle getShareBundle(NewsDetailBean bean,String news_id, String hgOutlink) {
        return getShareBundle(bean, news_id, hgOutlink, true);
    }

    public Bundle getShareBundle(NewsDetailBean bean,String id, String hgOutlink, boolean showOtherMenu) {
        if(bean == null || TextUtils.isEmpty(bean.getTitle())){
            return null;
        }
        String sharelink = "";
        if (TextUtils.isEmpty(Variable.SHARE_Default_Link)) {
            if (bean.getContent_url().contains("?")) {
                sharelink = bean.getContent_url() + "&_hgOutLink=" + hgOutlink
                        + "&id=" + id;
            } else {
                sharelink = bean.getContent_url() + "?_hgOutLink=" + hgOutlink
                        + "&id=" + id;
            }
        } else {
            sharelink = Variable.SHARE_Default_Link
                    + "pages/news/index.html?id=" + id;
        }
        String pic_url = bean.getIndexpic();
        Bundle bundle = new Bundle();
        bundle.putString("content", ShareUtils.getShareContent(bean.getBrief()));
        bundle.putString("content_url", sharelink);
        bundle.putString("title", bean.getTitle());
        // The share picture is resized to toDip(640) by toDip(480); the font size is added only
        // together with the extra menu.
        pic_url = Util.getImageUrlByWidthHeight(pic_url, Util.toDip(640),
                Util.toDip(480));
        bundle.putString("pic_url", pic_url);
        bundle.putBoolean("is_night_mode", isNightMode);
        if (showOtherMenu) {
            bundle.putString("show_other_menu", "1");
            bundle.putInt("share_font_size", fontSize);
        }
        return bundle;
    }


    /**
     * 清除数据
     */
    public void clearVariable(){
        // Nulls most shared collections and releases the parse task. Methods that read these
        // fields afterwards find null.
        tuji_listMap = null;
        videoUrlMap = null;
        videoIdMap = null;
        videoImgUrlMap = null;
        isSuccessLoadImageMap = null;
        mBriefMap = null;
        columnList = null;
        mVoteTitleMap = null;
        urls = null;
        mVoteIDMap = null;
        mVoteTypeMap = null;
        mVoteOptionsMap = null;
        share_plat = null;
        ThreadPoolUtil.releaseThreadPool(future);
    }

    /**
     * Only switches the page style; isNightMode is set by getStyle or setNightMode.
     */
    public void changeNight(){
        mWebView.loadUrl("javascript:changeStyle('nightStyle')");
    }
    public void changeDay(){
        mWebView.loadUrl("javascript:changeStyle('dayStyle')");
    }

    /**
     * A stored DBDetailBean under "myStyleUrl" with data "1" means night mode. isNightMode is
     * updated and the listener is called in both cases, so it must not be null; need_init is
     * passed as its second argument.
     */
    public boolean getStyle(FinalDb fdb, boolean need_init,INewsDetailCallBack listener){
        boolean isNight = false;
        DBDetailBean db = Util.find(fdb,DBDetailBean.class,
                "myStyleUrl");
        if (db != null && db.getData().equals("1")) {
            isNightMode = true;
            isNight = true;
            listener.changeStyle(isNight,need_init);

        }else{
            isNightMode = false;
            listener.changeStyle(isNight,need_init);
        }
        return isNight;
    }

    public void setNightMode(boolean isNightMode){
        this.isNightMode = isNightMode;
    }


    /**
     * Accepts stored values "0" to "3"; a missing record or any other value gives 1. The result is
     * also kept in the fontSize field for share bundles, and the listener is optional.
     */
    public int getTextSize(FinalDb fdb,INewsDetailCallBack listener) {
        int fontSize = 1;
        DBDetailBean type = Util.find(
                fdb, DBDetailBean.class, "myFontUrl");
        if (type == null) {
            fontSize = 1;
        } else if (type.getData().equals("1")) {
            fontSize = 1;
        } else if (type.getData().equals("0")) {
            fontSize = 0;
        } else if (type.getData().equals("2")) {
            fontSize = 2;
        } else if (type.getData().equals("3")) {
            fontSize = 3;
        }else{
            fontSize = 1;
        }
        if(listener != null){
            listener.setFontSize(fontSize);
        }
        this.fontSize = fontSize;
        return fontSize;
    }

    /**
     * Asks for three related items, excluding this article; title and keywords are UTF-8 encoded.
     * If encoding throws, the append never completes and only the base URL is requested.
     */
    public void getAboutNews(NewsDetailBean bean,final IGetDataCallBack callback){
        String aboutUrl = "";
        try {
            if(detail_api_data != null){
                aboutUrl = ConfigureUtils.getUrl(detail_api_data, "related_content_url");
            }else{
                aboutUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/related_content_url");
            }
            aboutUrl += "&exclude_id=" + bean.getContent_id() + "&column_id=" + bean.getColumn_id()
                    + "&title=" + Util.enCodeUtf8(bean.getTitle()) + "&bundle_id=" + bean.getBundle_id()
                    + "&keywords=" + Util.enCodeUtf8(bean.getKeywords()) + "&count=3";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The callback is called only for a "success" response while mWebView is non-null; it must
        // not be null itself.
        DataRequestUtil.getInstance(mContext).request(aboutUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                String code = ValidateHelper.getHogeValidData(mContext, t);
                if (TextUtils.equals("success", code)) {
                    try {
                        if (mWebView != null) {
                            callback.next(t);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        },null);

    }

    /**
     * type=1 selects hot comments. Each comment gets "yizan" "1" if a local like exists for its id
     * under sign, looked up by the anonymous id when logged out and by the user id otherwise.
     */
    public void getHotCommentList(final FinalDb fdb, String cmid, NewsDetailBean bean,final IGetDataCallBack callback){
        if(bean != null){
            Map<String, String> map = new HashMap<>();
            map.put("cmid", cmid);
            map.put("app_uniqueid", bean.getBundle_id());
            map.put("mod_uniqueid", bean.getModule_id());
            map.put("content_id", bean.getContent_fromid());
            map.put("column_id", bean.getColumn_id());
            map.put("type", "1");

            String hotUrl;
            if(detail_api_data != null){
                hotUrl = ConfigureUtils.getUrl(detail_api_data, "comment_hot_url", map);
            }else{
                hotUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "comment/comment_hot_url", map);
            }

            DataRequestUtil.getInstance(mContext).request(hotUrl, new DataRequestUtil.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    if (TextUtils.equals("success",
                            ValidateHelper.getHogeValidData(mContext, response))) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0,size = jsonArray.length(); i < size; i++) {
                                ArrayList<SupportBean> listSupport;
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                                    listSupport = (ArrayList<SupportBean>) SupportUtil
                                            .getUnLoginSupportData(fdb, sign,
                                                    JsonUtil.parseJsonBykey(jsonObject, "id"), Variable.ANONYMITY_SETTING_USER_ID);

                                } else {
                                    listSupport = (ArrayList<SupportBean>) SupportUtil
                                            .getSupportData(fdb, sign, JsonUtil.parseJsonBykey(jsonObject, "id"),
                                                    Variable.SETTING_USER_ID);
                                }
                                if (listSupport != null && listSupport.size() > 0) {
                                    jsonObject.put("yizan", "1");
                                } else {
                                    jsonObject.put("yizan", "0");
                                }
                                jsonArray.put(i, jsonObject);
                            }
                            if(callback != null){
                                callback.next(jsonArray.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Invalid responses and request errors both send "", so the page always
                        // gets an answer.
                        if(callback != null){
                            callback.next("");
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                    if(callback != null){
                        callback.next("");
                    }
                }
            });
        }
    }

    /**
     * Wraps CustomToast, passing 0 before the duration.
     */
    protected static void showToast(Context mContext, String msg, int duration) {
        CustomToast.showToast(mContext,msg,0,duration);
    }

    /**
     * When logged out the praise is sent only after a successful login; otherwise at once.
     */
    public void rewardOfLogin(final NewsDetailBean bean,final String news_id,final IGetDataCallBack  listener){
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            LoginUtil.getInstance(mContext).goLogin("news",new ILoginListener(){
                @Override
                public void onLoginSuccess(Context mContext) {
                    reward(bean,news_id,listener);
                }
            });
        }else{
            reward(bean,news_id,listener);
        }
    }

    /**
     * A valid array response passes its first element as a string; any other valid response is
     * passed unchanged.
     */
    private void reward(NewsDetailBean bean,String news_id,final IGetDataCallBack listener){
        Map<String, String> map = new HashMap<>();
        map.put("bundle_id", bean.getBundle_id());
        map.put("module_id", bean.getModule_id());
        map.put("column_id", bean.getColumn_id());
        map.put("content_fromid", bean.getContent_fromid());
        map.put("type", "1");

        String praiseUrl;
        if(detail_api_data != null){
            praiseUrl = ConfigureUtils.getUrl(detail_api_data, "praise", map);
        }else{
            praiseUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/praise", map);
        }

        DataRequestUtil.getInstance(mContext).request( praiseUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if(ValidateHelper.isValidData(mContext, response)){
                    if(listener != null){
                        if (response.startsWith("[")) {
                            try {
                                JSONArray result = new JSONArray(response);
                                listener.next(result.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            listener.next(response);
                        }
                    }
                }
            }
        }
                ,null);
    }

    /**
     * An invalid response still reports {"yizan":0}; a valid one passes the object (first element
     * if an array) with yizan from DetailJsonUtil. showZan is always added as a boolean. A request
     * error never reaches the listener.
     */
    public void loadPariseInfo(NewsDetailBean bean,final IGetDataCallBack  listener){
        HashMap<String,String> params = new HashMap<>();
        params.put("module_id",bean.getModule_id());
        params.put("bundle_id",bean.getBundle_id());
        params.put("column_id",bean.getColumn_id());
        params.put("content_fromid",bean.getContent_fromid());
        params.put("type","1");
        String pariseInfoUrl;
        if(detail_api_data != null){
            pariseInfoUrl = ConfigureUtils.getUrl(detail_api_data, "praise_info", params);
        }else{
            pariseInfoUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map, "publish/praise_info", params);
        }

        DataRequestUtil.getInstance(mContext).request(pariseInfoUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                try {
                    if(listener != null){
                        JSONObject obj;
                        if(!ValidateHelper.isValidData(mContext, response)){
                            obj = new JSONObject();
                            obj.put("yizan",0);
                        }else{
                            if(response.startsWith("[")){
                               obj = new JSONArray(response).getJSONObject(0);
                            }else {
                                obj = new JSONObject(response);
                            }
                            obj.put("yizan",DetailJsonUtil.getIsReward(obj));
                        }
                        obj.put("showZan", TextUtils.equals("1",showZan));
                        listener.next(obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },null);
    }

    /**
     * When logged out the digg is sent only after a successful login; otherwise at once.
     */
    public void diggOfLogin(final String action,final NewsDetailBean bean,final String news_id,final IGetDataCallBack  listener){
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            LoginUtil.getInstance(mContext).goLogin("news",new ILoginListener(){
                @Override
                public void onLoginSuccess(Context mContext) {
                    digg(action,bean,news_id,listener);
                }
            });
        }else {
            digg(action,bean,news_id,listener);
        }
    }


    /**
     * "ding" sends type_value "1", any other action "10". Responses are unwrapped as in reward;
     * errors are ignored.
     */
    private void digg(String action,NewsDetailBean bean,String news_id,final IGetDataCallBack  listener){
        Map<String, String> params = new HashMap<>();
        params.put("type",action);
        params.put("app_uniqueid",bean.getBundle_id());
        params.put("mod_uniqueid",bean.getModule_id());
        if("ding".equals(action)){
            params.put("type_value", "1");
        }else {
            params.put("type_value", "10");
        }
        params.put("id",news_id);
        String updateUrl;
        if(detail_api_data != null){
            updateUrl = ConfigureUtils.getUrl(detail_api_data,"web_update",params);
        }else{
            updateUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map,"publish/web_update",params);
        }
        DataRequestUtil.getInstance(mContext).request(updateUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if(ValidateHelper.isValidData(mContext, response)){
                    if(listener != null){
                        if (response.startsWith("[")) {
                            try {
                                JSONArray result = new JSONArray(response);
                                listener.next(result.getString(0));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            listener.next(response);
                        }
                    }
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
            }
        });
    }

    /**
     * Reads up and down counts; when logged in, a second request adds the user's mark_name. The
     * JSON is built by hand with blank counts as 0 and daftDigg written unquoted: up "5", down ""
     * while logged out gives {"up":"5","down":"0","mark_name":"0","showDigg":0} when daftDigg is
     * "0".
     */
    public void loadDiggInfo(final String id, final IGetDataCallBack listener){
        String diggUrl;
        if(detail_api_data != null){
            diggUrl = ConfigureUtils.getUrl(detail_api_data, "web") + "&id="+ id;
        }else{
            diggUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map,"publish/web") + "&id="+ id;
        }
        DataRequestUtil.getInstance(mContext).request(diggUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isValidData(mContext, response)) {
                    try {
                        JSONArray result = new JSONArray(response);
                        JSONObject obj = result.getJSONObject(0);
                        final String up = JsonUtil.parseJsonBykey(obj, "up");
                        final String down = JsonUtil.parseJsonBykey(obj, "down");
                        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                            String stateUrl;
                            if(detail_api_data != null){
                                stateUrl = ConfigureUtils.getUrl(detail_api_data,"operation_confirm")
                                        + "&id="+ id;
                            }else{
                                stateUrl = ConfigureUtils.getUrl(ConfigureUtils.api_map,"publish/operation_confirm")
                                        + "&id="+ id;
                            }
                            DataRequestUtil.getInstance(mContext).request(stateUrl,
                                    new DataRequestUtil.SuccessResponseListener() {
                                @Override
                                public void successResponse(String response) {
                                    if (ValidateHelper.isValidData(mContext, response)){
                                        try {
                                            JSONArray result = new JSONArray(response);
                                            JSONObject obj = result.getJSONObject(0);
                                            String mark_name = JsonUtil.parseJsonBykey(obj, "mark_name");
                                            if (listener != null){
                                                listener.next("{\"up\":\"" + (TextUtils.isEmpty(up) ? 0 : up)
                                                        + "\",\"down\":\"" + (TextUtils.isEmpty(down) ? 0 : down) +"\",\"mark_name\":\"" + mark_name +"\",\"showDigg\":"
                                                        +daftDigg
                                                        + "}");
                                            }
                                        }catch (Exception e){

                                        }

                                    }
                                }
                            }, null);
                        }else{
                            if(listener != null){
                                listener.next("{\"up\":\"" + (TextUtils.isEmpty(up) ? 0 : up)
                                        + "\",\"down\":\"" + (TextUtils.isEmpty(down) ? 0 : down) +"\",\"mark_name\":\"" + 0 +"\",\"showDigg\":"
                                        + daftDigg
                                        + "}");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        },null);
    }


    /**
     * Receives response text or JSON built here; an empty string means no data in
     * getHotCommentList.
     */
    public interface IGetDataCallBack{
        void next(String data);
    }

    /**
     * changeStyle gets the night flag and getStyle's need_init; setFontSize gets the level from 0
     * to 3.
     */
    public interface INewsDetailCallBack{
        void changeStyle(boolean isNight,boolean showToast);
        void setFontSize(int size);
        void setFavor(boolean isFavor);
    }

    /**
     * Called only with counts above zero.
     */
    public interface ICommentCountListener{
        void onNext(int count);
    }

    public interface ICommentListListener{
        void onNext(ArrayList<CommentBean> mCommentList);
    }

    /**
     * Called synchronously by getDownloadState when a download record exists.
     */
    public interface IVideoDownloadCallBack{
        void doNext(DownloadInfo downloadInfo);
    }

    /**
     * Called on the handler's thread after parsing: doNext first, then Audio with the last parsed
     * is_audio, which may be null.
     */
    public interface HandelHtmlListener{
        void doNext();
        void Audio(String is_audio);
    }

    /**
     * Receives the cover URL for audio items and null for video.
     */
    public interface OpenVideoListener{
        void setImageOnVideo(String imgUrl);
    }

    /**
     * Receives stream URL, title and formatted duration of the selected audio.
     */
    public interface OpenAudioListener{
        void setAudio(String videoUrl,String videoName,String duration);
    }

}
