package clientconfig

import com.lorranex.turnover.baseapi.reporter.IReporter
import logging.LogUtil
import reporter.ReporterProvider

/**
 * The statistics client of the turnover SDK: app name, sample rate (1.0 keeps every event) and
 * the headers each report carries. Its reporter writes the reports to the app's log.
 */
class ClientConfig(
    val appName: String,
    val sampleRate: Float,
    val headers: () -> Map<String, String>
) : ReporterProvider {
    override fun reporter(): IReporter = object : IReporter {
        override fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) {
            if (Math.random() < sampleRate) LogUtil.info("Revenue.Report", "$appName $scode $uri ${timeConsumption}ms code=$code")
        }

        override fun reportStatisticContent(act: String, content: Map<String, String>) {
            if (Math.random() < sampleRate) LogUtil.info("Revenue.Report", "$appName $act $content")
        }
    }
}
