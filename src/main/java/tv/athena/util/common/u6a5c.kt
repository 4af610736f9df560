package tv.athena.util.common

/** The screen size under the masked name its callers use: width (忹) and height (娬). */
object u6a5c {
    @JvmStatic fun 忹(): Int = ScreenUtils.getScreenWidth()
    @JvmStatic fun 娬(): Int = ScreenUtils.getScreenHeight()
}
