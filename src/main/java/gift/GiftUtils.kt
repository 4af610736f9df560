package gift

import switches.FeatureSwitch

/** Gift rules shared by the screens that show gift prices. */
object GiftUtils {
    /** Whether gifts are paid in diamonds here (the guard-diamonds switch). */
    fun isDiamondConsume(): Boolean = FeatureSwitch.isGuardDiamondsEnabled()
}
