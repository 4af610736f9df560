package com.dorvarex.girgir.caldetor

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.DontProguardClass
import tv.athena.core.sly.SlyMessage

/**
 *@description 识别结果
 */
@DontProguardClass
class IdentifyResultEvent(val data : GirgirUser.GetIdentificationResultResp) : SlyMessage
