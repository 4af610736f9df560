/*
 * Looks up declared methods and fields by name, makes them accessible, and reads a field's value
 * through FieldProxy. Every lookup or read failure returns null instead of throwing, and the three
 * extension functions only delegate.
 */
package com.dorvarex.girgir.framework.anti

import com.lorranex.meta.privacy.fix.FieldProxy
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * getDeclaredMethod searches only this class, not its superclasses, so an inherited method gives
 * null.
 */
fun findMethod(clazz: Class<*>, name: String, vararg param: Class<*>) =
        runCatching {
            clazz.getDeclaredMethod(name, *param).apply { isAccessible = true }
        }.getOrNull()

fun findField(clazz: Class<*>, name: String) =
        runCatching {
            clazz.getDeclaredField(name).apply { isAccessible = true }
        }.getOrNull()

fun getFieldValue(obj: Any, fieldName: String): Any? =
        try {
            // A missing field makes the !! throw, and the catch turns that, or any FieldProxy
            // failure, into null.
            FieldProxy.get(findField(obj.javaClass, fieldName)!!, obj)
        } catch (t: Throwable) { null }

fun Class<*>.findFieldOrNull(name: String): Field? =
    findField(this, name)

fun Any.getFieldValueOrNull(fieldName: String): Any? =
    getFieldValue(this, fieldName)

fun Class<*>.findMethodOrNull(name: String, vararg param: Class<*>): Method? =
     findMethod(this, name, *param)
