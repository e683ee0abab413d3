/*
 * Receives callbacks from the WeChat SDK in an activity and forwards them to handlers registered
 * in a static list. On create, and on each new intent, the SDK is asked to parse the intent and
 * call onReq or onResp. Each of those sends the event to every registered handler and then
 * finishes the activity. Handlers must be added before the callback arrives and removed when no
 * longer needed, since the list is static.
 */
package com.bravatro.zoulukanshijie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lib.app.core.wx.WxConfig;
import lib.base.core.util.LogUtil;

/**
 * 微信回调入口（微信要求的固定类名）：把 onReq/onResp 交给登记的处理者，然后结束自己。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * The list is static, so registrations outlive any one activity. Copy-on-write lets handlers
     * add or remove themselves while an event is being sent out.
     */
    private static final List<IWXAPIEventHandler> handlers = new CopyOnWriteArrayList<>();

    private IWXAPI api;

    public static void add(IWXAPIEventHandler handler) {
        // Null is ignored and duplicates are not added, so each handler gets each event only once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void remove(IWXAPIEventHandler handler) {
        handlers.remove(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api is created before handleIntent, because handleIntent uses it.
        api = WXAPIFactory.createWXAPI(this, WxConfig.appId(), false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery.
        setIntent(intent);
        handleIntent(intent);
    }

    // 不是微信的回调时直接结束
    private void handleIntent(Intent intent) {
        try {
            // If the intent does not parse as a callback, or parsing throws, the activity closes
            // without calling any handler.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            LogUtil.error("WXEntryActivity " + e);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Every handler gets every event in the order it was added. The activity finishes only
        // after all of them return.
        for (IWXAPIEventHandler handler : handlers) {
            handler.onReq(req);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        for (IWXAPIEventHandler handler : handlers) {
            handler.onResp(resp);
        }
        finish();
    }
}
