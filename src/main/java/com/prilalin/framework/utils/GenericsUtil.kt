/*
 * Creates an instance of a type argument declared on the object's direct generic superclass, using
 * that class's no-argument constructor.
 */
package com.prilalin.framework.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object GenericsUtil {

    fun <T> getInstant(obj: Any, argIndex: Int = 0): T {
        val superClass: Type? = obj::class.java.genericSuperclass
        if (superClass !is ParameterizedType) {
            throw IllegalArgumentException("Can not find genericSuperclass in ${this::class.java.simpleName} ")
        }
        // The chosen type argument must be a plain class, not a parameterised type.
        return (superClass.actualTypeArguments[argIndex] as Class<*>).getDeclaredConstructor()
            .newInstance() as T
    }
}
