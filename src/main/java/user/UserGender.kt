package user

import switches.FeatureSwitch

/**
 * The signed-in user's gender.
 */
object UserGender {
    fun isMale(): Boolean = FeatureSwitch.isMale()
}
