package com.dorvarex.girgir.launchtasks

/** A launch task list that cannot be run: a repeated task name, a cycle or an unknown dependency. */
class AnchorTaskException(message: String) : RuntimeException(message)
