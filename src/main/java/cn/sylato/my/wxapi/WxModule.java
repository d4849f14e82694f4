package cn.sylato.my.wxapi;

import cn.sylato.UbiaApplication;
import cn.sylato.my.BuildConfig;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat SDK link of the My screens: one api registered under the app's WeChat id; binding an
 * account sends an auth request whose answer comes back to WXEntryActivity.
 */
public class WxModule {
    private static volatile WxModule instance;
    public static IWXAPI api;

    private WxModule() {
        api = WXAPIFactory.createWXAPI(UbiaApplication.getInstance(), BuildConfig.WeiXinAPPID, true);
        api.registerApp(BuildConfig.WeiXinAPPID);
    }

    public static WxModule getInstance() {
        if (instance == null) {
            synchronized (WxModule.class) {
                if (instance == null) {
                    instance = new WxModule();
                }
            }
        }
        return instance;
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    public void wxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind";
        api.sendReq(req);
    }
}
