// Stand-in for the Hydra SDK (com.hydra): timing of one finished request.
package com.hydra;

import com.irpcservice.ServiceId;

public class RPCStatInfo {
    public final ServiceId serviceId;
    public final long elapsedTime;
    public final int code;

    public RPCStatInfo(ServiceId serviceId, long elapsedTime, int code) {
        this.serviceId = serviceId;
        this.elapsedTime = elapsedTime;
        this.code = code;
    }

    @Override
    public String toString() {
        return "RPCStatInfo{" + serviceId + ", elapsed=" + elapsedTime + ", code=" + code + "}";
    }
}
