/*
 * An unchecked exception that carries only a message string.
 */
package com.dorvarex.girgir.launchtasks

class AnchorTaskException(message: String) : RuntimeException(message)
