/*
 * Declares ProfileUtil, a class with no members and no behavior.
 */
package com.dorvarex.girgir.profile

class ProfileUtil
