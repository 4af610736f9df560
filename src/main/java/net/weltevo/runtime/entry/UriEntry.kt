/*
 * Declares an entry: a route URI that serves as its unique key, plus a handler called with the
 * request and a Context.
 */
package net.weltevo.runtime.entry

import android.content.Context
import androidx.annotation.Keep
import net.weltevo.runtime.UriRequest

@Keep
interface UriEntry {

    /**
     * 入口注册到URIGO中的唯一标识，是一个URI
     * 存在以下约定：
     * 1.如：{session}、{userMicId} 只能位于Uri的Path中，不能出现在其他部位
     * 2.Uri不能设置 fragment
     */
    fun route(): String

    fun dispatch(request: UriRequest, context: Context)

}
