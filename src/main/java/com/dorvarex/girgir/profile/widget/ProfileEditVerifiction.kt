/*
 * A FrameLayout that shows the identity-verification entry on the profile edit screen. When
 * attached, it makes the entry open the CaldeTor page and observes the current user info to switch
 * the icon, text, colors and progress between the identificationStatus 1 state and any other
 * state. For users whose gender is 0, it also observes the view model's mission info to show the
 * reward text. Once the user is verified, it completes the real-person avatar mission through
 * completeMission(). The view requires its context to be a ProfileEditActivity, which supplies the
 * shared ProfileEditViewModel and is the lifecycle owner for both observers.
 */
package com.dorvarex.girgir.profile.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.edit.ProfileEditActivity
import com.dorvarex.girgir.profile.edit.ProfileEditViewModel
import com.yy.spf.proto.nano.SpfMission
import kotlinx.android.synthetic.main.profile_widget_edit_verification.view.*
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeContext

class ProfileEditVerifiction @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating in init makes the synthetic child views such as fl_verify and tv_verify
        // available before onAttachedToWindow uses them.
        LayoutInflater.from(context).inflate(2131427863, this)
    }

    /**
     * The lookup is lazy, so the cast to ProfileEditActivity happens only on first use and throws
     * ClassCastException under any other host. NONE skips locking around that first lookup.
     */
    private val profileEditViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(context as ProfileEditActivity).get(ProfileEditViewModel::class.java)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The layout editor has no ProfileEditActivity or services, so click binding and observing
        // are skipped there.
        if (isInEditMode) {
            return
        }

        bindVerifyClick()

        observeVerificationState()
    }

    private fun bindVerifyClick() {
        fl_verify.setOnClickListener {
            // If the service is not found, the click does nothing.
            Axis.getService(ICaldeTorService::class.java)
                ?.toCaldeTorPage(context as ProfileEditActivity, ICaldeTorService.From.ME)
        }
    }

    private fun observeVerificationState() {
        //观察认证信息
        Axis.getService(IUserService::class.java)?.run {
            observeCurrentUserInfo(context as ProfileEditActivity, object : androidx.lifecycle.Observer<GirgirUser.UserInfo> {
                override fun onChanged(userInfo: GirgirUser.UserInfo?) {
                    userInfo?.let {
                        // Status 1 shows the verified look, disables the entry so it can no longer
                        // be clicked, and tries to complete the mission.
                        if (it.identificationStatus == 1) {
                            iv_verify.setImageResource(2131166082)
                            tv_verify.setTextColor(ContextCompat.getColor(RuntimeContext.getAppContext(), 2131034755))
                            tv_verify.setText(context.getString(2131690679))
                            tv_progress_verifiction.setText("· 1/1")
                            tv_progress_verifiction.setTextColor(ContextCompat.getColor(RuntimeContext.getAppContext(), 2131034752))
                            fl_verify.setEnabled(false)
                            completeMission()
                        } else {
                            iv_verify.setImageResource(2131166083)
                            tv_verify.setTextColor(ContextCompat.getColor(RuntimeContext.getAppContext(), 2131034752))
                            tv_verify.setText(context.getString(2131690680))
                            // If realpersonAvatar is unfinished with rewardNum 5, the progress
                            // shows the reward string formatted with 5. If it is finished, or the
                            // mission info has not loaded yet (null is not false), the progress
                            // shows "· 0/1".
                            val taskDoneText = if (profileEditViewModel?.missionInfoLiveData?.value?.realpersonAvatar?.isFinish == false) {
                                ResourceUtil.getString(2131691065).format(profileEditViewModel?.missionInfoLiveData?.value?.realpersonAvatar?.rewardNum)
                            } else {
                                "· 0/1"
                            }
                            tv_progress_verifiction.setText(taskDoneText)
                            tv_progress_verifiction.setTextColor(ContextCompat.getColor(RuntimeContext.getAppContext(), 2131034748))
                        }
                    }
                }
            })
        }

        //收到任务信息回调
        Axis.getService(IUserService::class.java)?.run {
            // Gender is checked once at attach time, so this observer is registered only when the
            // current user's gender is 0 at that moment.
            if (getCurrentUserInfo()?.gender == 0) {
                profileEditViewModel?.missionInfoLiveData?.observe(
                    context as ProfileEditActivity,
                    object : androidx.lifecycle.Observer<SpfMission.GetPersonaldataMissionInfoResp?> {
                        override fun onChanged(missionInfoResp: SpfMission.GetPersonaldataMissionInfoResp?) {
                            // The status is re-read from the user service rather than the
                            // response, so mission info that arrives after verification still
                            // triggers completion.
                            val identification = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.identificationStatus == 1
                            if (identification) {
                                completeMission()
                            } else {
                                //认证进度
                                missionInfoResp?.run {
                                    // The text is changed only while the mission is unfinished;
                                    // otherwise the value set by the user-info observer stays.
                                    if (realpersonAvatar?.isFinish == false) {
                                        tv_progress_verifiction?.run {
                                            text = "${ResourceUtil.getString(2131691065).format(realpersonAvatar?.rewardNum)}"
                                        }
                                        tv_progress_verifiction?.run {
                                            setTextColor(ContextCompat.getColor(RuntimeContext.getAppContext(), 2131034748))
                                        }
                                    }
                                }
                            }
                        }

                    })
            }
        }


    }

    private fun completeMission() {
        Axis.getService(IUserService::class.java)?.run {
            if (getCurrentUserInfo()?.gender == 0) {
                // Completion proceeds only when the gender is 0, cached mission info exists, and
                // realpersonAvatar is unfinished. The id and type are then read from the live
                // data's current value, and the method returns silently if either one is null.
                profileEditViewModel.getCachedMissionInfo()?.run {
                    if (realpersonAvatar?.isFinish == false) {
                        val missionId = profileEditViewModel.missionInfoLiveData.value?.realpersonAvatar?.missionId ?: return
                        val missionType = profileEditViewModel.missionInfoLiveData.value?.realpersonAvatar?.missionType ?: return
                        profileEditViewModel.completePersonalDataMission(
                            missionId,
                            missionType,
                            object : IDataCallback<SpfMission.CompletePersonaldataMissionResp> {
                                override fun onDataLoaded(result: SpfMission.CompletePersonaldataMissionResp) {
                                    // On success the toast shows the reward string formatted with
                                    // rewardNum; on failure it shows the server's desc.
                                    ToastUtil2.showToast(ResourceUtil.getString(2131691065).format(
                                        profileEditViewModel.missionInfoLiveData.value?.realpersonAvatar?.rewardNum
                                    ))
                                }

                                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                    ToastUtil2.showToast(desc)
                                }
                            })
                    }
                }
            }
        }
    }
}
