/*
 * Declares the revenue configuration contract: server names, the server config, the gift record
 * URL, VIP image lists, confession-gift checks, the last charge result code and a
 * large-consumption dialog.
 */
package com.dorvarex.girgir.revenue.api.gift

/*
* @Description: 收益层配置服务
*
*/
interface IRevenueConfigService {

    fun getAllRevenueSrvName(): MutableList<String>

    fun init()

    /**
     * The config is nullable, so callers must handle the case where none is available.
     */
    val serverConfig: RevenueServerConfig?

    fun getGiftRecordUrl(): String
    /**
     * 给好友送礼物VIP专享礼物
     */
    fun getVipImageList(): List<String>?
    /**
     * 高级VIP专享礼物
     */
    fun getSeniorVipImageList(): List<String>?

    fun isConfessionGift(giftType: Int): Boolean
    /**
     * 是否是高级表白礼物
     */
    fun isAdvancedConfessionGift(giftType: Int?): Boolean

    /**
     * 获取上一次充值的 ErrorCode
     */
    fun lastChargeResultCode(): Int

    /**
     * 显示大额提示
     */
    fun showLargeConsumeDialog(jsonStr: String)
}
