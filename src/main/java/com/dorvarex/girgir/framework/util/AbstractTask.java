/*
 * Declares AbstractTask, a generic abstract Runnable with no members, leaving run to subclasses.
 */
package com.dorvarex.girgir.framework.util;

public abstract class AbstractTask<T> implements Runnable {

}
