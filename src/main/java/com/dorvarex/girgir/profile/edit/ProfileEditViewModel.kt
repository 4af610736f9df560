/*
 * Backs a profile editing screen with picker dialogs for single profile fields, the save path to
 * the server, birthday parsing, base option lists and the personal data mission status. Each
 * setter first checks the network, then writes the picked value straight into the UserInfo object
 * returned by IUserService.getCurrentUserInfo(), and then calls saveUserInfo2. saveUserInfo2 sends
 * that object plus a one-key map built by collectUserInfo to UserRepository.updateUserInfo.
 * Mission info flows from MissionRepository into missionInfoLiveData, and each update made here is
 * followed by refreshProfileComplete, which derives profileCompleteLiveData from it. birthCalendar
 * is created only by initBirthday, so setBirthDate can change it only after that call.
 */
package com.dorvarex.girgir.profile.edit

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirUser.GetBaseInfosResp
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.repository.MissionRepository
import com.dorvarex.girgir.repository.UserRepository
import com.dorvarex.girgir.service.request.RequestResult
import com.yy.simpleui.timepicker.OptionsPickerView
import com.yy.simpleui.timepicker.OptionsPickerView.OnOptionsSelectListener
import com.yy.spf.proto.nano.SpfMission.CompletePersonaldataMissionResp
import com.yy.spf.proto.nano.SpfMission.GetPersonaldataMissionInfoResp
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.launch
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.util.AppUtils
import tv.athena.util.NetworkUtils

/**
 * Results reach the view through the LiveData fields below, except saveUserInfo2 and
 * completePersonalDataMission, which also report through an optional IDataCallback.
 */
class ProfileEditViewModel : ViewModel() {

    /**
     * Profile field names used as keys in the map that collectUserInfo builds for
     * UserRepository.updateUserInfo; the public ones can also be passed to saveUserInfo2 from
     * outside this class.
     */
    companion object {
        val nickNameKey = "nickName"
        val avatarUrlKey = "avatarUrl"
        private val genderKey = "gender"
        val birthdayKey = "birthday"
        private val countryKey = "country"
        private val provinceKey = "province"
        val cityKey = "city"
        private val locationKey = "location"
        private val maritalStatusKey = "maritalStatus"
        private val religionKey = "religion"
        val aboutMeKey = "aboutMe"
        private val userLanguageKey = "userLanguage"
        val occupationKey = "occupation"
        private val incomeKey = "income"
        private val educationKey = "education"
        private val heightKey = "height"
        private val emotionStatusKey = "emotionStatus"
        private val appointmentStatusKey = "appointmentStatus"
        private val residenceStatusKey = "residenceStatus"
        private val bmarriageCohabitationKey = "bmarriageCohabitation"
        private val buyhouseStatusKey = "buyhouseStatus"
        private val buycarStatusKey = "buycarStatus"
        private val weightKey = "weight"

        /**
         * The three update keys have no branch in collectUserInfo, so they add nothing to the map;
         * saveUserInfo2 turns them into the photo wall, interests and personalities flags instead.
         */
        val updatePhotoWallKey = "updatePhotoWall"

        val updateInterestsKey = "updateInterests"

        val updatePersonalitiesKey = "updatePersonalities"

        /**
         * Birthday published to the view; isInit is true when the value comes from initBirthday
         * and false when it comes from setBirthDate.
         */
        class DateState(val date: Date?, val isInit: Boolean)
    }

    /**
     * If initBirthday has not run yet, birthCalendar is null and only the LiveData receives the
     * new date.
     */
    fun setBirthDate(date: Date) {
        birthCalendar?.time = date
        dateStateLiveData.value = DateState(date, false)
    }

    /**
     * The private setter means only initBirthday replaces the calendar, while setBirthDate changes
     * its time in place.
     */
    var birthCalendar: Calendar? = null
        private set

    val dateStateLiveData = MutableLiveData<DateState>()

    /**
     * default: "1999-01-01"
     */
    var birthdayText = "1999-01-01"

    /**
     * The four base lists are filled by loadBaseInfo from one GetBaseInfosResp and stay unset if
     * that request fails.
     */
    val interestsLiveData = MutableLiveData<List<GirgirUser.InterestBase>>()

    val personalitiesLiveData = MutableLiveData<List<GirgirUser.Personality>>()

    val voiceCardGuidesLiveData = MutableLiveData<List<GirgirUser.VoiceCardGuideBase>>()

    val occupationsLiveData: MutableLiveData<List<GirgirUser.OccupationBase>>? = MutableLiveData()

    /**
     * whether a step of the personal data mission is still unfinished
     */
    val profileCompleteLiveData = MutableLiveData<Boolean>()

    /**
     * save personal data mission information
     */
    val missionInfoLiveData = MutableLiveData<GetPersonaldataMissionInfoResp>()

    /**
     * Only a current user whose gender is 0, treated here as female, can get true; any other
     * gender, or no user service or current user, yields false. Steps that are null in the mission
     * info are skipped, and with no mission info the result is false. Example: aboutme.isFinish is
     * false and every other present step is finished, which gives true.
     */
    fun refreshProfileComplete() {
        val isFemale = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0
        if (isFemale) {
            // true as soon as one existing mission step is not finished yet
            profileCompleteLiveData.value = missionInfoLiveData.value?.let {
                it.realpersonAvatar?.isFinish == false || it.aboutme?.isFinish == false || it.photowall?.isFinish == false || it.interests?.isFinish == false || it.personalities?.isFinish == false
            } ?: false // default value: false
        } else {
            profileCompleteLiveData.value = false
        }
    }

    /**
     * Reads birthdayText, so callers set that text first, and must run before setBirthDate can
     * move birthCalendar.
     */
    fun initBirthday() {
        birthCalendar = parseBirthday(birthdayText)
        dateStateLiveData.value = DateState(birthCalendar?.time, true)
    }

    /**
     * Expects yyyy-MM-dd with digits at fixed positions; only the length is checked. Example:
     * "1999-01-01" gives year 1999, month 1 - 1 = 0 and day 1.
     */
    private fun parseBirthday(birthdayText: String): Calendar {
        val ca = Calendar.getInstance()

        if (birthdayText.length == 10) {

            val year = birthdayText.substring(0, 4).toInt()
            // Calendar months start at 0, so "01" becomes 0 and "12" becomes 11.
            val month = birthdayText.substring(5, 7).toInt() - 1
            val date = birthdayText.substring(8).toInt()

            // Only the date fields change; hour, minute and second stay those of
            // Calendar.getInstance().
            ca.set(year, month, date)
        } else {
            // Any length other than 10, including an empty string, falls back to January 1 of the
            // year 18 years before the current one.
            ca.set(ca[Calendar.YEAR] - 18, 0, 1)
        }

        return ca
    }

    /**
     * Nothing happens if IUserService is not available, and on failure only a log line is written,
     * so the LiveData keep their previous values.
     */
    fun loadBaseInfo() {
        val service = Axis.getService(IUserService::class.java)
        service?.getBaseInfo(object : IDataCallback<GetBaseInfosResp> {
            override fun onDataLoaded(result: GetBaseInfosResp) {
                Logger.i("ProfileEditViewModel", "getBaseInfo() onDataLoaded() result: $result")
                // Each array of the response is copied into an ArrayList before it is published.
                interestsLiveData.value = result.interestBases.toCollection(ArrayList())
                personalitiesLiveData.value = result.personalities.toCollection(ArrayList())
                occupationsLiveData?.value = result.occupationBases.toCollection(ArrayList())
                voiceCardGuidesLiveData.value = result.voiceCardGuideBases.toCollection(ArrayList())
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                Logger.i("ProfileEditViewModel", "getBaseInfo() onDataNotAvailable() errorCode: $errorCode, desc: $desc")
            }
        })
    }

    /**
     * Returns a map that holds only the requested keys this chain recognises, each value converted
     * to a string from the current UserInfo. Unknown keys add nothing, a repeated key writes the
     * same entry again, and with no current user the map is empty. Example:
     * collectUserInfo(heightKey) with height 170 gives {"height" to "170"}.
     */
    fun collectUserInfo(vararg key: String): HashMap<String, String> {
        val service = Axis.getService(IUserService::class.java)
        val userInfo = service?.getCurrentUserInfo()

        val map = HashMap<String, String>()

        userInfo?.let {
            key.forEach {
                if (it == nickNameKey) {
                    map[nickNameKey] = userInfo.nickName
                } else if (it == avatarUrlKey) {
                    map[avatarUrlKey] = userInfo.avatarUrl
                } else if (it == genderKey) {
                    map[genderKey] = userInfo.gender.toString()
                } else if (it == birthdayKey) {
                    map[birthdayKey] = userInfo.birthday.toString()
                } else if (it == countryKey) {
                    map[countryKey] = userInfo.country
                } else if (it == provinceKey) {
                    map[provinceKey] = userInfo.province
                } else if (it == cityKey) {
                    map[cityKey] = userInfo.city
                } else if (it == maritalStatusKey) {
                    map[maritalStatusKey] = userInfo.maritalStatus.toString()
                } else if (it == religionKey) {
                    map[religionKey] = userInfo.religion
                } else if (it == aboutMeKey) {
                    map[aboutMeKey] = userInfo.aboutMe
                } else if (it == userLanguageKey) {
                    map[userLanguageKey] = userInfo.userLanguage
                } else if (it == occupationKey) {
                    // Occupation is sent as its id, not as the whole object.
                    map[occupationKey] = userInfo.occupation.occupationId.toString()
                } else if (it == locationKey) {
                    map[locationKey] = userInfo.location
                } else if (it == incomeKey) {
                    map[incomeKey] = userInfo.income
                } else if (it == educationKey) {
                    map[educationKey] = userInfo.education
                } else if (it == heightKey) {
                    map[heightKey] = userInfo.height.toString()
                } else if (it == emotionStatusKey) {
                    map[emotionStatusKey] = userInfo.emotionStatus.toString()
                } else if (it == appointmentStatusKey) {
                    map[appointmentStatusKey] = userInfo.appointmentStatus.toString()
                } else if (it == residenceStatusKey) {
                    map[residenceStatusKey] = userInfo.residenceStatus.toString()
                } else if (it == bmarriageCohabitationKey) {
                    map[bmarriageCohabitationKey] = userInfo.bmarriageCohabitation.toString()
                } else if (it == buyhouseStatusKey) {
                    map[buyhouseStatusKey] = userInfo.buyhouseStatus.toString()
                } else if (it == buycarStatusKey) {
                    map[buycarStatusKey] = userInfo.buycarStatus.toString()
                } else if (it == weightKey) {
                    map[weightKey] = userInfo.weight.toString()
                }
            }
        }

        return map
    }

    /**
     * Sends the whole current UserInfo plus collectUserInfo(key) to UserRepository.updateUserInfo;
     * each of the three flags is true only when key equals the matching update key. The setters
     * write the new value into that same object first, so they must call this afterwards. With no
     * current user nothing is sent and callback is never called.
     */
    fun saveUserInfo2(hiidoKey1: String, hiidoKey3: String, key: String, callback: IDataCallback<UserInfo>? = null) {


        Logger.d("ProfileEditViewModel", "saveUserInfo() key = $key")

        val userService = Axis.getService(IUserService::class.java)
        val userInfo = userService?.getCurrentUserInfo()
        userInfo?.let {
            UserRepository.updateUserInfo(userInfo, object : IDataCallback<UserInfo> {
                override fun onDataLoaded(result: UserInfo) {
                    // Only these hiidoKey1 values show the saved toast; the setters in this class
                    // pass "5" or "7", so they save without it.
                    when (hiidoKey1) {
                        "1", "2", "8", "9", "11" -> {
                            ToastUtil2.show(R.string.save_successful)
                        }
                    }
                    callback?.onDataLoaded(result)
                    Logger.i("ProfileEditViewModel", "updateUserInfo success ,result -= $result")
                    // Gender 1 is sent as "1"; every other value is sent as "0".
                    val sex = if (userInfo.gender == 1) "1" else "0"
                    // hiidoKey1 "0" suppresses the event; otherwise it is sent with "20203",
                    // "0010", hiidoKey1, the sex value and hiidoKey3.
                    if (hiidoKey1 != "0") {
                        val ihiido = Axis.getService(IHiido::class.java)
                        ihiido?.sendEvent("20203", "0010", hiidoKey1, sex, hiidoKey3)
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.onDataNotAvailable(errorCode, desc)

                    Logger.i("ProfileEditViewModel", "updateUserInfo error ,errorCode = $errorCode,desc = $desc")

                    // The setters have already written the rejected value into the current
                    // UserInfo; here the full info for the logged-in uid is requested again from
                    // IUserService.
                    val userService = Axis.getService(IUserService::class.java)
                    userService?.getUserInfo(AuthManager.getUid(), null, IUserService.DataType.ALL_INFO)
                }
            }, collectUserInfo(key), key == updatePhotoWallKey, key == updateInterestsKey, updatePersonalities = key == updatePersonalitiesKey)
        }

    }

    /**
     * Called by MaritalOptionsListener with 2, 1 or 3; a null argument is stored as 0.
     */
    internal fun setMaritalStatus(maritalStatus: Int?, hiidoKey3: String) {
        // Without a network the method toasts and returns before touching the user object, so
        // nothing is changed or sent; every setter below starts with the same check.
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        // The value is written into the cached current UserInfo in place, because saveUserInfo2
        // and collectUserInfo read that object instead of taking the value as an argument.
        Axis.getService(IUserService::class.java)?.let { iUserService ->
            iUserService?.getCurrentUserInfo()?.let {
                it.maritalStatus = maritalStatus ?: 0
            }
        }
        // hiidoKey1 "5" means no toast on success, but the event is still sent.
        saveUserInfo2("5", hiidoKey3, maritalStatusKey)
    }

    /**
     * Called by ReligionOptionsListener with one of its fixed key strings, which is stored
     * unchanged and saved with hiidoKey1 "7".
     */
    internal fun setReligion(religion: String, hiidoKey3: String) {
        Logger.d("ProfileEditViewModel", "setUserFaithText religion = $religion")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.religion = religion
            }
        }
        saveUserInfo2("7", hiidoKey3, religionKey)
    }

    /**
     * Single-column picker over six income labels that opens on index 0; the chosen label itself,
     * not its index, is stored through setIncome with that method's default hiidoKey3 "2".
     */
    fun showIncomeDialog2(context: Context, hiidoKey3: String) {
        val list = arrayListOf("10万以下", "10万~20万", "20万~30万", "30万~50万", "50万~100万", "100万以上")
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showIncomeDialog() $options1, $options2, $options3, $v")
                    // options1 indexes list directly, so it must stay within the six entries given
                    // to setPicker.
                    setIncome(list[options1])
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(0)
                .isDialog(false)
                .build()
        // setPicker with one list gives one column, so options2 and options3 are not read.
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Stores the label string, then saves incomeKey with hiidoKey1 "7".
     */
    private fun setIncome(income: String, hiidoKey3: String = "2") {
        Logger.d("ProfileEditViewModel", "setIncomeText() income = $income")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.income = income
            }
        }
        saveUserInfo2("7", hiidoKey3, incomeKey)
    }

    /**
     * Internal so EducationOptionsListener in this package can call it with the picked label; it
     * saves educationKey with hiidoKey1 "7".
     */
    internal fun setEducation(education: String, hiidoKey3: String = "2") {
        Logger.d("ProfileEditViewModel", "setEducationText() education = $education")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.education = education
            }
        }
        saveUserInfo2("7", hiidoKey3, educationKey)
    }

    /**
     * Offers 61 entries, 150cm to 210cm inclusive, and index i maps to 150 + i centimetres, so
     * index 0 is 150 and the last index, 60, is 210.
     */
    fun showHeightDialog(context: Context, hiidoKey3: String) {
        val list = ArrayList<String>()

        for (i in 150..210) {
            list.add("${i}cm")
        }
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showIncomeDialog() $options1, $options2, $options3, $v")
                    // The picker opens on index 15, which saves 165 if confirmed unchanged.
                    setHeight(150 + options1)
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(15)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Stores the height as an integer in centimetres, then saves heightKey with setHeight's
     * default hiidoKey3 "2".
     */
    private fun setHeight(height: Int, hiidoKey3: String = "2") {
        Logger.d("ProfileEditViewModel", "setHeightText() height = $height")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.height = height
            }
        }
        saveUserInfo2("7", hiidoKey3, heightKey)
    }

    /**
     * Two entries, each saved as index + 1; unlike income and height, the caller's hiidoKey3 is
     * passed on to the event.
     */
    fun showEmotionalDialog(context: Context, hiidoKey3: String) {
        val list = arrayListOf("单身", "恋爱中")
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showEmotionalDialog() $options1, $options2, $options3, $v")
                    when (options1) {
                        0 -> setEmotionStatus(1, hiidoKey3)
                        1 -> setEmotionStatus(2, hiidoKey3)
                    }
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(0)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Same network check, in-place write and save as the other setters, using emotionStatusKey.
     */
    private fun setEmotionStatus(emotionStatus: Int, hiidoKey3: String) {
        Logger.d("ProfileEditViewModel", "setEmotionalStatus() status = $emotionStatus")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.emotionStatus = emotionStatus
            }
        }
        saveUserInfo2("7", hiidoKey3, emotionStatusKey)
    }

    /**
     * Index 0 becomes appointmentStatus 1 and index 1 becomes 2; any other index saves nothing.
     */
    fun showAppointmentDialog2(context: Context, hiidoKey3: String) {
        val list = arrayListOf("是", "否")

        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showAppointmentDialog() $options1, $options2, $options3, $v")
                    when (options1) {
                        0 -> setAppointmentStatus(1, hiidoKey3)
                        1 -> setAppointmentStatus(2, hiidoKey3)
                    }
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(0)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    private fun setAppointmentStatus(appointmentStatus: Int, hiidoKey3: String) {
        Logger.d("ProfileEditViewModel", "setAppointmentStatus() status = $appointmentStatus")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.appointmentStatus = appointmentStatus
            }
        }
        saveUserInfo2("7", hiidoKey3, appointmentStatusKey)
    }

    /**
     * Five entries mapped to residenceStatus 1 to 5, each index + 1; an index outside 0..4 saves
     * nothing.
     */
    fun showResidenceStatusDialog2(context: Context, hiidoKey3: String) {
        val list = arrayListOf("住自己买的房", "租房自住", "与人合租", "住宿舍", "与父母同住")
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showResidenceStatusDialog() $options1, $options2, $options3, $v")
                    when (options1) {
                        0 -> setResidenceStatus2(1, hiidoKey3)
                        1 -> setResidenceStatus2(2, hiidoKey3)
                        2 -> setResidenceStatus2(3, hiidoKey3)
                        3 -> setResidenceStatus2(4, hiidoKey3)
                        4 -> setResidenceStatus2(5, hiidoKey3)
                    }
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(0)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Saves residenceStatusKey with hiidoKey1 "7" and the hiidoKey3 forwarded from the dialog.
     */
    private fun setResidenceStatus2(residenceStatus: Int, hiidoKey3: String) {
        Logger.d("ProfileEditViewModel", "setResidenceStatus() status = $residenceStatus")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.residenceStatus = residenceStatus
            }
        }
        saveUserInfo2("7", hiidoKey3, residenceStatusKey)
    }

    /**
     * Two entries mapped to 1 and 2, with the caller's hiidoKey3 forwarded to the event sent after
     * a successful save.
     */
    fun showBMarriageCohabitationDialog2(context: Context, hiidoKey3: String) {
        val list = arrayListOf("接受", "不接受")
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showBMarriageCohabitationDialog() $options1, $options2, $options3, $v")
                    when (options1) {
                        0 -> setBMarriageCohabitation2(1, hiidoKey3)
                        1 -> setBMarriageCohabitation2(2, hiidoKey3)
                    }
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(0)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    private fun setBMarriageCohabitation2(bmarriageCohabitation: Int, hiidoKey3: String) {
        Logger.d("ProfileEditViewModel", "setBMarriageCohabitation() status = $bmarriageCohabitation")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.bmarriageCohabitation = bmarriageCohabitation
            }
        }
        saveUserInfo2("7", hiidoKey3, bmarriageCohabitationKey)
    }

    /**
     * Three entries mapped to buyhouseStatus 1 to 3, each index + 1.
     */
    fun showBuyHouseStatusDialog2(context: Context, hiidoKey3: String) {
        val list = arrayListOf("已购房", "暂未购房", "计划购房")
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showBuyHouseStatusDialog() $options1, $options2, $options3, $v")
                    when (options1) {
                        0 -> setBuyHouseStatus2(1, hiidoKey3)
                        1 -> setBuyHouseStatus2(2, hiidoKey3)
                        2 -> setBuyHouseStatus2(3, hiidoKey3)
                    }
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(0)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    private fun setBuyHouseStatus2(buyhouseStatus: Int, hiidoKey3: String) {
        Logger.d("ProfileEditViewModel", "setBuyHouseStatus() status = $buyhouseStatus")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.buyhouseStatus = buyhouseStatus
            }
        }
        saveUserInfo2("7", hiidoKey3, buyhouseStatusKey)
    }

    /**
     * Four entries mapped to buycarStatus 1 to 4, each index + 1; the picker opens on the first
     * entry.
     */
    fun showBuyCarStatusDialog2(context: Context, hiidoKey3: String) {
        val list = arrayListOf("已购车（豪华型）", "已购车（中档）", "已购车（经济型）", "暂未购车")
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showBuyCarStatusDialog() $options1, $options2, $options3, $v")
                    when (options1) {
                        0 -> setBuyCarStatus2(1, hiidoKey3)
                        1 -> setBuyCarStatus2(2, hiidoKey3)
                        2 -> setBuyCarStatus2(3, hiidoKey3)
                        3 -> setBuyCarStatus2(4, hiidoKey3)
                    }
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(0)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    private fun setBuyCarStatus2(buycarStatus: Int, hiidoKey3: String) {
        Logger.d("ProfileEditViewModel", "setBuyCarStatus() status = $buycarStatus")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.buycarStatus = buycarStatus
            }
        }
        saveUserInfo2("7", hiidoKey3, buycarStatusKey)
    }

    /**
     * Builds 46 entries: a lower bound label, one entry for each of 46 to 89 kilograms, and an
     * upper bound label.
     */
    fun showBodyWeightDialog2(context: Context, hiidoKey3: String) {
        val list = ArrayList<String>()
        list.add("45公斤及以下")
        for (i in 46..89) {
            list.add("${i}公斤")
        }
        list.add("90公斤及以上")
        val pvOptions = OptionsPickerView.Builder(context,
                OnOptionsSelectListener { options1, options2, options3, v ->
                    Logger.i("ProfileEditViewModel", "showBodyWeightDialog() $options1, $options2, $options3, $v")
                    // Index 0 gives 45, index 1 gives 46, index 44 gives 89 and the last index,
                    // 45, gives 90, so the two end labels are stored as 45 and 90; the initial
                    // index 5 gives 50.
                    setWeight(46+options1-1)
                })
                .setCancelText(context.getString(R.string.wind_cancel_text))
                .setCancelColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSubmitText(context.getString(R.string.wind_submit_text))
                .setSubmitColor(ContextCompat.getColor(AppUtils.getAppContext(), R.color.color_333333))
                .setSelectOptions(5)
                .isDialog(false)
                .build()
        pvOptions.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Receives a value from 45 to 90 from showBodyWeightDialog2 and saves weightKey with its
     * default hiidoKey3 "2".
     */
    private fun setWeight(weight: Int, hiidoKey3: String = "2") {
        Logger.d("ProfileEditViewModel", "setBodyWeightText() weight = $weight")
        if (!NetworkUtils.isNetworkAvailable(AppUtils.getAppContext())) {
            ToastUtil2.show(R.string.network_unavailable)
            return
        }
        Axis.getService(IUserService::class.java)?.let { it ->
            it.getCurrentUserInfo()?.let {
                it.weight = weight
            }
        }
        saveUserInfo2("7", hiidoKey3, weightKey)
    }

    /**
     * Request personal data mission complete status
     */
    fun loadPersonalDataMissionInfo() {
        // viewModelScope runs on the main dispatcher and is cancelled when the ViewModel is
        // cleared, so setting .value directly is allowed here.
        viewModelScope.launch {
            val result =
                    MissionRepository.fetchPersonalDataMissionInfo()
            when (result) {
                is RequestResult.SuccessResult -> {
                    // The response is cached before it is published, and refreshProfileComplete
                    // comes after the LiveData update because it reads missionInfoLiveData.value.
                    MissionRepository.saveCache(result.data)
                    missionInfoLiveData.value = result.data
                    refreshProfileComplete()
                }
                is RequestResult.ErrorResult -> {
                    // On error observers still get a value: a new response that carries only the
                    // error code and is not cached.
                    missionInfoLiveData.value = GetPersonaldataMissionInfoResp().also { it.code = result.code }
                    refreshProfileComplete()
                }
            }
        }
    }

    /**
     * Get mission complete status cache
     */
    fun getCachedMissionInfo(): GetPersonaldataMissionInfoResp? = MissionRepository.getCachedInfo()

    /**
     * Complete personal data mission
     */
    fun completePersonalDataMission(missionId: Long, uploadType: Int, callback: IDataCallback<CompletePersonaldataMissionResp>? = null) {
        // Copies each step's isFinish from the response onto the existing mission info object in
        // place; a step missing from the response becomes false, and if no mission info has been
        // loaded yet nothing is copied.
        viewModelScope.launch {
            val result =
                    MissionRepository.completePersonalDataMission(missionId, uploadType)
            when (result) {
                is RequestResult.SuccessResult -> {
                    val completePersonaldataMissionResp = result?.data
                    missionInfoLiveData.value?.realpersonAvatar?.isFinish = completePersonaldataMissionResp?.realpersonAvatar?.isFinish ?: false
                    missionInfoLiveData.value?.aboutme?.isFinish = completePersonaldataMissionResp?.aboutme?.isFinish ?: false
                    missionInfoLiveData.value?.photowall?.isFinish = completePersonaldataMissionResp?.photowall?.isFinish ?: false
                    missionInfoLiveData.value?.personalities?.isFinish = completePersonaldataMissionResp?.personalities?.isFinish ?: false
                    missionInfoLiveData.value?.interests?.isFinish = completePersonaldataMissionResp?.interests?.isFinish ?: false

                    // Caches the changed object, which is null if no mission info was loaded.
                    MissionRepository.saveCache(missionInfoLiveData.value)

                    // Recomputed after the copy so profileCompleteLiveData reflects the new flags
                    // before the callback runs.
                    refreshProfileComplete()
                    callback?.onDataLoaded(result.data!!)
                    // LiveData does not notice changes made in place, so the same object is posted
                    // again; postValue delivers it later, after callback has already run.
                    missionInfoLiveData.postValue(missionInfoLiveData.value)
                }
                is RequestResult.ErrorResult -> {
                    // A null error message reaches the callback as an empty string.
                    callback?.onDataNotAvailable(result.code, result.message ?: "")
                }
            }
        }
    }
}
