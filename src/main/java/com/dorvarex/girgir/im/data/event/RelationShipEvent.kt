package com.dorvarex.girgir.im.data.event

import com.yy.spf.proto.nano.SpfImcustom
import tv.athena.core.sly.SlyMessage

/** 关系变化通知 */
class RelationShipEvent(val notice: SpfImcustom.RelationshipChangeNotice) : SlyMessage
