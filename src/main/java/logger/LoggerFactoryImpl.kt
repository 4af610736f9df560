package logger

import app.log.LogFacade
import net.slog.ILoggerFactory
import net.slog.SLogger
import tv.athena.util.DebugConfig

/** The factory the launch binds to slog: each logger writes through [LogFacade] under its name. */
class LoggerFactoryImpl : ILoggerFactory {
    override fun getLogger(name: String): SLogger = object : SLogger() {
        override fun debug(msg: String) = LogFacade.debug(name, msg)
        override fun info(msg: String) = LogFacade.info(name, msg)
        override fun warn(msg: String) = LogFacade.warn(name, msg)
        override fun error(msg: String) = LogFacade.errorMessage(name, msg)
        override fun error(msg: String, t: Throwable?) = LogFacade.errorWithCause(name, msg, t)
        override fun isDebugEnable() = DebugConfig.isDebug
    }
}
