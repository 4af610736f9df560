/*
 * Mutable nine-value holder with public JVM fields and generated equals, hashCode, copy and
 * componentN functions; toString prints values as field1 through field9, not by property name.
 */
package com.dorvarex.girgir.ktv.fragment

data class Tuple9<T1, T2, T3, T4, T5, T6, T7, T8, T9>(@JvmField var first: T1, @JvmField var second: T2, @JvmField var third: T3, @JvmField var fourth: T4, @JvmField var fifth: T5, @JvmField var sixth: T6, @JvmField var seventh: T7, @JvmField var eighth: T8, @JvmField var ninth: T9) {
    override fun toString(): String = "DataObject9(field1=$first, field2=$second, field3=$third, field4=$fourth, field5=" +
            "$fifth, field6=$sixth, field7=$seventh, field8=$eighth, field9=$ninth)"
}
