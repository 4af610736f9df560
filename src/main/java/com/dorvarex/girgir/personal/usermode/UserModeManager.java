/*
 * Keeps the process-wide teenager (youth) mode state: the current GirgirUser.YouthMode, a per-user
 * UserMode stored as JSON in AppStorage, and a TeenagerConfig read from AppConfigV2. The enable
 * and disable calls send a YouthMode through UserRepository.saveYouthMode, and only on success
 * pass a mode to updateTeenagerMode. updateTeenagerMode posts that mode to teenagerModeLiveData
 * and, when the mode is on, makes the video chat service leave the current room.
 * needShowEntryDialog combines mode, config, stored UserMode and today's date, and
 * restoreTeenagerModeInfo publishes that answer through modeStateLiveData. getTeenagerConfig is
 * also what loads the stored UserMode, so userMode holds defaults until it is first called. A
 * LogoutEvent delivered by the binder triggers resetTeenagerMode.
 */
package com.dorvarex.girgir.personal.usermode;

import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import auth.UserSession;

import axis.ServiceHub;

import com.duowan.voice.videochat.api.IVideoChatService;
import com.girgir.proto.nano.GirgirUser;
import com.dorvarex.girgir.commonresource.callback.IDataCallback;
import com.dorvarex.girgir.framework.appconfig.AppConfigKey;
import com.dorvarex.girgir.framework.appconfig.AppConfigV2;
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData;
import com.dorvarex.girgir.personal.api.IPersonalService;
import com.dorvarex.girgir.profile.api.IUserService;
import com.dorvarex.girgir.repository.UserRepository;
import com.google.gson.Gson;

import event.LogoutEvent;

import java.util.Calendar;

import app.log.LogFacade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import state.ModeState;

import storage.AppStorage;

import tv.athena.annotation.MessageBinding;
import tv.athena.core.sly.Sly;
import tv.athena.util.FP;

/**
 * <p>
 *     状态管理器
 * </p>
 *
 */
public final class UserModeManager {

    public static final String TAG = "UserModeManager";

    /**
     * Double-checked lazy singleton: volatile makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static volatile UserModeManager instance;

    public static UserModeManager getInstance() {
        if (instance == null) {
            synchronized (UserModeManager.class) {
                if (instance == null) {
                    instance = new UserModeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 青少年运作信息
     */
    public GirgirUser.YouthMode teenagerModeInfo;
    /**
     * Seeded with the initial empty YouthMode and later updated with postValue, unlike
     * modeStateLiveData, which uses setValue.
     */
    public SafeLiveData<GirgirUser.YouthMode> teenagerModeLiveData;

    /**
     * Holds defaults until getTeenagerConfig reads the stored copy; saveUserMode writes it under a
     * key that includes the current uid.
     */
    public UserMode userMode;
    public Gson gson;

    /**
     * Compared against YouthMode.status; isTeenagerModeActive needs exactly 1, while
     * needShowEntryDialog needs exactly 0.
     */
    public static int STATUS_TEENAGER_ON = 1;  // 青少年模式打开
    public static int STATUS_TEENAGER_OFF = 0; // 青少年模式关闭

    /**
     * Carries the open flag and dialog decision built in restoreTeenagerModeInfo;
     * resetTeenagerMode sets it to null.
     */
    public SafeLiveData<ModeState> modeStateLiveData;

    /**
     * Null means the next getTeenagerConfig will fetch the config and reload the stored UserMode.
     */
    public TeenagerConfig teenagerConfig = null;

    public UserModeManager() {
        teenagerModeInfo = new GirgirUser.YouthMode();
        teenagerModeLiveData = new SafeLiveData<>(teenagerModeInfo);
        userMode = new UserMode();
        gson = new Gson();
        modeStateLiveData = new SafeLiveData<>();
        // Registers with Sly so that UserModeManager$$SlyBinder can deliver LogoutEvent to
        // onLogoutSuccess.
        Sly.Companion.subscribe(this);
    }

    @MessageBinding
    public void onLogoutSuccess(LogoutEvent logoutEvent) {
        LogFacade.info(TAG, "onLogoutSuccess");
        resetTeenagerMode();
    }

    public final void saveUserMode() {
        // The key has the uid appended, so each user on the device keeps separate dialog state.
        String content = gson.toJson(userMode);
        AppStorage.getInstance().putString("prefix_user_mode_" + UserSession.getUid(), content);
    }

    public final boolean needShowEntryDialog() {
        // Parts are evaluated left to right, so getTeenagerConfig runs before userMode is read;
        // the log and the check below both see the stored UserMode.
        LogFacade.info(TAG, "needShowEntryDialog mTeenagerModeInfo" + teenagerModeInfo.toString()
                + " mTeenagerConfig" + getTeenagerConfig().toString()
                + " userMode" + userMode.toString()
                + " hasShowEntryDialogToday" + hasShowEntryDialogToday()
                + " enableForNewUserFirstDay" + isEnabledForNewUserFirstDay());

        // All five must hold. Example: a new user with newUserShowFirstDay false gets false from
        // the last term, even when the mode is off and the dialog has not been shown today.
        return teenagerModeInfo.status == STATUS_TEENAGER_OFF &&
                TeenagerConfig.isEnableTeenagerTipDialog(getTeenagerConfig()) &&
                UserMode.isNeedShowEntryDialog(userMode) &&
                !hasShowEntryDialogToday() &&
                isEnabledForNewUserFirstDay(); //新手第一天是否不需要弹窗
    }

    public final void resetTeenagerMode() {
        // Observers receive null here and must handle it before the next restore.
        modeStateLiveData.setValue(null);
        // These defaults stay in memory only because saveUserMode is not called.
        UserMode.setNeedShowEntryDialog(userMode, true);
        UserMode.setLastShowEntryDialogTime(userMode, 0L);
        // Forces the next getTeenagerConfig to refetch the config and reread the stored UserMode
        // for whichever uid is logged in by then, replacing the defaults set above if a stored
        // copy exists.
        teenagerConfig = null;
        updateTeenagerMode(createDisabledModeInfo());
    }

    /**
     * 恢复青少年模式信息，并通知模式状态的观察者
     */
    public void restoreTeenagerModeInfo(GirgirUser.YouthMode modeInfo) {
        // Mutates the caller's object: an off mode keeps no password, so hasPassword then reports
        // false.
        if (modeInfo.status == STATUS_TEENAGER_OFF) {
            modeInfo.password = "";
        }
        updateTeenagerMode(modeInfo);
        LogFacade.info(TAG, "restoreTeenagerModeInfo,mode:" + teenagerModeInfo.status);

        // The open flag comes from the mode just applied; needShowEntryDialog can only be true
        // when it is false.
        boolean open = teenagerModeInfo.status == STATUS_TEENAGER_ON;
        modeStateLiveData.setValue(new ModeState(open,needShowEntryDialog()));
    }

    public void observeTeenagerMode(LifecycleOwner owner, Observer<ModeState> observer) {
        LogFacade.info(TAG, "observerTeenagerMode");
        // Removing this owner's earlier observers first keeps one observer per owner, so repeated
        // calls don't stack callbacks.
        modeStateLiveData.removeObservers(owner);
        modeStateLiveData.observe(owner, observer);
    }

    /**
     * false-新手第一天不需要弹窗
     */
    public final boolean isEnabledForNewUserFirstDay() {
        // Returns false only for a new user when the config disallows showing on the first day.
        boolean newUserShowFirstDay = TeenagerConfig.isNewUserShowFirstDay(getTeenagerConfig());
        IPersonalService personalService = ServiceHub.INSTANCE.getService(IPersonalService.class);
        IUserService userService = ServiceHub.INSTANCE.getService(IUserService.class);
        boolean isNewUser = false;
        // If either service or the current user info is missing, the user counts as not new and
        // the method returns true.
        if (personalService != null && userService != null && userService.getCurrentUserInfo() != null) {
            isNewUser = personalService.isNewUser(userService.getCurrentUserInfo());
        }

        if (isNewUser && !newUserShowFirstDay) {
            LogFacade.info(TAG, "first day no show");
            return false;
        }

        return true;
    }

    public final void updateTeenagerMode(GirgirUser.YouthMode modeInfo) {
        LogFacade.info(TAG, "update teenager mode: " + modeInfo.status);
        // Stored by reference, so later changes to the passed object change the current state too.
        teenagerModeInfo = modeInfo;
        teenagerModeLiveData.postValue(teenagerModeInfo);

        // Turning the mode on makes the user leave any current video chat room.
        if (modeInfo.status == STATUS_TEENAGER_ON) {
            Object service = ServiceHub.INSTANCE.getService(IVideoChatService.class);
            ((IVideoChatService) service).leaveCurrentRoom();
        }
    }

    public void enableTeenagerMode(IDataCallback<Boolean> dataCallback) {
        // 1. 通知服务器进入青少年模式
        // 2. 成功的回调里，更新当前青少年模式状态为开

        GirgirUser.YouthMode mode = new GirgirUser.YouthMode();
        mode.status = STATUS_TEENAGER_ON;
        // Reuses the hash already held, so this path keeps an earlier password; after disable or
        // an off-mode restore it is empty.
        mode.password = teenagerModeInfo.password;

        // Local state changes only in onDataLoaded; on failure teenagerModeInfo stays as it was
        // and the error is passed on.
        UserRepository.INSTANCE.saveYouthMode(mode, new IDataCallback<GirgirUser.SaveYouthModeResp>() {
            @Override
            public void onDataLoaded(@Nullable GirgirUser.SaveYouthModeResp data) {
                LogFacade.info(TAG, "saveTeenagerInfoToServer success");
                // Applies the object that was sent, not anything from the response, which may be
                // null.
                updateTeenagerMode(mode);

                if (dataCallback != null) {
                    dataCallback.onDataLoaded(true);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, @NotNull String desc) {
                LogFacade.info(TAG, "saveTeenagerInfoToServer fail,errorCode:" + errorCode + ",desc:" + desc);
                if (dataCallback != null) {
                    dataCallback.onDataNotAvailable(errorCode, desc);
                }
            }
        });
    }

    /**
     * Stored userMode is loaded only while teenagerConfig is null; once config is cached, later
     * calls do not reread it until resetTeenagerMode clears it.
     */
    public final TeenagerConfig getTeenagerConfig() {
        if (teenagerConfig == null) {
            String key = "prefix_user_mode_" + UserSession.getUid();
            String content = AppStorage.getInstance().getString(key, "");
            if (!TextUtils.isEmpty(content)) {
                userMode = gson.fromJson(content, UserMode.class);
            }

            teenagerConfig = AppConfigV2.INSTANCE
                    .getValue(AppConfigKey.TEENAGER_CONFIG, TeenagerConfig.class);
        }
        return teenagerConfig;
    }

    /**
     * 创建青少年模式处于关闭状态的数据Bean，主要用于登出后的状态重置，
     */
    public final GirgirUser.YouthMode createDisabledModeInfo() {
        GirgirUser.YouthMode modeInfo = new GirgirUser.YouthMode();
        modeInfo.status = STATUS_TEENAGER_OFF;
        modeInfo.password = "";
        return modeInfo;
    }

    public void disableTeenagerMode(IDataCallback<Boolean> dataCallback) {
        // 1. 通知服务器关闭青少年模式
        // 2. 成功的回调里，更新当前青少年模式状态为关闭

        GirgirUser.YouthMode mode = new GirgirUser.YouthMode();
        mode.status = STATUS_TEENAGER_OFF;
        mode.password = "";
        // As with enabling, the state is set to off only after the server confirms.
        UserRepository.INSTANCE.saveYouthMode(mode, new IDataCallback<GirgirUser.SaveYouthModeResp>() {
            @Override
            public void onDataNotAvailable(int errorCode, @NotNull String desc) {
                LogFacade.info(TAG, "saveTeenagerInfoToServer fail,errorCode:" + errorCode + ",desc:" + desc);
                if (dataCallback != null) {
                    dataCallback.onDataNotAvailable(errorCode, desc);
                }
            }

            @Override
            public void onDataLoaded(@Nullable GirgirUser.SaveYouthModeResp data) {
                LogFacade.info(TAG, "saveTeenagerInfoToServer success");
                // Builds a fresh off-mode object that shadows the outer mode instead of reusing
                // it.
                GirgirUser.YouthMode mode = new GirgirUser.YouthMode();
                mode.status = STATUS_TEENAGER_OFF;
                mode.password = "";

                updateTeenagerMode(mode);

                if (dataCallback != null) {
                    dataCallback.onDataLoaded(true);
                }
            }
        });
    }

    public void enableTeenagerModeWithPassword(String password, IDataCallback<Boolean> dataCallback) {
        // 1. 通知服务器进入青少年模式
        // 2. 成功的回调里，更新当前青少年模式状态为开

        GirgirUser.YouthMode mode = new GirgirUser.YouthMode();
        mode.status = STATUS_TEENAGER_ON;
        // Only the MD5 hash is stored and sent; checkPassword hashes its input the same way to
        // compare.
        mode.password = tv.athena.util.crypto.MD5Utils.getMD5String(password);
        UserRepository.INSTANCE.saveYouthMode(mode, new IDataCallback<GirgirUser.SaveYouthModeResp>() {
            @Override
            public void onDataLoaded(@Nullable GirgirUser.SaveYouthModeResp data) {
                LogFacade.info(TAG, "saveTeenagerInfoToServer success");

                updateTeenagerMode(mode);

                if (dataCallback != null) {
                    dataCallback.onDataLoaded(true);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, @NotNull String desc) {
                LogFacade.info(TAG, "saveTeenagerInfoToServer fail,errorCode:" + errorCode + ",desc:" + desc);
                if (dataCallback != null) {
                    dataCallback.onDataNotAvailable(errorCode, desc);
                }
            }
        });
    }

    /**
     * 设置是否需要弹出入口弹窗，并保存
     */
    public void setNeedShowEntryDialog(boolean needShow) {
        // Saved at once, unlike resetTeenagerMode, which changes userMode only in memory.
        UserMode.setNeedShowEntryDialog(userMode, needShow);
        saveUserMode();
    }

    /**
     * 今天是否弹过窗
     */
    public final boolean hasShowEntryDialogToday() {
        // A time of 0, the reset value, falls on the epoch date, so it never matches today and the
        // dialog counts as not shown.
        long time = UserMode.getLastShowEntryDialogTime(userMode);
        Calendar today = Calendar.getInstance();
        Calendar lastShowData = Calendar.getInstance();
        lastShowData.setTimeInMillis(time);
        // Compares calendar fields in the device's default time zone, so "today" means the local
        // calendar day, not the last 24 hours.
        return today.get(Calendar.YEAR) == lastShowData.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == lastShowData.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == lastShowData.get(Calendar.DAY_OF_MONTH);
    }

    public boolean hasPassword() {
        // Disable and an off-mode restore both clear the hash, which makes this false.
        return !FP.isEmpty(teenagerModeInfo.password);
    }

    public boolean isTeenagerModeActive(@Nullable GirgirUser.YouthMode modeInfo) {
        return modeInfo != null && modeInfo.status == STATUS_TEENAGER_ON;
    }

    public LiveData<GirgirUser.YouthMode> getTeenagerModeLiveData() {
        return teenagerModeLiveData;
    }

    public boolean isTeenagerModeActive() {
        return isTeenagerModeActive(teenagerModeInfo);
    }

    /**
     * 停止观察
     */
    public void stopObserving(LifecycleOwner owner) {
        modeStateLiveData.removeObservers(owner);
    }

    public boolean checkPassword(String password) {
        // Hashes the input with the same MD5Utils call as enableTeenagerModeWithPassword and
        // compares it with the stored hash.
        return teenagerModeInfo.password.equals(tv.athena.util.crypto.MD5Utils.getMD5String(password));
    }

    public void setLastShowEntryDialogTime(long time) {
        // Saved at once; hasShowEntryDialogToday reads this value.
        UserMode.setLastShowEntryDialogTime(userMode, time);
        saveUserMode();
    }

    public boolean isNeverShowCheck() {
        // Loads the config, and the stored UserMode with it, if they are not cached yet.
        return TeenagerConfig.isNeverShowCheck(getTeenagerConfig());
    }


    /**
     * Per-user dialog state written by Gson in saveUserMode and read back in getTeenagerConfig;
     * the field names are the JSON keys.
     */
    public static class UserMode {
        public boolean isNeedShowEntryDialog = true;     // 是否需要弹出入口弹窗
        public long lastShowEntryDialogTime;            // 上一次弹窗的时间

        public static boolean isNeedShowEntryDialog(UserMode userMode) {
            return userMode.isNeedShowEntryDialog;
        }

        /**
         * Each setter writes the field and returns the value just written.
         */
        public static boolean setNeedShowEntryDialog(UserMode userMode, boolean needShowEntryDialog) {
            userMode.isNeedShowEntryDialog = needShowEntryDialog;
            return needShowEntryDialog;
        }

        public static long getLastShowEntryDialogTime(UserMode userMode) {
            return userMode.lastShowEntryDialogTime;
        }

        public static long setLastShowEntryDialogTime(UserMode userMode, long lastShowEntryDialogTime) {
            userMode.lastShowEntryDialogTime = lastShowEntryDialogTime;
            return userMode.lastShowEntryDialogTime;
        }

        @Override
        public String toString() {
            return "UserMode{" +
                    "lastShowEntryDialogTime=" + lastShowEntryDialogTime +
                    ", isNeedShowEntryDialog=" + isNeedShowEntryDialog +
                    '}';
        }
    }


    /**
     * Fetched from AppConfigV2 under TEENAGER_CONFIG and cached in teenagerConfig; the field
     * initializers give the defaults.
     */
    public static class TeenagerConfig {
        public boolean enableTeenagerTipDialog = true; //是否显示入口 默认显示
        public boolean neverShowCheck = true; //默认 true
        /**
         * With this default of false, isEnabledForNewUserFirstDay blocks the entry dialog for new
         * users.
         */
        public boolean newUserShowFirstDay = false;    //新手第一天是否弹窗 默认 false-不弹

        public static boolean isEnableTeenagerTipDialog(TeenagerConfig teenagerConfig) {
            return teenagerConfig.enableTeenagerTipDialog;
        }

        public static boolean isNewUserShowFirstDay(TeenagerConfig teenagerConfig) {
            return teenagerConfig.newUserShowFirstDay;
        }

        public static boolean isNeverShowCheck(TeenagerConfig teenagerConfig) {
            return teenagerConfig.neverShowCheck;
        }

        @Override
        public String toString() {
            return "TeenagerConfig{" +
                    "enableTeenagerTipDialog=" + enableTeenagerTipDialog +
                    ", neverShowCheck=" + neverShowCheck +
                    ", newUserShowFirstDay=" + newUserShowFirstDay +
                    '}';
        }
    }

}
