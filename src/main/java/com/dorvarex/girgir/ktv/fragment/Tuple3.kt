/*
 * Mutable three-value holder whose toString labels values field1 to field3 instead of by property
 * name.
 */
package com.dorvarex.girgir.ktv.fragment

data class Tuple3<T1, T2, T3>(@JvmField var first: T1, @JvmField var second: T2, @JvmField var third: T3) {
    override fun toString(): String = "DataObject3(field1=$first, field2=$second, field3=$third)"
}
