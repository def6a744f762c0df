package com.calnotro.facai.wxapi;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calnotro.facai.App;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import config.ApiConfig.WxNotifyUrl;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * WeChat login, sharing and mini programs through the WeChat app, under the app id of the pay
 * settings. Without the WeChat app a request is not sent and "未安装微信" is shown.
 */
public class WeiXinUtil {

    private static IWXAPI getApi() {
        return WXAPIFactory.createWXAPI(App.getContext(), WxNotifyUrl.appId, false);
    }

    public static boolean isWXinstall() {
        return getApi().isWXAppInstalled();
    }

    private static void send(BaseReq req) {
        IWXAPI api = getApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast("未安装微信");
            return;
        }
        api.registerApp(WxNotifyUrl.appId);
        api.sendReq(req);
    }

    /**
     * state comes back with the code in WXEntryActivity ("wx_login" or "wx_relate").
     */
    public static void wxLogin(String state) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        send(req);
    }

    public static void wxMiniapp(String path, String miniUserName) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniUserName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        send(req);
    }

    /**
     * scene 0 to a chat, 1 to the timeline; thumb may be null.
     */
    public static void wechatShare(int scene, String url, String title, String desc, Bitmap thumb) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = desc;
        send(shareReq(msg, thumb, scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession));
    }

    /**
     * Shares a mini program page to a chat (webUrl opens where mini programs are not supported),
     * with the picture at picUrl as its cover when it loads.
     */
    public static void wxMiniappShare(String webUrl, String title, String desc, String picUrl, String userName, String path) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = webUrl;
        miniProgram.userName = userName;
        miniProgram.path = path;
        final WXMediaMessage msg = new WXMediaMessage(miniProgram);
        msg.title = title;
        msg.description = desc;
        x.image().loadDrawable(picUrl, ImageLoader.ImageOptionsHolder.defaultImageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                send(shareReq(msg, ((BitmapDrawable) result).getBitmap(), SendMessageToWX.Req.WXSceneSession));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                send(shareReq(msg, null, SendMessageToWX.Req.WXSceneSession));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static SendMessageToWX.Req shareReq(WXMediaMessage msg, Bitmap thumb, int scene) {
        if (thumb != null) {
            // WeChat takes small thumbnails only
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 150, 150, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        return req;
    }
}
