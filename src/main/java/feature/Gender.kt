package feature

import app.axis.AxisServices
import com.dorvarex.girgir.profile.api.IUserService

/** The signed-in user's gender (1 male, 0 female, as the user info carries it). */
object Gender {

    fun isMale(): Boolean =
        AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 1
}
