/*
 * Connects a news-detail web page's JavaScript to native code: registerHandler binds each bridge
 * name below to an inner handler. Some handlers launch native screens (share, comment reply, link
 * navigation), one builds user JSON itself, and the rest forward to the shared X5NewsDetailUtil
 * and return its string result through the page's CallBackFunction. Handlers read the bean, id,
 * database, activity, outlink and favourite flag at call time, so setParams and setShareParams
 * should run before the page calls the bridge. Subscription changes are also reported to the
 * optional INewsDetailBridge listener.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenbefen.android.factory.bean.NewsDetailBean;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.utils.ShareUtils;
import com.zenbefen.android.factory.utils.share.IShare;
import com.zenbefen.android.factory.utils.share.QQ;
import com.zenbefen.android.factory.utils.share.QQZone;
import com.zenbefen.android.factory.utils.share.SinaWeibo;
import com.zenbefen.android.factory.utils.share.WeiXin;
import com.zenbefen.android.factory.utils.share.WeiXinMoments;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.jswebview.BridgeHandler;
import com.zenbefen.android.factory.views.jswebview.CallBackFunction;
import com.zenbefen.android.factory.views.jswebview.SimpleBridgeWebView;
import com.zenbefen.android.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻内容JS回调处理工具类
 */
public class X5NewsDetailBridgeUtil {
	
	private Context mContext;
	private SimpleBridgeWebView mWebView;
	/**
	 * Set through setParams and read by most handlers; GoToShareHandler stops if it is null.
	 */
	private NewsDetailBean bean;
	private String id;
	private String sign;
	private FinalDb fdb;
	private X5NewsDetailUtil mNewsDetailUtil;
	/**
	 * Optional; only GoSubscriptionHandler notifies it, passing "1" after subscribing and "0"
	 * after unsubscribing.
	 */
	private INewsDetailBridge listener;

	//分享需要
	private Activity mActivity;
	private String hgOutlink;
	private boolean isFavor;
	
	/**
	 * Stores only the collaborators fixed for the page; the news data comes later through
	 * setParams and setShareParams.
	 */
	public X5NewsDetailBridgeUtil(Context mContext, SimpleBridgeWebView mWebView, String sign, X5NewsDetailUtil mNewsDetailUtil){
		this.mContext = mContext;
		this.mWebView = mWebView;
		this.sign = sign;
		this.mNewsDetailUtil = mNewsDetailUtil;
	}
	
	public void setParams(NewsDetailBean bean, String id, FinalDb fdb){
		this.bean = bean;
		this.id = id;
		this.fdb = fdb;
	}
	
	/**
	 * These values are read only by GoToShareHandler, for the share targets and the share bundle.
	 */
	public void setShareParams(Activity mActivity, String hgOutlink, boolean isFavor){
		this.hgOutlink = hgOutlink;
		this.mActivity = mActivity;
		this.isFavor = isFavor;
	}
	
	public void setCallBackListener(INewsDetailBridge listener) {
		this.listener = listener;
	}
	
	/**
	 * Receives the new subscription state as a string, "1" or "0".
	 */
	public interface INewsDetailBridge{
		void next(Object arg0);
	}
	
	/**
	 * Must run after the web view exists and before the page's script makes bridge calls,
	 * otherwise those calls find no handler.
	 */
	public void registerHandler() {
		
		// Calls with a name not registered below reach this default handler, which never answers
		// the callback.
		mWebView.setDefaultHandler(new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
			}
		});
		
		mWebView.registerHandler(JS_goToShare, new GoToShareHandler()); //分享
		
		mWebView.registerHandler(JS_getUserInfo, new GetUserInfoHandler()); //获取用户信息

		mWebView.registerHandler(JS_commentReply, new CommentReplyHandler()); //评论回复
		
		mWebView.registerHandler(JS_linkTo, new LinkToHandler());
		
		mWebView.registerHandler( JS_getDiggInfo, new GetDiggInfHandler()); //获取顶接口
		
		mWebView.registerHandler(JS_digg, new DiggHandler()); //顶
		
		mWebView.registerHandler(JS_getPraiseInfo, new GetPraiseInfoHandler());  //赞信息
		
		mWebView.registerHandler(JS_newsZan, new NewsZanHandler());  //点赞
		
		mWebView.registerHandler(JS_getRelateNews, new GetRelateNewsHandler());
		
		mWebView.registerHandler(JS_getCommentList, new GetCommentListHandler()); //获取评论列表
		
		mWebView.registerHandler(JS_commentZan, new CommentZanHandler()); //评论点赞
		
		mWebView.registerHandler(JS_goSubscription, new GoSubscriptionHandler()); //订阅操作
		
	}
	
	/**
	 * These strings are the handler names the page's script must use when calling the bridge.
	 */
	public static final String JS_goToShare = "shareTo";
	public static final String JS_getUserInfo = "getUserInfo";
	public static final String JS_commentReply = "commentReply";
	public static final String JS_linkTo = "linkTo";
	public static final String JS_getDiggInfo = "getDiggInfo";
	public static final String JS_digg = "digg";
	public static final String JS_getPraiseInfo = "getPraiseInfo";
	public static final String JS_getCommentList = "getCommentList";
	public static final String JS_commentZan = "commentZan";
	public static final String JS_newsZan = "newsZan";
	public static final String JS_getRelateNews = "getRelateNews";
	public static final String JS_goSubscription = "goSubscription";

	/**
	 * The data here is a bare platform name, not JSON: "more" opens the full share screen and five
	 * names pick a share target.
	 */
	private class GoToShareHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			if(TextUtils.isEmpty(data)) return;
			String plat_name = data;

			if(TextUtils.equals(plat_name, "more")){
				mNewsDetailUtil.goShareActivity(sign, bean, id, hgOutlink, isFavor);
				return;
			}
			
			IShare iShare = null;
			if(TextUtils.equals("weiXinFriend", plat_name)){
				iShare = new WeiXin(mActivity, false);
			}else if(TextUtils.equals("weiXinTimeline", plat_name)){
				iShare = new WeiXinMoments(mActivity, false);
			}else if(TextUtils.equals("sina", plat_name)){
			 	iShare = new SinaWeibo(mActivity);
			}else if(TextUtils.equals("qq", plat_name)){
				iShare = new QQ(mActivity);
			}else if(TextUtils.equals("qzone", plat_name)){
				iShare = new QQZone(mActivity);
			}
			// An unknown platform name or a missing bean ends the call without sharing, and the
			// page gets no reply.
			if(iShare == null || bean == null) return;
			
			// Requests a 640 by 480 version of the index picture, with both sizes passed through
			// Util.toDip.
			String img_url = Util.getImageUrlByWidthHeight(bean.getIndexpic(), Util.toDip(640), Util.toDip(480));
			// With an image URL, sharing waits for the asynchronous image load and embeds the
			// picture as PNG bytes under "bitmap". Without one, it shares at once with no image.
			if (!TextUtils.isEmpty(img_url)) {
				final IShare finalIShare = iShare;
				ShareUtils.displayImg(mActivity, img_url, new ShareUtils.IDisplayImgListener() {
					@Override
					public void displayListener(Bitmap loadedImage) {
						Bundle b = mNewsDetailUtil.getShareBundle(bean, id, hgOutlink);
						if (loadedImage != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// PNG is lossless, so the quality value 100 has no effect on the
							// bytes.
							loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
							byte[] bitmapByte = baos.toByteArray();
							b.putByteArray("bitmap", bitmapByte);
						}
						ShareUtils.startShare(mActivity, sign, finalIShare, b, null, false);
					}
				});
			} else {
				ShareUtils.startShare(mActivity, sign, iShare, mNewsDetailUtil.getShareBundle(bean, id, hgOutlink), null, false);
			}
		}
	}
	
	/**
	 * Replies "{}" when no user token is set. Otherwise it wraps the five user fields under
	 * "userInfo", for example {"userInfo":{"username":...,"userTokenKey":...}}.
	 */
	private class GetUserInfoHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				function.onCallBack("{}");
			}else{
				Map<String , String> map = new HashMap<String, String>();
				map.put("username", Variable.SETTING_USER_NAME);
				map.put("picurl", Variable.SETTING_USER_AVATAR);
				map.put("userid", Variable.SETTING_USER_ID);
				map.put("userTokenKey", Variable.SETTING_USER_TOKEN);
				map.put("telephone", Variable.SETTING_USER_MOBILE);
				String userinfo = "{\"userInfo\":"+JsonUtil.map2json(map)+"}";
				function.onCallBack(userinfo);
			}
		}
	}
	
	/**
	 * Expects a JSON object for the comment being answered. It maps member_id to uid_reply, id to
	 * fid and contentid to content_id, and sets is_reply to 1. Malformed JSON is only printed, and
	 * the page gets no reply.
	 */
	private class CommentReplyHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			if(Util.isEmpty(data)) return;
			try {
				JSONObject jsonObject = new JSONObject(data);
				Bundle bundle = new Bundle();
				bundle.putInt("is_reply", 1);
				bundle.putString("uid_reply", JsonUtil.parseJsonBykey(jsonObject, "member_id"));
				bundle.putString("fid", JsonUtil.parseJsonBykey(jsonObject, "id"));
				bundle.putString("content_id", JsonUtil.parseJsonBykey(jsonObject, "contentid"));
				bundle.putString("app_uniqueid", JsonUtil.parseJsonBykey(jsonObject, "app_uniqueid"));
				bundle.putString("mod_uniqueid", JsonUtil.parseJsonBykey(jsonObject, "mod_uniqueid"));
				Go2Util.goToComment(mContext, sign, true, bundle);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	private class LinkToHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			if(TextUtils.isEmpty(data)) return;
			try {
				// The keys are tried in the order link, keyword, module_id, outlink, and the first
				// non-empty one wins. If none is set, params stays "" and goTo is still called
				// with it.
				String params = "";
				JSONObject obj = new JSONObject(data);
				if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "link"))) {
					params = JsonUtil.parseJsonBykey(obj, "link");
				} else if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "keyword"))) {
					params = JsonUtil.parseJsonBykey(obj, "keyword");
				} else if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "module_id"))) {
					// For a module target, the route is built by joining module_id with the item's
					// id and content_fromid.
					String module_id = JsonUtil.parseJsonBykey(obj, "module_id");
					Map<String, String> map = new HashMap<>();
					map.put("id", JsonUtil.parseJsonBykey(obj, "id"));
					map.put("content_fromid", JsonUtil.parseJsonBykey(obj, "content_fromid"));
					params = Go2Util.join(module_id , "", map);
				} else if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "outlink"))) {
					params = JsonUtil.parseJsonBykey(obj, "outlink");
				}
				Go2Util.goTo(mContext, null, params, null, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private class GetDiggInfHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			// Ignores the incoming data and fetches the digg counts for the current id. The result
			// string goes back to the page unchanged.
			mNewsDetailUtil.loadDiggInfo(id, new X5NewsDetailUtil.IGetDataCallBack(){
				@Override
				public void next(String t){
					function.onCallBack(t);
				}
			});
		}
	}
	
	private class DiggHandler implements BridgeHandler{
		
		@Override
		public void handler(String data, CallBackFunction function) {
			// Empty data is dropped silently, with no reply to the page.
			if(!TextUtils.isEmpty(data)){
				mNewsDetailUtil.diggOfLogin(data, bean, id, new X5NewsDetailUtil.IGetDataCallBack(){
					@Override
					public void next(String t){
						// log has an empty body, so this line has no effect.
						log(JS_digg, t);
						function.onCallBack(t);
					}
				});
			}
		}
		
	}
	
	private class GetPraiseInfoHandler implements BridgeHandler{
		@Override
		public void handler(String data, CallBackFunction function) {
			// Ignores the data; praise info is loaded from the bean alone.
			mNewsDetailUtil.loadPariseInfo(bean, new X5NewsDetailUtil.IGetDataCallBack(){
				@Override
				public void next(String t){
					log(JS_getPraiseInfo, t);
					function.onCallBack(t);
				}
			});
		}
	}
	
	private class NewsZanHandler implements BridgeHandler{
		@Override
		public void handler(String data, CallBackFunction function) {
			// Ignores the data; the reward or like action uses the bean and id, and its result is
			// passed back to the page.
			mNewsDetailUtil.rewardOfLogin(bean, id, new X5NewsDetailUtil.IGetDataCallBack(){
				@Override
				public void next(String t) {
					log(JS_newsZan, t);
					function.onCallBack(t);
				}
			});
		}
	}
	
	private class GetRelateNewsHandler implements BridgeHandler{
		@Override
		public void handler(String data, CallBackFunction function) {
			// Related news is looked up from the bean, and the raw result string is returned to
			// the page.
			mNewsDetailUtil.getAboutNews(bean, new X5NewsDetailUtil.IGetDataCallBack(){
				@Override
				public void next(String t){
					function.onCallBack(t);
				}
			});
		}
	}
	
	private class GetCommentListHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			// The hot comment list is built from the database, id and bean. The incoming data is
			// not used.
			mNewsDetailUtil.getHotCommentList(fdb, id, bean, new X5NewsDetailUtil.IGetDataCallBack(){
				@Override
				public void next(String t){
					function.onCallBack(t);
				}
			});
		}
		
	}
	
	private class CommentZanHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			if(Util.isEmpty(data)) return;
			// The data is parsed as a list of comments, and only the first entry is used, so it
			// must hold at least one comment.
			mNewsDetailUtil.praiseAction(sign, fdb, JsonUtil.getCommentBeanList(data).get(0), new X5NewsDetailUtil.IGetDataCallBack(){
				@Override
				public void next(String t){
					function.onCallBack(t);
				}
			});
		}
		
	}
	
	private class GoSubscriptionHandler implements BridgeHandler{

		@Override
		public void handler(String data, CallBackFunction function) {
			LogUtil.i("chromium", data);
			// Data "0" means subscribe; any other non-empty value means unsubscribe. Only a
			// successful next() replies, with the new state. The startSubscribe and error
			// callbacks are empty, so a failure sends nothing to the page or the listener.
			if(!Util.isEmpty(data)){
				if("0".equals(data)){
					NewsSubscribeUtil.goSetSubscribe(mContext, ConfigureUtils.api_map, bean.getColumn_id(), new NewsSubscribeUtil.ISubscribeListener() {
						@Override
						public void startSubscribe() {

						}

						@Override
						public void next() {
							function.onCallBack("1");
							if(listener != null){
								listener.next("1");
							}
						}

						@Override
						public void error() {

						}
					});
				}else{
					NewsSubscribeUtil.goRemoveSubscribe(mContext, ConfigureUtils.api_map, bean.getColumn_id(), new NewsSubscribeUtil.ISubscribeListener() {
						@Override
						public void startSubscribe() {

						}

						@Override
						public void next() {
							function.onCallBack("0");
							if(listener != null){
								listener.next("0");
							}
						}

						@Override
						public void error() {

						}
					});
				}
			}
		}
		
	}

	/**
	 * Has an empty body, so calls to it do nothing.
	 */
	private void log(String name, String msg){
	}

}
