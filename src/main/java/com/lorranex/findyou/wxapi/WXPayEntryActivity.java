/*
 * Receives WeChat pay callbacks for the app. onCreate builds the SDK handle from the WeChat app id
 * held by the account service and passes it the launching intent, and onNewIntent passes later
 * intents to the same handle. The SDK then calls onReq or onResp on this activity. Pay responses
 * are logged and their error code and string are forwarded to the app-pay service, after which the
 * activity closes.
 */
package com.lorranex.findyou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvarex.girgir.login.IAccountService;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;

import tv.athena.core.axis.Axis;
import tv.athena.klog.api.Logger;
import tv.athena.revenue.api.IRevenueService;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info("MicroMsg.SDKSample.WXPayEntryActivity", "onCreate");
        setContentView(2131427379);
        // The app id is looked up from the account service once for this log line and again on the
        // next line.
        Logger.info("MicroMsg.SDKSample.WXPayEntryActivity", "appId:" +  Axis.INSTANCE.getService(IAccountService.class).getWxAppId());
        wxApi = WXAPIFactory.createWXAPI(this,  Axis.INSTANCE.getService(IAccountService.class).getWxAppId());
        // The SDK reads the launching intent and reports what it carries through onReq or onResp
        // on this activity.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("MicroMsg.SDKSample.WXPayEntryActivity", "onNewIntent");

        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first started the activity.
        setIntent(intent);
        // Reuses the handle built in onCreate, so onCreate must have run before this point.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req != null) {
            Logger.info("MicroMsg.SDKSample.WXPayEntryActivity", "onReq=" + req.openId);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if(resp != null) {
            Logger.info("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
            // Responses of any other type return here without calling finish, so the activity
            // stays open.
            if(resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return;
            }

            Logger.info("MicroMsg.SDKSample.WXPayEntryActivity",
                    "errStr=" + resp.errStr + ",openId=" + resp.openId + ",transaction=" + resp.transaction);

            // If any step of this service chain returns null or throws, the exception is caught
            // and logged, so finish still runs below.
            try {
                IAppPayService iAppPayService = Axis.INSTANCE.getService(IRevenueService.class).getMiddleRevenue().getAppPayService();
                if(iAppPayService != null) {
                    iAppPayService.onWxPayResult(resp.errCode, resp.errStr);
                }
            } catch (Exception e) {
                Logger.error("MicroMsg.SDKSample.WXPayEntryActivity", "onResp, iAppPayService e = " + e);
            }
            // The activity closes only after a pay response, and a null response leaves it open.
            finish();
        }
    }
}
