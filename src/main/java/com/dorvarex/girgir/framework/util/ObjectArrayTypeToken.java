/*
 * Gson type token that captures Object[] for use in deserialization calls.
 */
package com.dorvarex.girgir.framework.util;

class ObjectArrayTypeToken extends com.google.gson.reflect.TypeToken<Object[]> {

    public ObjectArrayTypeToken() {
    }
}
