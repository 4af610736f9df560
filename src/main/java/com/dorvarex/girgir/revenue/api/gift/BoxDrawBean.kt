package com.dorvarex.girgir.revenue.api.gift

/**
 * 礼物抽选
 * @param propsId 礼物id
 * @param count 礼物抽取数量
 * @param expand 扩展字段
 */
class BoxDrawBean(
    val propsId: Int,
    val count: Int,
    val expand: String,
)
