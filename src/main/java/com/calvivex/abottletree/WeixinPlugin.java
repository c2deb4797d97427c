/*
 * Bridges Unity to the WeChat Open SDK through one lazily created instance, whose constructor
 * stores the SDK handle in the static api field. Share calls turn an int into a ShareType by its
 * ordinal. A background AsyncTask then builds the request through getReq, getMsg and
 * getMediaObject, and api.sendReq sends it. getUserInfo sends an authorization request whose state
 * string WXEntryActivity.onResp checks when the reply arrives, and launchMiniApp sends its request
 * directly on the calling thread. The wxapi entry activities receive the results and pass them on
 * to Unity.
 */
package com.calvivex.abottletree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 微信api
 */
public class WeixinPlugin {

    /**
     * Static and public, so other code can use the handle. The constructor sets it, and
     * getInstance runs the constructor once.
     */
    public static IWXAPI api;

    private Context mContext;

    private static WeixinPlugin instance;

    private static final int THUMB_SIZE = 150;

    /**
     * These values are meant for the type argument of the share methods, which getReq copies into
     * req.scene.
     */
    public static final int WXSceneSession = 0;

    public static final int WXSceneTimeline = 1;


    private WeixinPlugin(Context context) {
        this.mContext = context;
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
    }

    /**
     * Once an instance exists, the context passed to later calls is ignored.
     */
    public static WeixinPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new WeixinPlugin(context);
        }
        return instance;
    }

    /**
     * With no argument, the current Unity activity becomes the context.
     */
    public static WeixinPlugin getInstance() {
        if (instance == null) {
            instance = new WeixinPlugin(UnityPlayer.currentActivity);
        }
        return instance;
    }


    private TLog log = TLog.getLogger(WeixinPlugin.class);

    /*
    //app 注册到微信
     */
    public boolean register() {
        return api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /*
    //判断微信客户端是否安装
     */
    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * 获取用户信息
     */
    public boolean getUserInfo() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // This state must equal the string that WXEntryActivity.onResp checks. If the two differ,
        // Unity gets code 1001 in place of a login result.
        req.state = "app.example";
        boolean result = api.sendReq(req);
        log.e("xxx", "getuserinfo: " + result);
        return result;
    }

    public void shareMedia(final String title, final String des, final String url,
                           final String mediaUrl, final int shareType, final int type) {
        // shareType is a ShareType ordinal: 0 Text, 1 News, 2 Image, 3 Video, 4 Music, 5 MiniApp.
        // A value outside 0 to 5 throws on the calling thread, before any task starts.
        final ShareType share = ShareType.values()[shareType];
        // The request is built off the calling thread, because getMsg and getMediaObject call
        // Utils to get thumbnail and image bytes from mediaUrl.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The mini-program arguments are null, false and 0 here. Only the MiniApp branch
                // of getMediaObject reads them.
                SendMessageToWX.Req req = getReq(title, des, url, mediaUrl, type, share, null, null, false, 0);
                api.sendReq(req);
                return null;
            }
        }.execute();
    }


    public void shareMiniApp(final String title, final String des, final String url,
                             final String mediaUrl, final int shareType, final int type,
                             final String userName, final String path, final boolean withShareTicket,
                             final int miniprogramType) {
        final ShareType share = ShareType.values()[shareType];
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                SendMessageToWX.Req req = getReq(title, des, url, mediaUrl, type, share, userName, path, withShareTicket, miniprogramType);
                api.sendReq(req);
                return null;
            }
        }.execute();
    }

    /**
     * The response arrives in WXEntryActivity as COMMAND_LAUNCH_WX_MINIPROGRAM, which passes its
     * extMsg to Unity as OnLaunchApp.
     */
    public void launchMiniApp(String userName, String path, String extData, int miniprogramType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.miniprogramType = miniprogramType;// 可选打开 开发版，体验版和正式版
        req.userName = userName;
        req.path = path;
        req.extData = extData;
        api.sendReq(req);
    }

    private SendMessageToWX.Req getReq(String title, String des, String url,
                                       String mediaUrl, int type, ShareType share,
                                       String userName, String path,
                                       boolean isShareTicket, int miniprogramType) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        WXMediaMessage msg = getMsg(title, des, url, mediaUrl, share, userName, path, isShareTicket, miniprogramType);
        // The transaction is the enum name plus the current milliseconds. With Image at 1234 ms it
        // is "Image1234", so two shares of one type in the same millisecond get equal
        // transactions.
        req.transaction = buildTransaction(share.toString());
        req.message = msg;
        // type is copied unchanged, so callers pass WXSceneSession (0) or WXSceneTimeline (1).
        req.scene = type;
        return req;
    }

    private WXMediaMessage getMsg(String title, String des, String url,
                                  String mediaUrl, ShareType share,
                                  String username, String path,
                                  boolean isShareTicket, int miniprogramType) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = getMediaObject(share, des, url, mediaUrl, username, path, isShareTicket, miniprogramType);
        msg.title = title;
        msg.description = des;
        // Thumbnail bytes come from mediaUrl for every share type, Text included.
        msg.thumbData = Utils.getHtmlByteArray(mediaUrl);
        return msg;
    }

    /*
      分享的方式
     */
    public enum ShareType {
        /**
         * Declaration order is part of the contract, because the share methods index values() with
         * an int from the caller. Reordering or inserting constants changes which type each int
         * selects.
         */
        Text, News, Image, Video, Music, MiniApp
        //获取枚举的名字时 toString的使用 用于表明分享的类型
    }

    /*
      获取media
     */
    private WXMediaMessage.IMediaObject getMediaObject(ShareType share, String des,
                                                       String url, String mediaurl,
                                                       String userName, String path,
                                                       boolean withShareTicket, int miniprogramType) {
        WXMediaMessage.IMediaObject mediaObject = null;
        switch (share) {
            case Text:
                // Text shares carry des as their text, and getMsg also stores des as the
                // description.
                mediaObject = new WXTextObject(des);
                break;
            case News:
                WXWebpageObject webpageObject = new WXWebpageObject();
                mediaObject = webpageObject;
                webpageObject.webpageUrl = url;
                break;
            case Image:
                WXImageObject imageObject = new WXImageObject();
                // The full image comes from the same mediaurl as the thumbnail, through a separate
                // Utils call.
                imageObject.imageData = Utils.getShareImg(mediaurl);
                mediaObject = imageObject;
                break;
            case Video:
                WXVideoObject videoObject = new WXVideoObject();
                videoObject.videoUrl = url;
                mediaObject = videoObject;
                break;
            case Music:
                WXMusicObject musicObject = new WXMusicObject();
                musicObject.musicUrl = url;
                mediaObject = musicObject;
                break;
            case MiniApp:
                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                miniProgramObject.miniprogramType = miniprogramType;
                miniProgramObject.path = path;// 默认打开的目录
                miniProgramObject.userName = userName; // 小程序原始id
                // url becomes the mini program's webpageUrl, next to its userName and path.
                miniProgramObject.webpageUrl = url;
                miniProgramObject.withShareTicket = withShareTicket;
                mediaObject = miniProgramObject;
                break;
            default:
                break;
        }
        return mediaObject;
    }

    //下载图片并缩放为缩略图
    private Bitmap extractThumb(String mediaUrl) {
        // The image is read from the URL stream, decoded, and scaled to THUMB_SIZE by THUMB_SIZE
        // (150 by 150) without keeping the aspect ratio. A malformed URL or an I/O error is
        // printed and logged, and the method returns null.
        Bitmap bitmap = null;
        try {
            URL url = new URL(mediaUrl);
            bitmap = BitmapFactory.decodeStream(url.openStream());
            bitmap = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        log.e("tag", "============ extractThumb " + mediaUrl);
        return null;
    }

    //图片类型判断
    private boolean isFormWeb(String path) {
        return path.startsWith("http://") || path.startsWith("https://");
    }

    //构建事务 只在分享的时候使用
    private String buildTransaction(String type) {
        // A null type gives only the milliseconds, for example "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
