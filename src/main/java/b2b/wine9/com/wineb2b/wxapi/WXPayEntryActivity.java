/*
 * The shared IWXAPI from WeChatApi parses each incoming intent and calls onResp with the reply,
 * which passes errCode and errStr to WeChatApi.dispatch before closing. An intent that
 * handleIntent does not accept closes the screen at once.
 */
package b2b.wine9.com.wineb2b.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付完成后由微信打开，把结果交给 WeChatApi 后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!WeChatApi.getApi(this).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the running instance is
        // reused.
        setIntent(intent);
        WeChatApi.getApi(this).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatApi.dispatch(resp.errCode, resp.errStr);
        finish();
    }
}
