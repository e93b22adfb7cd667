/*
 * Gathers string keys as public static fields, with no methods or logic. Each value is a short
 * tag, mostly equal to its field name, for items that the trailing comments label as favourites,
 * history, cache clearing, version update, push messages, check-in and the like. The fields are
 * not final, so they are shared mutable statics.
 */
package com.zenbefen.android.factory.constants;

public class SolidifyApi {
    public static String collect = "collect";//我的收藏
    public static String myBaoLiao = "myBaoLiao";
    public static String myComment = "myComment";//我的评论
    public static String browseHistory = "browseHistory";//浏览历史
    public static String tuijian = "tuijian";//今日推送
    public static String downLoadImage = "downLoadImage";//图片下载
    public static String huancun = "huancun";//清空缓存
    public static String our = "our";//关于我们
    public static String versionUpdate = "versionUpdate";//版本更新
    public static String tuisong = "tuisong";//消息推送，消息通知
    public static String yijian = "yijian";//意见反馈
    public static String qrcode = "qrcode";//二维码
    public static String jifen = "jifen";//积分规则
    public static String checkin = "checkin";//签到
    public static String Version = "Version";//版本说明
    public static String usercentermessage = "usercentermessage";
    public static String pingfen = "pingfen";
    public static String myMessage = "myMessage";
    public static String newActivity = "newActivity";
    /**
     * The value is all lower case, unlike the field name, so a string comparison has to use
     * "videocache".
     */
    public static String videoCache = "videocache";
    /**
     * neightStyle and nightStyle hold two different strings, so they act as two separate keys.
     */
    public static String neightStyle = "neightStyle";
    public static String nightStyle = "nightStyle";
    public static String weather = "weather";
    public static String userAndSettings = "userAndSettings";
    public static String guide = "guide";
    public static String myglod = "myglod";//我的金豆
    public static String recommendUser = "recommendUser";
    public static String inviterUser = "inviterUser";
    public static String userHelp = "userHelp";
    public static String newsFont = "newsFont";//设置文章字号大小
    public static String creditsshop = "creditsshop";
    public static String meitu = "meitu";
    public static String search = "search";//传入search标签增加清除浏览记录
    public static String renwu = "renwu";
}
