package net.fennerel.lib

/** The values of an item whose change is bound as a payload: `addPayload(key) { selector }`. */
class PayloadItem<DATA>(private val block: PayloadItem<DATA>.() -> Unit) {
    private val selectors = linkedMapOf<String, (DATA) -> Any?>()

    fun addPayload(key: String, selector: (DATA) -> Any?) {
        selectors[key] = selector
    }

    internal val watcher: ValueWatcher<DATA>
        get() {
            block()
            return ValueWatcher { selectors.forEach { (key, selector) -> reportIfChanged(key, selector) } }
        }
}
