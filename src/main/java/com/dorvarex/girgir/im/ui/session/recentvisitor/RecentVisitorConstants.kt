/*
 * Declares an empty object that has no members.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

object RecentVisitorConstants
