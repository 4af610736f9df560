// Stand-in for SVGAPlayer (com.opensource.svgaplayer), which no registry serves: its logger hook.
package com.opensource.svgaplayer.utils.log;

public interface ILogger {
    void verbose(String tag, String msg);

    void info(String tag, String msg);

    void debug(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg, Throwable error);
}
