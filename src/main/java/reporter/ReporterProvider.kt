package reporter

import com.lorranex.turnover.baseapi.reporter.IReporter

/** Gives the turnover SDK its statistics reporter, or null for none. */
interface ReporterProvider {
    fun reporter(): IReporter?
}
