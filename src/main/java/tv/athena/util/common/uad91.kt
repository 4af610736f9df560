package tv.athena.util.common

/** The screen width under the masked name its caller uses (嚀). */
object uad91 {
    @JvmStatic fun 嚀(): Int = ScreenUtils.getScreenWidth()
}
