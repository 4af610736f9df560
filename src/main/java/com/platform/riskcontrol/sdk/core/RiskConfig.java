/*
 * Holds the risk-control SDK's settings, built through the nested RiskConfigBuilder: a caller
 * chains setters on a builder from create(), then build() copies each builder field into a new
 * RiskConfig. RiskConfig has no setters, so its values can only be read through getters. The
 * identity strings default to "0" and userId and scene to "", so only appId stays null when unset.
 * The raw settingsData string is turned into a RemoteSettings once, inside build(). AntiSchedule
 * reads isAntiEnabled, getIntervalMillis and getSettings to decide whether and how often token
 * reports run.
 */
package com.platform.riskcontrol.sdk.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.irpcservice.IRPCService;
import com.platform.riskcontrol.sdk.core.anti.settings.RemoteSettings;
import com.platform.riskcontrol.sdk.core.common.IRLogDelegate;
import com.platform.riskcontrol.sdk.core.common.IToken;
import com.platform.riskcontrol.sdk.core.report.IRiskBaseReporter;

public class RiskConfig {

    /**
     * These initialisers matter only for an instance made with the implicit public constructor,
     * because build() overwrites every one of them.
     */
    private String bizName = "0";     // 业务名
    private String channel = "0";     // 接入渠道
    private String productId = "0";   // 产品标识
    private String region = "0";      // 区域标识
    private boolean enabled = true;                     // sdk是否启用
    private String userId = "";      // 业务用户标
    /**
     * appId is the one identity field that defaults to null in both this class and the builder, so
     * getAppId callers must handle null.
     */
    private String appId = null;
    private String scene = "";       // 风控场景标识
    private boolean debugMode;

    private Context context;
    private IToken token;
    /* 远程策略配置 */
    private RemoteSettings settings = new RemoteSettings(null);

    // 日志相关
    private IRLogDelegate logDelegate;  // 日志delegate

    // anti相关
    // anti是否启用
    // anti的定时任务间隔
    private boolean antiEnabled = false;
    /**
     * 600 * 1000 = 600000 ms, which is ten minutes. getIntervalMillis widens it to long, and
     * AntiSchedule.start uses it as the delay between repeated reports.
     */
    private int intervalMillis = 600 * 1000;
    // RPCSend
    private IRPCService rpcService = null;

    // 数据上报接口
    private IRiskBaseReporter reporter;

    public IToken getToken() {
        return token;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public IRiskBaseReporter getReporter() {
        return reporter;
    }

    public Context getContext() {
        return context;
    }

    public String getBizName() {
        return bizName;
    }

    public RemoteSettings getSettings() {
        return settings;
    }

    public boolean isAntiEnabled() {
        return antiEnabled;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
    }

    public String getScene() {
        return scene;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getRegion() {
        return region;
    }

    public IRLogDelegate getLogDelegate() {
        return logDelegate;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns null unless the builder's rpcService setter was called before build().
     */
    @Nullable
    public IRPCService getRpcService() {
        return rpcService;
    }

    /**
     * Builder field defaults mirror RiskConfig's own, so a config built with no setters called
     * matches a freshly constructed one, except settings, which is a RemoteSettings made from a
     * null settingsData.
     */
    public static final class RiskConfigBuilder {
        private String bizName = "0";
        private String channel = "0";
        private String productId = "0";
        private String region = "0";
        private String userId = "";
        private String scene = "";
        /**
         * Kept as a raw string here and parsed only in build(), so every build() call creates its
         * own RemoteSettings from the current value.
         */
        private String settingsData;
        private Context context;
        private IToken token;
        private String appId;
        private IRPCService rpcService;
        private IRiskBaseReporter reporter;
        private boolean debugMode;
        private boolean antiEnabled = false;
        /**
         * No builder method writes this field, so every built config carries the ten-minute
         * default.
         */
        private int intervalMillis = 600 * 1000;
        private IRLogDelegate logDelegate;
        private boolean enabled = true;

        public static RiskConfigBuilder create() {
            return new RiskConfigBuilder();
        }

        public RiskConfigBuilder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public RiskConfigBuilder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public RiskConfigBuilder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public RiskConfigBuilder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public RiskConfigBuilder token(IToken token) {
            this.token = token;
            return this;
        }

        public RiskConfigBuilder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public RiskConfigBuilder reporter(IRiskBaseReporter iReporter) {
            this.reporter = iReporter;
            return this;
        }

        public RiskConfigBuilder bizName(String bizName) {
            this.bizName = bizName;
            return this;
        }

        /**
         * Supplying a service here makes getRpcService return it on the built config. The
         * assignment itself performs no null check.
         */
        public RiskConfigBuilder rpcService(@NonNull IRPCService rpcService) {
            this.rpcService = rpcService;
            return this;
        }

        public RiskConfigBuilder settingsData(String settingsData) {
            this.settingsData = settingsData;
            return this;
        }

        public RiskConfigBuilder region(String region) {
            this.region = region;
            return this;
        }

        public RiskConfigBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public RiskConfigBuilder context(Context context) {
            this.context = context;
            return this;
        }

        public RiskConfigBuilder antiEnabled(boolean antiEnabled) {
            this.antiEnabled = antiEnabled;
            return this;
        }

        public RiskConfigBuilder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public RiskConfigBuilder logDelegate(IRLogDelegate logDelegate) {
            this.logDelegate = logDelegate;
            return this;
        }

        /**
         * The builder stays usable after build(). A second call yields another RiskConfig that
         * shares the same context, token, reporter, logDelegate and rpcService references.
         */
        public RiskConfig build() {
            RiskConfig riskConfig = new RiskConfig();

            riskConfig.context = this.context;
            riskConfig.bizName = this.bizName;
            riskConfig.channel = this.channel;
            riskConfig.productId = this.productId;
            riskConfig.region = this.region;
            riskConfig.logDelegate = this.logDelegate;
            riskConfig.appId = this.appId;
            riskConfig.debugMode = this.debugMode;
            riskConfig.token = this.token;
            riskConfig.reporter = this.reporter;
            riskConfig.userId = this.userId;
            riskConfig.scene = this.scene;
            riskConfig.antiEnabled = this.antiEnabled;
            // This is where settingsData is parsed. For example, leaving settingsData unset gives
            // new RemoteSettings(null), the same as the class default.
            riskConfig.settings = new RemoteSettings(this.settingsData);
            riskConfig.intervalMillis = this.intervalMillis;
            riskConfig.enabled = this.enabled;
            riskConfig.rpcService = this.rpcService;
            return riskConfig;
        }
    }
}
