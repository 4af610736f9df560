package com.dorvarex.girgir.login.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.util.UploadUtil
import com.dorvarex.girgir.repository.UserRepository
import com.girgir.proto.nano.GirgirUser
import log.LogUtil
import java.util.Calendar
import java.util.Date

/**
 * State of the registration info screen (nickname, gender, birthday, avatar, invite code) and the
 * registration itself: the filled-in user goes to girgirUser's login with the phone number.
 */
class ConfirmInfoViewModel : ViewModel() {

    /** An avatar address and whether the user picked it (then it is loaded with a loading dialog). */
    data class HeadUrlData(val isUserOpt: Boolean, val headUrl: String)

    var uid = 0L
    var uno = 0L
    /** 1 male, 0 female. */
    var gender = 1
    var phoneNumber = ""
    var nickname = ""
    var loginType = 0
    var inviteCode = ""

    /**
     * A local file the user chose or the third-party avatar downloaded; empty for none. It is
     * uploaded, and its uploaded address becomes the avatar.
     */
    var headUrl = ""
        set(value) {
            field = value
            if (value.isNotEmpty()) uploadAvatar(value)
        }

    var isAvatarSelected = false
    var isAvatarLoading = false
    var birthdayShowDefault = true

    var maleAvatarUrls: MutableList<String> = mutableListOf()
    var femaleAvatarUrls: MutableList<String> = mutableListOf()
    var indexMale = 0
    var indexFemale = 0

    val headUrlLiveData = MutableLiveData<HeadUrlData>()
    val birthdayLiveData = MutableLiveData<Date>()
    /** The registration's answer: 0 done, 2 nickname refused, else the server's code and message. */
    val registerResultLiveData = MutableLiveData<Pair<Int, String>>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /** An avatar stands: chosen (or given by the third party) and not still downloading. */
    val isAvatarLoaded: Boolean
        get() = isAvatarSelected && !isAvatarLoading && avatarUrl().isNotEmpty()

    /** The avatar came from the user or the third party: switching gender keeps it. */
    val isAvatarLocked: Boolean
        get() = headUrl.isNotEmpty()

    private var birthday: Calendar = Calendar.getInstance().apply {
        clear()
        set(DEFAULT_BIRTH_YEAR, Calendar.JANUARY, 1)
    }

    fun getBirthday(): Calendar = birthday.clone() as Calendar

    fun setBirthday(date: Date) {
        birthday = Calendar.getInstance().apply { time = date }
        birthdayLiveData.value = date
    }

    fun getBirthdayText(): String = String.format(
        "%d年 - %d月 - %d日",
        birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH) + 1, birthday.get(Calendar.DAY_OF_MONTH)
    )

    fun isRandomAvatarAvailable(): Boolean =
        (if (gender == 1) maleAvatarUrls else femaleAvatarUrls).isNotEmpty()

    private fun avatarUrl(): String = headUrlLiveData.value?.headUrl ?: ""

    private fun uploadAvatar(path: String) {
        isAvatarLoading = true
        UploadUtil.getInstance().upload(path, object : UploadUtil.UploadCallBack {
            override fun onSuccess(url: String?) {
                isAvatarLoading = false
                if (url.isNullOrEmpty()) return
                isAvatarSelected = true
                headUrlLiveData.value = HeadUrlData(true, url)
            }

            override fun onFail() {
                LogUtil.info(TAG, "upload avatar $path failed")
                isAvatarLoading = false
            }
        })
    }

    /** Registers the filled-in user; the answer comes in registerResultLiveData. */
    fun submitRegister() {
        val info = GirgirUser.UserInfo()
        info.uid = uid
        info.nickName = nickname
        info.gender = gender
        info.birthday = birthday.timeInMillis
        info.avatarUrl = avatarUrl()
        LogUtil.info(TAG, "submitRegister uid:$uid gender:$gender")
        loadingLiveData.value = true
        UserRepository.loginSuccess2(info, phoneNumber, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(data: GirgirUser.UserInfo) {
                loadingLiveData.postValue(false)
                registerResultLiveData.postValue(Pair(0, ""))
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.info(TAG, "submitRegister failed $errorCode $desc")
                loadingLiveData.postValue(false)
                registerResultLiveData.postValue(Pair(errorCode, desc))
            }
        }, false, gender, inviteCode)
    }

    companion object {
        private const val TAG = "ConfirmInfoViewModel"
        private const val DEFAULT_BIRTH_YEAR = 1999
    }
}
