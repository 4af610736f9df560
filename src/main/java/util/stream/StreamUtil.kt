/*
 * Holds only a companion constant TAG set to "StreamUtil".
 */
package util.stream

class StreamUtil {
    companion object {
        val TAG = "StreamUtil"
    }

}
