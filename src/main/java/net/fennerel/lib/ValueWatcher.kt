/*
 * Holds two snapshots of a value and reports each key whose selected field differs between them to
 * the listener.
 */
package net.fennerel.lib

class ValueWatcher<DATA>(var block: ValueWatcher<DATA>.() -> Unit) {
    internal var listener: ((key: String) -> Unit)? = null
    internal var first: DATA? = null
    internal var second: DATA? = null

    fun reportIfChanged(key: String, selector: (DATA) -> Any?) {
        // Nothing is reported if either snapshot is null; selected values are compared with
        // equals.
        if (first != null && second != null && selector(first!!) != selector(second!!)) {
            listener?.invoke(key)
        }
    }

    fun setSecond(data: DATA?) {
        second = data
    }

    fun setListener(listener: ((key: String) -> Unit)?) {
        this.listener = listener
    }

    fun setFirst(data: DATA?) {
        first = data
    }
}
