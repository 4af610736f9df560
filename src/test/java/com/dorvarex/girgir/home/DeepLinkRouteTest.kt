package com.dorvarex.girgir.home

import android.app.Activity
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A girgir:// link opens its screen; one with a bad or missing parameter opens nothing. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkRouteTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun linkOpensItsScreen() {
        assertTrue(UriServiceImpl().route(activity, "girgir://UDB/LoginAction"))
        assertEquals(
            "com.dorvarex.girgir.login.activity.LoginActivity",
            shadowOf(activity).nextStartedActivity.component?.className
        )
    }

    @Test
    fun vipLinkOpensTheVipPage() {
        assertTrue(UriServiceImpl().route(activity, "girgir://vip?vipLevel=1"))
        assertEquals(
            "com.dorvarex.girgir.revenue.pay.vip.VipActivity",
            shadowOf(activity).nextStartedActivity.component?.className
        )
    }

    @Test
    fun badOrMissingParameterOpensNothing() {
        assertFalse(UriServiceImpl().route(activity, "girgir://dynamic/detail?dynamicId=abc"))
        assertFalse(UriServiceImpl().route(activity, "girgir://Profile/Me?extraMessage=x"))
        assertFalse(UriServiceImpl().route(activity, "girgir://nowhere"))
        assertFalse(UriServiceImpl().route(activity, "girgir://webDialog/h5"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
