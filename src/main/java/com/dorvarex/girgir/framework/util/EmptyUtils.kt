/*
 * Declares EmptyUtils, a class with no members or behavior.
 */
package com.dorvarex.girgir.framework.util

class EmptyUtils
