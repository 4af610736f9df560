/*
 * Declares an empty object that holds no members or logic.
 */
package com.dorvarex.girgir.im.ui.session.recentvisitor

object RecentVisitorHelper
