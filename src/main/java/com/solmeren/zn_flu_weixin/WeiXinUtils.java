/*
 * Wraps the WeChat open SDK so the plugin can share mini-program cards, web pages, images and
 * files, and launch mini-programs. All of these use one shared IWXAPI, which registerToWeiXin or
 * the install check creates and registers with Constants.APP_ID on first use. Most public entry
 * points first check that the WeChat client is installed and report false when it is not; the
 * share and launch paths also show a toast. When a remote thumbnail URL is given, shareNetworkImg
 * downloads it on an AsyncTask. The request is then built in onPostExecute on the main thread, and
 * a bundled drawable is used when no bytes come back. initAppId must run before the shared
 * instance is first created, because later calls reuse that instance.
 */
package com.solmeren.zn_flu_weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solmeren.zn_flu_weixin.utils.WXThumbnailUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

public class WeiXinUtils {

    /**
     * 设置微信 appid
     */
    public static void initAppId(String appId){
        // Only the shared constant changes. An api instance that already exists keeps the id it
        // was registered with, because both creators build it just once.
        Constants.APP_ID = appId;
    }
    /**
     * Copied from Constants.APP_ID when the class is first initialised, so it does not follow
     * later initAppId calls; the methods here read Constants.APP_ID directly.
     */
    private static final String APP_ID = Constants.APP_ID;

    /**
     * Created lazily by registerToWeiXin or isWeiXinAppInstall, with whichever context they get
     * first, and never reset, so every request in this class goes through the same instance.
     */
    private static IWXAPI api;
    /**
     * Creates and registers the shared instance only when none exists yet. If isWeiXinAppInstall
     * ran first, this call returns that instance, which it registered.
     */
    public static IWXAPI registerToWeiXin(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, Constants.APP_ID, false);
            api.registerApp(Constants.APP_ID);
        }
        return api;
    }

    /*
     * 分享小程序
     */
    public static void shareToMicroProgram(Context context, Map params, ShareWXCallBack shareWXCallBack) {
        // The install check also creates the shared api if needed, which the later sendReq relies
        // on.
        if (!isWeiXinAppInstall(context)) {
            Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
            shareWXCallBack.shareResultCallback(false);
            return;
        }
        String path = (String)params.get("path");
        String title = (String)params.get("title");
        //未传入时使用默认的小程序原始id
        String finalMiniProgramUserName = params.get("miniProgramUserName") != null? (String)params.get("miniProgramUserName") : "gh_000000000000";

        // With imgUrl the share happens later, inside the download callback. Without it,
        // getBytesByParams supplies the thumbnail synchronously, with ic_wx_default as its
        // fallback resource.
        if(params.get("imgUrl") != null) {
            shareNetworkImg(context, (String)params.get("imgUrl"), new NetworkImgCallBack() {
                @Override
                public void downImgCallback(byte[] thumbData) {
                    // shareNetworkImg passes an empty array when no file was downloaded, so both
                    // null and empty fall back to the bundled default thumbnail.
                    if(thumbData == null || thumbData.length == 0) {
                        thumbData = WXThumbnailUtil.getByteArray(context,"ic_wx_default");
                    }
                    shareProductToMicroProgram(context, finalMiniProgramUserName, title, path, thumbData, shareWXCallBack);
                }
            });
        } else {

            shareProductToMicroProgram(context, finalMiniProgramUserName, title, path, WXThumbnailUtil.getBytesByParams(context, params, "ic_wx_default"), shareWXCallBack);
        }

    }


    /*
     * 分享-图片
     */


    public static boolean shareImageToWx(Context context, byte[] bytes, int scene, byte[] thumbBytes) {
        if (!isWeiXinAppInstall(context)) {
            Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
            return false;
        }
        registerToWeiXin(context);

        // bytes must be non-null. When the plugin calls this, an exception here is caught by its
        // try block and reported as a failure.
        Bitmap imgBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        WXImageObject imgObj = new WXImageObject(imgBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // 设置缩略图
        msg.thumbData = thumbBytes;

        // With no caller thumbnail, the full image is scaled to 100 by 100 pixels. The source
        // bitmap is recycled only on this path, after the scaled copy exists.
        if (thumbBytes == null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(imgBitmap, 100, 100, true);
            imgBitmap.recycle();
            msg.thumbData = WXThumbnailUtil.bmpToByteArray(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = scene;
        // Returns sendReq's result, which tells whether the request was handed to WeChat, not
        // whether the user finished sharing.
        return api.sendReq(req);
    }

    /*
    拉起小程序
     */
    public static void launchMiniProgram(Context context, Map map, ShareWXCallBack shareWXCallBack) {

        if (!isWeiXinAppInstall(context)) {
            Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
            shareWXCallBack.shareResultCallback(false);
            return;
        }
        String userName = (String)map.get("userName");
        String path = (String)map.get("path");
        // miniProgramType must be present as an integer; a missing key makes this unboxing cast
        // throw before any request is built.
        int miniProgramType = (int)map.get("miniProgramType");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;  // 填小程序原始id
        req.path = path;                  //拉起小程序页面的路径
        req.miniprogramType = miniProgramType;// 小程序版本类型
        // The callback gets true right after sendReq, whatever sendReq returns.
        api.sendReq(req);
        shareWXCallBack.shareResultCallback(true);

    }

    /*
    分享小程序
     */
    private static void shareProductToMicroProgram(Context context, String userName, String title, String path, final byte[] thumbData, ShareWXCallBack shareWXCallBack) {
        // Makes sure the shared api exists before sendReq below, since this is also reached from
        // the asynchronous download callback.
        registerToWeiXin(context);
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // The card is always the release build and is always sent to a chat session, unlike
        // launchMiniProgram, where the caller picks the type.
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = "";               // 小程序消息desc
        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.scene = SendMessageToWX.Req.WXSceneSession; // 分享到会话
        req.message = msg;
        api.sendReq(req);
        if (shareWXCallBack != null){
            shareWXCallBack.shareResultCallback(true);
        }

    }

    /**
     * Reads webUrl, title, the description and scene from params, then shares a web page. The
     * thumbnail is downloaded when imgUrl is set and otherwise comes from params.
     */
    public static void shareWebPageToWX (Context context, Map params, ShareWXCallBack shareWXCallBack){
        if (!isWeiXinAppInstall(context)) {
            Toast.makeText(context, "您尚未安装微信客户端", Toast.LENGTH_SHORT).show();
            shareWXCallBack.shareResultCallback(false);
            return;
        }
        registerToWeiXin(context);

        String webUrl = (String)params.get("webUrl");
        String title = (String)params.get("title");
        // desc wins over description when both keys exist. A key that is present but holds null
        // yields null, not the empty string.
        String desc = params.containsKey("desc")?(String)params.get("desc"):
                params.containsKey("description")?(String)params.get("description"):"";
        // scene must be present; a missing key throws on unboxing.
        int scene = (Integer) params.get("scene");
        if(params.get("imgUrl") != null) {
            shareNetworkImg(context, (String)params.get("imgUrl"), new NetworkImgCallBack() {
                @Override
                public void downImgCallback(byte[] thumbData) {
                    if(thumbData == null || thumbData.length == 0) {
                        // Web pages fall back to ic_wx_share, unlike the mini-program path, which
                        // uses ic_wx_default.
                        thumbData = WXThumbnailUtil.getByteArray(context,"ic_wx_share");
                    }
                    shareWebPageToWX(webUrl,title,desc,scene,thumbData, shareWXCallBack);
                }
            });
        } else {

            shareWebPageToWX(webUrl,title,desc,scene, WXThumbnailUtil.getBytesByParams(context, params, "ic_wx_share"), shareWXCallBack);
        }

    }

    /**
     * Assumes api already exists; the public overload ensures this through isWeiXinAppInstall and
     * registerToWeiXin before calling it.
     */
    private static void shareWebPageToWX(String webUrl, String title, String desc, int scene, final byte[] thumbData, ShareWXCallBack shareWXCallBack) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;


        msg.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "";
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        if (shareWXCallBack != null){
            shareWXCallBack.shareResultCallback(true);
        }
    }

    /*
     * 下载网络图片并压缩为缩略图数据
     */
    private static void shareNetworkImg(final Context context, final String imgUrl, final NetworkImgCallBack callBack) {

        // doInBackground runs downloadImage off the main thread and turns any exception into null.
        // onPostExecute then runs on the main thread, where compression, the callback and so the
        // share request all take place.
        AsyncTask<String, Object, File> task = new AsyncTask<String, Object, File>() {
            @Override
            protected File doInBackground(String... params) {
                try {
                    return WXThumbnailUtil.downloadImage(imgUrl);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File result) {
                // Starts empty, so the callback receives an empty array rather than null when
                // nothing was downloaded.
                byte[] resultArray = new byte[0];
                if (result != null) {
                    resultArray = WXThumbnailUtil.compress(result, context);
                }
                if (callBack != null) {
                    callBack.downImgCallback(resultArray);
                }
            }
        };
        task.execute();
    }

    private static boolean isWeiXinAppInstall(Context context) {
        if (api == null) {
            // Uses the two-argument createWXAPI, unlike registerToWeiXin; whichever method runs
            // first decides how the shared instance is created.
            api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
            api.registerApp(Constants.APP_ID);
        }
        return api.isWXAppInstalled();
    }

    private static final String HUAWEI_MANUFACTURER = "HUAWEI";
    private static final String HUAWEI_UNSUPPORTED_SHARE_MESSAGE = "华为设备当前暂不支持微信分享";

    /**
     * Shows the toast and returns true only on a matching device, so each blocked share gets one
     * toast and the caller stops.
     */
    public static boolean shouldBlockHuaweiWechatFileShare(Context context) {
        if (!isHuaweiDevice()) {
            return false;
        }
        Toast.makeText(context, HUAWEI_UNSUPPORTED_SHARE_MESSAGE, Toast.LENGTH_SHORT).show();
        return true;
    }

    public static boolean isHuaweiDevice() {
        // Case-insensitive comparison, so any casing of the manufacturer string matches.
        return HUAWEI_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 发送文件
     * Returns whether the request was handed to WeChat.
     */
    public static boolean ShareFileWX(Context context, File file) {
        // The Huawei check comes first so that device gets its toast. Every later failure returns
        // false with no toast.
        if (shouldBlockHuaweiWechatFileShare(context)) {
            return false;
        }
        if (!isWeiXinAppInstall(context)) {
            return false;
        }
        // A missing file returns false before any bytes are read.
        if (file == null || !file.exists()) {
            return false;
        }
        registerToWeiXin(context);

        WXFileObject fileObject = new WXFileObject();
        // The whole file is read into memory, and both its bytes and its absolute path go into the
        // file object.
        fileObject.fileData = readFileBytes(file.getAbsolutePath());
        fileObject.filePath = file.getAbsolutePath();

        WXMediaMessage msg = new WXMediaMessage(fileObject);
        msg.title = file.getName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    private static byte[] readFileBytes(String path) {
        // try-with-resources closes the input stream on every path; any exception is printed and
        // null is returned.
        try (FileInputStream is = new FileInputStream(path)) {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            // Reads one byte per call until read returns -1 at end of file.
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte[] fileData = bytestream.toByteArray();
            bytestream.close();
            return fileData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
