/*
 * Mutable seven-value holder with public JVM fields and generated equals, hashCode and copy;
 * toString labels values field1 through field7.
 */
package com.dorvarex.girgir.ktv.fragment

data class Tuple7<T1, T2, T3, T4, T5, T6, T7>(@JvmField var first: T1, @JvmField var second: T2, @JvmField var third: T3, @JvmField var fourth: T4, @JvmField var fifth: T5, @JvmField var sixth: T6, @JvmField var seventh: T7) {
    override fun toString(): String = "DataObject7(field1=$first, field2=$second, field3=$third, field4=$fourth, field5=" +
            "$fifth, field6=$sixth, field7=$seventh)"
}
