/*
 * Pure mapping checks on DealJumpUtil.match: each assertion feeds it a parsed Uri and compares the
 * GirgirUriConstant it returns, with null meaning the link has no route.
 */
package com.dorvarex.girgir.home

import android.net.Uri
import com.dorvarex.girgir.schemalaunch.DealJumpUtil
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which route of GirgirUriConstant a girgir:// link stands for. */
@RunWith(RobolectricTestRunner::class)
class UriRouteTest {

    @Test
    fun sameHostAndPathToldApartByQuery() {
        // The same imChat/detail host and path give IM_CHAT with a uid query but IM with subTab,
        // so the query alone decides the route.
        assertEquals(GirgirUriConstant.IM_CHAT, DealJumpUtil.match(Uri.parse("girgir://imChat/detail?uid=42")))
        assertEquals(GirgirUriConstant.IM, DealJumpUtil.match(Uri.parse("girgir://imChat/detail?subTab=1")))
        assertEquals(GirgirUriConstant.DYNAMIC_DETAIL, DealJumpUtil.match(Uri.parse("girgir://dynamic/detail?dynamicId=7")))
        assertEquals(GirgirUriConstant.DYNAMIC_PUBLISH, DealJumpUtil.match(Uri.parse("girgir://dynamic/publish")))
    }

    @Test
    fun unknownOrForeignLinksHaveNoRoute() {
        assertNull(DealJumpUtil.match(Uri.parse("girgir://nowhere/at/all")))
        // The host and path are those of DYNAMIC_PUBLISH, but the https scheme leaves the link
        // unmatched.
        assertNull(DealJumpUtil.match(Uri.parse("https://dynamic/publish")))
        // A null Uri is accepted and yields null rather than throwing.
        assertNull(DealJumpUtil.match(null))
    }
}
