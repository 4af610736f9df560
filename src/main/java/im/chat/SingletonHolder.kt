/*
 * Keeps one eagerly created shared instance in its companion object.
 */
package im.chat

class SingletonHolder{
    companion object {
        val instance = SingletonHolder()
    }
}
