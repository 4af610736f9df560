/*
 * Forwards app statistics to HiidoSDK. Event maps are copied entry by entry into a StatisContent,
 * and return codes are passed straight through.
 */
package app.statistics;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;

import java.util.Map;

public class StatisReporter {

    public static void reportStatistics(final String eventId, final Map<String, String> map) {
        StatisContent statisContent = new StatisContent();
        // A null map still reports the event, with an empty StatisContent.
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                statisContent.put(entry.getKey(), entry.getValue());
            }
        }
        HiidoSDK.instance().reportStatisticContentTemporary(eventId, statisContent);
    }

    public static void reportReturnCode2(int code, String res, long costTimeMs, String extra) {
        HiidoSDK.instance().reportReturnCode(code, res, costTimeMs, extra);
    }
}
