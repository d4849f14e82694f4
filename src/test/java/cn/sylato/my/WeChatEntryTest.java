package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysatec.interfaceManager.WxAccountResultCallbackInterface_Manager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.my.wxapi.WXEntryActivity;

/**
 * Binding WeChat from the account screen: the WeChat entry screen hands the code of a granted
 * sign-in on to the screen waiting for it and closes; a refused sign-in hands nothing on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    @Test
    public void grantedSignInHandsItsCodeOnAndRefusedOneNothing() {
        List<String> codes = new ArrayList<>();
        WxAccountResultCallbackInterface_Manager.getInstance().setCallback(codes::add);

        WXEntryActivity granted = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.errCode = 0;
        ok.code = "code-from-wechat";
        granted.onResp(ok);
        assertEquals(List.of("code-from-wechat"), codes);
        assertTrue(granted.isFinishing());

        WXEntryActivity refused = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = -4;
        denied.code = "never-used";
        refused.onResp(denied);
        assertEquals(1, codes.size());
        assertTrue(refused.isFinishing());
        WxAccountResultCallbackInterface_Manager.getInstance().setCallback(null);
    }
}
