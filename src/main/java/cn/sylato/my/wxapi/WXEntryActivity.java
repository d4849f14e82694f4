/*
 * Receives WeChat SDK callbacks for login and share. onCreate reads the static WxModule.api after
 * calling WxModule.getInstance(), and hands it the launching intent; handleIntent then calls back
 * onReq or onResp on this activity. A successful type-1 response carries an auth code, which
 * bindWx passes to the bind-result callback manager before closing. A nonzero errCode or a type-2
 * response just finishes the activity.
 */
package cn.sylato.my.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cysatec.interfaceManager.WxAccountResultCallbackInterface_Manager;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "guo..WXPEntryActivity";
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private IWXAPI api;

    /**
     * Forwards the code and then closes the activity, so nothing else runs here once the code has
     * been handed off.
     */
    public void bindWx(String code) {
        WxAccountResultCallbackInterface_Manager.getInstance().wxBindResultCallback(code);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxModule.getInstance();
        WxModule.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is only stored with setIntent; nothing here passes it to handleIntent.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(this, "openid = " + req.openId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.dTag(TAG, "onResp, errCode = " + resp.errCode+",Type="+resp.getType());
        // Any nonzero errCode finishes before the type switch, so bindWx is reached only for a
        // type-1 response with errCode 0.
        if(resp.errCode != 0 ){
            finish();
        }else {

            int type = resp.getType();
            switch (type) {
                case RETURN_MSG_TYPE_LOGIN:
                    // The cast relies on a type-1 response being a SendAuth.Resp; its code field
                    // is what bindWx forwards.
                    String code = ((SendAuth.Resp) resp).code;
                    LogUtils.dTag(TAG, "onResp, Code = " +code);
                    bindWx(code);

                    break;
                case RETURN_MSG_TYPE_SHARE:
                    finish();
                    break;
                // Any type other than 1 or 2 leaves the activity open.
                default:
                    break;
            }
        }

    }
}
