package com.lorranex.turnover.report

/** The turnover pay report: statistics of the gift list calls (who, how long, result, what). */
interface IPayReport {
    fun actPropDetail(uid: Long, cost: Long, code: Int, result: String, propId: String, count: Int)
    fun actPropList(uid: Long, cost: Long, code: Int, result: String, appId: String, count: Int)
}
