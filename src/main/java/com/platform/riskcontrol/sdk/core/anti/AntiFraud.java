/*
 * Runs two server round trips, each of which fetches a code payload, runs it through DwItna and
 * sends the result back, reporting timing and a return code at every stage. syncPcid fetches a
 * pcid payload and runs it on RiskUtils' executor. It then posts the output, and a non-empty pcid
 * reply is stored by updatePcid2, which also notifies the listener. requestFullCode fetches an
 * execute payload, runs it and posts the output for verification, and the reply is mapped to a
 * result code. hwMode picks between two request classes at each step, and applySender attaches the
 * optional rpcService before sending. Stage numbers passed to reportResult are 2 for getcode, 3
 * for report or verify and 4 for runcode.
 */
package com.platform.riskcontrol.sdk.core.anti;

import android.content.Context;

import com.dw.android.itna.DwItna;
import com.google.protobuf.ByteString;
import com.irpcservice.IRPCService;
import com.platform.riskcontrol.sdk.core.anti.network.GetSdkCodeRequest;
import com.platform.riskcontrol.sdk.core.anti.network.HwPcidSyncRequest;
import com.platform.riskcontrol.sdk.core.anti.network.IAntiRequest;
import com.platform.riskcontrol.sdk.core.anti.network.IAntiResponse;
import com.platform.riskcontrol.sdk.core.anti.network.PcidHwRequest;
import com.platform.riskcontrol.sdk.core.anti.network.PcidIntlRequest;
import com.platform.riskcontrol.sdk.core.anti.network.PcidRequest;
import com.platform.riskcontrol.sdk.core.anti.network.SceneSdkCodeHwRequest;
import com.platform.riskcontrol.sdk.core.anti.network.VerifyResultHwRequest;
import com.platform.riskcontrol.sdk.core.anti.network.VerifyResultRequest;
import com.platform.riskcontrol.sdk.core.anti.proto.full.FullCodeResponse;
import com.platform.riskcontrol.sdk.core.anti.proto.full.FullVerifyResponse;
import com.platform.riskcontrol.sdk.core.anti.proto.pcid.AntiGetPcid;
import com.platform.riskcontrol.sdk.core.anti.proto.pcid.PcidResponseMessage;
import com.platform.riskcontrol.sdk.core.report.IRiskBaseReporter;
import com.platform.riskcontrol.sdk.core.report.ReportContext;
import com.platform.riskcontrol.sdk.core.report.StatisticsMapper;
import com.platform.riskcontrol.sdk.core.utils.DeviceInfoUtils;

import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AntiFraud {
    /**
     * Both biz names are overwritten by the constructor; the "0" values only show before that.
     */
    private String pcidBizName = "0";
    private String codeBizName = "0";
    private Context context;
    /**
     * volatile because updatePcid2 writes it from the executor thread, while reportEnvironment
     * reads it without taking the object's lock.
     */
    private volatile String pcid = null;
    private IRPCService rpcService;
    private IRiskBaseReporter reporter;
    /**
     * May be null. When set, it is called with the newly obtained pcid after every successful
     * updatePcid2.
     */
    private OnPcidChangedListener pcidListener;

    public interface OnPcidChangedListener {
        void onPcidChanged(String pcid);
    }

    public void setPcidListener(OnPcidChangedListener listener) {
        this.pcidListener = listener;
    }

    /**
     * Stores the application context, so this object never holds the Context it was given. The
     * context argument must not be null, since getApplicationContext is called on it.
     */
    public AntiFraud(Context context, String pcidBizName, String codeBizName, IRiskBaseReporter reporter) {
        this.pcidBizName = pcidBizName;
        this.codeBizName = codeBizName;
        this.context = context.getApplicationContext();
        this.reporter = reporter;
    }

    //上报运行是否成功
    private void reportResult(String stage, int httpCode, long beginTime, int returnCode, String errMsg) {
        // Every call first reports the return code with the elapsed milliseconds since beginTime.
        // A detailed statistic record follows only for error codes.
        if (reporter != null) {
            long costTime = System.currentTimeMillis() - beginTime;
            String reportKey = ReportContext.getInstance().toReportKey(stage);
            reporter.reportReturnCode(ReportContext.ReportCodes.RETURN_CODE,
                    reportKey,
                    costTime,
                    String.valueOf(returnCode));
            // Codes 0 and 200, and anything 21000 or higher, skip the detailed record. For
            // example, 500 sends it, while 21001 and 21012 do not.
            if (returnCode != 0 &&
                    returnCode != 200 &&
                    returnCode < 21000) {
                //有错误情况上报
                try {
                    // The try block keeps a failure in record mapping or sending from reaching the
                    // network callback or the executor task that called here.
                    ReportContext.StatisticRecord record = new ReportContext.StatisticRecord();
                    record.resultCode = String.valueOf(returnCode);
                    record.message = errMsg;
                    record.sdkVersion = "2.0.11.13";
                    record.costTime = String.valueOf(costTime);
                    record.statusCode = String.valueOf(httpCode);

                    Map<String, String> values = StatisticsMapper.toMap(record);
                    reporter.reportStatisticContent(
                            ReportContext.ReportCodes.STATISTIC_CODE,
                            values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            SdkLogger.LogWriter.warn("AntiFraud", "iReporter = null, can not report!");
        }
    }

    private void reportEnvironment(long costTime, String stage) {
        // Returns early when DwItna.x4() gives null or an empty string, so a statistic is sent
        // only when that call yields text.
        String error = DwItna.x4();
        if (error == null || error.isEmpty()) {
            return;
        }
        SdkLogger.LogWriter.warn("AntiFraud", "e:" + error);
        try {
            StatisticRequest.StatisticRequestBuilder requestBuilder = new StatisticRequest.StatisticRequestBuilder();
            requestBuilder.bizName(pcidBizName);
            // The timestamp field receives the costTime value the callers pass in, not the current
            // time.
            requestBuilder.timestamp(String.valueOf(costTime));
            requestBuilder.source(ReportContext.Defaults.BIZ_NAME);
            requestBuilder.deviceId(DeviceInfoUtils.getDeviceId(context));
            requestBuilder.language(Locale.getDefault().getLanguage());
            requestBuilder.product("riskcontrol");
            requestBuilder.sdkVersion("2.0.11.13");
            requestBuilder.version("2.0.11.13");
            requestBuilder.brand(android.os.Build.BRAND);
            requestBuilder.model(android.os.Build.MODEL);
            requestBuilder.osVersion(android.os.Build.VERSION.RELEASE);
            // An empty string stands in until a pcid has been cached by getPcid or updatePcid2.
            requestBuilder.pcid(pcid==null?"":pcid);
            requestBuilder.scene(stage);
            requestBuilder.code(String.valueOf(21001));
            requestBuilder.errorInfo(error);
            Map<String, String> values = requestBuilder.build();

            reporter.reportStatisticContent("yyantisdkcn", values);
        } catch (Exception e) {
            SdkLogger.LogWriter.warn("AntiFraud", "e:" + error);
        }
    }

    //运行code
    private void runPcidCode(long costTime, String loadSoSn, byte[] pcidCode, int hwSysVer) {
        // Called on the executor thread from syncPcid's success callback. It runs the payload,
        // reports the outcome, then sends the output to obtain a pcid.
        SdkLogger.LogWriter.info("AntiFraud", "<Anti> do antiexec");
        long pcidRunBegin = System.currentTimeMillis();

        // A null payload is replaced with an empty array so that DwItna.弐 always receives a
        // non-null array.
        if (pcidCode == null) {
            pcidCode = "".getBytes();
        }
        byte[] resultByte = DwItna.弐(context, pcidCode, pcidBizName, 0, hwSysVer);

        SdkLogger.LogWriter.info("AntiFraud", "reason=" + DwItna.架());
        int stage = 4;
        reportEnvironment(costTime, "pcid_runcode");

        // No output ends the flow with a failure code. If DwItna.架() returns 0 or 2 the code is
        // 21001; any other value gives 21002.
        if (resultByte == null || resultByte.length == 0) {
            int code = DwItna.架();
            if (code == 0 || code == 2) {
                reportResult("pcid_runcode", stage, pcidRunBegin, 21001, "run code error");
            } else {
                reportResult("pcid_runcode", stage, pcidRunBegin, 21002, "load so error");
            }
            return;
        }

        reportResult("pcid_runcode", stage, pcidRunBegin, 21000, "run code success");

        //上报以获取到pcid
        IAntiRequest<AntiGetPcid.PcidResponse> antiGetPcidRequest = null;
        // hwMode selects PcidIntlRequest when true and PcidRequest when false. The response type
        // is the same either way.
        if (hwMode) {
            antiGetPcidRequest = new PcidIntlRequest(pcidBizName, codeBizName, resultByte);
        } else {
            antiGetPcidRequest = new PcidRequest(pcidBizName, codeBizName, resultByte);
        }
        applySender(antiGetPcidRequest);
        antiGetPcidRequest.sendRequest(costTime, loadSoSn, new IAntiResponse<AntiGetPcid.PcidResponse>() {
            @Override
            public void onFail(int code, String msg, long beginTime) {
                int stage = 3;
                reportResult("pcid_report", stage, beginTime, code, msg);
            }

            @Override
            public void onSuccess(int code, String msg, AntiGetPcid.PcidResponse response, long beginTime) {
                SdkLogger.LogWriter.info("AntiFraud", "<Anti> doPcidTask AntiGetPcidProxyHwResponse Success size"
                        + response.getPcid().size());
                int stage = 3;
                //pcid 有效
                ByteString pcid = response.getPcid();
                // An empty pcid reply is reported as 21011 and leaves the cached pcid unchanged. A
                // non-empty reply updates it and reports 21010.
                if (!pcid.isEmpty()) {
                    //更新pcid并通知监听者
                    updatePcid2(pcid);
                    reportResult("pcid_report", stage, beginTime, 21010, msg);
                } else {
                    //上报是否成功，pcid 错误
                    reportResult("pcid_report", stage, beginTime, 21011, msg);
                }
            }
        });
    }

    /**
     * The request must name a non-empty loadSoSn, or nothing is sent. The lock covers only
     * building and dispatching the request, not the later callbacks or the run step.
     */
    public synchronized void syncPcid(long costTime, String loadSoSn, int hwSysVer) {
        if (loadSoSn == null || loadSoSn.isEmpty()) {
            SdkLogger.LogWriter.info("AntiFraud", "no anti_hw bizName for check anticode");
            return;
        }

        SdkLogger.LogWriter.info("AntiFraud", "<Anti> syncPcid " + loadSoSn);

        IAntiRequest<PcidResponseMessage> antiPcidCodeRequest = null;
        if (hwMode) {
            antiPcidCodeRequest = new HwPcidSyncRequest(pcidBizName, codeBizName);
        } else {
            antiPcidCodeRequest = new PcidHwRequest(pcidBizName, codeBizName);
        }

        applySender(antiPcidCodeRequest);
        antiPcidCodeRequest.sendRequest(costTime, loadSoSn, new IAntiResponse<PcidResponseMessage>() {

            // Converts the reply's ByteString to bytes, with null becoming an empty array, before
            // delegating to the outer runPcidCode.
            private void runPcidCode(long costTime, String loadSoSn, ByteString pcidCode, int hwSysVer) {
                byte[] code = pcidCode == null ? "".getBytes() : pcidCode.toByteArray();
                AntiFraud.this.runPcidCode(costTime, loadSoSn, code, hwSysVer);
            }

            @Override
            public void onFail(int code, String msg, long beginTime) {
                int stage = 2;
                reportResult("pcid_getcode", stage, beginTime, code, msg);
            }

            @Override
            public void onSuccess(int code, String msg, PcidResponseMessage antiPcidCode, long beginTime) {
                int stage = 2;
                reportResult("pcid_getcode", stage, beginTime, code, msg);
                //获取pcidcode
                ByteString pcidCode = antiPcidCode.getCode();
                // The payload runs on RiskUtils' executor rather than on the callback thread. The
                // lambda captures costTime, loadSoSn and hwSysVer from the syncPcid call.
                RiskUtils.getExecutor().execute(() -> runPcidCode(costTime, loadSoSn, pcidCode, hwSysVer));
            }
        });
    }

    /**
     * Order matters: the bytes are passed to DwItna.忹 first, and only then is the pcid re-read
     * through RiskUtils.obtainPcid. The cached value and the listener's argument are therefore
     * whatever obtainPcid returns after that call.
     */
    private void updatePcid2(ByteString pcid) {
        try {
            DwItna.忹(context, pcid.toByteArray()); //pcid 更新到sdk
            this.pcid = RiskUtils.obtainPcid(context, hwMode);
            if (pcidListener != null) pcidListener.onPcidChanged(this.pcid);
        } catch (Exception e) {
            SdkLogger.LogWriter.info("AntiFraud","<Anti> updatePcid() error!!");
            e.printStackTrace();
        }
    }

    /**
     * Mirrors runPcidCode's run-and-report pattern, then sends the output with the seed and type
     * for verification instead of asking for a pcid.
     */
    private void runFullCode(long costTime, String loadSoSn, byte[] loadSoRandomSeed, int loadSoType, ByteString executeCode, int hwSysVer) {
        long fullCodeRunTime = System.currentTimeMillis();
        byte[] code = executeCode == null ? "".getBytes() : executeCode.toByteArray();
        byte[] executeResultByte = DwItna.弐(context, code, pcidBizName, 0, hwSysVer);
        reportEnvironment(costTime, "full_runcode");
        if (executeResultByte == null || executeResultByte.length == 0) {
            int reason = DwItna.架();
            if (reason == 0 || reason == 2) {
                reportResult("full_runcode", 4, fullCodeRunTime, 21001, "run code error");
            } else {
                reportResult("full_runcode", 4, fullCodeRunTime, 21002, "load so error");
            }
            return;
        }

        reportResult("full_runcode", 4, fullCodeRunTime, 21000, "run code success");

        IAntiRequest<FullVerifyResponse> antiVerifyRequest = null;
        if (hwMode) {
            antiVerifyRequest = new VerifyResultRequest(pcidBizName, codeBizName, executeResultByte, loadSoRandomSeed, loadSoType);
        } else {
            antiVerifyRequest = new VerifyResultHwRequest(pcidBizName, codeBizName, executeResultByte, loadSoRandomSeed, loadSoType);
        }
        applySender(antiVerifyRequest);
        antiVerifyRequest.sendRequest(costTime, loadSoSn, new IAntiResponse<FullVerifyResponse>() {
            @Override
            public void onFail(int code, String msg, long beginTime) {
                SdkLogger.LogWriter.warn("AntiFraud", "<Anti> FullVerifyRequest code" + code);
                reportResult("full_verify",
                        3,
                        beginTime,
                        code,
                        msg);
            }

            @Override
            public void onSuccess(int code, String msg, FullVerifyResponse response, long beginTime) {
                SdkLogger.LogWriter.info("AntiFraud", "<Anti> FullVerifyRequest:" + response.getRes() + ", code" + code);
                // 处理FullVerifyRequest返回结果
                int result = 21019;
                if (response.getRes() == 0 || response.getRes() == 1) {
                    result = 21012;
                } else if (response.getRes() == 2) {
                    result = 21013;
                }

                reportResult("full_verify",
                        3,
                        beginTime,
                        result,
                        msg);
            }
        });
    }

    private void applySender(IAntiRequest<?> request) {
        // Must run before sendRequest. Sender type 1 means an rpcService is attached, and 0 means
        // none, so a null service falls back to type 0.
        request.setRpcSender(rpcService);
        request.setSenderType(rpcService != null ? 1 : 0);
    }

    /**
     * Unlike syncPcid, this method is not synchronized. An empty or null loadSoSn sends nothing.
     */
    public void requestFullCode(String loadSoSn, String yidunToken, long costTime, byte[] loadSoRandomSeed, int loadSoType, int hwSysVer) {
        if (loadSoSn == null || loadSoSn.isEmpty()) {
            SdkLogger.LogWriter.info("AntiFraud", "<Anti> no anti bizName for run anticodeHw");
            return;
        }

        IAntiRequest<FullCodeResponse> getSdkCodeRequest = null;
        if (hwMode) {
            getSdkCodeRequest = new GetSdkCodeRequest(pcidBizName, codeBizName, yidunToken);
        } else {
            getSdkCodeRequest = new SceneSdkCodeHwRequest(pcidBizName, codeBizName, yidunToken);
        }

        applySender(getSdkCodeRequest);
        getSdkCodeRequest.sendRequest(costTime,
                loadSoSn,
                new IAntiResponse<FullCodeResponse>() {

                    private void runFullCode(long costTime,
                                             String loadSoSn,
                                             byte[] loadSoRandomSeed,
                                             int loadSoType,
                                             ByteString executeCode,
                                             int hwSysVer) {
                        AntiFraud.this.runFullCode(costTime, loadSoSn, loadSoRandomSeed, loadSoType, executeCode, hwSysVer);
                    }

                    @Override
                    public void onFail(int code, String msg, long beginTime) {
                        reportResult("full_getcode", 2, beginTime, code, msg);
                    }

                    @Override
                    public void onSuccess(int code, String msg, FullCodeResponse response, long beginTime) {
                        reportResult("full_getcode", 2, beginTime, code, msg);
                        ByteString executeCode = response.getCode();
                        // The execute payload runs on RiskUtils' executor, and the outer method's
                        // seed, type and hwSysVer are carried through the lambda.
                        RiskUtils.getExecutor().execute(() -> runFullCode(costTime, loadSoSn, loadSoRandomSeed, loadSoType, executeCode, hwSysVer));
                    }
                });
    }

    /**
     * Affects only requests that applySender configures after this call; requests already sent
     * keep the sender they were given.
     */
    public void setRpcService(IRPCService rpcService) {
        this.rpcService = rpcService;
    }

    /**
     * Package-private and true by default. Each request-building method reads it at the moment it
     * creates a request.
     */
    boolean hwMode = true;

    @Nullable
    public synchronized String getPcid() {
        if (this.pcid == null) {
            this.pcid = RiskUtils.obtainPcid(context, hwMode);
        }
        return this.pcid;
    }
}
