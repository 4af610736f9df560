/*
 * Declares ObjectHolder, an object singleton with no members.
 */
package com.dorvarex.girgir.framework.util

object ObjectHolder
