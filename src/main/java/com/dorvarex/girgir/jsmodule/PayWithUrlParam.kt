/*
 * Pairs an integer type with a pay URL; both properties are mutable.
 */
package com.dorvarex.girgir.jsmodule

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class PayWithUrlParam(var type: Int, var payUrl: String)
