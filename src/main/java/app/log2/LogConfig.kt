/*
 * Shared logging settings: logging starts disabled, with an AndroidLogger as the default sink.
 */
package app.log2

import com.opensource.svgaplayer.utils.log.ILogger

object LogConfig {


    var enabled: Boolean = false

    var logger: ILogger? = AndroidLogger()

}
