// Stand-in for the Hydra RPC channel SDK (com.irpcservice): names a service function.
package com.irpcservice;

public class ServiceId {
    private final String serviceName;
    private final String functionName;

    public ServiceId(String serviceName, String functionName) {
        this.serviceName = serviceName == null ? "" : serviceName;
        this.functionName = functionName == null ? "" : functionName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getFunctionName() {
        return functionName;
    }

    @Override
    public String toString() {
        return serviceName + "/" + functionName;
    }
}
