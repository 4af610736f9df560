/**
 * The app's channel feature switches. No remote switch feeds them in this build: no channel is
 * restricted, so the code takes its default branches.
 */
object FeatureSwitch {

    object ChannelServiceImpl {

        fun isEnabled(): Boolean = false

        fun isRestricted(): Boolean = false
    }
}
