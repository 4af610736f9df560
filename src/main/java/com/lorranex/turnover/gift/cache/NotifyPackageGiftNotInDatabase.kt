/*
 * Fails the optional callback with code 10001 when a package gift is missing from the database.
 */
package com.lorranex.turnover.gift.cache

import com.lorranex.turnover.gift.IGiftCallback

private suspend fun notifyPackageGiftNotInDatabase(callback: IGiftCallback<*>?) {
    callback?.onFail(10001, "not in the database")
}
