// Stand-in for the remote config service of the athena config SDK: the server that the app's config
// center (tv.athena.config.manager.AppConfig) pulls its values from; no such server is here. A pull is
// answered from <server data folder>/app_config.json (the folder of com.hydra.ServerStandIn), read on
// each pull: a JSON object whose members are the config keys; a string member is the value as it is,
// any other member (an object, a number, a switch) is its JSON text. With no folder or no file, or a
// file that is no JSON object, there is no answer, as from a server out of reach.
package tv.athena.config.server

import android.util.Log
import com.google.gson.JsonParser
import com.hydra.ServerStandIn

object ConfigServerStandIn {
    const val FILE = "app_config.json"

    /** The config values by key, or null when the server gives no answer. */
    @JvmStatic
    fun pull(): Map<String, String>? {
        val file = ServerStandIn.dataDir()?.resolve(FILE)?.takeIf { it.isFile } ?: return null
        return try {
            JsonParser.parseString(file.readText()).asJsonObject.entrySet().associate { (key, value) ->
                key to if (value.isJsonPrimitive && value.asJsonPrimitive.isString) value.asString else value.toString()
            }
        } catch (e: Exception) {
            Log.e("ConfigServerStandIn", "bad config in $file: $e")
            null
        }
    }
}
