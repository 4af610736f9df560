package tv.athena.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/** Type checks for the HTTP service's annotated interfaces. */
object ClazzTypeUtils {

    /** A service must be a plain, non-generic interface. */
    fun <T> validateServiceInterface(service: Class<T>) {
        require(service.isInterface) { "API declarations must be interfaces: $service" }
        require(service.typeParameters.isEmpty()) { "API interfaces must not have type parameters: $service" }
    }

    /**
     * What a call yields: the type argument of the declared return type (Deferred<T>,
     * IRequest<T>, …), or the type itself when it has none.
     */
    fun getCallResponseType(returnType: Type): Type {
        if (returnType !is ParameterizedType) return returnType
        val arg = returnType.actualTypeArguments.firstOrNull() ?: return returnType
        return if (arg is WildcardType) arg.upperBounds.firstOrNull() ?: Any::class.java else arg
    }
}
