/*
 * Gives the turnover protocol answer and failure their names in this package.
 */
package result

typealias ApiResponse<T> = protocolresult.ProtocolResponse<T>
typealias FailResult = protocolresult.FailResult
