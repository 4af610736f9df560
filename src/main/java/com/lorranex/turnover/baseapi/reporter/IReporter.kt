package com.lorranex.turnover.baseapi.reporter

/** Takes the turnover SDK's statistics: request return codes and trace events. */
interface IReporter {
    fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String)
    fun reportStatisticContent(act: String, content: Map<String, String>)
}
