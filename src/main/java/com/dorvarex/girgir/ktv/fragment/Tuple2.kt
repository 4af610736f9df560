/*
 * Mutable two-value holder with public JVM fields and data-class equality.
 */
package com.dorvarex.girgir.ktv.fragment

data class Tuple2<T1, T2>(@JvmField var first: T1, @JvmField var second: T2) {
    override fun toString(): String = "DataObject2(field1=$first, field2=$second)"
}
