package response

// The turnover protocol results under the names the combo sender uses.
typealias ApiResponse<T> = protocolresult.ProtocolResponse<T>
typealias FailResult = protocolresult.FailResult
