package cn.sylato.pay.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * The WeChat SDK link of the pay screens. It shares the one api that the My screens' WxModule
 * registers under the app's WeChat id; a pay request's answer comes back to WXPayEntryActivity.
 */
public class WxModule {
    private static volatile WxModule instance;

    private WxModule() {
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

    /** Registers the app with WeChat (done once, when the shared api is first made). */
    public void initWxAPI(Context context) {
        cn.sylato.my.wxapi.WxModule.getInstance();
    }

    public boolean isInstalled() {
        cn.sylato.my.wxapi.WxModule.getInstance();
        return cn.sylato.my.wxapi.WxModule.api.isWXAppInstalled();
    }

    public boolean sendPayReq(PayReq req) {
        cn.sylato.my.wxapi.WxModule.getInstance();
        return cn.sylato.my.wxapi.WxModule.api.sendReq(req);
    }
}
