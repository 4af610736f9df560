package tv.athena.config.manager.event

/** Told when the value of the key it listens to changes. */
interface ConfigKeyChangedCallBack {
    fun keyChanged(key: String)
}
