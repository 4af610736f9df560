// Stand-in for the risk-control SDK's interface (com.platform.riskcontrol), which no registry serves.
package com.platform.riskcontrol.sdk.core;

/** Device id (pcid) and risk checks of the risk-control SDK. */
public interface IRisk {
    void syncPcid(String scene);

    String getPcid();

    void doRiskCheck(String bizName, String sceneId, long timeoutMs, byte[] extra, int reason);
}
