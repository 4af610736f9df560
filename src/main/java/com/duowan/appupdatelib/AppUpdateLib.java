/*
 * Empty final class with no members and no behavior.
 */
package com.duowan.appupdatelib;

public final class AppUpdateLib {

}
