/*
 * Mutable four-value holder with public JVM fields; toString labels them field1 through field4.
 */
package com.dorvarex.girgir.ktv.fragment

data class Tuple4<T1, T2, T3, T4>(@JvmField var first: T1, @JvmField var second: T2, @JvmField var third: T3, @JvmField var fourth: T4) {
    override fun toString(): String = "DataObject4(field1=$first, field2=$second, field3=$third, field4=$fourth)"
}
