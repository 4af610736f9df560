package util.shared

/**
 * Kotlin中对象默认只存在一个实例，并且在被第一个调用时才初始化。
 * 不需要去实现一个守护单例的Holder，直接这样使用就会是一个天然单例。
 */
object SingletonHolder {

}
