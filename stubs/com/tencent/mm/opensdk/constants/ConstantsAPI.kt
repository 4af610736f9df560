// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): the kinds of request and answer.
package com.tencent.mm.opensdk.constants

object ConstantsAPI {
    /** A pay through WeChat. */
    const val COMMAND_PAY_BY_WX = 5
}
