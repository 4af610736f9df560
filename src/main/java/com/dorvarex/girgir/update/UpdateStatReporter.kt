package com.dorvarex.girgir.update

import com.duowan.appupdatelib.utils.UpdatePref
import com.dorvarex.girgir.hiido.api.IHiido
import app.axis.AxisServices

/**
 * 事件 516017
 * 事源 0003
 */
object UpdateStatReporter {
    /**
     * Reports the state as text, followed by the rule id, the upgrade type and the source and target
     * versions.
     */
    fun reportUpdateState(state: Int) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("516017",
                "0003", state.toString(),
                UpdatePref.instance().ruleId.toString(), UpdatePref.instance().upgradeType.toString(),
                UpdatePref.instance().sourceVer, UpdatePref.instance().targetVer
        )
    }
}
