/*
 * Entry for a multi-type list whose display properties are all mutable with defaults; getItemType
 * reports bizType's value, so changing bizType changes its view type.
 */
package model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorvarex.girgir.personal.bean.SwitchBizType

class SwitchItem: MultiItemEntity{
    var bizType: SwitchBizType = SwitchBizType.EMPTY
    var selected: Boolean = false
    var name: String = ""
    var description: String = ""
    var hint: String = ""
    var enabled: Boolean = true
    var expandable: Boolean = true
    var subtext: String = ""
    var iconUrl: String = ""
    var remark: String = ""
    var visible: Boolean = true

    /**
     * Items whose bizType values match report the same view type.
     */
    override fun getItemType(): Int {
        return bizType.value
    }
}
