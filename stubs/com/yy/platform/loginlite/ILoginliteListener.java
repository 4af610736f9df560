// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

import java.util.Map;

public interface ILoginliteListener {

    /** Where the SDK writes its log lines. */
    interface ILog {
        void log(String moduleName, String content);
    }

    /** Where the SDK reports its metrics. */
    interface ILoginliteHiidoMetricsStatisApi {
        void reportCount(int scode, String uri, String countName, long count);

        void reportReturnCode(int scode, String uri, long timeConsumption, String code);

        void reportStatisticContentTemporary(String act, Map<String, Integer> intFields, Map<String, Long> longFields, Map<String, String> stringFields);

        void reportCount(int scode, String uri, String countName, long count, int times);
    }
}
