/*
 * Gets WeChat pay results and passes them to the app's payment layer. The SDK handle is created in
 * onCreate from the app id in the account service, and it is reused in onNewIntent. Both hand
 * their intent to the SDK, which calls back onReq or onResp. A pay response has its error code and
 * string sent to the app-pay service, and then the activity finishes.
 */
package com.pridavan.honeylove.wxapi;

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
        // onNewIntent needs this field, so it must be set before any later intent arrives.
        wxApi = WXAPIFactory.createWXAPI(this, Axis.INSTANCE.getService(IAccountService.class).getWxAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("MicroMsg.SDKSample.WXPayEntryActivity", "onNewIntent");

        // This replaces the stored intent so that getIntent returns the latest delivery.
        setIntent(intent);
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
            // Only pay responses go further, and other types leave the activity open.
            if(resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return;
            }

            Logger.info("MicroMsg.SDKSample.WXPayEntryActivity",
                    "errStr=" + resp.errStr + ",openId=" + resp.openId + ",transaction=" + resp.transaction);

            // Catching here means a null link in this lookup chain or an exception inside
            // onWxPayResult is only logged and does not stop finish.
            try {
                IAppPayService iAppPayService = Axis.INSTANCE.getService(IRevenueService.class).getMiddleRevenue().getAppPayService();
                if(iAppPayService != null) {
                    iAppPayService.onWxPayResult(resp.errCode, resp.errStr);
                }
            } catch (Exception e) {
                Logger.error("MicroMsg.SDKSample.WXPayEntryActivity", "onResp, iAppPayService e = " + e);
            }
            // The activity ends only after a pay-type response has been handled.
            finish();
        }
    }
}
