package com.duowan.voice.videochat.userinfo;

import com.dorvarex.girgir.framework.viewmodel.SafeLiveData;
import com.duowan.voice.videochat.base.IDataSource;
import com.girgir.proto.nano.GirgirUser;

/**
 * Data source of the other party's profile in a call (Java, so callers read it as a property).
 */
public interface IUserInfoDS extends IDataSource {
    SafeLiveData<GirgirUser.UserInfo> getTargetUserInfo();
}
