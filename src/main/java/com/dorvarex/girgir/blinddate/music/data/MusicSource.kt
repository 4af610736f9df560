/*
 * Lists song origins, each carrying a fixed integer code from 0 to 2.
 */
package com.dorvarex.girgir.blinddate.music.data

/**
 * 歌曲来源
 */
enum class MusicSource(val value: Int) {
    /**本地歌曲 */
    LOCAL(0),
    /**
     * 收藏列表
     */
    COLLECT(1),
    /**
     * 上传列表
     */
    UPLOAD(2);

    companion object
}
