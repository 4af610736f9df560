package tv.athena.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/** Checks on the interfaces the HTTP service builds requests from. */
object ClazzTypeUtils {
    /** A service must be an interface that extends no other. */
    @JvmStatic
    fun validateServiceInterface(service: Class<*>) {
        require(service.isInterface) { "API declarations must be interfaces." }
        require(service.interfaces.isEmpty()) { "API interfaces must not extend other interfaces." }
    }

    /** The response type a method declares: the type argument of its return type, e.g. T of IRequest<T>. */
    @JvmStatic
    fun getCallResponseType(returnType: Type): Type {
        require(returnType is ParameterizedType) { "Return type must be parameterized as Request<Foo>: $returnType" }
        val arg = returnType.actualTypeArguments[0]
        return if (arg is WildcardType) arg.upperBounds[0] else arg
    }
}
