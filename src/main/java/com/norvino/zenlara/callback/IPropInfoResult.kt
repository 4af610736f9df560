/*
 * Callback that receives a PropInfo result, which may be null.
 */
package com.norvino.zenlara.callback

import model.PropInfo

interface IPropInfoResult {
    fun onPropInfo(propInfo: PropInfo?)
}
