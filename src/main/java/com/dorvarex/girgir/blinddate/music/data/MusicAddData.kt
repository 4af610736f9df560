package com.dorvarex.girgir.blinddate.music.data

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * 广播动音乐增加的数据
 */
@DontProguardClass
data class MusicAddData (
     var musicId: String = "",
     var fileName: String = "",
     var musicName: String = "",
     var musicSinger: String = "",
     var path: String = "",
     var size: Long = 0,
     var isAdd: Boolean = false,
     var isSelect: Boolean = false,
     var addTimestamp:Long = 0L
){

}
