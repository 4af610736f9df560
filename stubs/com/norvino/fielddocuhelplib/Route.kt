// Stand-in for the route-documentation annotation library (com.norvino.fielddocuhelplib), which no
// registry serves: it only marks each girgir:// route with its name, URL and parameter text.
package com.norvino.fielddocuhelplib

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
annotation class Route(val name: String = "", val url: String = "", val param: String = "")
