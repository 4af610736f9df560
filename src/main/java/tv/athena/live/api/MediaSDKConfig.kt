package tv.athena.live.api

import android.content.Context
import android.os.Looper
import com.thunder.livesdk.IThunderLogCallback

/**
 * How the media engine is set up: app id and scene, log level, file and callback, remote play
 * type, and the looper its events arrive on (null: the engine's own).
 */
class MediaSDKConfig(
    val context: Context,
    val appId: String,
    val sceneId: Long = 0,
    val thunderLogLevel: Int = 0,
    val logFilePath: String? = null,
    val logCallback: IThunderLogCallback? = null,
    val remotePlayType: Int = 0,
    val looper: Looper? = null
)
